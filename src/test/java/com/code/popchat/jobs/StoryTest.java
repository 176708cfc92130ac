package com.code.popchat.jobs;

import static org.junit.Assert.assertFalse;

import android.media.MediaMetadataRetriever;

import androidx.recyclerview.widget.RecyclerView;

import com.code.popchat.R;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.camera.BeautyCameraActivity;
import com.code.popchat.activity.camera.BeautyVideoShowActivity;
import com.code.popchat.activity.setting.UploadCoverSuccessActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Record and publish a story, watch and delete it. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {

    @Rule
    public final AppDriver app = new AppDriver();

    /** Records for ms after the 3 s countdown; the device's media framework reads the clip as that long. */
    private void record(long ms) {
        app.tap("start_record").waitFor("[record_pb]").idle(ms);
        File clip = ReflectionHelpers.getField(app.activity().findViewById(R.id.gl_camera), "outputFile");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        app.tap("record_pb");
    }

    /** Records a clip of 2.5 s on the camera screen and publishes it; back on the Me tab. */
    private void publish() {
        record(2500);
        app.waitFor(BeautyVideoShowActivity.class).tap("publish_tv").waitFor(UploadCoverSuccessActivity.class).tap("ok");
        app.waitFor(HaloMainActivity.class).waitUntil("the story listed", () -> stories() == 2);
    }

    /** The Me tab's stories, with the '+' tile. */
    private int stories() {
        return ((RecyclerView) app.activity().findViewById(R.id.story_list)).getAdapter().getItemCount();
    }

    private void camera() {
        MainScreen.signIn(app);
        app.tap("tab_item#4").waitFor("[base_nick_name] Ann").tap("add_new").waitFor(BeautyCameraActivity.class);
    }

    /** A clip under 2 s is refused; a longer one is uploaded and listed on the Me tab. */
    @Test
    public void recordAndPublish() {
        camera();
        record(500);
        app.waitFor(UploadCoverSuccessActivity.class).tap("ok").waitFor(BeautyCameraActivity.class);
        publish();
        // back during the countdown: the closed camera records nothing
        app.tap("add_new").waitFor(BeautyCameraActivity.class).tap("start_record");
        File clip = ReflectionHelpers.getField(app.activity().findViewById(R.id.gl_camera), "outputFile");
        app.back().idle(15000);
        assertFalse("the closed camera wrote " + clip, clip.exists());
    }

    /** My story plays on its own screen, and is deleted from there. */
    @Test
    public void watchAndDelete() {
        camera();
        publish();
        app.tap("angle_avatar#1").waitFor(BeautyVideoShowActivity.class).tap("delete_video").pick("tv_ok");
        app.waitFor(HaloMainActivity.class).waitUntil("the story gone", () -> stories() == 1);
    }
}
