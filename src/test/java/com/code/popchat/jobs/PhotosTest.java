package com.code.popchat.jobs;

import androidx.recyclerview.widget.RecyclerView;

import com.code.library.utils.SPUserUtils;
import com.code.popchat.R;
import com.code.popchat.activity.ContactInfoActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.PlusActivity;
import com.code.popchat.activity.setting.CoverBrowserActivity;
import com.code.popchat.activity.setting.CoverInfoActivity;
import com.code.popchat.activity.setting.EditInfoActivity;
import com.code.popchat.activity.setting.UploadCoverSuccessActivity;
import com.code.popchat.bean.CoverBean;
import com.code.popchat.start.AppDriver;
import com.code.popchat.view.dialog.PhotoTipsActivity;
import com.code.popchat.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import batprotobuf.UsersMid;
import stubserver.StubPeer;

/** Add a photo, make one the avatar, delete one, browse mine, the photo guidelines. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    @Rule
    public final AppDriver app = new AppDriver();

    private static final int ADD_COVER = 0xa8000024;
    private static final int RES_ADD_COVER = 0xa8000025;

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

    /** The photo is uploaded and added; the first one becomes the avatar; the Me tab lists it. */
    @Test
    @SuppressWarnings("unchecked")
    public void addPhotoToProfile() {
        editInfo();
        addPhoto();
        app.waitUntil("the avatar", () -> !SPUserUtils.getInstance().getAvatar().isEmpty());
        app.back().waitFor(HaloMainActivity.class).find("feed_image");
        // The server holds that photo as the avatar: on the edit screen opened again, deleting it is refused.
        app.tap("avatar_edit").waitFor(EditInfoActivity.class).waitUntil("the photos from the server",
                () -> ((RecyclerArrayAdapter<CoverBean>) ((RecyclerView) app.activity().findViewById(R.id.picture_list)).getAdapter()).getAllData().get(0).getStatus() == 2);
        app.tap("feed_image#0").waitFor(CoverBrowserActivity.class);
        app.find("iv_photo_item").performLongClick();
        app.idle(300).tap("id_1").waitFor(UploadCoverSuccessActivity.class);
    }

    /** Two photos, then (the edit screen opened again, with the photos' review states) the second made the avatar. */
    @SuppressWarnings("unchecked")
    private void secondPhotoAvatar() {
        editInfo();
        addPhoto();
        app.waitUntil("the avatar", () -> !SPUserUtils.getInstance().getAvatar().isEmpty());
        String first = SPUserUtils.getInstance().getAvatar();
        addPhoto();
        app.back().waitFor(HaloMainActivity.class).tap("avatar_edit").waitFor(EditInfoActivity.class).waitUntil("the photos from the server",
                () -> ((RecyclerArrayAdapter<CoverBean>) ((RecyclerView) app.activity().findViewById(R.id.picture_list)).getAdapter()).getAllData().get(1).getStatus() == 2);
        app.tap("feed_image#1").waitFor(CoverBrowserActivity.class);
        app.find("iv_photo_item").performLongClick();
        app.idle(300).tap("id_2").waitFor("Set as profile picture").tap("tv_ok");
        app.waitUntil("the new avatar", () -> !first.equals(SPUserUtils.getInstance().getAvatar()));
    }

    /** A second photo, opened and long-pressed, becomes the avatar. */
    @Test
    public void makeAvatar() {
        secondPhotoAvatar();
    }

    /** The avatar photo can't be deleted; another one is, after the confirmation. */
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

    /** My photo on the Me tab opens full screen; another user's too, but past the first a tap offers Plus. */
    @Test
    public void browsePhotos() throws Exception {
        editInfo();
        addPhoto();
        app.back().waitFor(HaloMainActivity.class).tap("feed_image").waitFor(CoverBrowserActivity.class).find("iv_photo_item");
        app.back().waitFor(HaloMainActivity.class);
        app.server().addAccount("bob@example.com", "Bob", 1, 946684800L);
        try (StubPeer bob = new StubPeer(app.server().socketPort())) {
            bob.signIn("bob@example.com");
            for (String key : new String[]{"picture/bob1.jpg", "picture/bob2.jpg"}) {
                bob.request(ADD_COVER, UsersMid.AddCoverReq.newBuilder().setType(1).setUrl(key).build());
                bob.await(RES_ADD_COVER, 10_000);
            }
            app.tap("tab_item#1").waitFor("Bob").tap("Bob").waitFor(ContactInfoActivity.class);
            app.waitUntil("Bob's photos", () -> ((RecyclerView) app.activity().findViewById(R.id.photo_list)).getAdapter().getItemCount() == 2);
            app.tap("feed_image#1").waitFor(CoverInfoActivity.class).waitFor("2/2").tap("browser_iv").waitFor(PlusActivity.class);
        }
    }

    /** The guidelines page through three tips; "got it" opens the gallery. */
    @Test
    public void photoGuidelines() {
        editInfo();
        app.tap("photo_tips").waitFor(PhotoTipsActivity.class);
        app.tap("tvGotIt").waitFor("btnCheck");
    }
}
