/*
 * Handles Firebase Cloud Messaging events: a new token is saved to user preferences and then the
 * companion's listener is told, and a message with a notification payload becomes a local
 * notification that opens HaloMainActivity. sendNotification builds the intent, pending intent and
 * notification, creates the channel on Android O and later, then posts it.
 */
package com.code.popchat.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.code.library.utils.LogUtil
import com.code.library.utils.SPUserKeyUtils
import com.code.popchat.R
import com.code.popchat.activity.HaloMainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class GoogleMessageService : FirebaseMessagingService() {

    interface IGtokenComplete {
        fun tokenComplete()
    }

    companion object {

        private const val TAG = "GoogleMessageService"

        private const val CHANNEL_ID = "bat_google_push"

        /**
         * Held in the companion, so the listener stays reachable until removeGtokenLisenter clears
         * it; setting it again replaces it.
         */
        var mGtokenLisenter: IGtokenComplete? = null

        @JvmStatic
        fun setGtokenLisenter(listener: IGtokenComplete) {
            this.mGtokenLisenter = listener
        }

        @JvmStatic
        fun removeGtokenLisenter() {
            this.mGtokenLisenter = null
        }

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val notification = remoteMessage.notification
        // Data-only messages have no notification payload and are ignored here; a null body shows
        // as empty text.
        if (notification != null) {
            LogUtil.d(TAG, "Google push message:${notification.body}")
            sendNotification(notification.body ?: "")
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LogUtil.d(TAG, "onNewToken::token received")
        SPUserKeyUtils.getInstance().putPushToken(token)
        // The token is stored before the listener fires, so the listener can read it from
        // preferences.
        mGtokenLisenter?.tokenComplete()
    }

    private fun sendNotification(messageBody: String) {
        val intent = Intent(this, HaloMainActivity::class.java)
        intent.putExtra("from", 1)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // When tapped, HaloMainActivity receives from = 1 with FLAG_ACTIVITY_CLEAR_TOP;
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT
        )

        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentTitle(getString(R.string.app_name))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(updateSound())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)

        val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // Fixed id 0 makes each new message replace the previous notification instead of stacking.
        notificationManager.notify(0, notificationBuilder.build())
    }

    private fun updateSound(): Uri {
        // the default notification sound
        val soundId: Int = R.raw.match
        // Points at the raw resource by package name and id; on Android O and later the channel's
        // sound is used instead.
        return Uri.parse("android.resource://" + applicationContext.packageName + "/" + soundId)
    }


}
