// Stand-in backend (stands in for the app's matching and call servers): the match queue that pairs
// two waiting users (skip, stop, gender choice, automatic match), dialled calls (price, ring,
// accept, refuse, hang up), per-minute charging of the payer's diamonds with beans to the host,
// text chat and gifts inside a call, recorded hosts for users nobody matched, host work state,
// and the match and call history.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import batprotobuf.Gift;
import batprotobuf.MessageAgora;
import batprotobuf.Modstage;
import batprotobuf.StrangerFinder;

final class Rooms {

    static final int BEGIN_MATCH = 0xa7778c82;
    static final int RES_BEGIN_MATCH = 0xa7778c83;
    static final int CANCEL_MATCH = 0xa7778c84;
    static final int RES_CANCEL_MATCH = 0xa7778c85;
    static final int MATCHED_PEER = 0xa7778c86;
    static final int JOIN_ROOM = 0xa7778c88;
    static final int RES_JOIN_ROOM = 0xa7778c89;
    static final int QUIT_ROOM = 0xa7778c8a;
    static final int RES_QUIT_ROOM = 0xa7778c8b;
    static final int LOW_BALANCE = 0xa7778c8f;
    static final int ROOM_TIMED_OUT = 0xa7778c90;
    static final int PEER_HANGUP = 0xa7778c91;
    static final int DIAL = 0xa7778c92;
    static final int RES_DIAL = 0xa7778c93;
    static final int INCOMING_CALL = 0xa7778c94;
    static final int MATCH_SKIP = 0xa7778c95;
    static final int REJECT = 0xa7778c96;
    static final int RES_REJECT = 0xa7778c97;
    static final int PEER_JOINED = 0xa7778c98;
    static final int REJECTED_BY_PEER = 0xa7778c99;
    static final int GET_MODEL_PRICE = 0xa7778c9d;
    static final int RES_MODEL_PRICE = 0xa7778c9e;
    static final int PER_MINUTE = 0xa7778c9f;
    static final int BALANCE = 0xa7778da0;
    static final int MATCH_HISTORY = 0xa7778ca1;
    static final int RES_MATCH_HISTORY = 0xa7778ca2;
    static final int FLUSH_MATCH_HISTORY = 0xa7778ca3;
    static final int RES_FLUSH_MATCH_HISTORY = 0xa7778ca4;
    static final int GET_CHOOSE_PRICE = 0xa7778d02;
    static final int RES_CHOOSE_PRICE = 0xa7778d03;
    static final int SET_SEARCH_GENDER = 0xa7778d0a;
    static final int START_WORK = 0xa8000048;
    static final int RES_START_WORK = 0xa8000049;
    static final int CALLBACK_DUMMY = 0xa8000018;
    static final int RES_CALLBACK_DUMMY = 0xa8000019;
    static final int SEND_AGORA_MSG = 0xa800003a;
    static final int RES_SEND_AGORA_MSG = 0xa800003b;
    static final int RCV_AGORA_MSG = 0xa800003c;
    static final int GET_AGORA_DIFF = 0xa800003d;
    static final int RES_AGORA_DIFF = 0xa800003e;
    static final int GET_GIFT_LIST = 0xa7778c74;
    static final int RES_GIFT_LIST = 0xa7778c75;
    static final int RECEIVE_LIVE_GIFT = 0xa7778c76;
    static final int SEND_LIVE_GIFT = 0xa7778c77;
    static final int RES_SEND_LIVE_GIFT = 0xa7778c78;

    /** Diamonds a host costs per minute; other users cost nothing. */
    static final double HOST_PRICE = 30;
    /** Diamonds a match costs with a gender choice (per match), a country choice, hosts only. */
    static final int GENDER_PRICE = 9;
    static final int COUNTRY_PRICE = 9;
    static final int ONLY_MOD_PRICE = 60;
    /** A matched pair has this long to join, a dialled call this long to be answered. */
    static final long MATCH_ACCEPT_MS = 20_000;
    /** A user nobody matched in this long is shown a recorded host (room type 4), if there is one. */
    private final long vestWaitMs = Long.getLong("stub.vest.ms", 10_000L);
    static final long RING_MS = 45_000;

    // history: call_status and history_type
    static final int CALL_ANSWERED = 1;
    static final int CALL_MISSED = 2;
    static final int CALL_REFUSED = 3;
    static final int HISTORY_MATCH = 1;
    static final int HISTORY_CALL = 2;

    static final class Room {
        final String id;
        /** The match id each side sent in its begin_match ("" for a dialled call). */
        final Map<Integer, String> matchIds = new HashMap<>();
        final boolean isMatch;
        final int roomType;
        final int mediaType;
        /** a: the caller, or the first of a matched pair; b: the callee or the second. */
        final World.User a;
        final World.User b;
        final double price;
        final World.User payer;
        final World.User payee;
        final List<Integer> joined = new ArrayList<>();
        final List<MessageAgora.MsgRecordAgora> chat = new ArrayList<>();
        long startedAt;
        double cost;
        ScheduledFuture<?> timeout;
        ScheduledFuture<?> billing;
        boolean ended;

        Room(String id, boolean isMatch, int roomType, int mediaType, World.User a, World.User b,
             double price, World.User payer, World.User payee) {
            this.id = id;
            this.isMatch = isMatch;
            this.roomType = roomType;
            this.mediaType = mediaType;
            this.a = a;
            this.b = b;
            this.price = price;
            this.payer = payer;
            this.payee = payee;
        }

        World.User other(World.User u) {
            return u == a ? b : a;
        }

        String matchId(World.User u) {
            return matchIds.getOrDefault(u.uid, "");
        }

        boolean live() {
            return startedAt != 0;
        }
    }

    /** A user waiting in the match queue. */
    static final class Waiting {
        final World.User user;
        final int excludeUid;
        final String matchType;
        final String matchId;

        Waiting(World.User user, int excludeUid, String matchType, String matchId) {
            this.user = user;
            this.excludeUid = excludeUid;
            this.matchType = matchType;
            this.matchId = matchId;
        }
    }

    static final class History {
        final int peerUid;
        final boolean out;
        final int duration;
        final int mediaType;
        final int callStatus;
        final int historyType;
        final long time = System.currentTimeMillis();

        History(int peerUid, boolean out, int duration, int mediaType, int callStatus, int historyType) {
            this.peerUid = peerUid;
            this.out = out;
            this.duration = duration;
            this.mediaType = mediaType;
            this.callStatus = callStatus;
            this.historyType = historyType;
        }
    }

    private final World world;
    private final Wallet wallet;
    final List<Gift.gift> gifts = new ArrayList<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<Integer, Room> roomOf = new HashMap<>();
    private final LinkedHashMap<Integer, Waiting> queue = new LinkedHashMap<>();
    private final Map<Integer, List<History>> history = new HashMap<>();
    private final long minuteMs = Long.getLong("stub.minute.ms", 60_000L);

    Rooms(World world, Wallet wallet) {
        this.world = world;
        this.wallet = wallet;
        String[] names = {"Rose", "Kiss", "Heart", "Teddy", "Cake", "Crown", "Car", "Castle"};
        int[] prices = {1, 5, 10, 20, 50, 99, 299, 999};
        for (int i = 0; i < names.length; i++) {
            String url = world.httpBase() + "/gifts/" + (i + 1) + ".png";
            world.objects.put("gifts", (i + 1) + ".png", Images.square(0x3050A0 + i * 0x101010), "image/png");
            gifts.add(Gift.gift.newBuilder().setId(i + 1).setUrl(url).setName(names[i]).setPrice(prices[i])
                    .setDesc(names[i] + " for " + prices[i] + " diamonds").build());
        }
        world.offlineHooks.add(this::offline);
    }

    void register(Dispatcher d) {
        d.on(BEGIN_MATCH, this::beginMatch);
        d.on(CANCEL_MATCH, this::cancelMatch);
        d.on(JOIN_ROOM, this::joinRoom);
        d.on(QUIT_ROOM, this::quitRoom);
        d.on(DIAL, this::dial);
        d.on(REJECT, this::reject);
        d.on(GET_MODEL_PRICE, this::modelPrice);
        d.on(GET_CHOOSE_PRICE, r -> r.reply(RES_CHOOSE_PRICE, StrangerFinder.get_match_criteria_price_ack.newBuilder()
                .setCountry(COUNTRY_PRICE).setGender(GENDER_PRICE).setOnlyMod(ONLY_MOD_PRICE).build()));
        d.on(SET_SEARCH_GENDER, this::setSearchGender);
        d.on(START_WORK, this::startWork);
        d.on(CALLBACK_DUMMY, this::callbackDummy);
        d.on(MATCH_HISTORY, this::matchHistory);
        d.on(FLUSH_MATCH_HISTORY, r -> {
            history.remove(r.user().uid);
            r.reply(RES_FLUSH_MATCH_HISTORY, null);
        });
        d.on(SEND_AGORA_MSG, this::sendAgoraChat);
        d.on(GET_AGORA_DIFF, this::agoraDiff);
        d.on(GET_GIFT_LIST, r -> r.reply(RES_GIFT_LIST, Gift.gift_list.newBuilder().addAllList(gifts).build()));
        d.on(SEND_LIVE_GIFT, this::sendLiveGift);
    }

    static boolean isHost(World.User u) {
        return u.userType == 3;
    }

    static double priceOf(World.User u) {
        return isHost(u) ? HOST_PRICE : 0;
    }

    Gift.gift gift(int id) {
        for (Gift.gift g : gifts) {
            if (g.getId() == id) {
                return g;
            }
        }
        return null;
    }

    boolean busy(World.User u) {
        return roomOf.containsKey(u.uid);
    }

    // ---------------------------------------------------------------- matching

    private void beginMatch(Dispatcher.Req r) throws Exception {
        StrangerFinder.begin_match req = StrangerFinder.begin_match.parseFrom(r.data);
        World.User u = r.user();
        Room current = roomOf.get(u.uid);
        if (current != null && !current.live()) {
            // a new match while a match is pending: the pending peer is skipped
            skip(current, u, req.getMatchType());
        } else if (current != null) {
            end(current, u, 0);
        }
        int price = u.searchGender != 0 ? GENDER_PRICE : 0;
        if (u.diamonds < price) {
            r.reply(RES_BEGIN_MATCH, StrangerFinder.begin_match_ack.newBuilder().setInsBalance(true).build());
            return;
        }
        r.reply(RES_BEGIN_MATCH, StrangerFinder.begin_match_ack.newBuilder().setInsBalance(false).build());
        queue.remove(u.uid);
        Waiting me = new Waiting(u, req.getUid() > 0 ? req.getUid() : 0, req.getMatchType(), req.getMatchId());
        for (Iterator<Waiting> it = queue.values().iterator(); it.hasNext(); ) {
            Waiting other = it.next();
            if (matches(me, other) && matches(other, me)) {
                it.remove();
                pair(other, me);
                return;
            }
        }
        queue.put(u.uid, me);
        if (!isHost(u)) {
            world.later(vestWaitMs, () -> vest(me));
        }
    }

    /**
     * Nobody matched w in time: a host who is not online and has a story video is matched with
     * w as a recording (room type 4, the video in dummy_url); w pays nothing for it.
     */
    private void vest(Waiting w) {
        World.User u = w.user;
        if (queue.get(u.uid) != w) {
            return;
        }
        for (World.User h : world.users.values()) {
            if (!isHost(h) || world.isOnline(h.uid) || busy(h) || storyOf(h) == null || w.excludeUid == h.uid
                    || u.blocked.containsKey(h.uid) || (u.searchGender != 0 && u.searchGender != h.gender)) {
                continue;
            }
            queue.remove(u.uid);
            Room room = new Room("vest" + world.newId(), true, 4, 0, u, h, priceOf(h), u, h);
            room.matchIds.put(u.uid, w.matchId);
            open(room);
            world.push(u.uid, MATCHED_PEER, matchedPeer(room, u));
            room.timeout = world.later(MATCH_ACCEPT_MS, () -> timedOut(room));
            return;
        }
    }

    private static World.Cover storyOf(World.User u) {
        for (World.Cover c : u.covers) {
            if (c.type == 2) {
                return c;
            }
        }
        return null;
    }

    /** Whether w accepts x as a partner. */
    private boolean matches(Waiting w, Waiting x) {
        World.User u = w.user;
        World.User p = x.user;
        if (u == p || w.excludeUid == p.uid || u.blocked.containsKey(p.uid) || !world.isOnline(p.uid) || busy(p)) {
            return false;
        }
        if (isHost(u) && isHost(p)) {
            return false;
        }
        if (u.searchGender != 0 && u.searchGender != p.gender) {
            return false;
        }
        return p.diamonds >= (p.searchGender != 0 ? GENDER_PRICE : 0);
    }

    private void pair(Waiting first, Waiting second) {
        World.User a = first.user;
        World.User b = second.user;
        for (Waiting w : new Waiting[]{first, second}) {
            if (w.user.searchGender != 0) {
                wallet.spendDiamonds(w.user, GENDER_PRICE, Wallet.D_GENDER, "gender choice match");
            }
        }
        World.User host = isHost(a) ? a : isHost(b) ? b : null;
        World.User payer = host == null ? null : host == a ? b : a;
        double price = host == null ? 0 : priceOf(host);
        long n = world.newId();
        Room room = new Room("room" + n, true, 0, 0, a, b, price, price > 0 ? payer : null, price > 0 ? host : null);
        room.matchIds.put(a.uid, first.matchId);
        room.matchIds.put(b.uid, second.matchId);
        open(room);
        world.push(a.uid, MATCHED_PEER, matchedPeer(room, a));
        world.push(b.uid, MATCHED_PEER, matchedPeer(room, b));
        room.timeout = world.later(MATCH_ACCEPT_MS, () -> timedOut(room));
    }

    /** matched_peer as side u sees it: the other side's profile, the room and the price u pays. */
    private StrangerFinder.matched_peer matchedPeer(Room room, World.User u) {
        World.User p = room.other(u);
        World.Cover picture = null;
        World.Cover story = null;
        for (World.Cover c : p.covers) {
            if (c.type == 1 && picture == null) {
                picture = c;
            } else if (c.type == 2 && story == null) {
                story = c;
            }
        }
        World.Cover card = story != null ? story : picture;
        return StrangerFinder.matched_peer.newBuilder()
                .setUid(p.uid).setRoomId(room.id).setRoomType(room.roomType).setMatchId(room.matchId(u))
                .setWebrtcModerator(u == room.a).setPrice(room.payer == u ? room.price : 0)
                .setCountry(p.country).setBirth(p.birthday).setGender(p.gender).setGoodId(p.bestNum)
                .setAvatar(p.avatar).setName(p.nickname).setUserType(p.userType).setToken(token(room, u))
                .setCCoverUrl(card == null ? "" : card.url).setCCoverType(card == null ? 0 : card.type)
                .setCover(picture == null ? "" : world.httpBase() + "/bat-cover/" + picture.url)
                .setBid(p.batId).setVipGrade(Accounts.vipGrade(p))
                .setDummyUrl(room.roomType == 4 ? world.httpBase() + "/bat-cover/" + story.url : "").build();
    }

    /** The RTC token of a user in a room (the RTC stand-in takes any token). */
    private static String token(Room room, World.User u) {
        return "rtc-" + room.id + "-" + u.uid;
    }

    private void skip(Room room, World.User skipper, String matchType) {
        World.User other = room.other(skipper);
        close(room);
        history(skipper, other, 0, room.mediaType, CALL_REFUSED, HISTORY_MATCH);
        world.push(other.uid, MATCH_SKIP, StrangerFinder.match_skip.newBuilder().setMatchId(room.matchId(other))
                .setMatchType(matchType == null ? "" : matchType).build());
    }

    private void cancelMatch(Dispatcher.Req r) {
        World.User u = r.user();
        queue.remove(u.uid);
        Room room = roomOf.get(u.uid);
        if (room != null && !room.live()) {
            if (room.isMatch) {
                skip(room, u, "");
            } else {
                refuse(room, u);
            }
        }
        r.reply(RES_CANCEL_MATCH, StrangerFinder.cancel_match_ack.newBuilder().build());
    }

    private void timedOut(Room room) {
        if (room.ended || room.live()) {
            return;
        }
        close(room);
        if (!room.isMatch) {
            room.b.missedAgora++;
            history(room.a, room.b, 0, room.mediaType, CALL_MISSED, HISTORY_CALL);
        }
        for (World.User u : new World.User[]{room.a, room.b}) {
            world.push(u.uid, ROOM_TIMED_OUT, StrangerFinder.room_start_timedout.newBuilder()
                    .setRoomId(room.id).setBusy(false).setMatchId(room.matchId(u)).build());
        }
    }

    private void setSearchGender(Dispatcher.Req r) throws Exception {
        int g = StrangerFinder.set_search_gender.parseFrom(r.data).getGender();
        if (g < 0 || g > 2) {
            r.fail(207, "gender is 0, 1 or 2");
            return;
        }
        r.user().searchGender = g;
    }

    private void startWork(Dispatcher.Req r) throws Exception {
        r.user().hostOnline = Modstage.mod_start_work.parseFrom(r.data).getOnline();
        r.reply(RES_START_WORK, null);
    }

    /** The end of watching a recorded host: the room closes; nothing is owed for it here. */
    private void callbackDummy(Dispatcher.Req r) throws Exception {
        Room room = roomWith(r.user(), StrangerFinder.callback_dummy_mod.parseFrom(r.data).getRoomId());
        if (room != null && room.roomType == 4) {
            close(room);
        }
        r.reply(RES_CALLBACK_DUMMY, null);
    }

    // ---------------------------------------------------------------- calls

    private void modelPrice(Dispatcher.Req r) throws Exception {
        World.User p = world.user(StrangerFinder.get_model_price.parseFrom(r.data).getUid());
        if (p == null) {
            r.fail(201, "user not found");
            return;
        }
        r.reply(RES_MODEL_PRICE, StrangerFinder.get_model_price_ack.newBuilder().setDiamonds(priceOf(p))
                .setBirthday(p.birthday).setGender(p.gender).setCountryCode(p.country)
                .setIsBestNum(p.bestNum ? 1 : 0).build());
    }

    private void dial(Dispatcher.Req r) throws Exception {
        StrangerFinder.dial_agora req = StrangerFinder.dial_agora.parseFrom(r.data);
        World.User caller = r.user();
        World.User callee = world.user(req.getUid());
        if (callee == null || callee == caller) {
            r.fail(201, "user not found");
            return;
        }
        if (callee.blocked.containsKey(caller.uid)) {
            r.fail(431, "you are blocked by this user");
            return;
        }
        double price = priceOf(callee);
        if (caller.diamonds < price) {
            r.fail(224, "insufficient balance");
            return;
        }
        StrangerFinder.dial_agora_ack.Builder ack = StrangerFinder.dial_agora_ack.newBuilder()
                .setPeerIsMod(isHost(callee)).setPrice(price);
        if (!world.isOnline(callee.uid)) {
            callee.missedAgora++;
            history(caller, callee, 0, req.getMediaType(), CALL_MISSED, HISTORY_CALL);
            r.reply(RES_DIAL, ack.setPeerOffline(true).build());
            return;
        }
        if (busy(callee) || busy(caller)) {
            r.reply(RES_DIAL, ack.setPeerBusy(true).build());
            return;
        }
        queue.remove(caller.uid);
        queue.remove(callee.uid);
        long n = world.newId();
        Room room = new Room("call" + n, false, req.getRoomType(), req.getMediaType(), caller, callee,
                price, price > 0 ? caller : null, price > 0 ? callee : null);
        open(room);
        World.Cover card = null;
        for (World.Cover c : caller.covers) {
            if (card == null || (c.type == 2 && card.type != 2)) {
                card = c;
            }
        }
        world.push(callee.uid, INCOMING_CALL, StrangerFinder.agora_chat_req_info.newBuilder()
                .setIsBestNum(caller.bestNum ? 1 : 0).setMediatType(req.getMediaType()).setUid(caller.uid)
                .setRoomId(room.id).setToken(token(room, callee)).setNickName(caller.nickname)
                .setAvatar(caller.avatar).setUserType(caller.userType).setBirthday(caller.birthday)
                .setGender(caller.gender).setCountryCode(caller.country)
                .setAvatarFrame(Accounts.vipGrade(caller) > 0 ? caller.avatarFrame : "")
                .setCCoverUrl(card == null ? "" : card.url).setCCoverType(card == null ? 0 : card.type).build());
        r.reply(RES_DIAL, ack.setRoomId(room.id).setToken(token(room, caller)).build());
        room.timeout = world.later(RING_MS, () -> timedOut(room));
    }

    private void reject(Dispatcher.Req r) throws Exception {
        String roomId = StrangerFinder.reject_agora.parseFrom(r.data).getRoomId();
        Room room = rooms.get(roomId);
        World.User u = r.user();
        boolean ok = room != null && !room.live() && (room.a == u || room.b == u);
        if (ok) {
            refuse(room, u);
        }
        r.reply(RES_REJECT, StrangerFinder.reject_agora_ack.newBuilder().setSuc(ok).build());
    }

    /** A ringing call ends before it was answered: refused by the callee or given up by the caller. */
    private void refuse(Room room, World.User u) {
        World.User other = room.other(u);
        close(room);
        if (u == room.b) {
            history(room.a, room.b, 0, room.mediaType, CALL_REFUSED, room.isMatch ? HISTORY_MATCH : HISTORY_CALL);
        } else {
            room.b.missedAgora++;
            history(room.a, room.b, 0, room.mediaType, CALL_MISSED, room.isMatch ? HISTORY_MATCH : HISTORY_CALL);
        }
        world.push(other.uid, REJECTED_BY_PEER, StrangerFinder.agora_rejected_by_peer.newBuilder().build());
    }

    private void joinRoom(Dispatcher.Req r) throws Exception {
        String roomId = StrangerFinder.join_room.parseFrom(r.data).getRoomId();
        Room room = rooms.get(roomId);
        World.User u = r.user();
        if (room == null || room.ended || (room.a != u && room.b != u)) {
            r.fail(800, "the room is gone");
            return;
        }
        if (!room.joined.contains(u.uid)) {
            room.joined.add(u.uid);
        }
        r.reply(RES_JOIN_ROOM, StrangerFinder.join_room_ack.newBuilder().setRoomId(room.id).build());
        if (room.joined.size() == 2 && !room.live()) {
            start(room);
        }
    }

    /** Both sides joined: each hears the other joined, and the payer is charged minute by minute. */
    private void start(Room room) {
        if (room.timeout != null) {
            room.timeout.cancel(false);
        }
        room.startedAt = System.currentTimeMillis();
        world.push(room.a.uid, PEER_JOINED, StrangerFinder.joined_agora_room.newBuilder().build());
        world.push(room.b.uid, PEER_JOINED, StrangerFinder.joined_agora_room.newBuilder().build());
        if (room.payer != null) {
            charge(room);
            if (!room.ended) {
                room.billing = world.every(minuteMs, () -> charge(room));
            }
        }
    }

    /** One minute's price from the payer (beans of the same value to the host), or the call ends. */
    private void charge(Room room) {
        if (room.ended) {
            return;
        }
        World.User payer = room.payer;
        if (!wallet.spendDiamonds(payer, room.price, Wallet.D_CALL, Wallet.named(room.payee))) {
            world.push(payer.uid, LOW_BALANCE, null);
            end(room, null, 1);
            return;
        }
        room.cost += room.price;
        wallet.addBeans(room.payee, room.price, Wallet.B_CALL, Wallet.named(payer));
        world.push(payer.uid, PER_MINUTE, StrangerFinder.agora_per_min.newBuilder()
                .setRestMin((int) Math.floor(payer.diamonds / room.price)).build());
        world.push(payer.uid, BALANCE, StrangerFinder.sfBalance.newBuilder().setBalance(payer.diamonds).build());
    }

    private void quitRoom(Dispatcher.Req r) throws Exception {
        String roomId = StrangerFinder.quit_room.parseFrom(r.data).getRoomId();
        Room room = rooms.get(roomId);
        World.User u = r.user();
        int consumer = room != null && room.payer != null ? room.payer.uid : 0;
        if (room != null && !room.ended && (room.a == u || room.b == u)) {
            if (room.live()) {
                end(room, u, 0);
            } else if (room.isMatch) {
                skip(room, u, "");
            } else {
                refuse(room, u);
            }
        }
        r.reply(RES_QUIT_ROOM, StrangerFinder.quit_room_ack.newBuilder().setConsumer(consumer).build());
    }

    /**
     * Ends a live call: by quitter (the other side hears sf_peer_hangup), or by the server
     * (quitter null; hangupType 1 = the payer's balance ran out, both sides hear it).
     */
    private void end(Room room, World.User quitter, int hangupType) {
        close(room);
        int duration = (int) ((System.currentTimeMillis() - room.startedAt) / 1000);
        history(room.a, room.b, duration, room.mediaType, CALL_ANSWERED, room.isMatch ? HISTORY_MATCH : HISTORY_CALL);
        for (World.User u : new World.User[]{room.a, room.b}) {
            if (u == quitter) {
                continue;
            }
            world.push(u.uid, PEER_HANGUP, StrangerFinder.sf_peer_hangup.newBuilder()
                    .setUid(quitter == null ? 0 : quitter.uid).setRoomId(room.id).setCost(room.cost)
                    .setDuration(duration).setConsumer(room.payer == null ? 0 : room.payer.uid)
                    .setHangupType(hangupType).build());
        }
    }

    private void open(Room room) {
        rooms.put(room.id, room);
        roomOf.put(room.a.uid, room);
        roomOf.put(room.b.uid, room);
    }

    private void close(Room room) {
        room.ended = true;
        if (room.timeout != null) {
            room.timeout.cancel(false);
        }
        if (room.billing != null) {
            room.billing.cancel(false);
        }
        roomOf.remove(room.a.uid, room);
        roomOf.remove(room.b.uid, room);
    }

    /** A user going offline leaves the queue and any room. */
    private void offline(World.User u) {
        queue.remove(u.uid);
        Room room = roomOf.get(u.uid);
        if (room == null) {
            return;
        }
        if (room.live()) {
            end(room, u, 0);
        } else if (room.isMatch) {
            skip(room, u, "");
        } else {
            refuse(room, u);
        }
    }

    // ---------------------------------------------------------------- in-call text chat and gifts

    private Room roomWith(World.User u, String roomId) {
        Room room = rooms.get(roomId);
        return room != null && !room.ended && (room.a == u || room.b == u) ? room : null;
    }

    private void sendAgoraChat(Dispatcher.Req r) throws Exception {
        MessageAgora.MsgRecordAgora req = MessageAgora.MsgRecordAgora.parseFrom(r.data);
        World.User u = r.user();
        Room room = roomWith(u, req.getRoomId());
        if (room == null) {
            r.fail(800, "not in this call");
            return;
        }
        MessageAgora.MsgRecordAgora msg = req.toBuilder().setMsgIncreasId(room.chat.size() + 1)
                .setFromUid(u.uid).setPeerUid(room.other(u).uid).build();
        room.chat.add(msg);
        r.reply(RES_SEND_AGORA_MSG, MessageAgora.MsgRecordAgoraAck.newBuilder().setFp(msg.getMsgFp()).build());
        world.push(room.other(u).uid, RCV_AGORA_MSG, MessageAgora.RcvMsgRecordAgora.newBuilder().setMsg(msg).build());
    }

    private void agoraDiff(Dispatcher.Req r) throws Exception {
        MessageAgora.GetDiffMsgRecordAgora req = MessageAgora.GetDiffMsgRecordAgora.parseFrom(r.data);
        Room room = rooms.get(req.getRoomId());
        MessageAgora.GetDiffMsgRecordAgoraAck.Builder res = MessageAgora.GetDiffMsgRecordAgoraAck.newBuilder();
        if (room != null && (room.a == r.user() || room.b == r.user())) {
            for (MessageAgora.MsgRecordAgora m : room.chat) {
                if (m.getMsgIncreasId() > req.getMsgIncreasId()) {
                    res.addList(m);
                }
            }
        }
        r.reply(RES_AGORA_DIFF, res.build());
    }

    /** A gift in a call: its price from the sender's diamonds, its value in beans to the receiver. */
    private void sendLiveGift(Dispatcher.Req r) throws Exception {
        Gift.send_live_gift req = Gift.send_live_gift.parseFrom(r.data);
        World.User u = r.user();
        World.User peer = world.user(req.getPeerUid());
        Gift.gift g = gift(req.getGiftId());
        if (peer == null || g == null) {
            r.fail(201, peer == null ? "user not found" : "no such gift");
            return;
        }
        if (!wallet.spendDiamonds(u, g.getPrice(), Wallet.D_GIFT, Wallet.named(peer))) {
            r.fail(224, "insufficient balance");
            return;
        }
        wallet.addBeans(peer, g.getPrice(), Wallet.B_GIFT, Wallet.named(u));
        r.reply(RES_SEND_LIVE_GIFT, Gift.send_live_gift_ack.newBuilder().setFp("gift" + world.newId()).build());
        world.push(peer.uid, RECEIVE_LIVE_GIFT, Gift.receive_live_gift.newBuilder().setId(g.getId())
                .setUrl(g.getUrl()).setPrice(g.getPrice()).setName(g.getName()).setDesc(g.getDesc()).build());
        world.push(u.uid, BALANCE, StrangerFinder.sfBalance.newBuilder().setBalance(u.diamonds).build());
    }

    // ---------------------------------------------------------------- history

    private void history(World.User caller, World.User callee, int duration, int mediaType,
                         int status, int type) {
        history.computeIfAbsent(caller.uid, k -> new ArrayList<>())
                .add(new History(callee.uid, true, duration, mediaType, status, type));
        history.computeIfAbsent(callee.uid, k -> new ArrayList<>())
                .add(new History(caller.uid, false, duration, mediaType, status, type));
    }

    /** Pages of 20 from page 0, newest first; type 0 missed calls, 1 matches, anything else (2) all. */
    private void matchHistory(Dispatcher.Req r) throws Exception {
        StrangerFinder.match_history_list req = StrangerFinder.match_history_list.parseFrom(r.data);
        List<History> mine = new ArrayList<>();
        List<History> all = history.getOrDefault(r.user().uid, new ArrayList<>());
        for (int i = all.size() - 1; i >= 0; i--) {
            History h = all.get(i);
            if ((req.getType() == 0 && (h.out || h.callStatus != CALL_MISSED))
                    || (req.getType() == 1 && h.historyType != HISTORY_MATCH)) {
                continue;
            }
            mine.add(h);
        }
        StrangerFinder.match_history_list_ack.Builder res = StrangerFinder.match_history_list_ack.newBuilder();
        for (int i = Math.max(0, req.getPage()) * Wallet.PAGE; i < mine.size() && res.getListCount() < Wallet.PAGE; i++) {
            History h = mine.get(i);
            World.User p = world.users.get(h.peerUid);
            if (p == null) {
                continue;
            }
            res.addList(StrangerFinder.match_history.newBuilder().setNickName(p.nickname).setAge(p.birthday)
                    .setAvatar(p.avatar).setIsBestNum(p.bestNum ? 1 : 0).setVipGrade(Accounts.vipGrade(p))
                    .setGender(p.gender).setUid(p.uid).setCountryCode(p.country).setUserType(p.userType)
                    .setOut(h.out).setDuration(h.duration).setMediaType(h.mediaType).setCallStatus(h.callStatus)
                    .setHistoryType(h.historyType));
        }
        r.reply(RES_MATCH_HISTORY, res.build());
    }
}
