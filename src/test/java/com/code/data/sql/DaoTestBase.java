package com.code.data.sql;

import android.app.Application;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * Each test gets a GreenDaoHelper of its own over a fresh database of Robolectric's SQLite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class DaoTestBase {

    @Before
    public void openFreshDatabase() throws Exception {
        newHelper().init(RuntimeEnvironment.getApplication());
        GreenDaoHelper.getSingleTon().getDaoSession();
    }

    /**
     * Drops the singleton and the database file; returns the new, not yet opened helper.
     */
    protected static GreenDaoHelper newHelper() throws Exception {
        Field singleTon = GreenDaoHelper.class.getDeclaredField("singleTon");
        singleTon.setAccessible(true);
        singleTon.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase("temp_chat.db");
        return GreenDaoHelper.getSingleTon();
    }
}
