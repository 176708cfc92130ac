package com.code.popchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.NetworkUtils;
import com.code.library.utils.LogUtil;
import com.code.library.utils.TimeUtils;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.utils.Utils;

/**
 * Registered by the application for the connectivity and Wi-Fi broadcasts. When the network comes
 * or goes it tells the main screen, and when it comes back it gets the chat connection up again.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkChangeReceiver";
    /**
     * Broadcasts this soon after registration are the sticky ones telling the state at that time.
     */
    private static final long REGIST_STICKY_TIME = 1000;

    private static INetworkChange mINetworkChange;
    /**
     * The state last seen, null before the first broadcast. One change sends up to three
     * broadcasts; only the first of them counts.
     */
    private static Boolean mLastConnect;

    public interface INetworkChange {
        void networkChange(boolean isConnect);
    }

    public static void setmINetworkChange(INetworkChange iNetworkChange) {
        mINetworkChange = iNetworkChange;
    }

    public static void removeListener() {
        mINetworkChange = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnect = NetworkUtils.isConnected();
        long sinceRegist = TimeUtils.getCurrentTime() - Iapplication.getInstance().getNetWorkListenerRegistTime();
        LogUtil.d(TAG, "onReceive::action is: " + intent.getAction() + " and isConnect is: " + isConnect + " and since regist: " + sinceRegist);
        Boolean lastConnect = mLastConnect;
        mLastConnect = isConnect;
        if (lastConnect == null && sinceRegist < REGIST_STICKY_TIME) {
            return;
        }
        if (lastConnect != null && lastConnect == isConnect) {
            return;
        }
        if (mINetworkChange != null) {
            mINetworkChange.networkChange(isConnect);
        }
        if (isConnect) {
            Utils.getInstance().checkAliveServer();
        }
    }
}
