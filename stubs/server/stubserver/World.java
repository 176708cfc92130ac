// Stand-in backend (stands in for the app's own servers): everything it knows, in memory: users,
// sessions, credentials and stored files. Every answer is computed from this state and the requests.
package stubserver;

import com.google.protobuf.MessageLite;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

final class World {

    static final SecureRandom RANDOM = new SecureRandom();

    /** A picture cover (type 1) or a video story (type 2) of a user. */
    static final class Cover {
        final int id;
        final int type;
        final String url;
        /** 1 under review, 2 approved (the app greys out the others). */
        int status = 2;
        boolean isAvatar;

        Cover(int id, int type, String url) {
            this.id = id;
            this.type = type;
            this.url = url;
        }
    }

    static final class User {
        final int uid;
        final long batId;
        /** The sign-in identity: the sign-in stand-in's token for this account. */
        final String identity;
        final String uuid;
        String nickname = "";
        String avatar = "";
        int gender;
        long birthday;
        String country = "";
        String language = "en";
        /** 1 ordinary user, 2 customer service, 3 host (model). */
        int userType = 1;
        double diamonds;
        double beans;
        int vipGrade;
        long vipExpiredAt;
        String avatarFrame = "";
        boolean liveNotify = true;
        /** The live signature (tag) shown on the user's card. */
        String liveTag = "";
        boolean bestNum;
        /** Notification switches, bit (1 << type) per switch of setSwitch(value, type), all on at first. */
        long switches = 0x1E;
        String feedsToken;
        String pushToken = "";
        /** Push tokens the user's app has sent (it sends its token again when its language changes). */
        int pushTokenSends;
        /** Pings (heartbeats) received on the user's chat connections. */
        int pings;
        final List<Cover> covers = new ArrayList<>();
        /** Missed calls since the last login. */
        int missedAgora;
        long lastTime;
        boolean deleted;
        /** Matching choices: 0 all genders, 1 or 2 one gender; "" all countries. */
        int searchGender;
        String searchCountry = "";
        /** Host mode: a host who switched matching on takes calls and matches as a host. */
        boolean hostOnline;
        String payPassword;
        final Map<Integer, Boolean> blocked = new ConcurrentHashMap<>();
        int invitedBy;
        final long createdAt = System.currentTimeMillis();

        User(int uid, long batId, String identity, String uuid) {
            this.uid = uid;
            this.batId = batId;
            this.identity = identity;
            this.uuid = uuid;
        }

        boolean hasCover() {
            for (Cover c : covers) {
                if (c.type == 1) {
                    return true;
                }
            }
            return false;
        }
    }

    static final class Credentials {
        final String accessKeyId;
        final String accessKeySecret;
        final String securityToken;
        final long expiresAt;

        Credentials(String accessKeyId, String accessKeySecret, String securityToken, long expiresAt) {
            this.accessKeyId = accessKeyId;
            this.accessKeySecret = accessKeySecret;
            this.securityToken = securityToken;
            this.expiresAt = expiresAt;
        }
    }

    /** Something that happens to a user going offline (leaving a queue, ending a call). */
    interface OfflineHook {
        void offline(User u);
    }

    final ObjectStore objects = new ObjectStore();
    /** Sessions by auth key id; they outlive connections (the app keeps its keys). */
    final Map<Long, Wire.Session> sessions = new ConcurrentHashMap<>();
    /** The chat connection of each user online. */
    final Map<Integer, Conn> online = new ConcurrentHashMap<>();
    final List<OfflineHook> offlineHooks = new ArrayList<>();
    /** Request codes whose next request fails inside the server (test setup). */
    final java.util.Set<Integer> failNext = ConcurrentHashMap.newKeySet();
    /** Request codes whose next request gets no answer (test setup). */
    final java.util.Set<Integer> ignoreNext = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-timer");
        t.setDaemon(true);
        return t;
    });
    private long lastMessageId;
    final Map<Integer, User> users = new ConcurrentHashMap<>();
    final Map<String, User> usersByIdentity = new ConcurrentHashMap<>();
    final Map<String, User> usersByFeedsToken = new ConcurrentHashMap<>();
    final Map<String, Credentials> credentials = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(100001);
    private final AtomicInteger nextCoverId = new AtomicInteger(1);
    private final AtomicLong nextId = new AtomicLong(1);

    /** Face-match threshold the app compares similarity percentages with. */
    final float faceThreshold = 80f;

    volatile int httpPort;
    volatile String publicHost = "127.0.0.1";

    String httpBase() {
        return "http://" + publicHost + ":" + httpPort;
    }

    /**
     * A new server message id: Unix time, seconds in the upper 32 bits and the fraction in the
     * lower (the app sets its server clock from it); odd and increasing.
     */
    synchronized long newMessageId() {
        long now = System.currentTimeMillis();
        long id = ((now / 1000) << 32) + (((now % 1000) << 32) / 1000);
        id = (id & ~3L) | 1L;
        if (id <= lastMessageId) {
            id = lastMessageId + 4;
        }
        lastMessageId = id;
        return id;
    }

    /** Runs a task later under the world's lock. */
    ScheduledFuture<?> later(long delayMs, Runnable task) {
        return timer.schedule(() -> {
            synchronized (World.this) {
                try {
                    task.run();
                } catch (Exception e) {
                    Log.e("timer", "task failed", e);
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Runs a task every periodMs under the world's lock. */
    ScheduledFuture<?> every(long periodMs, Runnable task) {
        return timer.scheduleAtFixedRate(() -> {
            synchronized (World.this) {
                try {
                    task.run();
                } catch (Exception e) {
                    Log.e("timer", "task failed", e);
                }
            }
        }, periodMs, periodMs, TimeUnit.MILLISECONDS);
    }

    void shutdown() {
        timer.shutdownNow();
    }

    /**
     * A login on a chat connection. The same account online on another device (another session)
     * gets error 300 there; an older connection of the same session is simply replaced.
     */
    void login(Conn conn, User u) {
        if (conn.user != null && conn.user != u) {
            loggedOut(conn);
        }
        Conn previous = online.get(u.uid);
        if (previous != null && previous != conn) {
            if (previous.isOpen() && previous.session != conn.session) {
                previous.sendInnerError(300, "your account logged in on another device", 0, 0);
            }
            previous.user = null;
        }
        conn.user = u;
        if (conn.session != null) {
            conn.session.uid = u.uid;
        }
        online.put(u.uid, conn);
        u.lastTime = System.currentTimeMillis();
    }

    /** The account of a connection leaves it (sign-out, deletion, a new session). */
    void loggedOut(Conn conn) {
        User u = conn.user;
        conn.user = null;
        if (u != null && !conn.fileSocket && online.remove(u.uid, conn)) {
            u.lastTime = System.currentTimeMillis();
            for (OfflineHook h : offlineHooks) {
                h.offline(u);
            }
        }
    }

    void disconnected(Conn conn) {
        loggedOut(conn);
    }

    boolean isOnline(int uid) {
        Conn c = online.get(uid);
        return c != null && c.isOpen();
    }

    /** Sends an inner frame to a user's chat connection; false when the user is not online. */
    boolean push(int uid, int code, MessageLite msg) {
        Conn c = online.get(uid);
        if (c == null || !c.isOpen()) {
            return false;
        }
        c.sendInner(code, msg);
        return true;
    }

    long newId() {
        return nextId.getAndIncrement();
    }

    int newCoverId() {
        return nextCoverId.getAndIncrement();
    }

    /** The account of a sign-in identity, made on first sign-in; null when it was deleted. */
    synchronized User userForIdentity(String identity, boolean[] created) {
        User u = usersByIdentity.get(identity);
        if (u != null && !u.deleted) {
            created[0] = false;
            return u;
        }
        int uid = nextUid.getAndIncrement();
        u = new User(uid, 10000000L + uid, identity, randomHex(16));
        u.feedsToken = randomHex(16);
        if (hostIdentities().contains(identity)) {
            u.userType = 3;
            u.gender = 2;
        }
        u.lastTime = System.currentTimeMillis();
        users.put(uid, u);
        usersByIdentity.put(identity, u);
        usersByFeedsToken.put(u.feedsToken, u);
        created[0] = true;
        return u;
    }

    /** The customer-service account (user type 2) the app's support entry opens a chat with. */
    synchronized User supportUser() {
        boolean[] created = new boolean[1];
        User u = userForIdentity("support", created);
        if (created[0]) {
            u.nickname = "Customer Service";
            u.userType = 2;
        }
        return u;
    }

    /** Accounts that are hosts (models): -Dstub.hosts=<sign-in email>,... */
    static java.util.Set<String> hostIdentities() {
        java.util.Set<String> out = new java.util.HashSet<>();
        for (String email : System.getProperty("stub.hosts", "").split(",")) {
            if (!email.trim().isEmpty()) {
                out.add("google:" + email.trim());
            }
        }
        return out;
    }

    User user(int uid) {
        User u = users.get(uid);
        return u == null || u.deleted ? null : u;
    }

    User userByFeedsToken(String token) {
        if (token == null) {
            return null;
        }
        User u = usersByFeedsToken.get(token);
        return u == null || u.deleted ? null : u;
    }

    synchronized void deleteUser(User u) {
        u.deleted = true;
        usersByIdentity.remove(u.identity, u);
        usersByFeedsToken.remove(u.feedsToken, u);
    }

    /** Fresh temporary credentials for a user's cloud clients (OSS, translation). */
    Credentials issueCredentials(User u, long lifetimeMs) {
        Credentials c = new Credentials("STS." + randomHex(8), randomHex(16), randomHex(32),
                System.currentTimeMillis() + lifetimeMs);
        credentials.put(c.accessKeyId, c);
        return c;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
