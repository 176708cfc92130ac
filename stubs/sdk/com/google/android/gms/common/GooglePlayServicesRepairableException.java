/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException of Google Play
 * services (which cannot run here): thrown when Play services need an update by the user.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
