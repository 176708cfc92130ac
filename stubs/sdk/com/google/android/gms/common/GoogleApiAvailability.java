/*
 * Stand-in for com.google.android.gms.common.GoogleApiAvailability of Google Play services (which
 * cannot run here). The stand-ins of this folder take the place of Play services, so they are
 * always available: isGooglePlayServicesAvailable answers SUCCESS.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
