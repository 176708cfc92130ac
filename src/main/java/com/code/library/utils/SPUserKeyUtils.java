package com.code.library.utils;

/**
 * Values kept across logouts: the server clock offset, the push token and whether setting the
 * country succeeded.
 */
public class SPUserKeyUtils extends SPUserKeyBase {

    private static volatile SPUserKeyUtils instance;

    private SPUserKeyUtils() {
    }

    public static SPUserKeyUtils getInstance() {
        if (instance == null) {
            synchronized (SPUserKeyUtils.class) {
                if (instance == null) {
                    instance = new SPUserKeyUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Server time minus local time in ms (positive = the server is ahead), from the time sync.
     */
    public void setDiffTime(long diffTime) {
        mSharedPreferences.edit().putLong("diffTime", diffTime).apply();
    }

    public long getDiffTime() {
        return mSharedPreferences.getLong("diffTime", 0L);
    }

    /**
     * The push (FCM) token; "" until one arrives.
     */
    public void putPushToken(String token) {
        mSharedPreferences.edit().putString("pushToken", token).apply();
    }

    public String getPushToken() {
        return mSharedPreferences.getString("pushToken", "");
    }

    public void setCountry(boolean success) {
        mSharedPreferences.edit().putBoolean("country", success).apply();
    }
}
