package com.code.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The store values that callers branch on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceStoresTest {

    @Before
    public void setUp() {
        SPUserBase.initContent(RuntimeEnvironment.getApplication());
        SPCommonBase.initContent(RuntimeEnvironment.getApplication());
    }

    /**
     * After the reset (MsgService's 201 case) autoLogin finds no session and the welcome screen
     * routes to the login screen.
     */
    @Test
    public void clearLeavesNoSessionToResume() {
        SPUserUtils.getInstance().putUid("1001");
        SPUserUtils.getInstance().setAuthKeyId(77L);
        SPUserUtils.getInstance().putServerPubKey(new byte[]{1, 2, 3});
        SPCommonUtils.getInstance().putIsRegisted(true);

        SPCommonUtils.getInstance().Clear();
        SPUserUtils.getInstance().Clear();

        assertEquals(0, SPUserUtils.getInstance().getUid());
        assertEquals(0L, SPUserUtils.getInstance().getAuthKeyId());
        assertNull(SPUserUtils.getInstance().getServerPubKey());
        assertFalse(SPCommonUtils.getInstance().getIsRegisted());
    }

    /**
     * ChooseGiftActivity and the call screens read the balance with Integer.parseInt.
     */
    @Test
    public void coinIsKeptAsWholeDiamonds() {
        SPUserUtils.getInstance().setCoin(12.7);

        assertEquals(12, Integer.parseInt(SPUserUtils.getInstance().getCoin()));
    }
}
