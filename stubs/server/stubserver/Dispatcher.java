// Stand-in backend (stands in for the app's chat server and file server): routes each inner
// request by its code to the part of the server that answers it.
package stubserver;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.util.HashMap;
import java.util.Map;

final class Dispatcher {

    interface Handler {
        void handle(Req r) throws Exception;
    }

    /** One inner request: its code, its message bytes and the connection to answer on. */
    static final class Req {
        final Conn conn;
        final int crc;
        final ByteString data;
        final long messageId;

        Req(Conn conn, int crc, ByteString data, long messageId) {
            this.conn = conn;
            this.crc = crc;
            this.data = data;
            this.messageId = messageId;
        }

        World.User user() {
            return conn.user;
        }

        void reply(int code, MessageLite msg) {
            conn.sendInner(code, msg);
        }

        /** Base.Error for this request (inner 400500ab). */
        void fail(int code, String desc) {
            conn.sendInnerError(code, desc, crc, messageId);
        }
    }

    private static final class Route {
        final boolean needsLogin;
        final Handler handler;

        Route(boolean needsLogin, Handler handler) {
            this.needsLogin = needsLogin;
            this.handler = handler;
        }
    }

    private final Map<Integer, Route> routes = new HashMap<>();
    private final World world;

    Dispatcher(World world) {
        this.world = world;
    }

    /** A request that needs a logged-in account. */
    void on(int crc, Handler h) {
        routes.put(crc, new Route(true, h));
    }

    /** A request answered before a login too. */
    void onAnyone(int crc, Handler h) {
        routes.put(crc, new Route(false, h));
    }

    void dispatch(Req r) {
        Route route = routes.get(r.crc);
        if (route == null) {
            Log.d("chat", "no handler for " + Wire.hex(r.crc));
            r.fail(207, "unknown request " + Wire.hex(r.crc));
            return;
        }
        synchronized (world) {
            if (route.needsLogin && r.user() == null) {
                r.fail(201, "not logged in");
                return;
            }
            if (world.failNext.remove(r.crc)) {
                r.fail(500, "internal server error");
                return;
            }
            if (world.ignoreNext.remove(r.crc)) {
                return;
            }
            try {
                route.handler.handle(r);
            } catch (Exception e) {
                Log.e("chat", "request " + Wire.hex(r.crc) + " failed", e);
                r.fail(207, "server error: " + e);
            }
        }
    }
}
