package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.code.library.utils.SPUserUtils;
import com.code.popchat.activity.HaloLoginActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.MeSettingActivity;
import com.code.popchat.activity.wallet.AddPayAccountActivity;
import com.code.popchat.activity.wallet.ChooseAccountActivity;
import com.code.popchat.activity.wallet.ExchangeBeanActivity;
import com.code.popchat.activity.wallet.MyWalletActivity;
import com.code.popchat.activity.wallet.PayPasswordActivity;
import com.code.popchat.activity.wallet.ReceiptsPaymentsDetailsActivity;
import com.code.popchat.activity.wallet.WithdrawActivity;
import com.code.popchat.start.AppDriver;

import batprotobuf.Gift;
import stubserver.StubPeer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A host's wallet, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private static final int SEND_GIFT = 0xa7778c7f;
    private static final int RES_SEND_GIFT = 0xa7778c80;

    @Rule
    public final AppDriver app = new AppDriver();

    /** A woman (the wallet is shown to women and hosts) signs in and opens the Me tab. */
    private int signInToMe(double beans) {
        int uid = app.server().addAccount("tester@example.com", "Ann", 2, 946684800L);
        app.server().setBalance(uid, 0, beans);
        app.launch().waitFor(HaloLoginActivity.class).tap("google_login").waitFor(HaloMainActivity.class);
        app.tap("tab_item#4").waitFor("[base_nick_name] Ann");
        return uid;
    }

    /** The wallet shows the balances; the password is created (a mismatch is refused), then changed (a wrong old one is refused). */
    @Test
    public void walletAndPassword() {
        signInToMe(2500);
        app.tap("wallet").waitFor(MyWalletActivity.class).waitFor("[tv_bean] 2500.0");
        app.back().waitFor(HaloMainActivity.class);
        app.tap("privacy_btn").waitFor(MeSettingActivity.class).tap("Set payment password").waitFor(PayPasswordActivity.class);
        app.type("edtTxtVerify", "123456").waitFor("Confirm payment password");
        app.type("edtTxtVerify", "123450").waitFor("The two passwords do not match");
        app.type("edtTxtVerify", "123456").waitFor(MeSettingActivity.class);
        assertTrue(SPUserUtils.getInstance().isSetPayPassword());
        app.tap("modifyPassword").waitFor("Current payment password");
        app.type("edtTxtVerify", "000000").waitFor("wrong pay password");
        app.type("edtTxtVerify", "123456").waitFor("Set a new payment password");
        app.type("edtTxtVerify", "654321").waitFor("Confirm new payment password");
        app.type("edtTxtVerify", "654321").waitFor("Password changed").waitFor(MeSettingActivity.class);
    }

    /**
     * A withdrawal with no pay account opens the new-account page (a bad address is
     * refused), then goes through and shows its result; the next one takes a wrong password first
     * and is capped at the beans left. A second account is added, made default, the first
     * deleted. The withdrawal is in the bean history and opens its result again; so is a gift
     * from Bob, under his name.
     */
    @Test
    public void withdrawAndAccounts() throws Exception {
        int ann = signInToMe(2500);
        app.tap("wallet").waitFor(MyWalletActivity.class).tap("btn_withdraw").waitFor("Set payment password");
        app.type("edtTxtVerify", "123456").waitFor("Confirm payment password");
        app.type("edtTxtVerify", "123456").waitFor(WithdrawActivity.class).waitFor("[rate_tv] $ 25.00");
        app.type("input_et", "20").tap("submit_btn").waitFor(AddPayAccountActivity.class);
        app.tap("create_now").type("input_address_et", "ann").tap("address_confirm_btn").waitFor("Please enter a valid email address");
        app.type("input_address_et", "ann@example.com").tap("address_confirm_btn");
        app.waitFor(AddPayAccountActivity.class).waitFor("[order_number_tv] Order ID:");
        app.tap("Ok_Btn").waitFor(MyWalletActivity.class).waitFor("[tv_bean] 500.0");

        app.tap("btn_withdraw").waitFor("Enter payment password");
        app.type("edtTxtVerify", "000000").waitFor("wrong pay password");
        app.type("edtTxtVerify", "123456").waitFor(WithdrawActivity.class).waitFor("[rate_tv] $ 5.00");
        app.waitFor("[address_tv] ann@example.com").type("input_et", "20").waitFor("[input_et] edit: 5.0");
        assertFalse(app.find("submit_btn").isEnabled());

        app.tap("choose_account_ll").waitFor(ChooseAccountActivity.class).waitFor("ann@example.com");
        app.tap("add_address_ll").waitFor(AddPayAccountActivity.class).tap("create_now");
        app.type("input_address_et", "bob@example.com").tap("address_confirm_btn").waitFor(WithdrawActivity.class);
        app.waitFor("[address_tv] bob@example.com").tap("choose_account_ll").waitFor("bob@example.com");
        app.tap("default_btn#1").tap("delete_btn#0").waitUntil("one account", () -> !app.screen().contains("ann@example.com"));
        assertTrue(app.screen().contains("[default_tv] Default"));
        app.tap("close_ll").waitFor(WithdrawActivity.class).back().waitFor(MyWalletActivity.class);

        giftFromBob(ann);
        app.tap("tv_bean_history").waitFor(ReceiptsPaymentsDetailsActivity.class).waitFor("Withdrawal Under review");
        app.waitFor("Gift from Bob");
        app.tap("Withdrawal Under review").waitFor(AddPayAccountActivity.class).waitFor("[order_number_tv] Order ID:");
    }

    /** A withdrawal amount typed as "0." is kept as typed. */
    @Test
    public void withdrawAmountZeroPoint() {
        signInToMe(2500);
        app.tap("wallet").waitFor(MyWalletActivity.class).tap("btn_withdraw").waitFor("Set payment password");
        app.type("edtTxtVerify", "123456").waitFor("Confirm payment password");
        app.type("edtTxtVerify", "123456").waitFor(WithdrawActivity.class).waitFor("[rate_tv] $ 25.00");
        // the leading zero stays, the field holds "0." and the screen stays up
        app.type("input_et", "0.").waitFor(WithdrawActivity.class);
        assertEquals("0.", ((EditText) app.find("input_et")).getText().toString());
    }

    /** Bob sends Ann a gift in chat: its value is a row of her bean history. */
    private void giftFromBob(int ann) throws Exception {
        int bob = app.server().addAccount("bob@example.com", "Bob", 1, 946684800L);
        app.server().setBalance(bob, 100, 0);
        try (StubPeer peer = new StubPeer(app.server().socketPort())) {
            peer.signIn("bob@example.com");
            peer.request(SEND_GIFT, Gift.send_gift.newBuilder().setToUid(ann).setFp("gift-1").setGiftInfo("{\"id\":1}").build());
            peer.await(RES_SEND_GIFT, 10_000);
        }
    }

    /** An exchange of more beans than the user has is refused; one within the balance moves beans to diamonds. */
    @Test
    public void exchange() {
        signInToMe(150);
        app.tap("wallet").waitFor(MyWalletActivity.class).tap("btn_exchange").waitFor(ExchangeBeanActivity.class);
        app.waitFor("[bean_totle] 150.0").tap("change_ll#1").waitFor(PayPasswordActivity.class);
        app.type("edtTxtVerify", "123456").waitFor("Confirm payment password");
        app.type("edtTxtVerify", "123456").waitFor(ExchangeBeanActivity.class).waitFor("not enough beans");
        app.tap("change_ll#0").waitFor("Enter payment password").type("edtTxtVerify", "123456");
        app.waitFor(ExchangeBeanActivity.class).waitFor("[bean_totle] 50.0");
        assertEquals(10.0, Double.parseDouble(SPUserUtils.getInstance().getCoin()), 0.001);
    }
}
