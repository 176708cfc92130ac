package com.code.popchat.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts shown on the profile and Plus screens.
 */
public class DateTime {
    private static DateTime instance;

    private DateTime() {
    }

    public static synchronized DateTime getInstens() {
        if (instance == null) {
            instance = new DateTime();
        }
        return instance;
    }

    /**
     * A time in milliseconds as year-month-day in the device's time zone, e.g. "2021-03-09".
     */
    public String formaTimeYMD(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(new Date(time));
    }
}
