package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.code.library.utils.SPUserUtils;
import com.code.popchat.activity.FirstAddCoverActivity;
import com.code.popchat.activity.HaloLoginActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new account's first profile. Confirm with no nickname is refused; with a nickname, a
 * gender, a birthday and a cover picked from the gallery and cropped, the cover is uploaded and
 * added, the profile sent, and the main screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstProfileTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void firstProfileWithCover() {
        app.launch().waitFor(HaloLoginActivity.class).tap("google_login").waitFor(FirstAddCoverActivity.class);
        app.tap("btn_submit").waitFor("Name cannot be empty");
        app.type("et_nickname", "Bob").tap("rb_female").tap("tv_birthday").pick("OK");
        app.tap("iv_cover").waitFor("btnCheck").tap("btnCheck").idle(1000); // the picker takes no second tap within 800 ms
        app.tap("picture_tv_ok").waitFor("menu_crop").tap("menu_crop");
        app.waitFor(FirstAddCoverActivity.class).tap("btn_submit").waitFor(HaloMainActivity.class);
        assertTrue(SPUserUtils.getInstance().hasCover());
        assertEquals("Bob", SPUserUtils.getInstance().getNickName());
        assertEquals(2, SPUserUtils.getInstance().getGender());
    }
}
