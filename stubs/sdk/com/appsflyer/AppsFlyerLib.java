/*
 * Stand-in for com.appsflyer.AppsFlyerLib of the AppsFlyer SDK (its init and start fail here and
 * it reports to AppsFlyer's servers). A plain one that records and logs:
 * - start() answers the conversion listener given to init() on the main thread with an organic
 *   attribution ("af_status" = "Organic", "is_first_launch" = true only on the first start of
 *   this installation, kept in the app's preferences);
 * - logEvent() keeps each event (name and a copy of its values) in a list readable by tests.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final String PREFS = "appsflyer_stand_in";
    private static final String KEY_LAUNCHED = "launched";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** One logged in-app event. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }

    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private String[] oneLinkCustomDomains = new String[0];
    private String appInviteOneLink;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setOneLinkCustomDomain(String... domains) {
        oneLinkCustomDomains = domains == null ? new String[0] : domains.clone();
        Log.d(TAG, "one-link domains " + Arrays.toString(oneLinkCustomDomains));
    }

    public void setAppInviteOneLink(String oneLinkId) {
        appInviteOneLink = oneLinkId;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        Log.d(TAG, "init");
        return this;
    }

    public void start(Context context) {
        if (devKey == null) {
            Log.w(TAG, "start before init: ignored");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.getBoolean(KEY_LAUNCHED, false);
        prefs.edit().putBoolean(KEY_LAUNCHED, true).apply();
        Log.d(TAG, "start, first launch " + firstLaunch);
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener == null) return;
        final Map<String, Object> conversionData = new HashMap<>();
        conversionData.put("af_status", "Organic");
        conversionData.put("is_first_launch", firstLaunch);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConversionDataSuccess(conversionData);
            }
        });
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues == null
                ? new HashMap<String, Object>() : new HashMap<String, Object>(eventValues);
        events.add(new Event(eventName, Collections.unmodifiableMap(values)));
        Log.d(TAG, "logEvent " + eventName + " " + values);
    }

    /** The events logged so far, oldest first. */
    public List<Event> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
