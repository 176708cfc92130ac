// Stand-in backend (stands in for the app's chat server and file server): one client connection,
// its handshake state, its session and the account logged in on it.
package stubserver;

import com.google.protobuf.MessageLite;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import batprotobuf.Base;

final class Conn {

    final Channel channel;
    final World world;
    final boolean fileSocket;
    volatile Wire.Session session;
    volatile World.User user;

    // handshake: nonces, the temporary AES key and this connection's Curve25519 pair
    byte[] serverNonce;
    byte[] tmpKey;
    byte[] tmpIv;
    byte[] serverPublic;
    byte[] serverPrivate;

    Conn(Channel channel, World world, boolean fileSocket) {
        this.channel = channel;
        this.world = world;
        this.fileSocket = fileSocket;
    }

    boolean isOpen() {
        return channel.isActive();
    }

    void sendOuter(int code, MessageLite msg) {
        write(Wire.outer(code, msg), code, false);
    }

    void sendInner(int code, MessageLite msg) {
        Wire.Session s = session;
        if (s == null) {
            Log.e("conn", "no session for inner " + Wire.hex(code), null);
            return;
        }
        try {
            write(Wire.inner(s, code, msg, world.newMessageId()), code, true);
        } catch (Exception e) {
            Log.e("conn", "cannot encrypt " + Wire.hex(code), e);
        }
    }

    void sendOuterError(int code, String desc, int crc, long msgId) {
        sendOuter(Wire.ERR, error(code, desc, crc, msgId));
    }

    void sendInnerError(int code, String desc, int crc, long msgId) {
        sendInner(Wire.ERR, error(code, desc, crc, msgId));
    }

    private static Base.Error error(int code, String desc, int crc, long msgId) {
        return Base.Error.newBuilder().setCode(code).setDesc(desc).setCorrespondCrcId(crc)
                .setCorrespondMsgId(msgId).build();
    }

    private void write(byte[] frame, int code, boolean inner) {
        if (!channel.isActive()) {
            return;
        }
        Log.d(fileSocket ? "file" : "chat", "-> " + (inner ? "inner " : "outer ") + Wire.hex(code)
                + (user != null ? " uid " + user.uid : ""));
        channel.writeAndFlush(Unpooled.wrappedBuffer(frame));
    }

    @Override
    public String toString() {
        return (fileSocket ? "file" : "chat") + "@" + channel.remoteAddress() + (user != null ? "/uid " + user.uid : "");
    }
}
