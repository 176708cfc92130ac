/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesNotAvailableException of Google
 * Play services (which cannot run here): thrown when Play services are missing.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
