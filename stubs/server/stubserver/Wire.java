// Stand-in backend (stands in for the app's chat server and file server): the frame codec of both
// sockets, as stubs/server/PROTOCOL.md describes it: Base64(header || body) + "+-*/"; header =
// auth_key_id (8) | code (4) | length (4); outer bodies plain, inner bodies iv || AES-CBC(Bat_data).
package stubserver;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import batprotobuf.Base;

final class Wire {

    static final String SEPARATOR = "+-*/";
    static final int MAX_FRAME = 41943040;

    // outer codes
    static final int REQ_DC = 0x05162462;
    static final int RES_DC = 0x05162463;
    static final int SET_CLIENT_NONCE = 0x3456788f;
    static final int SET_SERVER_ECC = 0x34567890;
    static final int SET_CLIENT_ECC = 0x56789011;
    static final int SET_SESSION_INFO = 0x56789012;
    static final int SYNC_TIME = 0x66678a0e;
    static final int SYNC_TIME_ACK = 0x66678a0f;
    static final int PING = 0x00800807;
    static final int PONG = 0x00800808;
    static final int ERR = 0x400500ab;

    /** One decoded packet; for an inner packet body is still encrypted. */
    static final class Packet {
        final long authKeyId;
        final int code;
        final byte[] body;

        Packet(long authKeyId, int code, byte[] body) {
            this.authKeyId = authKeyId;
            this.code = code;
            this.body = body;
        }
    }

    /** The session of an auth key: made by the chat socket's handshake, shared with the file server. */
    static final class Session {
        final long authKeyId;
        final byte[] authKey;
        final long salt;
        final long sessionId;
        final int seqNo;
        /** The account last logged in on this session (0 before a login). */
        volatile int uid;

        Session(long authKeyId, byte[] authKey, long salt, long sessionId, int seqNo) {
            this.authKeyId = authKeyId;
            this.authKey = authKey;
            this.salt = salt;
            this.sessionId = sessionId;
            this.seqNo = seqNo;
        }
    }

    private Wire() {
    }

    static Packet decode(byte[] frame) {
        ByteBuffer p = ByteBuffer.wrap(Base64.getDecoder().decode(new String(frame, StandardCharsets.US_ASCII).trim()));
        long authKeyId = p.getLong();
        int code = p.getInt();
        int length = p.getInt();
        if (length != p.remaining()) {
            throw new IllegalArgumentException("body length " + p.remaining() + " != " + length);
        }
        byte[] body = new byte[length];
        p.get(body);
        return new Packet(authKeyId, code, body);
    }

    static byte[] outer(int code, MessageLite msg) {
        return frame(0, code, msg == null ? new byte[0] : msg.toByteArray());
    }

    static byte[] inner(Session s, int code, MessageLite msg, long messageId) throws Exception {
        Base.InnerHeader header = Base.InnerHeader.newBuilder()
                .setAuthKeyId(s.authKeyId).setSalt(s.salt).setSessionId(s.sessionId)
                .setSeqNo(s.seqNo).setMessageId(messageId).build();
        byte[] plain = Base.Bat_data.newBuilder().setInnerHeader(header)
                .setData(msg == null ? ByteString.EMPTY : msg.toByteString()).setCrc(code)
                .build().toByteArray();
        byte[] iv = new byte[16];
        World.RANDOM.nextBytes(iv);
        byte[] enc = aes(Cipher.ENCRYPT_MODE, plain, s.authKey, iv);
        byte[] body = new byte[16 + enc.length];
        System.arraycopy(iv, 0, body, 0, 16);
        System.arraycopy(enc, 0, body, 16, enc.length);
        return frame(s.authKeyId, 0, body);
    }

    /** The Bat_data of an inner packet, decrypted with its session's key. */
    static Base.Bat_data open(Session s, Packet p) throws Exception {
        byte[] iv = Arrays.copyOfRange(p.body, 0, 16);
        byte[] plain = aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(p.body, 16, p.body.length), s.authKey, iv);
        return Base.Bat_data.parseFrom(plain);
    }

    static byte[] aes(int mode, byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    static byte[] sha256(byte[]... parts) {
        try {
            MessageDigest d = MessageDigest.getInstance("SHA-256");
            for (byte[] part : parts) {
                d.update(part);
            }
            return d.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] frame(long authKeyId, int code, byte[] body) {
        ByteBuffer p = ByteBuffer.allocate(16 + body.length);
        p.putLong(authKeyId).putInt(code).putInt(body.length).put(body);
        byte[] text = Base64.getEncoder().encode(p.array());
        byte[] sep = SEPARATOR.getBytes(StandardCharsets.US_ASCII);
        byte[] out = Arrays.copyOf(text, text.length + sep.length);
        System.arraycopy(sep, 0, out, text.length, sep.length);
        return out;
    }

    static String hex(int code) {
        return Integer.toHexString(code);
    }
}
