/*
 * Tests the NettyMsgUtils frame codec against hand-built frames. A frame is the Base64 of an
 * 8-byte auth key id, a 4-byte code, a 4-byte length and the body, followed by a separator. The
 * Netty delimiter decoder cuts the stream on that separator. One test joins a plain frame sent in
 * two reads. The other packages an encrypted request, opens it as the server would, and answers
 * with an encrypted error. The listener records what NewDataParsing reports.
 */
package com.code.library.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.code.library.encryption.AESIIEncryAndDecryUtils;
import com.code.library.encryption.Curve25519EnADeUtils;
import com.code.popchat.DataStructProtos;
import com.google.gson.Gson;
import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.whispersystems.curve25519.Curve25519KeyPair;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import batprotobuf.Base;
import batprotobuf.User;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;

/**
 * The frame codec against frames built as stubs/server/PROTOCOL.md describes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NettyMsgUtilsTest {

    private final List<Object[]> heard = new ArrayList<>();
    /**
     * Records the three callback arguments of each call: model, outCode and inCode.
     */
    private final NettyMsgUtils.CodeListener listener = (model, outCode, inCode) -> heard.add(new Object[]{model, outCode, inCode});

    /** A server frame: Base64(auth_key_id | code | length | body) + separator. */
    private static byte[] wire(long authKeyId, int code, byte[] body) {
        // Writes a 16-byte header of a long and two ints, big-endian as ByteBuffer writes by
        // default, followed by the body.
        ByteBuffer packet = ByteBuffer.allocate(16 + body.length).putLong(authKeyId).putInt(code).putInt(body.length).put(body);
        // '-' and '*' are not Base64 characters, so the separator cannot occur inside the encoded
        // part.
        return (Base64.getEncoder().encodeToString(packet.array()) + "+-*/").getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] readFrame(EmbeddedChannel channel) {
        // The delimiter decoder strips the separator by default, so the frame holds only the
        // Base64 text.
        ByteBuf frame = (ByteBuf) channel.readInbound();
        byte[] bytes = new byte[frame.readableBytes()];
        frame.readBytes(bytes);
        return bytes;
    }

    @Test
    public void frameSplitInTwoReadsIsRejoined() throws Exception {
        byte[] nonce = new byte[32];
        // An all-zero nonce ending in 7, so the parsed bytes can be compared exactly.
        nonce[31] = 7;
        byte[] wire = wire(0, 0x05162463, DataStructProtos.ResDc.newBuilder().setDc(1).setServerNonce(ByteString.copyFrom(nonce)).build().toByteArray());
        // Splits on the separator and accepts frames of up to 41943040 bytes (40 MiB).
        EmbeddedChannel channel = new EmbeddedChannel(new DelimiterBasedFrameDecoder(41943040, Unpooled.copiedBuffer("+-*/".getBytes(StandardCharsets.UTF_8))));

        channel.writeInbound(Unpooled.wrappedBuffer(wire, 0, 21));
        // The first 21 bytes contain no separator, so no frame is released yet.
        assertNull(channel.readInbound());
        channel.writeInbound(Unpooled.wrappedBuffer(wire, 21, wire.length - 21));
        NettyMsgUtils.getInstance(new Gson()).NewDataParsing(readFrame(channel), listener);

        assertEquals(1, heard.size());
        // A plain frame gives outCode 0, and inCode is the header code as lowercase hex without
        // the leading zero: 0x05162463 gives 5162463.
        assertEquals(0, heard.get(0)[1]);
        assertEquals("5162463", heard.get(0)[2]);
        assertArrayEquals(nonce, ((DataStructProtos.ResDc) heard.get(0)[0]).getServerNonce().toByteArray());
    }

    @Test
    public void innerErrorFrameIsRoutedToErrorCode() throws Exception {
        // Packaging and parsing read the client private key, the server public key and auth key id
        // 77 from these stores.
        SPUserBase.initContent(RuntimeEnvironment.getApplication());
        SPCommonBase.initContent(RuntimeEnvironment.getApplication());
        Curve25519KeyPair client = Curve25519EnADeUtils.generateKey();
        Curve25519KeyPair server = Curve25519EnADeUtils.generateKey();
        SPCommonUtils.getInstance().putClientPriKey(client.getPrivateKey());
        SPUserUtils.getInstance().putServerPubKey(server.getPublicKey());
        SPUserUtils.getInstance().setAuthKeyId(77);
        // The auth key is SHA-256 of the Curve25519 agreement. Here it is computed from the
        // client's public key and the server's private key, the server's side of the same shared
        // secret.
        byte[] authKey = MessageDigest.getInstance("SHA-256")
                .digest(Curve25519EnADeUtils.calculateAgreement(client.getPublicKey(), server.getPrivateKey()));

        // The client's auto-login request, read as the server reads it.
        byte[] request = NettyMsgUtils.getInstance(new Gson()).NewDataPackaging(null,
                User.Req_auto_login_v2.newBuilder().setUid(5).build(), "88812345", 1, null);
        // Drops the 4-byte separator before decoding the Base64.
        ByteBuffer packet = ByteBuffer.wrap(Base64.getDecoder().decode(new String(request, 0, request.length - 4, StandardCharsets.US_ASCII)));
        assertEquals(77, packet.getLong());
        // The encrypted request carries code 0 in the outer header.
        assertEquals(0, packet.getInt());
        byte[] body = new byte[packet.getInt()];
        packet.get(body);
        // The body starts with the 16-byte IV, and the rest is AES ciphertext under the auth key.
        byte[] iv = java.util.Arrays.copyOf(body, 16);
        Base.Bat_data sent = Base.Bat_data.parseFrom(AESIIEncryAndDecryUtils.aesDecryptByte(java.util.Arrays.copyOfRange(body, 16, body.length), authKey, iv));
        // The string "88812345" given to NewDataPackaging arrives as crc 0x88812345.
        assertEquals(0x88812345, sent.getCrc());
        assertEquals(77, sent.getInnerHeader().getAuthKeyId());

        // The server's error reply, inner layer.
        Base.Error error = Base.Error.newBuilder().setCode(402).setCorrespondCrcId(sent.getCrc()).build();
        // The reply reuses the request's IV. With crc 0x400500ab, the parser is expected to report
        // outCode 1 and inCode 400500ab.
        byte[] plain = Base.Bat_data.newBuilder().setData(error.toByteString()).setCrc(0x400500ab).build().toByteArray();
        byte[] encrypted = AESIIEncryAndDecryUtils.aesEncryptByte(plain, authKey, iv);
        byte[] reply = new byte[16 + encrypted.length];
        System.arraycopy(iv, 0, reply, 0, 16);
        System.arraycopy(encrypted, 0, reply, 16, encrypted.length);
        byte[] frame = wire(77, 0, reply);
        // Passes the frame without its separator, as the decoder would deliver it.
        NettyMsgUtils.getInstance(new Gson()).NewDataParsing(java.util.Arrays.copyOf(frame, frame.length - 4), listener);

        assertEquals(1, heard.get(0)[1]);
        assertEquals("400500ab", heard.get(0)[2]);
        Base.Error routed = Base.Error.parseFrom(((Base.Bat_data) heard.get(0)[0]).getData());
        assertEquals(402, routed.getCode());
        // 0x88812345 has its top bit set, so read as a signed int it is 2290164549 minus 2^32,
        // which is -2004802747.
        assertEquals(-2004802747, routed.getCorrespondCrcId());
    }
}
