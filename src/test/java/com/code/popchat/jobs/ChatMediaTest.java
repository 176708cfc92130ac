/*
 * Signs Ann in, has Bob write to her, then sends him media three ways and checks that each one
 * arrives whole. The message Bob receives holds a JSON content whose lordHash is the MD5 of the
 * whole file. For the gallery photo, the test fetches every sheet from the file server through
 * Bob's files connection and compares the joined bytes with that hash. An image shared into the
 * chat through a ChatActivity intent is checked the same way against the temp file. A 300,000-byte
 * video, placed in the gallery through the static Gallery.video, is also checked against its hash.
 */
package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.code.popchat.activity.ChatActivity;
import com.code.popchat.start.AppDriver;
import com.code.popchat.start.Gallery;

import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

import batprotobuf.File;
import batprotobuf.Message;
import stubserver.StubPeer;

/** Send a photo or a video through the file server, and share an image into a chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    /**
     * Frame codes for the files peer: each request code pairs with the response code awaited after
     * it.
     */
    private static final int GET_FILE = 0xb0000005;
    private static final int RES_GET_FILE = 0xb0000006;
    private static final int FIND_FILE = 0xb0000009;
    private static final int RES_FIND_FILE = 0xb000000a;

    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Signum 1 makes the digest a positive number, and %032x keeps its leading zeros, so a digest
     * whose first byte is 0x0f still gives 32 hex digits, as lordHash does.
     */
    static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /** The gallery's photo, picked in the chat, reaches Bob through the file server whole; so do an image shared into the chat and a video. */
    @Test
    public void sendPhoto() throws Exception {
        int me = MainScreen.signIn(app);
        try (StubPeer bob = MainScreen.bobSends(app, me, "Send me a photo"); StubPeer files = bob.files(app.server().filePort())) {
            ChatTest.openFromChatTab(app, "Send me a photo");
            app.tap("emotion_add").tap("Album").waitFor("btnCheck").tap("btnCheck").idle(1000).tap("picture_tv_ok");
            Message.Msg_record got = ChatTest.received(app, bob);
            assertEquals(1, got.getContentType());
            JSONObject content = new JSONObject(got.getContent());
            String lordHash = content.getString("lordHash");
            files.request(FIND_FILE, File.req_find_file.newBuilder().setLordHash(lordHash).build());
            ByteArrayOutputStream photo = new ByteArrayOutputStream();
            // Sheets are appended in the order the server lists them, so the MD5 below matches
            // only if every sheet is present and in order.
            for (File.file_sheet sheet : File.res_find_file.parseFrom(files.await(RES_FIND_FILE, 10_000)).getSheetsList()) {
                files.request(GET_FILE, File.req_get_file.newBuilder().setLordHash(lordHash).setSheetId(sheet.getSheetId())
                        .setSheetHash(sheet.getSheetHash()).build());
                File.res_get_file.parseFrom(files.await(RES_GET_FILE, 10_000)).getSheetData().writeTo(photo);
            }
            assertEquals(lordHash, md5(photo.toByteArray()));
            // Reading back the joined bytes as an image also shows they decode, not just that they
            // hash right.
            assertEquals(640, ImageIO.read(new ByteArrayInputStream(photo.toByteArray())).getWidth());
            // sharing an image into the chat: no screen of the app starts this, so the test starts it as a caller would
            java.io.File shared = java.io.File.createTempFile("shared", ".jpg");
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shared);
            LocalMedia media = new LocalMedia();
            media.setFileName(shared.getName());
            media.setPath(shared.getPath());
            media.setAndroidQToPath(shared.getPath());
            // The intent starts from the application context, not an activity, so it needs
            // FLAG_ACTIVITY_NEW_TASK.
            RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                    .putExtra("QueryId", bob.uid()).putExtra("isFromGame", true).putExtra("albumFile", media)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            got = ChatTest.received(app, bob);
            assertEquals(md5(Files.readAllBytes(shared.toPath())), new JSONObject(got.getContent()).getString("lordHash"));
            // a video in the gallery (two sheets long), picked the same way
            byte[] clip = new byte[300_000];
            // A fixed seed gives the same bytes on every run.
            new java.util.Random(7).nextBytes(clip);
            Gallery.video = java.io.File.createTempFile("clip", ".mp4");
            try {
                Files.write(Gallery.video.toPath(), clip);
                app.back().waitFor(ChatActivity.class).tap("emotion_add").tap("Album").idle(1000).tap("btnCheck#1").tap("picture_tv_ok");
                got = ChatTest.received(app, bob);
                assertEquals(3, got.getContentType());
                assertEquals(md5(clip), new JSONObject(got.getContent()).getString("lordHash"));
            } finally {
                // Gallery.video is static, so it is cleared even when an assertion fails, keeping
                // the clip out of later tests' galleries.
                Gallery.video = null;
            }
        }
    }

}
