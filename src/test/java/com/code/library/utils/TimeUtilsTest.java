package com.code.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

/**
 * The server clock seeded from message ids, and ages read on it.
 */
public class TimeUtilsTest {

    private static final long HOUR = 3600_000L;

    /** A message id made at serverTime (ms), as the server makes it. */
    private static long messageId(long serverTime) {
        return ((serverTime / 1000) << 32) + (((serverTime % 1000) << 32) / 1000);
    }

    @Test
    public void serverClockFollowsLastNonZeroMessageId() {
        TimeUtils.initServerTime(messageId(System.currentTimeMillis() + HOUR));
        TimeUtils.initServerTime(0);

        long offset = TimeUtils.getCurrentTime() - System.currentTimeMillis();
        assertTrue("offset " + offset, Math.abs(offset - HOUR) < 1000);
    }

    @Test
    public void ageIsOneLessUntilTheBirthday() {
        TimeUtils.initServerTime(messageId(System.currentTimeMillis()));
        Calendar birthday = Calendar.getInstance();
        birthday.setTimeInMillis(TimeUtils.getCurrentTime());
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        birthday.add(Calendar.YEAR, -20);

        assertEquals("19", TimeUtils.getAge(birthday.getTimeInMillis() / 1000));
    }
}
