/*
 * Stand-in for com.google.firebase.FirebaseApp of the Firebase SDK (it needs Play services'
 * resources and google-services values, and talks to Google's servers). A plain one: it records
 * the initialisation and logs it and, as the SDK's messaging auto-init does at each app start, starts
 * the app's messaging service (the com.google.firebase.MESSAGING_EVENT one), which hands over the
 * push token.
 */
package com.google.firebase;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FirebaseApp {
    private static final String TAG = "FirebaseApp";
    private static FirebaseApp defaultApp;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            defaultApp = new FirebaseApp(app);
            Log.i(TAG, "initialized for " + app.getPackageName());
        }
        Intent messaging = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        if (context.getPackageManager().resolveService(messaging, 0) != null) {
            context.startService(messaging);
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
