package com.code.library.utils;

import java.util.Calendar;

/**
 * Server-adjusted clock and ages.
 */
public class TimeUtils {

    /**
     * Server time minus local time, in ms, from the last server message id.
     */
    private static volatile long mServerDiff = 0;

    /**
     * Seeds the server clock from a server message id. A message id carries the server's Unix time
     * when it was made: whole seconds in its upper 32 bits, the fraction of the second in its lower
     * 32 bits (id = seconds * 2^32 + fraction * 2^32). An id of 0 or less carries no time and is
     * ignored.
     */
    public static void initServerTime(long messageId) {
        if (messageId <= 0) {
            return;
        }
        long seconds = messageId >>> 32;
        long millis = ((messageId & 0xFFFFFFFFL) * 1000L) >>> 32;
        long serverTime = seconds * 1000L + millis;
        mServerDiff = serverTime - System.currentTimeMillis();
    }

    /**
     * The current time in ms on the server's clock (the local clock until a message id seeds it).
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis() + mServerDiff;
    }

    /**
     * Age in whole years, as text, of someone born at birthday. The birthday is a Unix time in
     * seconds, or in ms when its magnitude is 10^10 or more. A birthday in the future gives "0".
     */
    public static String getAge(long birthday) {
        long birthMillis = Math.abs(birthday) < 10000000000L ? birthday * 1000L : birthday;
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthMillis);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(getCurrentTime());
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        if (age < 0) {
            age = 0;
        }
        return String.valueOf(age);
    }
}
