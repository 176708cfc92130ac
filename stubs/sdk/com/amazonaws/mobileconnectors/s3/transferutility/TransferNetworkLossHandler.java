/*
 * Stand-in for com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler of the
 * AWS Android SDK (S3 transfers go over the network): the connectivity receiver the app's
 * LocalTransferService registers. With no transfers here, it only logs the connectivity changes.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TransferNetworkLossHandler extends BroadcastReceiver {
    private static final String TAG = "TransferNetworkLoss";
    private static TransferNetworkLossHandler instance;

    private TransferNetworkLossHandler() {
    }

    public static synchronized TransferNetworkLossHandler getInstance(Context context) {
        if (instance == null) instance = new TransferNetworkLossHandler();
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "connectivity changed: " + intent.getAction());
    }
}
