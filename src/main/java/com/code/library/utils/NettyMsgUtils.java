package com.code.library.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.code.library.bean.requestbean.RequestFileBean;
import com.code.library.encryption.AESIIEncryAndDecryUtils;
import com.code.library.encryption.Curve25519EnADeUtils;
import com.code.popchat.DataStructProtos;
import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import batprotobuf.Base;
import batprotobuf.File;
import batprotobuf.Message;

/**
 * 封包/解包: the frame codec of the chat socket and the file sockets.
 * A frame on the wire is Base64(packet) followed by the separator "+-*&#47;" (Base64 text never holds
 * '-' or '*', so the separator cannot occur inside a frame).
 * packet = header (16 bytes, big-endian) + body:
 * auth_key_id (8 bytes, 0 on the outer layer) | code (4 bytes: the body's code on the outer
 * layer, 0 on the inner layer) | body length (4 bytes).
 * Outer layer (handshake, time sync, ping, errors): the body is the protobuf message of the code.
 * Inner layer (session): the body is a random 16-byte IV and the AES/CBC encryption, with the
 * session's auth key, of a Base.Bat_data whose crc field holds the inner code.
 * Codes are 32-bit numbers and are handed on as unpadded lower-case hex ("5162463", "a7778c83").
 * The full description is stubs/server/PROTOCOL.md.
 */
public class NettyMsgUtils {
    private static final String TAG = "NettyMsgUtils";

    private static final String SEPARATOR = "+-*/";
    private static final int HEADER_LENGTH = 16;
    /** Size of one file sheet: files are uploaded and downloaded in pieces of this size. */
    public static final int SHEET_SIZE = 256 * 1024;

    /** outer codes */
    private static final int CRC_RES_DC = 0x05162463;
    private static final int CRC_SET_CLIENT_NONCE = 0x3456788f;
    private static final int CRC_SET_SERVER_ECC = 0x34567890;
    private static final int CRC_SET_CLIENT_ECC = 0x56789011;
    private static final int CRC_SYNC_TIME_ACK = 0x66678a0f;
    private static final int CRC_PING = 0x00800807;
    private static final int CRC_PONG = 0x00800808;
    private static final int CRC_ERR = 0x400500ab;

    /** file server request codes (cmdtype of a "file" packet) and their inner codes */
    public static final int FILE_UP = 97;
    private static final int FILE_DEL = 98;
    public static final int FILE_FIND = 99;
    public static final int FILE_GET = 100;
    private static final int CRC_REQ_UP_FILE = 0xb0000003;
    private static final int CRC_REQ_GET_FILE = 0xb0000005;
    private static final int CRC_REQ_DEL_FILE = 0xb0000007;
    private static final int CRC_REQ_FIND_FILE = 0xb0000009;

    private static NettyMsgUtils mInstance;
    private Gson mGson;
    private final SecureRandom mRandom = new SecureRandom();
    private long mLastMessageId = 0;
    private byte[] mKeyServerPub;
    private byte[] mKeyClientPri;
    private byte[] mAuthKey;

    /**
     * 解包回调: once per frame. outCode 0 = outer layer, model is the message of inCode (null for
     * a pong); outCode 1 = inner layer, model is the Base.Bat_data.
     */
    public interface CodeListener {
        void Listener(Object model, int outCode, String inCode);
    }

    public static NettyMsgUtils getInstance(Gson gson) {
        if (mInstance == null) {
            synchronized (NettyMsgUtils.class) {
                if (mInstance == null) {
                    mInstance = new NettyMsgUtils();
                }
            }
        }
        if (gson != null) {
            mInstance.mGson = gson;
        }
        return mInstance;
    }

    private NettyMsgUtils() {
    }

    /**
     * 封包. cmdid "login": req is the raw bytes of handshake step cmdtype (1 client nonce, 2 the
     * encrypted client public key). "keepAlive": a ping. "file": req is a RequestFileBean and
     * cmdtype its request code (97 up, 98 delete, 99 find, 100 get). Otherwise cmdid is the hex
     * code of req (a protobuf message) and cmdtype the layer: 0 outer, 1 inner.
     * Returns null when the packet cannot be made (an inner packet without a session key).
     */
    public byte[] NewDataPackaging(Context context, Object req, String cmdid, int cmdtype, Bundle tdAction) throws Exception {
        if ("login".equals(cmdid)) {
            byte[] data = (byte[]) req;
            if (cmdtype == 1) {
                return outerPacket(CRC_SET_CLIENT_NONCE, DataStructProtos.Set_client_nonce.newBuilder()
                        .setNonce(ByteString.copyFrom(data)).build().toByteArray());
            }
            return outerPacket(CRC_SET_CLIENT_ECC, DataStructProtos.Set_client_ecc.newBuilder()
                    .setClientPubkey(ByteString.copyFrom(data)).build().toByteArray());
        }
        if ("keepAlive".equals(cmdid)) {
            return outerPacket(CRC_PING, new byte[0]);
        }
        if ("file".equals(cmdid)) {
            RequestFileBean bean = (RequestFileBean) req;
            if (mGson != null) {
                LogUtil.d(TAG, "NewDataPackaging::file request " + cmdtype + " " + mGson.toJson(bean));
            }
            switch (cmdtype) {
                case FILE_UP:
                    return innerPacket(CRC_REQ_UP_FILE, File.req_up_file.newBuilder()
                            .setMsgFp(nullToEmpty(bean.getMsgFp()))
                            .setLordHash(nullToEmpty(bean.getLoadHash()))
                            .setSheetId(bean.getFileIndex())
                            .setSheetHash(nullToEmpty(bean.getPerHash()))
                            .setSheetTotal(bean.getFileTotal())
                            .setSheetData(ByteString.copyFrom(readSheet(bean.getFilepath(), bean.getFileIndex())))
                            .build().toByteArray());
                case FILE_DEL:
                    return innerPacket(CRC_REQ_DEL_FILE, File.req_del_file.newBuilder()
                            .setMsgFp(nullToEmpty(bean.getMsgFp()))
                            .setLordHash(nullToEmpty(bean.getLoadHash()))
                            .build().toByteArray());
                case FILE_FIND:
                    return innerPacket(CRC_REQ_FIND_FILE, File.req_find_file.newBuilder()
                            .setMsgFp(nullToEmpty(bean.getMsgFp()))
                            .setLordHash(nullToEmpty(bean.getLoadHash()))
                            .build().toByteArray());
                case FILE_GET:
                    return innerPacket(CRC_REQ_GET_FILE, File.req_get_file.newBuilder()
                            .setMsgFp(nullToEmpty(bean.getMsgFp()))
                            .setLordHash(nullToEmpty(bean.getLoadHash()))
                            .setSheetId(bean.getFileIndex())
                            .setSheetHash(nullToEmpty(bean.getPerHash()))
                            .setSheetTotal(bean.getFileTotal())
                            .build().toByteArray());
                default:
                    LogUtil.e(TAG, "NewDataPackaging::unknown file request code " + cmdtype);
                    return null;
            }
        }
        int code = (int) Long.parseLong(cmdid, 16);
        byte[] body = ((MessageLite) req).toByteArray();
        if (cmdtype == 0) {
            return outerPacket(code, body);
        }
        return innerPacket(code, body);
    }

    /**
     * 解包: one frame as cut by the separator decoder (separator already removed).
     */
    public void NewDataParsing(byte[] frame, CodeListener listener) throws Exception {
        if (frame == null || frame.length == 0) {
            return;
        }
        ByteBuffer packet = ByteBuffer.wrap(Base64.decode(frame, Base64.NO_WRAP));
        long authKeyId = packet.getLong();
        int code = packet.getInt();
        int length = packet.getInt();
        if (length != packet.remaining()) {
            throw new IllegalArgumentException("frame body length " + packet.remaining() + " != " + length);
        }
        byte[] body = new byte[length];
        packet.get(body);
        if (authKeyId == 0) {
            Object model = null;
            switch (code) {
                case CRC_SYNC_TIME_ACK:
                    model = Message.Res_sync_timestamp.parseFrom(body);
                    break;
                case CRC_ERR:
                    model = Base.Error.parseFrom(body);
                    break;
                case CRC_SET_SERVER_ECC:
                    model = DataStructProtos.Set_server_ecc.parseFrom(body);
                    break;
                case CRC_RES_DC:
                    model = DataStructProtos.ResDc.parseFrom(body);
                    break;
                case CRC_PONG:
                    break;
                default:
                    LogUtil.e(TAG, "NewDataParsing::unknown outer code " + Integer.toHexString(code));
                    return;
            }
            listener.Listener(model, 0, Integer.toHexString(code));
        } else {
            byte[] key = getAuthKey();
            if (key == null) {
                LogUtil.e(TAG, "NewDataParsing::no session key for inner frame");
                return;
            }
            byte[] iv = Arrays.copyOfRange(body, 0, 16);
            byte[] plain = AESIIEncryAndDecryUtils.aesDecryptByte(Arrays.copyOfRange(body, 16, body.length), key, iv);
            Base.Bat_data batData = Base.Bat_data.parseFrom(plain);
            listener.Listener(batData, 1, Integer.toHexString(batData.getCrc()));
        }
    }

    /**
     * 新的消息ID: the server-clock Unix time, whole seconds in the upper 32 bits and the fraction
     * of the second in the lower 32 bits (as TimeUtils.initServerTime reads it); a multiple of 4,
     * and always larger than the one before.
     */
    public synchronized long getMessageID() {
        long now = TimeUtils.getCurrentTime();
        long id = ((now / 1000) << 32) + (((now % 1000) << 32) / 1000);
        id &= ~3L;
        if (id <= mLastMessageId) {
            id = mLastMessageId + 4;
        }
        mLastMessageId = id;
        return id;
    }

    public byte[] randomCrcnoce(int length) {
        byte[] nonce = new byte[length];
        mRandom.nextBytes(nonce);
        return nonce;
    }

    /**
     * 用服务器随机数和本地随机数生成握手的临时AES密钥 (kept in TcpMesUtils).
     */
    public void createAESKey(byte[] clientNonce, byte[] serverNonce) {
        try {
            TcpMesUtils.createTmpAesKey(clientNonce, serverNonce);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * switch_and_val = switch type (1 new-message notify, 2 preview, 3 sound, 4 vibrate) shifted
     * left one bit, plus 1 when the switch is on.
     */
    public String settingInfoProcess(int switchAndVal) {
        return "switch_" + (switchAndVal >> 1) + "_" + ((switchAndVal & 1) == 1);
    }

    /**
     * 用户设置开关: bit n of switches is switch type n (1 new-message notify, 2 preview, 3 sound,
     * 4 vibrate), set = on.
     */
    public void setSwitch(long switches) {
        SPUserUtils.getInstance().putSetting_SingleMsgNotify((switches & (1L << 1)) != 0);
        SPUserUtils.getInstance().putSetting_SingleMsgPreview((switches & (1L << 2)) != 0);
        SPUserUtils.getInstance().putSetting_SoundNotify((switches & (1L << 3)) != 0);
        SPUserUtils.getInstance().putSetting_VibrateNotifyNotify((switches & (1L << 4)) != 0);
    }

    public static void printHexBinary(String tag, int length, byte[] data) {
        StringBuilder builder = new StringBuilder();
        int end = Math.min(length, data.length);
        for (int i = 0; i < end; i++) {
            builder.append(String.format("%02x", data[i] & 0xff));
        }
        LogUtil.d(TAG, tag + builder);
    }

    private byte[] outerPacket(int code, byte[] body) {
        return frame(0, code, body);
    }

    private byte[] innerPacket(int code, byte[] data) throws Exception {
        byte[] key = getAuthKey();
        long authKeyId = SPUserUtils.getInstance().getAuthKeyId();
        if (key == null || authKeyId == 0) {
            LogUtil.e(TAG, "innerPacket::no session for code " + Integer.toHexString(code));
            return null;
        }
        Base.InnerHeader header = Base.InnerHeader.newBuilder()
                .setAuthKeyId(authKeyId)
                .setSalt(SPUserUtils.getInstance().getSalt())
                .setSessionId(SPUserUtils.getInstance().getSessionId())
                .setSeqNo(SPUserUtils.getInstance().getSeqNo())
                .setMessageId(getMessageID())
                .build();
        byte[] plain = Base.Bat_data.newBuilder().setInnerHeader(header).setData(ByteString.copyFrom(data))
                .setCrc(code).build().toByteArray();
        byte[] iv = randomCrcnoce(16);
        byte[] encrypted = AESIIEncryAndDecryUtils.aesEncryptByte(plain, key, iv);
        byte[] body = new byte[16 + encrypted.length];
        System.arraycopy(iv, 0, body, 0, 16);
        System.arraycopy(encrypted, 0, body, 16, encrypted.length);
        return frame(authKeyId, 0, body);
    }

    private byte[] frame(long authKeyId, int code, byte[] body) {
        ByteBuffer packet = ByteBuffer.allocate(HEADER_LENGTH + body.length);
        packet.putLong(authKeyId).putInt(code).putInt(body.length).put(body);
        byte[] text = Base64.encode(packet.array(), Base64.NO_WRAP);
        byte[] separator = SEPARATOR.getBytes(StandardCharsets.UTF_8);
        byte[] out = Arrays.copyOf(text, text.length + separator.length);
        System.arraycopy(separator, 0, out, text.length, separator.length);
        return out;
    }

    /**
     * 会话密钥 auth_key = SHA-256 of the Curve25519 agreement of the stored client private key and
     * server public key; null before the first handshake.
     */
    private synchronized byte[] getAuthKey() throws Exception {
        byte[] serverPub = SPUserUtils.getInstance().getServerPubKey();
        byte[] clientPri = SPCommonUtils.getInstance().getClientPriKey();
        if (serverPub == null || clientPri == null) {
            return null;
        }
        if (mAuthKey == null || !Arrays.equals(serverPub, mKeyServerPub) || !Arrays.equals(clientPri, mKeyClientPri)) {
            byte[] shared = Curve25519EnADeUtils.calculateAgreement(serverPub, clientPri);
            mAuthKey = MessageDigest.getInstance("SHA-256").digest(shared);
            mKeyServerPub = serverPub;
            mKeyClientPri = clientPri;
        }
        return mAuthKey;
    }

    /**
     * 读取文件分片 index (SHEET_SIZE bytes, the last one shorter).
     */
    private byte[] readSheet(String path, int index) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long start = (long) index * SHEET_SIZE;
            int size = (int) Math.max(0, Math.min(SHEET_SIZE, file.length() - start));
            byte[] sheet = new byte[size];
            file.seek(start);
            file.readFully(sheet);
            return sheet;
        }
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
