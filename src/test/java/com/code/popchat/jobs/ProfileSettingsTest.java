package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Switch;

import com.code.library.utils.SPUserUtils;
import com.code.popchat.activity.HaloLoginActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.MeSettingActivity;
import com.code.popchat.activity.MulitLanguageActivity;
import com.code.popchat.activity.WelcomeActivity;
import com.code.popchat.activity.setting.EditInfoActivity;
import com.code.popchat.activity.setting.ModifyNickNameActivity;
import com.code.popchat.activity.setting.NotificationsActivity;
import com.code.popchat.service.KeepLiveService;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My profile, the nickname, notification settings, keep-alive, the language, sign out, delete the account. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    private static final int SET_SWITCH = 0xa56789a3;

    @Rule
    public final AppDriver app = new AppDriver();

    private int meTab() {
        int uid = app.server().addAccount("tester@example.com", "Ann", 1, 946684800L);
        app.server().setBalance(uid, 120, 0);
        MainScreen.signIn(app);
        app.tap("tab_item#4").waitFor("[base_nick_name] Ann");
        return uid;
    }

    /** The Me tab shows the nickname, the account id, the diamonds and the Plus offer. */
    @Test
    public void myProfile() {
        int uid = meTab();
        app.waitFor("[tvId] " + (10000000L + uid)).waitFor("[my_coin_text] 120").waitFor("[plus_title] Get Plus");
    }

    /** An empty nickname is refused; a new one is sent, kept and shown. */
    @Test
    public void editNickname() {
        meTab();
        app.tap("avatar_edit").waitFor(EditInfoActivity.class).tap("edit_nickname").waitFor(ModifyNickNameActivity.class);
        app.tap("finish_btn").waitFor("Name cannot be empty");
        app.type("modify_nick_name", "Annie").tap("finish_btn").waitFor(EditInfoActivity.class).waitFor("[nick_name_text] Annie");
        assertEquals("Annie", SPUserUtils.getInstance().getNickName());
        app.back().waitFor("[base_nick_name] Annie");
    }

    /** Each switch is sent, and kept once the server answers; a refused or unanswered one goes back. */
    @Test
    public void notificationSwitches() {
        meTab();
        app.tap("privacy_btn").waitFor(MeSettingActivity.class).tap("notification").waitFor(NotificationsActivity.class);
        app.tap("notification_sb").waitUntil("kept", () -> !SPUserUtils.getInstance().getSetting_SingleMsgNotify());
        app.tap("previews_sb").waitUntil("kept", () -> !SPUserUtils.getInstance().getSetting_SingleMsgPreview());
        app.tap("sound_sb").waitUntil("kept", () -> !SPUserUtils.getInstance().getSetting_SoundNotify());
        app.tap("vibrate_sb").waitUntil("kept", () -> !SPUserUtils.getInstance().getSetting_VibrateNotifyNotify());
        app.tap("sound_sb").waitUntil("kept", () -> SPUserUtils.getInstance().getSetting_SoundNotify());
        // a refused request puts its switch back
        app.server().failNext(SET_SWITCH);
        app.tap("sound_sb").waitUntil("the switch back on", () -> ((Switch) app.find("sound_sb")).isChecked());
        assertTrue(SPUserUtils.getInstance().getSetting_SoundNotify());
        // so does one left unanswered, once its dialog times out; the next toggle is sent and kept
        app.server().ignoreNext(SET_SWITCH);
        app.tap("vibrate_sb").waitUntil("the switch back off", () -> !((Switch) app.find("vibrate_sb")).isChecked());
        app.tap("previews_sb").waitUntil("kept", () -> SPUserUtils.getInstance().getSetting_SingleMsgPreview());
    }

    /** Keeping the connection on starts the keep-alive service; a dropped connection comes back. */
    @Test
    public void keepAlive() {
        int uid = meTab();
        app.tap("privacy_btn").waitFor(MeSettingActivity.class).tap("notification").waitFor(NotificationsActivity.class);
        app.tap("msg_notification_sb").waitUntil("the keep-alive service", () -> KeepLiveService.mHandler != null);
        app.idle(3000).waitUntil("logged in again", () -> app.server().isOnline(uid));
        app.server().dropConnection(uid, false);
        app.waitUntil("reconnected", () -> app.server().isOnline(uid));
    }

    /** In Traditional Chinese the main screen opens again with its texts, and the push token is sent again. */
    @Test
    public void changeLanguage() {
        Application context = RuntimeEnvironment.getApplication();
        Intent firebase = shadowOf(context).getNextStartedService(); // the push token, handed over once signed in
        int uid = meTab();
        context.startService(firebase);
        app.waitUntil("the token on the server", () -> app.server().pushTokenSends(uid) == 1);
        app.tap("privacy_btn").waitFor(MeSettingActivity.class).tap("change_language").waitFor(MulitLanguageActivity.class);
        app.tap("multi_zh_tw").tap("tvDone").waitFor(HaloMainActivity.class).waitFor("[search_tv] 全部");
        app.waitUntil("the token sent again", () -> app.server().pushTokenSends(uid) == 2);
        app.tap("tab_item#4").waitFor("[plus_title] 取得 Plus");
    }

    /** Sign out leads to the login screen, and the next start asks to sign in. */
    @Test
    public void signOut() {
        meTab();
        app.tap("privacy_btn").waitFor(MeSettingActivity.class).tap("signOut").pick("OK").waitFor(HaloLoginActivity.class);
        app.close();
        app.launch().waitFor(WelcomeActivity.class).waitFor(HaloLoginActivity.class);
    }

    /** Deleting the account asks first, then leads to the login screen; the account is gone. */
    @Test
    public void deleteAccount() {
        int uid = meTab();
        app.tap("privacy_btn").waitFor(MeSettingActivity.class).tap("deleteAccount").tap("tv_cancel");
        assertTrue(app.server().isOnline(uid));
        app.tap("deleteAccount").tap("tv_ok").waitFor(HaloLoginActivity.class);
        assertFalse(app.server().isOnline(uid));
        assertNotEquals(uid, app.server().addAccount("tester@example.com", "Ann", 1, 946684800L));
    }
}
