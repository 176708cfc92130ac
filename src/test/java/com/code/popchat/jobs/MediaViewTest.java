package com.code.popchat.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.ImageView;
import android.widget.TextView;

import com.code.data.sql.sqlbean.TempChatMessageBean;
import com.code.data.sql.sqlhelper.TempChatMessageHelper;

import com.code.popchat.activity.MediaViewerActivity;
import com.code.popchat.start.AppDriver;
import com.google.protobuf.ByteString;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

import batprotobuf.File;
import batprotobuf.Message;
import stubserver.StubPeer;

/**
 * Download photos and videos in a chat and view them full screen. A class of its own: the app's file-server
 * client keeps its connection's state in static fields, which a second app start in one JVM finds stale.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaViewTest {

    private static final int UP_FILE = 0xb0000003;
    private static final int RES_UP_FILE = 0xb0000004;

    @Rule
    public final AppDriver app = new AppDriver();

    /** Bob puts data on the file server as one sheet; its lord hash. */
    static String put(StubPeer files, String fp, byte[] data) throws Exception {
        String lordHash = ChatMediaTest.md5(data);
        String sheetHash = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data)));
        files.request(UP_FILE, File.req_up_file.newBuilder().setMsgFp(fp).setLordHash(lordHash).setSheetId(0)
                .setSheetHash(sheetHash).setSheetTotal(1).setSheetData(ByteString.copyFrom(data)).build());
        files.await(RES_UP_FILE, 10_000);
        return lordHash;
    }

    /** Bob sends uid the file lordHash as a message of this content type (1 photo, 3 video). */
    static void send(StubPeer bob, int uid, String fp, String lordHash, int type, String ext) throws Exception {
        bob.request(MainScreen.SEND_MSG, Message.Msg_record.newBuilder().setMsgType(1).setMsgFp(fp).setToUid(uid)
                .setContentType(type).setContent(new JSONObject().put("lordHash", lordHash).put("total", 1).put("ext", ext)
                        .put("width", 120).put("height", 80).toString()).setSendTime(System.currentTimeMillis()).build());
    }

    private static StubPeer signIn(StubPeer peer, String email) throws Exception {
        peer.signIn(email);
        return peer;
    }

    static byte[] downloaded(AppDriver app, String fp) throws Exception {
        app.waitUntil("the download of " + fp, () -> localPath(fp) != null);
        return Files.readAllBytes(Paths.get(localPath(fp)));
    }

    private static String localPath(String fp) {
        TempChatMessageBean row = TempChatMessageHelper.getSingleton().getOneMessage(fp);
        return row == null ? null : row.getLocalPath();
    }

    /** Bob's photo and video, put on the file server, are downloaded into Ann's chat whole and open full screen. */
    @Test
    public void receiveAndView() throws Exception {
        int me = MainScreen.signIn(app);
        app.server().addAccount("bob@example.com", "Bob", 1, 946684800L);
        try (StubPeer bob = new StubPeer(app.server().socketPort()); StubPeer files = signIn(bob, "bob@example.com").files(app.server().filePort())) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            byte[] clip = new byte[4000];
            new java.util.Random(3).nextBytes(clip);
            send(bob, me, "fp-photo", put(files, "fp-photo", jpeg.toByteArray()), 1, "jpg");
            assertArrayEquals(jpeg.toByteArray(), downloaded(app, "fp-photo"));
            send(bob, me, "fp-clip", put(files, "fp-clip", clip), 3, "mp4");
            assertArrayEquals(clip, downloaded(app, "fp-clip"));
            app.tap("tab_item#3").waitFor("[tv_content] [Video]").tap("tv_name").waitFor("msg_image_iv");
            app.tap("msg_image_iv").waitFor(MediaViewerActivity.class);
            app.waitUntil("the photo shown", () -> ((ImageView) app.find("photo_view")).getDrawable() != null);
            String[] page = ((TextView) app.find("tvNumIndicator")).getText().toString().split("/");
            assertEquals(Integer.parseInt(page[1]) - 1, Integer.parseInt(page[0])); // the photo is next to last
            app.back().tap("msg_image_iv#1").waitFor("[tvNumIndicator] " + page[1] + "/" + page[1]).waitFor("[video_view] VideoView");
        }
    }
}
