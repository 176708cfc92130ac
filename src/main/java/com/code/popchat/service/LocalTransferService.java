package com.code.popchat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.code.library.utils.LogUtil;

/**
 * Keeps the S3 transfers of TransferUtility following the network while the app runs: transfers
 * that stopped when the connection was lost go on when it comes back. Started once, before the
 * AWS client is set up.
 */
public class LocalTransferService extends Service {
    private static final String TAG = "LocalTransferService";
    private TransferNetworkLossHandler transferNetworkLossHandler;

    /**
     * Throws when the system refuses the start (a background start from Android 8 on); the
     * caller catches it.
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context, LocalTransferService.class);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate::register transfer network loss handler");
        transferNetworkLossHandler = TransferNetworkLossHandler.getInstance(getApplicationContext());
        registerReceiver(transferNetworkLossHandler, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (transferNetworkLossHandler != null) {
            try {
                unregisterReceiver(transferNetworkLossHandler);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            transferNetworkLossHandler = null;
        }
    }
}
