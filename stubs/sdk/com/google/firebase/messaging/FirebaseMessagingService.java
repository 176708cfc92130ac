/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService of Firebase Cloud Messaging
 * (it needs Google's push servers). A plain one:
 * - when the service is created, it computes this installation's push token (SHA-256 of the
 *   package name and an installation id kept in the app's preferences) and, if that token has not
 *   been handed over before, calls onNewToken with it;
 * - each start intent whose extras hold a message (see RemoteMessage) is delivered to
 *   onMessageReceived.
 * Both are logged.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class FirebaseMessagingService extends Service {
    private static final String TAG = "FirebaseMessaging";
    private static final String PREFS = "firebase_messaging_stand_in";
    private static final String KEY_INSTALLATION = "installation_id";
    private static final String KEY_TOKEN = "token";

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        String installation = prefs.getString(KEY_INSTALLATION, null);
        if (installation == null) {
            installation = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTALLATION, installation).apply();
        }
        String token = token(getPackageName(), installation);
        if (!token.equals(prefs.getString(KEY_TOKEN, null))) {
            prefs.edit().putString(KEY_TOKEN, token).apply();
            Log.d(TAG, "new token");
            onNewToken(token);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            RemoteMessage message = new RemoteMessage(intent.getExtras());
            Log.d(TAG, "message received");
            onMessageReceived(message);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    private static String token(String packageName, String installation) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((packageName + ":" + installation).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
