package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.TestStore;
import com.code.library.utils.SPUserUtils;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.MeSettingActivity;
import com.code.popchat.activity.PlusActivity;
import com.code.popchat.activity.WelcomeActivity;
import com.code.popchat.billing.ui.GoogleBillingActivity;
import com.code.popchat.billing.ui.GoogleBillingDialogActivity;
import com.code.popchat.billing.ui.ReceiptsPaymentsDetailsActivity;
import com.code.popchat.start.AppDriver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Diamonds and Plus through the billing stand-in, which ends each purchase unpaid until
 * the test makes it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private static final int CHECK_CHARGE_ORDER = 0xa7778c3d;

    @Rule
    public final AppDriver app = new AppDriver();

    @After
    public void unpaid() {
        TestStore.setPaid(false);
    }

    private static double coin() {
        return Double.parseDouble(SPUserUtils.getInstance().getCoin());
    }

    /** Ann, with 30 diamonds, signs in. */
    private int signIn() {
        int uid = app.server().addAccount("tester@example.com", "Ann", 1, 946684800L);
        app.server().setBalance(uid, 30, 0);
        return MainScreen.signIn(app);
    }

    /** The balance on the main screen; an unpaid buy adds nothing, a paid one adds the diamonds and shows in the diamond history. */
    @Test
    public void storeAndHistory() {
        signIn();
        app.waitFor("[pony_coin_text] 30.00").tap("tab_item#4").tap("my_billing").waitFor(GoogleBillingActivity.class);
        app.tap("$4.99").idle(1000);
        assertEquals(30, coin(), 0.001);
        TestStore.setPaid(true);
        app.tap("$4.99").waitFor("[money_tv] 360.00");
        app.back().waitFor(HaloMainActivity.class).tap("privacy_btn").waitFor(MeSettingActivity.class);
        app.tap("publish_si").waitFor(ReceiptsPaymentsDetailsActivity.class).waitFor("Purchase successful").waitFor("+330");
    }

    /** The match screen's gender choice offers a top-up: unpaid, nothing; paid, the diamonds. */
    @Test
    public void quickTopUp() {
        signIn();
        app.tap("search_ll").tap("tv_ok").waitFor(GoogleBillingDialogActivity.class).waitFor("$4.99");
        app.tap("$4.99").idle(1000);
        assertEquals(30, coin(), 0.001);
        TestStore.setPaid(true);
        app.tap("$4.99").waitFor("[show_diamond_tv] 360");
    }

    /** Plus, unpaid and then paid, from the Me tab. */
    @Test
    public void plus() {
        signIn();
        app.tap("tab_item#4").tap("plus_ll").waitFor(PlusActivity.class).waitFor("Get Plus");
        app.tap("Get Plus").idle(1000);
        assertEquals(0, SPUserUtils.getInstance().getPlusStep());
        TestStore.setPaid(true);
        app.tap("Get Plus").waitFor("Expires on");
        assertEquals(1, SPUserUtils.getInstance().getPlusStep());
    }

    /**
     * A paid purchase whose check failed is checked again when billing next connects: here
     * the store's, since on a start with auto-login the main screen's check goes out before the
     * connection is up.
     */
    @Test
    public void recoverAtStart() {
        int uid = signIn();
        TestStore.setPaid(true);
        app.server().failNext(CHECK_CHARGE_ORDER);
        app.tap("tab_item#4").tap("my_billing").waitFor(GoogleBillingActivity.class).tap("$4.99").idle(1000);
        assertEquals(30, coin(), 0.001);
        app.close(); // the app's process ends, its connection with it
        app.server().dropConnection(uid, false);
        app.launch().waitFor(WelcomeActivity.class).waitFor(HaloMainActivity.class);
        app.waitUntil("logged in", () -> app.server().isOnline(uid)).tap("tab_item#4").tap("my_billing").waitFor(GoogleBillingActivity.class).waitFor("[money_tv] 360.00");
    }
}
