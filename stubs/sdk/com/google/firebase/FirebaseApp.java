/*
 * Stand-in for com.google.firebase.FirebaseApp of the Firebase SDK (it needs Play services'
 * resources and google-services values, and talks to Google's servers). A plain one: it records
 * the initialisation and logs it.
 */
package com.google.firebase;

import android.content.Context;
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
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
