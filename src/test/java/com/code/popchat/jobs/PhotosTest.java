package com.code.popchat.jobs;

import androidx.recyclerview.widget.RecyclerView;

import com.code.library.utils.SPUserUtils;
import com.code.popchat.R;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.setting.CoverBrowserActivity;
import com.code.popchat.activity.setting.EditInfoActivity;
import com.code.popchat.activity.setting.UploadCoverSuccessActivity;
import com.code.popchat.start.AppDriver;
import com.code.popchat.view.dialog.PhotoTipsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** K1 add a photo, K2 make one the avatar, K3 delete one, K4 browse mine, K5 the photo guidelines. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    @Rule
    public final AppDriver app = new AppDriver();

    private void editInfo() {
        MainScreen.signIn(app);
        app.tap("tab_item#4").waitFor("[base_nick_name] Ann").tap("avatar_edit").waitFor(EditInfoActivity.class);
    }

    /** Picks the gallery's photo, crops it and waits for the upload's success screen. */
    private void addPhoto() {
        app.tap("add_more_photos").waitFor("btnCheck").tap("btnCheck").idle(1000); // the picker takes no second tap within 800 ms
        app.tap("picture_tv_ok").waitFor("menu_crop").tap("menu_crop");
        app.waitFor(UploadCoverSuccessActivity.class).tap("ok").waitFor(EditInfoActivity.class);
    }

    /** K1: the photo is uploaded and added; the first one becomes the avatar; the Me tab lists it. */
    @Test
    public void addPhoto_() {
        editInfo();
        addPhoto();
        app.waitUntil("the avatar", () -> !SPUserUtils.getInstance().getAvatar().isEmpty());
        app.back().waitFor(HaloMainActivity.class).find("feed_image");
    }

    /** Two photos, then (the edit screen opened again, with the photos' review states) the second made the avatar. */
    private void secondPhotoAvatar() {
        editInfo();
        addPhoto();
        app.waitUntil("the avatar", () -> !SPUserUtils.getInstance().getAvatar().isEmpty());
        String first = SPUserUtils.getInstance().getAvatar();
        addPhoto();
        app.back().waitFor(HaloMainActivity.class).tap("avatar_edit").waitFor(EditInfoActivity.class).idle(1000);
        app.tap("feed_image#1").waitFor(CoverBrowserActivity.class);
        app.find("iv_photo_item").performLongClick();
        app.idle(300).tap("id_2").waitFor("Set as profile picture").tap("tv_ok");
        app.waitUntil("the new avatar", () -> !first.equals(SPUserUtils.getInstance().getAvatar()));
    }

    /** K2: a second photo, opened and long-pressed, becomes the avatar. */
    @Test
    public void makeAvatar() {
        secondPhotoAvatar();
    }

    /** K3: the avatar photo can't be deleted; another one is, after the confirmation. */
    @Test
    public void deletePhoto() {
        secondPhotoAvatar();
        app.find("iv_photo_item").performLongClick();
        app.idle(300).tap("id_1").waitFor(UploadCoverSuccessActivity.class).tap("ok").waitFor(CoverBrowserActivity.class);
        app.back().tap("feed_image#0").waitFor(CoverBrowserActivity.class);
        app.find("iv_photo_item").performLongClick();
        app.idle(300).tap("id_1").waitFor("Delete photo").tap("tv_ok").idle(1000);
        app.back().waitFor(EditInfoActivity.class).back().waitFor(HaloMainActivity.class).waitUntil("one photo on the Me tab",
                () -> ((RecyclerView) app.activity().findViewById(R.id.photo_list)).getAdapter().getItemCount() == 1);
    }

    /** K4: a photo on the Me tab opens full screen. */
    @Test
    public void browseMine() {
        editInfo();
        addPhoto();
        app.back().waitFor(HaloMainActivity.class).tap("feed_image").waitFor(CoverBrowserActivity.class).find("iv_photo_item");
    }

    /** K5: the guidelines page through three tips; "got it" opens the gallery. */
    @Test
    public void photoGuidelines() {
        editInfo();
        app.tap("photo_tips").waitFor(PhotoTipsActivity.class);
        app.tap("tvGotIt").waitFor("btnCheck");
    }
}
