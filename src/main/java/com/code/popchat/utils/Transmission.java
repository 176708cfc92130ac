/*
 * Holds one listener in a static field, which one caller registers and others invoke to pass along
 * text or QR-code content; setting a listener replaces any earlier one.
 */
package com.code.popchat.utils;

public class Transmission {
    /**
     * Null until a listener is set and again after removeTransmissionListener, so callers must
     * check it before invoking.
     */
    public static TransmissionListener listener;
    private static Transmission transmission;

    public static Transmission getInstance() {
        if (transmission == null) {
            synchronized (Transmission.class) {
                if (transmission == null) {
                    transmission = new Transmission();
                }
            }
        }
        return transmission;
    }

    public void setTransmissionListener(TransmissionListener c) {
        listener = c;
    }

    public void removeTransmissionListener() {
        listener = null;
    }

    public interface TransmissionListener {
        void Transmission(String content);
        void IdentificationQRcode(String content);
    }
}
