/*
 * Stand-in for com.google.android.gms.location.places.ui.PlacePicker of the legacy Places API of
 * Google Play services, which no registry serves any more (its successor,
 * com.google.android.libraries.places, has no place picker). A plain one: the intent it builds
 * asks any installed map app to show the map around the device (a "geo:" view); no place comes
 * back, and the chat screen reads none (it ignores request 205's result).
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class PlacePicker {

    public static class IntentBuilder {

        public IntentBuilder() {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
        }
    }
}
