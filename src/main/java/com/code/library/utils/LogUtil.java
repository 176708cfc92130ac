package com.code.library.utils;

import android.util.Log;

/**
 * Log wrapper gated by the app's log level.
 */
public class LogUtil {

    /**
     * Log levels, from silent to the most verbose. Level_HIGH also turns on the OSS SDK log and
     * shows server error details on the main screen.
     */
    public enum Level {
        Level_OFF,   // nothing
        Level_LOW,   // errors
        Level_MIDDLE,// errors and info
        Level_HIGH   // everything
    }

    /**
     * The level of this build.
     */
    private static final Level LOG_LEVEL = Level.Level_HIGH;

    /**
     * Ordinal of the active level, compared with Level.X.ordinal().
     */
    public static int getLogLevel() {
        return LOG_LEVEL.ordinal();
    }

    public static void d(String tag, String msg) {
        if (LOG_LEVEL.ordinal() >= Level.Level_HIGH.ordinal()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_LEVEL.ordinal() >= Level.Level_MIDDLE.ordinal()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_LEVEL.ordinal() >= Level.Level_LOW.ordinal()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
