// Stand-in backend (stands in for the app's chat server): one-to-one messages, stored, delivered
// online at once and otherwise kept for the next dialog sync and the offline pages until the
// receiver's read receipt; free messages a day, then one diamond each; gifts in chat; contacts and
// paid friend adds.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import batprotobuf.DialogOuterClass;
import batprotobuf.Gift;
import batprotobuf.Message;
import batprotobuf.MsgContact;
import batprotobuf.User;

final class Chat {

    static final int SEND_MSG = 0xa6789a50;
    static final int RES_SEND_MSG = 0xa8000002;
    static final int RCV_ONLINE_MSG = 0xa8000009;
    static final int GET_DIALOGS = 0xa5678a02;
    static final int RES_DIALOGS = 0xa5678a03;
    static final int GET_OFFLINE = 0xa8000003;
    static final int RES_OFFLINE = 0xa8000004;
    static final int READ_MSG = 0xa8000007;
    static final int RES_READ_MSG = 0xa8000008;
    static final int GET_FREE_MSG = 0xa7778c10;
    static final int RES_FREE_MSG = 0xa7778c11;
    static final int SEND_GIFT = 0xa7778c7f;
    static final int RES_SEND_GIFT = 0xa7778c80;
    static final int GET_CONTACT = 0xa5678a06;
    static final int RES_CONTACT = 0xa7778c46;
    static final int PAY_ADD_FRIEND = 0xa7778d00;
    static final int RES_PAY_ADD_FRIEND = 0xa7778d01;

    /** Free messages a day for users without Plus; later ones cost a diamond each. */
    static final int FREE_PER_DAY = 20;
    static final double MESSAGE_PRICE = 1;
    /** Messages in a dialog of the sync; older unread ones come in offline pages. */
    static final int DIALOG_PAGE = 20;
    static final int CONTENT_GIFT = 8;
    /** Diamonds paid to add a user as a friend. */
    static final double ADD_FRIEND_PRICE = 10;

    /** A stored message and whether its receiver has confirmed it. */
    static final class Stored {
        final Message.Msg_record record;
        boolean delivered;

        Stored(Message.Msg_record record) {
            this.record = record;
        }
    }

    private final World world;
    private final Wallet wallet;
    private final Rooms rooms;
    /** Conversations by "low uid:high uid", oldest first. */
    private final Map<String, List<Stored>> conversations = new HashMap<>();
    /** Friends by "low uid:high uid" (a paid add). */
    private final java.util.Set<String> friends = new java.util.HashSet<>();
    /** Free messages used: uid to {day, count}. */
    private final Map<Integer, long[]> freeUsed = new HashMap<>();

    Chat(World world, Wallet wallet, Rooms rooms) {
        this.world = world;
        this.wallet = wallet;
        this.rooms = rooms;
    }

    void register(Dispatcher d) {
        d.on(SEND_MSG, this::send);
        d.on(GET_DIALOGS, this::dialogs);
        d.on(GET_OFFLINE, this::offline);
        d.on(READ_MSG, this::read);
        d.on(GET_FREE_MSG, r -> r.reply(RES_FREE_MSG, Message.msg_rest_free_ack.newBuilder().setNum(freeLeft(r.user())).build()));
        d.on(SEND_GIFT, this::sendGift);
        d.on(GET_CONTACT, this::contact);
        d.on(PAY_ADD_FRIEND, this::payAddFriend);
    }

    private static String key(int a, int b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    private List<Stored> conversation(int a, int b) {
        return conversations.computeIfAbsent(key(a, b), k -> new ArrayList<>());
    }

    private static long today() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) * 1000L + c.get(Calendar.DAY_OF_YEAR);
    }

    /** Plus members, hosts and customer service chat freely. */
    private static boolean free(World.User u) {
        return Accounts.vipGrade(u) > 0 || Rooms.isHost(u) || u.userType == 2;
    }

    int freeLeft(World.User u) {
        if (free(u)) {
            return FREE_PER_DAY;
        }
        long[] used = freeUsed.get(u.uid);
        return used == null || used[0] != today() ? FREE_PER_DAY : (int) Math.max(0, FREE_PER_DAY - used[1]);
    }

    /** Takes one free message, or a diamond when none is left; false when neither can be had. */
    private boolean payForMessage(World.User from, World.User to) {
        if (free(from) || to.userType == 2) {
            return true;
        }
        long[] used = freeUsed.computeIfAbsent(from.uid, k -> new long[]{today(), 0});
        if (used[0] != today()) {
            used[0] = today();
            used[1] = 0;
        }
        if (used[1] < FREE_PER_DAY) {
            used[1]++;
            return true;
        }
        return wallet.spendDiamonds(from, MESSAGE_PRICE, Wallet.D_CHAT, "message to " + to.uid);
    }

    static User.Im_user_summary summary(World.User u) {
        return User.Im_user_summary.newBuilder().setUid(u.uid).setNickName(u.nickname).setAvatar(u.avatar)
                .setUserType(u.userType).setVipGrade(Accounts.vipGrade(u))
                .setAvatarFrame(Accounts.vipGrade(u) > 0 ? u.avatarFrame : "").build();
    }

    private static Message.Related_info related(World.User u) {
        return Message.Related_info.newBuilder().putUsrsMap(u.uid, summary(u)).build();
    }

    /** Whether from already sent to a message with this fingerprint. */
    private boolean sent(World.User from, World.User to, String fp) {
        for (Stored s : conversation(from.uid, to.uid)) {
            if (s.record.getFromUid() == from.uid && s.record.getMsgFp().equals(fp)) {
                return true;
            }
        }
        return false;
    }

    /** Stores a message and hands it to the receiver if online. */
    private void deliver(World.User from, World.User to, Message.Msg_record record) {
        Stored s = new Stored(record);
        conversation(from.uid, to.uid).add(s);
        s.delivered = world.push(to.uid, RCV_ONLINE_MSG, Message.Rcv_online_msg_record.newBuilder()
                .setRltInfo(related(from)).setMsg(record).build());
    }

    private void send(Dispatcher.Req r) throws Exception {
        Message.Msg_record req = Message.Msg_record.parseFrom(r.data);
        World.User from = r.user();
        World.User to = world.user(req.getToUid());
        if (to == null || to == from) {
            r.fail(201, "user not found");
            return;
        }
        if (to.blocked.containsKey(from.uid)) {
            r.fail(431, "you are blocked by this user");
            return;
        }
        if (sent(from, to, req.getMsgFp())) {
            // the client sends again when an ack is late: ack again, store once
            r.reply(RES_SEND_MSG, Message.Msg_ack.newBuilder().setAckToMsgFp(req.getMsgFp()).setMsgType(1).build());
            return;
        }
        if (!payForMessage(from, to)) {
            r.fail(224, "no free messages left and not enough diamonds");
            return;
        }
        Message.Msg_record record = req.toBuilder().setMsgType(1).setFromUid(from.uid)
                .setSendTime(System.currentTimeMillis()).build();
        r.reply(RES_SEND_MSG, Message.Msg_ack.newBuilder().setAckToMsgFp(req.getMsgFp()).setMsgType(1).build());
        deliver(from, to, record);
    }

    /** A gift in chat: gift_info is the chat's gift JSON; its id names the gift of the catalog. */
    private void sendGift(Dispatcher.Req r) throws Exception {
        Gift.send_gift req = Gift.send_gift.parseFrom(r.data);
        World.User from = r.user();
        World.User to = world.user(req.getToUid());
        if (to == null || to == from) {
            r.fail(201, "user not found");
            return;
        }
        Gift.gift g = null;
        try {
            JsonObject json = JsonParser.parseString(req.getGiftInfo()).getAsJsonObject();
            for (String k : new String[]{"id", "giftId", "gift_id"}) {
                if (g == null && json.has(k)) {
                    g = rooms.gift(json.get(k).getAsInt());
                }
            }
        } catch (Exception e) {
            g = null;
        }
        if (g == null) {
            r.fail(207, "no such gift");
            return;
        }
        if (sent(from, to, req.getFp())) {
            r.reply(RES_SEND_GIFT, Gift.send_gift_ack.newBuilder().setFp(req.getFp()).build());
            return;
        }
        if (!wallet.spendDiamonds(from, g.getPrice(), Wallet.D_GIFT, Wallet.named(to))) {
            r.fail(224, "insufficient balance");
            return;
        }
        wallet.addBeans(to, g.getPrice(), Wallet.B_GIFT, Wallet.named(from));
        r.reply(RES_SEND_GIFT, Gift.send_gift_ack.newBuilder().setFp(req.getFp()).build());
        deliver(from, to, Message.Msg_record.newBuilder().setMsgType(1).setSendTime(System.currentTimeMillis())
                .setMsgFp(req.getFp()).setFromUid(from.uid).setToUid(to.uid).setContentType(CONTENT_GIFT)
                .setContent(req.getGiftInfo()).build());
    }

    /** Unconfirmed messages to u, by sender, oldest first. */
    private Map<Integer, List<Message.Msg_record>> pending(World.User u) {
        Map<Integer, List<Message.Msg_record>> out = new LinkedHashMap<>();
        for (List<Stored> conv : conversations.values()) {
            for (Stored s : conv) {
                if (!s.delivered && s.record.getToUid() == u.uid) {
                    out.computeIfAbsent(s.record.getFromUid(), k -> new ArrayList<>()).add(s.record);
                }
            }
        }
        return out;
    }

    private static Message.Msg_template template(Message.Msg_record m) {
        return Message.Msg_template.newBuilder().setMsgData(m.toByteString()).setIsService(false).build();
    }

    /** Per sender: the newest DIALOG_PAGE unconfirmed messages (newest first) and the unread count. */
    private void dialogs(Dispatcher.Req r) {
        World.User u = r.user();
        DialogOuterClass.Res_dialogs.Builder res = DialogOuterClass.Res_dialogs.newBuilder();
        for (Map.Entry<Integer, List<Message.Msg_record>> e : pending(u).entrySet()) {
            World.User peer = world.users.get(e.getKey());
            List<Message.Msg_record> msgs = e.getValue();
            DialogOuterClass.Dialog.Builder d = DialogOuterClass.Dialog.newBuilder().setWithId(e.getKey()).setWithType(1)
                    .setMsgFp(msgs.get(msgs.size() - 1).getMsgFp()).setUnread(msgs.size());
            if (peer != null) {
                d.setRltInfo(related(peer));
            }
            for (int i = msgs.size() - 1; i >= 0 && d.getMsgsCount() < DIALOG_PAGE; i--) {
                d.addMsgs(template(msgs.get(i)));
            }
            res.addDialogs2(d);
        }
        r.reply(RES_DIALOGS, res.setNotifyUnread(0).build());
    }

    /** A page of unconfirmed messages from with_id sent before from_time, newest first. */
    private void offline(Dispatcher.Req r) throws Exception {
        Message.Req_offline req = Message.Req_offline.parseFrom(r.data);
        World.User u = r.user();
        List<Message.Msg_record> msgs = pending(u).getOrDefault(req.getWithId(), new ArrayList<>());
        Message.Res_offline.Builder res = Message.Res_offline.newBuilder().setWithType(req.getWithType()).setWithId(req.getWithId());
        int count = req.getCount() <= 0 ? DIALOG_PAGE : Math.min(req.getCount(), DIALOG_PAGE);
        String fp = "";
        for (int i = msgs.size() - 1; i >= 0 && res.getMsgsCount() < count; i--) {
            Message.Msg_record m = msgs.get(i);
            if (req.getFromTime() > 0 && m.getSendTime() >= req.getFromTime()) {
                continue;
            }
            if (fp.isEmpty()) {
                fp = m.getMsgFp();
            }
            res.addMsgs(template(m));
        }
        World.User peer = world.users.get(req.getWithId());
        if (peer != null) {
            res.setRltInfo(related(peer));
        }
        r.reply(RES_OFFLINE, res.setMsgFp(fp).build());
    }

    /** Read receipt: the count messages from with_id up to msg_fp (or all, when it is not found) are received. */
    private void read(Dispatcher.Req r) throws Exception {
        Message.Read_msg req = Message.Read_msg.parseFrom(r.data);
        World.User u = r.user();
        List<Stored> conv = conversation(u.uid, req.getWithId());
        int upTo = conv.size() - 1;
        for (int i = 0; i < conv.size(); i++) {
            if (conv.get(i).record.getMsgFp().equals(req.getMsgFp())) {
                upTo = i;
            }
        }
        int left = req.getCount() > 0 ? req.getCount() : Integer.MAX_VALUE;
        for (int i = upTo; i >= 0 && left > 0; i--) {
            Stored s = conv.get(i);
            if (s.record.getToUid() == u.uid && !s.delivered) {
                s.delivered = true;
                left--;
            }
        }
        r.reply(RES_READ_MSG, null);
    }

    /** A contact card: friend status 2 when blocked, 1 for a friend, else 0. */
    private void contact(Dispatcher.Req r) throws Exception {
        World.User u = r.user();
        World.User p = world.user(MsgContact.Req_contact_by_id_with_greeting.parseFrom(r.data).getUid());
        if (p == null) {
            r.fail(201, "user not found");
            return;
        }
        List<Stored> conv = conversation(u.uid, p.uid);
        int status = u.blocked.containsKey(p.uid) ? 2 : friends.contains(key(u.uid, p.uid)) ? 1 : 0;
        boolean online = world.isOnline(p.uid);
        r.reply(RES_CONTACT, MsgContact.Res_contact_by_id_with_greeting.newBuilder()
                .setUs(User.Im_user_summary_pubkey.newBuilder().setFriendStatus(status).setNickName(p.nickname)
                        .setAvatar(p.avatar).setLastTime(online ? -1 : p.lastTime).setUserType(p.userType)
                        .setIsBestNum(p.bestNum ? 1 : 0).setBatId(p.batId).setUid(p.uid)
                        .setLoginState(online ? 1 : 0).setVipGrade(Accounts.vipGrade(p))
                        .setAvatarFrame(Accounts.vipGrade(p) > 0 ? p.avatarFrame : ""))
                .setInitUid(conv.isEmpty() ? 0 : conv.get(0).record.getFromUid()).build());
    }

    /** Adding a friend for ADD_FRIEND_PRICE diamonds. */
    private void payAddFriend(Dispatcher.Req r) throws Exception {
        World.User u = r.user();
        World.User p = world.user(MsgContact.req_add_contact_pay.parseFrom(r.data).getUid());
        if (p == null || p == u) {
            r.fail(201, "user not found");
            return;
        }
        if (p.blocked.containsKey(u.uid)) {
            r.fail(431, "you are blocked by this user");
            return;
        }
        if (!friends.contains(key(u.uid, p.uid))) {
            if (!wallet.spendDiamonds(u, ADD_FRIEND_PRICE, Wallet.D_CHAT, "friend " + p.uid)) {
                r.fail(224, "insufficient balance");
                return;
            }
            friends.add(key(u.uid, p.uid));
        }
        r.reply(RES_PAY_ADD_FRIEND, MsgContact.req_add_contact_pay_ack.newBuilder().build());
    }
}
