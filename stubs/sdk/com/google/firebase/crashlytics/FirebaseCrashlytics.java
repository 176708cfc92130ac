/*
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics of the Firebase SDK (it uploads
 * to Google's servers). A plain one: it keeps the recorded exceptions and custom keys in memory,
 * readable by tests, and logs them.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> recordedExceptions = Collections.synchronizedList(new ArrayList<Throwable>());
    private final Map<String, String> customKeys = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        if (throwable == null) return;
        recordedExceptions.add(throwable);
        Log.w(TAG, "recordException", throwable);
    }

    public void setCustomKey(String key, int value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Log.d(TAG, "setCustomKey " + key + " = " + value);
    }

    /** The exceptions recorded so far, oldest first. */
    public List<Throwable> getRecordedExceptions() {
        synchronized (recordedExceptions) {
            return new ArrayList<>(recordedExceptions);
        }
    }

    /** The custom keys set so far, each with its last value as text. */
    public Map<String, String> getCustomKeys() {
        synchronized (customKeys) {
            return new LinkedHashMap<>(customKeys);
        }
    }
}
