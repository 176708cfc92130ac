package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.text.TextUtils;

import com.code.library.utils.SPUserUtils;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.InviteListActivity;
import com.code.popchat.activity.InviteRecordActivity;
import com.code.popchat.start.AppDriver;

import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The invite tip, which nothing in the app shows, from its own method on the main screen.
 * The invite record, opened from outside (nothing in the app opens it): the count and reward of
 * the users invited, and the invite link shared. Its list of the users invited.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void invites() throws Exception {
        int ann = MainScreen.signIn(app);
        Method tip = HaloMainActivity.class.getDeclaredMethod("showInviteTips");
        tip.setAccessible(true);
        tip.invoke(app.activity());
        app.waitFor("[tv_ok] button: OK").tap("tv_ok");
        assertFalse(app.screen().contains("tv_ok"));

        app.waitUntil("the invite link", () -> !TextUtils.isEmpty(SPUserUtils.getInstance().getShareUrl()));
        app.server().invite(ann, app.server().addAccount("bob@example.com", "Bob", 1, 946684800L));
        app.open(new Intent(RuntimeEnvironment.getApplication(), InviteRecordActivity.class)).waitFor(InviteRecordActivity.class);
        app.waitFor("[num_tv] 1").waitFor("[reward_tv] 10.0").tap("to_share");
        Intent share = app.outside.get(app.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SPUserUtils.getInstance().getShareUrl(), share.getStringExtra(Intent.EXTRA_TEXT));

        app.tap("to_list_tv").waitFor(InviteListActivity.class);
        app.pull("refresh").waitFor("[name_tv] Bob");
        app.back().waitFor(InviteRecordActivity.class).tap("back_iv").waitFor(HaloMainActivity.class);
    }
}
