package com.code.popchat.utils.notifyutils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.code.popchat.R;

/**
 * The ongoing notification of the chat connection service, shown while it runs in the
 * foreground, and its channel.
 */
public class ServiceNotificationUtils {

    /**
     * The same id the service passes to startForeground, so sendNotification updates that
     * notification instead of adding a second one.
     */
    public static final int NOTIFY_ID = 10103;
    private static final String CHANNEL_ID = "channel_keep_live";

    private static ServiceNotificationUtils instance;
    private final Context mContext;
    private NotificationManager manager;

    private ServiceNotificationUtils() {
        mContext = com.blankj.utilcode.util.Utils.getApp();
    }

    public static synchronized ServiceNotificationUtils getInstance() {
        if (instance == null) {
            instance = new ServiceNotificationUtils();
        }
        return instance;
    }

    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * A quiet, low-importance notification that cannot be swiped away; tapping it opens the app.
     * From Android 8 it is posted on its own channel, created here on first use.
     */
    public NotificationCompat.Builder getChannelNotification(String title, String content) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.keep_live), NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            getManager().createNotificationChannel(channel);
        }
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        PendingIntent pendingIntent = null;
        if (intent != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            pendingIntent = PendingIntent.getActivity(mContext, 0, intent, flags);
        }
        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.notification_logo)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);
    }

    public void sendNotification(Notification notification) {
        getManager().notify(NOTIFY_ID, notification);
    }

    /**
     * Removes the service notification. A notification still bound to a foreground service stays
     * until the service leaves the foreground.
     */
    public void clearAllNotify() {
        getManager().cancel(NOTIFY_ID);
    }
}
