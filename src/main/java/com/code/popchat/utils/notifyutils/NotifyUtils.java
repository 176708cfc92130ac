package com.code.popchat.utils.notifyutils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.code.library.utils.SPUserUtils;
import com.code.popchat.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Notifications of new chat messages, one per conversation: the notification id is the peer's
 * id, so a newer message replaces the older one and opening the chat clears it.
 */
public class NotifyUtils {

    private static final String CHANNEL_ID = "channel_message";
    private static final String NAME = "notification_message";

    private static NotifyUtils instance;
    private final Context mContext;
    private NotificationManager manager;
    /**
     * Ids shown by this class, so destroyNotify removes these and leaves other notifications.
     */
    private final Set<Integer> mNotifyIds = new HashSet<>();

    private NotifyUtils() {
        mContext = com.blankj.utilcode.util.Utils.getApp();
    }

    public static synchronized NotifyUtils getInstance() {
        if (instance == null) {
            instance = new NotifyUtils();
        }
        return instance;
    }

    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setShowBadge(true);
            getManager().createNotificationChannel(channel);
        }
    }

    /**
     * From Android 8 sound and vibration belong to the channel, so a variant channel is used when
     * the user has turned either off.
     */
    private String getChannelId(boolean sound, boolean vibrate) {
        createChannel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !(sound && vibrate)) {
            String id = CHANNEL_ID + (sound ? "_sound" : vibrate ? "_vibrate" : "_silent");
            NotificationChannel channel = new NotificationChannel(id, NAME, NotificationManager.IMPORTANCE_HIGH);
            if (!sound) {
                channel.setSound(null, null);
            }
            channel.enableVibration(vibrate);
            channel.setShowBadge(true);
            getManager().createNotificationChannel(channel);
            return id;
        }
        return CHANNEL_ID;
    }

    /**
     * Shows title and text under notifyId; tapping it opens target with reshow_unread_num true,
     * chat_type 1 (temp chat) and fid = notifyId, plus the extras when given (e.g.
     * unread_offline_msg_num). Sound and vibration follow the user's switches.
     */
    public void createNotification(Context context, String title, String text, int notifyId, Class<?> target, Bundle extras) {
        Intent intent = new Intent(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("reshow_unread_num", true);
        intent.putExtra("chat_type", 1);
        intent.putExtra("fid", notifyId);
        if (extras != null) {
            intent.putExtras(extras);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // One request code per conversation, so each notification keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, flags);

        boolean sound = SPUserUtils.getInstance().getSetting_SoundNotify();
        boolean vibrate = SPUserUtils.getInstance().getSetting_VibrateNotifyNotify();
        int defaults = Notification.DEFAULT_LIGHTS;
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(sound, vibrate))
                .setSmallIcon(R.mipmap.notification_logo)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(defaults)
                .setSilent(!sound && !vibrate)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE);
        getManager().notify(notifyId, builder.build());
        mNotifyIds.add(notifyId);
    }

    public void clearNotification(int notifyId) {
        getManager().cancel(notifyId);
        mNotifyIds.remove(notifyId);
    }

    /**
     * "is_enable" (Boolean): whether this app may show notifications at all. "import_value"
     * (Integer): the importance of the message channel from Android 8, before that of the app.
     */
    public HashMap<String, Object> getNotifyStatus() {
        HashMap<String, Object> hashMap = new HashMap<>();
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(mContext);
        hashMap.put("is_enable", managerCompat.areNotificationsEnabled());
        int importance = managerCompat.getImportance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getManager().getNotificationChannel(CHANNEL_ID);
            if (channel != null) {
                importance = channel.getImportance();
            }
        }
        hashMap.put("import_value", importance);
        return hashMap;
    }

    /**
     * Opens the system page of this app's notification settings.
     */
    public void goToSetNotifyToShow(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }

    /**
     * Removes every message notification still shown, when the main screen goes away.
     */
    public void destroyNotify() {
        for (Integer id : mNotifyIds) {
            getManager().cancel(id);
        }
        mNotifyIds.clear();
    }
}
