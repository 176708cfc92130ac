// Stand-in backend (stands in for the app's chat server on port 91 and its file server on port 80):
// the Netty listeners, the outer layer (time sync, the DC / Curve25519 / RSA-signed key exchange,
// ping) and the inner layer's session check, decryption and routing (stubs/server/PROTOCOL.md).
package stubserver;

import com.google.protobuf.ByteString;

import org.whispersystems.curve25519.Curve25519;
import org.whispersystems.curve25519.Curve25519KeyPair;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import batprotobuf.Base;
import batprotobuf.Message;
import com.code.popchat.DataStructProtos;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.util.ReferenceCountUtil;

final class SocketServer {

    private static final Curve25519 CURVE = Curve25519.getInstance(Curve25519.JAVA);

    private final World world;
    private final Dispatcher dispatcher;
    private final boolean fileServer;
    private final String tag;
    private final NioEventLoopGroup boss = new NioEventLoopGroup(1);
    private final NioEventLoopGroup workers = new NioEventLoopGroup(2);
    private Channel listener;
    /** The open connections. */
    final Set<Conn> conns = ConcurrentHashMap.newKeySet();

    SocketServer(World world, Dispatcher dispatcher, boolean fileServer) {
        this.world = world;
        this.dispatcher = dispatcher;
        this.fileServer = fileServer;
        this.tag = fileServer ? "file" : "chat";
    }

    void start(String bind, int port) throws InterruptedException {
        ServerBootstrap b = new ServerBootstrap();
        b.group(boss, workers)
                .channel(NioServerSocketChannel.class)
                .childOption(ChannelOption.TCP_NODELAY, true)
                .childOption(ChannelOption.SO_KEEPALIVE, true)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ByteBuf sep = Unpooled.copiedBuffer(Wire.SEPARATOR.getBytes(StandardCharsets.US_ASCII));
                        ch.pipeline().addLast(new DelimiterBasedFrameDecoder(Wire.MAX_FRAME, sep));
                        Conn conn = new Conn(ch, world, fileServer);
                        conns.add(conn);
                        ch.pipeline().addLast(new Handler(conn));
                    }
                });
        listener = b.bind(new InetSocketAddress(bind, port)).sync().channel();
    }

    int port() {
        return ((InetSocketAddress) listener.localAddress()).getPort();
    }

    void stop() {
        if (listener != null) {
            listener.close().awaitUninterruptibly();
        }
        boss.shutdownGracefully();
        workers.shutdownGracefully();
    }

    private final class Handler extends ChannelHandlerAdapter {
        private final Conn conn;

        Handler(Conn conn) {
            this.conn = conn;
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            Log.d(tag, "connected " + ctx.channel().remoteAddress());
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            Log.d(tag, "closed " + conn);
            conns.remove(conn);
            synchronized (world) {
                world.disconnected(conn);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            Log.e(tag, "connection error " + conn, cause);
            ctx.close();
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            ByteBuf buf = (ByteBuf) msg;
            byte[] frame = new byte[buf.readableBytes()];
            buf.readBytes(frame);
            ReferenceCountUtil.release(msg);
            if (frame.length == 0) {
                return;
            }
            Wire.Packet p;
            try {
                p = Wire.decode(frame);
            } catch (Exception e) {
                Log.e(tag, "bad frame from " + conn, e);
                return;
            }
            if (p.authKeyId == 0) {
                outer(p);
            } else {
                inner(p);
            }
        }

        private void outer(Wire.Packet p) {
            Log.d(tag, "<- outer " + Wire.hex(p.code) + " " + conn);
            try {
                switch (p.code) {
                    case Wire.PING:
                        if (conn.user != null && !fileServer) {
                            conn.user.pings++;
                        }
                        conn.sendOuter(Wire.PONG, null);
                        break;
                    case Wire.SYNC_TIME:
                        conn.sendOuter(Wire.SYNC_TIME_ACK, Message.Res_sync_timestamp.newBuilder()
                                .setTs(System.currentTimeMillis()).build());
                        break;
                    case Wire.REQ_DC:
                        requestDc();
                        break;
                    case Wire.SET_CLIENT_NONCE:
                        clientNonce(DataStructProtos.Set_client_nonce.parseFrom(p.body));
                        break;
                    case Wire.SET_CLIENT_ECC:
                        clientKey(DataStructProtos.Set_client_ecc.parseFrom(p.body));
                        break;
                    default:
                        conn.sendOuterError(207, "unknown outer code " + Wire.hex(p.code), p.code, 0);
                }
            } catch (Exception e) {
                Log.e(tag, "outer " + Wire.hex(p.code) + " failed", e);
                conn.sendOuterError(405, "handshake failed: " + e.getMessage(), p.code, 0);
            }
        }

        /** Step 2: a DC and a fresh server nonce. */
        private void requestDc() {
            if (fileServer) {
                conn.sendOuterError(207, "the file server has no handshake", Wire.REQ_DC, 0);
                return;
            }
            conn.serverNonce = new byte[32];
            World.RANDOM.nextBytes(conn.serverNonce);
            conn.tmpKey = null;
            conn.sendOuter(Wire.RES_DC, DataStructProtos.ResDc.newBuilder().setDc(1)
                    .setServerNonce(ByteString.copyFrom(conn.serverNonce)).build());
        }

        /** Step 4: the temporary key from both nonces, and the server key encrypted with it and signed. */
        private void clientNonce(DataStructProtos.Set_client_nonce req) throws Exception {
            if (conn.serverNonce == null) {
                conn.sendOuterError(405, "no DC requested", Wire.SET_CLIENT_NONCE, 0);
                return;
            }
            byte[] clientNonce = req.getNonce().toByteArray();
            conn.tmpKey = Wire.sha256(clientNonce, conn.serverNonce);
            byte[] iv = Wire.sha256(conn.serverNonce, clientNonce);
            conn.tmpIv = java.util.Arrays.copyOf(iv, 16);
            Curve25519KeyPair pair = CURVE.generateKeyPair();
            conn.serverPublic = pair.getPublicKey();
            conn.serverPrivate = pair.getPrivateKey();
            Signature sign = Signature.getInstance("SHA256withRSA");
            sign.initSign(Keys.serverPrivateKey());
            sign.update(conn.serverPublic);
            conn.sendOuter(Wire.SET_SERVER_ECC, DataStructProtos.Set_server_ecc.newBuilder()
                    .setServerPubkey(ByteString.copyFrom(Wire.aes(Cipher.ENCRYPT_MODE, conn.serverPublic, conn.tmpKey, conn.tmpIv)))
                    .setPubkeySign(ByteString.copyFrom(sign.sign()))
                    .build());
        }

        /** Step 6: the auth key from the client's key, a new session, and its info on the inner layer. */
        private void clientKey(DataStructProtos.Set_client_ecc req) throws Exception {
            if (conn.tmpKey == null || conn.serverPrivate == null) {
                conn.sendOuterError(405, "no server key sent", Wire.SET_CLIENT_ECC, 0);
                return;
            }
            byte[] clientPublic = Wire.aes(Cipher.DECRYPT_MODE, req.getClientPubkey().toByteArray(), conn.tmpKey, conn.tmpIv);
            byte[] authKey = Wire.sha256(CURVE.calculateAgreement(clientPublic, conn.serverPrivate));
            long authKeyId = ByteBuffer.wrap(Wire.sha256(authKey)).getLong();
            if (authKeyId == 0) {
                authKeyId = 1;
            }
            Wire.Session s = new Wire.Session(authKeyId, authKey, World.RANDOM.nextLong(), World.RANDOM.nextLong(), 0);
            conn.serverNonce = null;
            conn.tmpKey = null;
            conn.serverPrivate = null;
            synchronized (world) {
                world.sessions.put(authKeyId, s);
                conn.session = s;
                if (conn.user != null) {
                    world.loggedOut(conn);
                }
            }
            conn.sendInner(Wire.SET_SESSION_INFO, null);
        }

        private void inner(Wire.Packet p) {
            Wire.Session s = world.sessions.get(p.authKeyId);
            if (s == null) {
                Log.d(tag, "<- inner with unknown auth key id " + p.authKeyId + " " + conn);
                conn.sendOuterError(402, "unknown auth key", 0, 0);
                return;
            }
            Base.Bat_data data;
            try {
                data = Wire.open(s, p);
            } catch (Exception e) {
                Log.e(tag, "inner packet does not decrypt " + conn, e);
                conn.sendOuterError(402, "client key invalid", 0, 0);
                return;
            }
            if (conn.session != s) {
                synchronized (world) {
                    if (conn.user != null) {
                        world.loggedOut(conn);
                    }
                    conn.session = s;
                    if (fileServer && s.uid != 0) {
                        conn.user = world.user(s.uid);
                    }
                }
            }
            Log.d(tag, "<- inner " + Wire.hex(data.getCrc()) + " " + conn);
            dispatcher.dispatch(new Dispatcher.Req(conn, data.getCrc(), data.getData(),
                    data.getInnerHeader().getMessageId()));
        }
    }
}
