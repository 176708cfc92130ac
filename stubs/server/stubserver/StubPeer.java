// Stand-in backend (part of the stand-in for the app's servers): a second user for tests, a plain
// client of the chat socket that does the handshake of stubs/server/PROTOCOL.md, signs in like the
// sign-in stand-in's account and then sends requests and waits for replies and pushes, so that a
// test of the app has someone to be matched with, to call and to chat with.
package stubserver;

import com.code.popchat.DataStructProtos;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import org.whispersystems.curve25519.Curve25519;
import org.whispersystems.curve25519.Curve25519KeyPair;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;

import batprotobuf.Base;
import batprotobuf.Message;
import batprotobuf.User;

public final class StubPeer implements Closeable {

    /** A frame received: its code and message bytes; layer 0 outer, 1 inner. */
    public static final class Frame {
        public final int layer;
        public final int code;
        public final ByteString data;

        Frame(int layer, int code, ByteString data) {
            this.layer = layer;
            this.code = code;
            this.data = data;
        }
    }

    private final Socket socket;
    private final OutputStream out;
    private final List<Frame> received = new ArrayList<>();
    private volatile Wire.Session session;
    private int uid;

    /** Connects to the chat socket and makes a session. */
    public StubPeer(int chatPort) throws Exception {
        this(chatPort, null);
        handshake();
    }

    private StubPeer(int port, Wire.Session session) throws Exception {
        this.session = session;
        socket = new Socket("127.0.0.1", port);
        out = socket.getOutputStream();
        Thread reader = new Thread(this::readLoop, "stub-peer");
        reader.setDaemon(true);
        reader.start();
    }

    /** A connection to the file server in this peer's session (the file server has no handshake of its own). */
    public StubPeer files(int filePort) throws Exception {
        StubPeer f = new StubPeer(filePort, session);
        f.uid = uid;
        return f;
    }

    public int uid() {
        return uid;
    }

    /** Signs in with the sign-in stand-in's kind of code for this email; returns the uid. */
    public int signIn(String email) throws Exception {
        String code = Base64.getUrlEncoder().withoutPadding().encodeToString(email.getBytes(StandardCharsets.UTF_8))
                + "." + World.randomHex(16);
        request(Accounts.THIRD_LOGIN, User.third_login.newBuilder()
                .setData("{\"token\":\"" + code + "\",\"cate\":1}").setType(0).build());
        Frame f = awaitAny(10_000, Accounts.RES_THIRD_LOGIN, Accounts.RES_QUERY_REG);
        if (f.code == Accounts.RES_THIRD_LOGIN) {
            uid = User.third_login_ack.parseFrom(f.data).getUid();
        } else {
            uid = batprotobuf.Login.tume_query_reg_ack.parseFrom(f.data).getAck().getUid();
        }
        return uid;
    }

    /** Sends an inner request with its code (PROTOCOL.md section 6). */
    public void request(int crc, MessageLite msg) throws Exception {
        write(Wire.inner(session, crc, msg, System.currentTimeMillis() << 20));
    }

    /** The next frame with this code (earlier frames of other codes stay for later). */
    public ByteString await(int code, long timeoutMs) throws Exception {
        return awaitAny(timeoutMs, code).data;
    }

    /** The next frame with one of these codes. */
    public Frame awaitAny(long timeoutMs, int... codes) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (Iterator<Frame> it = received.iterator(); it.hasNext(); ) {
                    Frame f = it.next();
                    for (int c : codes) {
                        if (f.code == c) {
                            it.remove();
                            return f;
                        }
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new IllegalStateException("no frame " + Arrays.toString(hex(codes)) + " within " + timeoutMs + " ms");
                }
                received.wait(left);
            }
        }
    }

    /** Every frame received and not yet taken. */
    public List<Frame> pending() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private static String[] hex(int[] codes) {
        String[] s = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            s[i] = Wire.hex(codes[i]);
        }
        return s;
    }

    private void handshake() throws Exception {
        Curve25519 curve = Curve25519.getInstance(Curve25519.JAVA);
        write(Wire.outer(Wire.SYNC_TIME, Message.Req_sync_timestamp.newBuilder().build()));
        awaitAny(10_000, Wire.SYNC_TIME_ACK);
        write(Wire.outer(Wire.REQ_DC, DataStructProtos.ReqDc.newBuilder().build()));
        byte[] serverNonce = DataStructProtos.ResDc.parseFrom(await(Wire.RES_DC, 10_000)).getServerNonce().toByteArray();
        byte[] clientNonce = new byte[32];
        World.RANDOM.nextBytes(clientNonce);
        byte[] key = Wire.sha256(clientNonce, serverNonce);
        byte[] iv = Arrays.copyOf(Wire.sha256(serverNonce, clientNonce), 16);
        write(Wire.outer(Wire.SET_CLIENT_NONCE, DataStructProtos.Set_client_nonce.newBuilder()
                .setNonce(ByteString.copyFrom(clientNonce)).build()));
        DataStructProtos.Set_server_ecc ecc = DataStructProtos.Set_server_ecc.parseFrom(await(Wire.SET_SERVER_ECC, 10_000));
        byte[] serverPublic = Wire.aes(Cipher.DECRYPT_MODE, ecc.getServerPubkey().toByteArray(), key, iv);
        Curve25519KeyPair pair = curve.generateKeyPair();
        byte[] authKey = Wire.sha256(curve.calculateAgreement(serverPublic, pair.getPrivateKey()));
        long authKeyId = ByteBuffer.wrap(Wire.sha256(authKey)).getLong();
        session = new Wire.Session(authKeyId == 0 ? 1 : authKeyId, authKey, 0, 0, 0);
        write(Wire.outer(Wire.SET_CLIENT_ECC, DataStructProtos.Set_client_ecc.newBuilder()
                .setClientPubkey(ByteString.copyFrom(Wire.aes(Cipher.ENCRYPT_MODE, pair.getPublicKey(), key, iv))).build()));
        awaitAny(10_000, Wire.SET_SESSION_INFO);
    }

    private synchronized void write(byte[] frame) throws IOException {
        out.write(frame);
        out.flush();
    }

    private void readLoop() {
        try {
            InputStream in = new java.io.BufferedInputStream(socket.getInputStream());
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int last4 = 0;
            int sep = ByteBuffer.wrap(Wire.SEPARATOR.getBytes(StandardCharsets.US_ASCII)).getInt();
            int c;
            while ((c = in.read()) >= 0) {
                buf.write(c);
                last4 = (last4 << 8) | c;
                if (last4 == sep && buf.size() >= 4) {
                    byte[] b = buf.toByteArray();
                    buf.reset();
                    last4 = 0;
                    if (b.length > 4) {
                        received(Arrays.copyOf(b, b.length - 4));
                    }
                }
            }
        } catch (Exception e) {
            if (!socket.isClosed()) {
                Log.e("peer", "read failed", e);
            }
        }
    }

    private void received(byte[] frame) throws Exception {
        Wire.Packet p = Wire.decode(frame);
        Frame f;
        if (p.authKeyId == 0) {
            f = new Frame(0, p.code, ByteString.copyFrom(p.body));
        } else {
            Base.Bat_data d = Wire.open(session, p);
            f = new Frame(1, d.getCrc(), d.getData());
        }
        synchronized (received) {
            received.add(f);
            received.notifyAll();
        }
    }
}
