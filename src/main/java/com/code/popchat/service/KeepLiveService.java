/*
 * Holds the app in the foreground and watches the chat connection: onCreate shows the notification
 * and creates the static mHandler, through which state messages arrive. State 0 schedules
 * mReconnectRunnable, states 1 and 2 cancel it, and when it runs it restarts MsgService only if
 * the TCP link is still not up. onStartCommand returns START_STICKY so the system starts the
 * service again after killing it.
 */
package com.code.popchat.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.code.library.utils.LogUtil;
import com.code.popchat.R;
import com.code.popchat.netty.ServiceHandler;
import com.code.popchat.utils.notifyutils.ServiceNotificationUtils;

/**
 * 保活服务: kept in the foreground while the "keep connection" setting is on. MsgService tells
 * mHandler the connection state: 0 lost or failed, 1 connecting, 2 connected. A lost connection
 * is connected again 3 s later unless it came back meanwhile.
 */
public class KeepLiveService extends Service {
    private static final String TAG = "KeepLiveService";
    private static final int NOTIFY_ID = 10104;
    private static final long RECONNECT_DELAY = 3000;

    /**
     * Static so senders reach it without binding; it is null before onCreate and after onDestroy,
     * so they must check it.
     */
    public static Handler mHandler;

    private final Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked again when the delay ends, because the link may have come back without a
            // state message.
            if (!ServiceHandler.getInstance().tcpServerIsOk(TAG)) {
                LogUtil.d(TAG, "reconnect::restart server");
                MsgService.startApiService(getApplicationContext());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotify();
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                LogUtil.d(TAG, "handleMessage::connect state is: " + msg.what);
                switch (msg.what) {
                    case 0:
                        // Removing first keeps one pending reconnect, 3 s after the last loss
                        // rather than after the first.
                        removeCallbacks(mReconnectRunnable);
                        postDelayed(mReconnectRunnable, RECONNECT_DELAY);
                        break;
                    case 1:
                    case 2:
                        removeCallbacks(mReconnectRunnable);
                        break;
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotify();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Pending reconnects are dropped, so none runs after the service is gone.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    private void startForegroundNotify() {
        // Below Android 8 the service is not put in the foreground and shows no notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Notification notification = ServiceNotificationUtils.getInstance().getChannelNotification(getResources().getString(R.string.keep_live), getResources().getString(R.string.keep_live)).build();
                startForeground(NOTIFY_ID, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
