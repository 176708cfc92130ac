/*
 * Posts an incoming-call notification that can open a full-screen activity, only on Android 8.0
 * and later. sendNotificationFullScreen drives the flow. It wakes the screen if it is off, cancels
 * earlier notifications and restarts the ringing sound through SoundUtils. It then registers a
 * silent high-importance channel, builds the notification and posts it. The NotificationManager is
 * cached in the object on first lookup and shared by all later calls, and clearAllNotification is
 * the matching teardown that stops the sound and cancels every notification.
 */
package com.code.popchat.utils.notifyutils

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import com.code.library.utils.LogUtil
import com.code.popchat.R
import com.code.popchat.applicatioin.Iapplication
import com.code.popchat.utils.SoundUtils

@TargetApi(Build.VERSION_CODES.O)
object CallNotifyUtils {


    /**
     * Looked up once and then reused. It stays null if the system service cannot be cast, in which
     * case every channel creation, post and cancel below is skipped.
     */
    private var manager: NotificationManager? = null
    private var notification: Notification? = null
    private const val TAG = "CallNotifyUtils"
    private const val NAME = "notification_call"
    private const val ID = "channel_call"

    private fun getNotificationManagerManager(context: Context): NotificationManager? {

        if (manager == null) {
            manager = context
                .getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

        }
        return manager

    }

    fun sendNotificationFullScreen(context: Context, title: String?, content: String?,
                                   intent: Intent) {

        if (Build.VERSION.SDK_INT >= 26) {
            LogUtil.d(TAG, "sendNotificationFullScreen is start")
            wakeUpAndUnlock()
            // This must run before startSound, because clearAllNotification also stops the sound
            // and would otherwise silence the new ring.
            clearAllNotification(context)

            SoundUtils.getInstance().startSound()

            val channelCompat =
                    NotificationChannel(ID, NAME, NotificationManager.IMPORTANCE_HIGH)

            // The channel itself plays nothing; the ringtone comes only from SoundUtils, so it can
            // be started and stopped independently of the notification.
            channelCompat.setSound(null, null)
            // On API 26 and later a notification is only shown if its channel exists, so the
            // channel is registered before notify.
            getNotificationManagerManager(context)?.createNotificationChannel(channelCompat)
            notification = getChannelNotificationQ(context, title, content, intent)
            // The id is fixed at 1, so a new call notification replaces the previous one instead
            // of stacking.
            getNotificationManagerManager(context)?.notify(1, notification)
        }
    }
    @Synchronized
    @SuppressLint("InvalidWakeLockTag")
    fun wakeUpAndUnlock() {
        //            获取电源管理器对象
        val pm = Iapplication.getInstance().applicationContext.
        getSystemService(Context.POWER_SERVICE) as PowerManager
        synchronized(pm) {
            // The wake lock is only taken when the screen is off. ACQUIRE_CAUSES_WAKEUP turns the
            // screen on at acquisition, and the lock is released right away instead of being held
            // for the 10-second timeout.
            if (!pm.isScreenOn) {
                //                    获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag
                val wl = pm.newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP or
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright"
                )

                //点亮屏幕
                wl.acquire(10000)
                //释放
                wl.release()
            }
        }

    }

    fun clearAllNotification(context: Context) {
        SoundUtils.getInstance().stopSound()
        getNotificationManagerManager(context)?.cancelAll()
    }

    private fun getChannelNotificationQ(context: Context, title: String?,
                                        content: String?,
                                        intent: Intent
    ): Notification {

        // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse the same PendingIntent and
        // overwrite its extras with those of the latest intent.
        val pendingIntent: PendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // The channel ID must match the channel created in sendNotificationFullScreen.
        val notificationBuilder = NotificationCompat.Builder(context, ID).apply {
            setSmallIcon(R.mipmap.notification_logo)
            setContentTitle(title)
            setContentText(content)
            setContentIntent(pendingIntent)
            setAutoCancel(true)
            setPriority(NotificationCompat.PRIORITY_MAX)
            setCategory(NotificationCompat.CATEGORY_CALL)
            setOngoing(true)
            setTicker("new call")
            // The same PendingIntent serves both the tap action and the full-screen launch; true
            // marks the launch as high priority.
            setFullScreenIntent(pendingIntent, true)


        }

        return notificationBuilder.build()

    }



}
