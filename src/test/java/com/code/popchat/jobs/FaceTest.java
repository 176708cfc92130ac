package com.code.popchat.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.code.library.utils.SPUserUtils;
import com.code.popchat.activity.AuditFaceActivity;
import com.code.popchat.activity.HaloLoginActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.setting.EditInfoActivity;
import com.code.popchat.activity.setting.LivePhotoActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import io.agora.rtc.RtcEngine;

/** Verify my face against a photo, my live photo before matching: a woman without photos. */
@RunWith(RobolectricTestRunner.class)
public class FaceTest {

    @Rule
    public final AppDriver app = new AppDriver();

    private void signInAsWoman() {
        app.server().addAccount("tester@example.com", "Ann", 2, 946684800L);
        app.launch().waitFor(HaloLoginActivity.class).tap("google_login").waitFor(HaloMainActivity.class);
    }

    /** Picks the gallery's photo and crops it; the face check opens. */
    private void pickPhoto(String button) {
        app.tap(button).waitFor("btnCheck").tap("btnCheck").idle(1000); // the picker takes no second tap within 800 ms
        app.tap("picture_tv_ok").waitFor("menu_crop").tap("menu_crop").waitFor(AuditFaceActivity.class);
    }

    /** No face before the camera: the check fails; a face held 3 s is compared with the photo, which is then added. */
    @Test
    public void verifyFace() {
        signInAsWoman();
        app.tap("tab_item#4").waitFor("[base_nick_name] Ann").tap("avatar_edit_host").waitFor(EditInfoActivity.class);
        RtcEngine.setFaceInViewForTests(false);
        try {
            pickPhoto("add_more_photos");
            app.idle(3000).waitFor("[check_tv] Put your face in the frame").tap("back_iv").waitFor(EditInfoActivity.class).waitFor("check face fail");
        } finally {
            RtcEngine.setFaceInViewForTests(true);
        }
        assertFalse(SPUserUtils.getInstance().hasCover());
        pickPhoto("add_more_photos");
        app.waitFor(EditInfoActivity.class).waitFor("[tv_ok]");
        assertTrue(SPUserUtils.getInstance().hasCover());
        assertTrue(SPUserUtils.getInstance().getUserType() == 3);
        // with her cached reference photo gone (the cache cleared), a new photo fails the face check and the app stays up
        app.tap("tv_ok").back().waitFor(HaloMainActivity.class).tap("avatar_edit_host").waitFor(EditInfoActivity.class);
        app.waitUntil("the reference photo", () -> !SPUserUtils.getInstance().getComparePath().isEmpty());
        assertTrue(new File(SPUserUtils.getInstance().getComparePath()).delete());
        app.tap("add_more_photos").waitFor("btnCheck").tap("btnCheck").idle(1000);
        app.tap("picture_tv_ok").waitFor("menu_crop").tap("menu_crop").waitFor(EditInfoActivity.class).waitFor("check face fail");
    }

    /** Matching asks a woman without photos for her live photo; with it set she is a host. */
    @Test
    public void livePhoto() {
        signInAsWoman();
        app.tap("start_match").waitFor(LivePhotoActivity.class);
        pickPhoto("add_face");
        app.waitFor(LivePhotoActivity.class).waitFor("[tv_ok]");
        app.waitUntil("the avatar", () -> !SPUserUtils.getInstance().getAvatar().isEmpty());
        assertTrue(SPUserUtils.getInstance().getUserType() == 3);
    }
}
