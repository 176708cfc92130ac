// Stand-in backend (stands in for the app's own servers: the chat socket, the file server and the
// HTTP API with its OSS STS server and object store). A program of its own:
//   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer
// and startable in-process by tests: StubServer.start() / StubServer.start(socket, file, http).
// Ports default to the app's (91 socket, 80 file server, 8080 HTTP) and are set with the system
// properties stub.socket.port, stub.file.port and stub.http.port (0 picks a free port); stub.bind
// is the address listened on (127.0.0.1). Other settings: stub.hosts (sign-in emails of the
// accounts that are hosts), stub.register.bonus (diamonds a new account gets), stub.minute.ms
// (length of a charged call minute), stub.quiet (log errors only), stub.key (the handshake's RSA
// private key file).
package stubserver;

public final class StubServer {

    public static final int DEFAULT_SOCKET_PORT = 91;
    public static final int DEFAULT_FILE_PORT = 80;
    public static final int DEFAULT_HTTP_PORT = 8080;

    private final World world;
    private final HttpStub http;
    private final SocketServer chat;
    private final SocketServer files;

    private StubServer(World world, HttpStub http, SocketServer chat, SocketServer files) {
        this.world = world;
        this.http = http;
        this.chat = chat;
        this.files = files;
    }

    /** Starts every part on the ports of the system properties, or the app's ports. */
    public static StubServer start() throws Exception {
        return start(Integer.getInteger("stub.socket.port", DEFAULT_SOCKET_PORT),
                Integer.getInteger("stub.file.port", DEFAULT_FILE_PORT),
                Integer.getInteger("stub.http.port", DEFAULT_HTTP_PORT));
    }

    public static StubServer start(int socketPort, int filePort, int httpPort) throws Exception {
        String bind = System.getProperty("stub.bind", "127.0.0.1");
        World world = new World();
        HttpStub http = new HttpStub(world, bind, httpPort);
        http.start();
        world.httpPort = http.port();

        Dispatcher chatRoutes = new Dispatcher(world);
        new Accounts(world).register(chatRoutes);
        Wallet wallet = new Wallet(world);
        wallet.register(chatRoutes);
        Rooms rooms = new Rooms(world, wallet);
        rooms.register(chatRoutes);
        new Chat(world, wallet, rooms).register(chatRoutes);
        new Social(world).register(chatRoutes);
        SocketServer chat = new SocketServer(world, chatRoutes, false);
        chat.start(bind, socketPort);

        Dispatcher fileRoutes = new Dispatcher(world);
        new FileService().register(fileRoutes);
        SocketServer files = new SocketServer(world, fileRoutes, true);
        files.start(bind, filePort);

        StubServer s = new StubServer(world, http, chat, files);
        Log.d("main", "chat socket on " + bind + ":" + s.socketPort() + ", file server on " + bind + ":"
                + s.filePort() + ", HTTP on " + bind + ":" + s.httpPort());
        return s;
    }

    /** The server's state, for tests that set up accounts (balances, hosts) directly. */
    World world() {
        return world;
    }

    /** Test setup: a user's diamonds and beans (purchases otherwise stay unpaid). */
    public void setBalance(int uid, double diamonds, double beans) {
        synchronized (world) {
            World.User u = world.user(uid);
            if (u != null) {
                u.diamonds = diamonds;
                u.beans = beans;
            }
        }
    }

    /** Test setup: the account of a sign-in email, made with this profile if new; its uid. */
    public int addAccount(String email, String nickname, int gender, long birthday) {
        synchronized (world) {
            World.User u = world.userForIdentity("google:" + email, new boolean[1]);
            u.nickname = nickname;
            u.gender = gender;
            u.birthday = birthday;
            return u.uid;
        }
    }

    /**
     * Test setup: uid signed up through inviter's invite link. The backend learns this from the
     * install attribution outside the app (the app sends no inviter at sign-in).
     */
    public void invite(int inviter, int uid) {
        synchronized (world) {
            world.user(uid).invitedBy = inviter;
        }
    }

    /** Test setup: makes a user a host (user type 3) whose matching is switched on, priced per minute. */
    public void makeHost(int uid) {
        synchronized (world) {
            World.User u = world.user(uid);
            u.userType = 3;
            u.hostOnline = true;
        }
    }

    /** Test setup: a story video (cover type 2) of a user, its file in the object store; its URL. */
    public String addStoryVideo(int uid, byte[] video) {
        synchronized (world) {
            World.User u = world.user(uid);
            String key = "story" + world.newId() + ".mp4";
            world.objects.put("bat-cover", key, video, "video/mp4");
            u.covers.add(new World.Cover(world.newCoverId(), 2, key));
            return world.httpBase() + "/bat-cover/" + key;
        }
    }

    /** Test: closes a user's chat connection from the server's side; forgetSession also drops its session keys. */
    public void dropConnection(int uid, boolean forgetSession) {
        Conn c = world.online.get(uid);
        if (c != null && forgetSession && c.session != null) {
            world.sessions.remove(c.session.authKeyId);
        }
        if (c != null) {
            c.channel.close().awaitUninterruptibly();
        }
    }

    /** Test: closes a user's file-server connections from the server's side. */
    public void dropFileConnections(int uid) {
        for (Conn c : files.conns) {
            World.User u = c.user;
            if (u != null && u.uid == uid) {
                c.channel.close().awaitUninterruptibly();
            }
        }
    }

    /** Test: whether a user is logged in on an open chat connection. */
    public boolean isOnline(int uid) {
        return world.isOnline(uid);
    }

    /** Test: the push token a user's app sent last ("" for none) and the pings on its chat connections. */
    public String pushToken(int uid) {
        synchronized (world) {
            return world.users.get(uid).pushToken;
        }
    }

    public int pings(int uid) {
        synchronized (world) {
            return world.users.get(uid).pings;
        }
    }

    /** Test: how many times a user's app has sent its push token. */
    public int pushTokenSends(int uid) {
        synchronized (world) {
            return world.users.get(uid).pushTokenSends;
        }
    }

    /** Test: a user's diamonds. */
    public double diamonds(int uid) {
        synchronized (world) {
            return world.users.get(uid).diamonds;
        }
    }

    /** Test: whether a host switched matching on (host mode online). */
    public boolean hostOnline(int uid) {
        synchronized (world) {
            return world.users.get(uid).hostOnline;
        }
    }

    /** Test setup: deletes an account, as its owner's deletion does. */
    public void deleteAccount(int uid) {
        synchronized (world) {
            world.deleteUser(world.users.get(uid));
        }
    }

    /** Test setup: uid lifts its block of peer (the app has no request for it). */
    public void unblock(int uid, int peer) {
        world.users.get(uid).blocked.remove(peer);
    }

    /** Test setup: the next request with this code fails inside the server (inner error 500). */
    public void failNext(int crc) {
        world.failNext.add(crc);
    }

    /** Test setup: the cloud credentials (aws_sts) are refused from now on. */
    public void refuseCredentials() {
        http.refuseSts = true;
    }

    /** Test: how many times the cloud credentials were asked for. */
    public int credentialRequests() {
        return http.stsRequests.get();
    }

    /** Test setup: the next request with this code gets no answer, as if it were lost. */
    public void ignoreNext(int crc) {
        world.ignoreNext.add(crc);
    }

    public int socketPort() {
        return chat.port();
    }

    public int filePort() {
        return files.port();
    }

    public int httpPort() {
        return http.port();
    }

    public void stop() {
        chat.stop();
        files.stop();
        http.stop();
        world.shutdown();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Log.d("main", "stand-in server running; Ctrl-C stops it");
        Thread.currentThread().join();
    }
}
