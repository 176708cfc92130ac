/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient of Google Play services (which
 * cannot run here). Only its connection-failure listener is used (ChatActivity implements it); no
 * client is ever built.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
