/*
 * Checks that a helper started from scratch first reports not initialised, then, after init and
 * the first getDaoSession call, reports initialised and has called its listener exactly once.
 */
package com.code.data.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GreenDaoHelperTest extends DaoTestBase {

    @Test
    public void listenerHearsOnceTheDatabaseIsOpen() throws Exception {
        int[] calls = {0};
        GreenDaoHelper helper = newHelper();
        helper.setUpGrageListener(() -> calls[0]++);
        assertFalse(helper.getInitState());

        helper.init(RuntimeEnvironment.getApplication());
        helper.getDaoSession();
        // Runs the tasks queued on the main looper, so a listener call posted there is counted
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(helper.getInitState());
        assertEquals(1, calls[0]);
    }
}
