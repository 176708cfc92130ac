// Stand-in backend (stands in for the app's discovery and invite servers): host (model) cards, the
// hot and all tabs of online users, and invite links, counts and records.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import batprotobuf.Invite;
import batprotobuf.Modstage;

final class Social {

    static final int GET_MOD_DETAIL = 0xa7778d18;
    static final int RES_MOD_DETAIL = 0xa7778d19;
    static final int GET_HOT_TAB = 0xa800003f;
    static final int RES_HOT_TAB = 0xa8000040;
    static final int GET_ALL_TAB = 0xa8000041;
    static final int RES_ALL_TAB = 0xa8000042;
    static final int INVITE_URL = 0xa8000030;
    static final int RES_INVITE_URL = 0xa8000031;
    static final int INVITE_OVERVIEW = 0xa8000032;
    static final int RES_INVITE_OVERVIEW = 0xa8000033;
    static final int INVITE_RECORD = 0xa8000034;
    static final int RES_INVITE_RECORD = 0xa8000035;

    static final int PAGE = 20;
    /** Diamonds an inviter gets for each user who signs up with the invite. */
    static final double INVITE_REWARD = 10;

    private final World world;

    Social(World world) {
        this.world = world;
    }

    void register(Dispatcher d) {
        d.on(GET_MOD_DETAIL, this::modDetail);
        d.on(GET_HOT_TAB, r -> r.reply(RES_HOT_TAB, Modstage.mod_list_with_redirect.newBuilder()
                .addAllList(page(hot(r.user()), Modstage.get_hot_tab.parseFrom(r.data).getPage())).build()));
        d.on(GET_ALL_TAB, r -> r.reply(RES_ALL_TAB, Modstage.mod_list_with_redirect.newBuilder()
                .addAllList(page(online(r.user()), Modstage.get_all_tab.parseFrom(r.data).getPage())).build()));
        d.on(INVITE_URL, r -> r.reply(RES_INVITE_URL, Invite.Invite_gen_url_ack.newBuilder()
                .setUrl(world.httpBase() + "/invite/" + r.user().batId).build()));
        d.on(INVITE_OVERVIEW, this::inviteOverview);
        d.on(INVITE_RECORD, this::inviteRecord);
    }

    /** A user as a card: the first story (video) or else the first picture is the card cover. */
    Modstage.mod mod(World.User u) {
        World.Cover card = null;
        World.Cover picture = null;
        for (World.Cover c : u.covers) {
            if (c.type == 2 && (card == null || card.type != 2)) {
                card = c;
            } else if (c.type == 1 && picture == null) {
                picture = c;
                if (card == null) {
                    card = c;
                }
            }
        }
        return Modstage.mod.newBuilder().setUid(u.uid).setName(u.nickname).setAvatar(u.avatar).setStatus(world.isOnline(u.uid) ? 1 : 0)
                .setBirthday(u.birthday).setGender(u.gender).setCountry(u.country)
                .setAvatarFrame(Accounts.vipGrade(u) > 0 ? u.avatarFrame : "").setUserType(u.userType)
                .setCate(card == null ? 0 : card.type).setCoverUrl(card == null ? "" : card.url)
                .setCover(picture == null ? u.avatar : world.httpBase() + "/bat-cover/" + picture.url).build();
    }

    private void modDetail(Dispatcher.Req r) throws Exception {
        World.User u = world.user(Modstage.get_mod_detail.parseFrom(r.data).getUid());
        if (u == null) {
            r.fail(201, "user not found");
            return;
        }
        r.reply(RES_MOD_DETAIL, Modstage.mod_detail.newBuilder().setM(mod(u)).build());
    }

    private List<World.User> visibleUsers(World.User me) {
        List<World.User> out = new ArrayList<>();
        for (World.User u : world.users.values()) {
            if (!u.deleted && u != me && u.userType != 2 && !me.blocked.containsKey(u.uid) && !u.blocked.containsKey(me.uid)) {
                out.add(u);
            }
        }
        out.sort(Comparator.comparingInt(u -> u.uid));
        return out;
    }

    /** The hot tab: online hosts at work with a cover first, then the other online users. */
    private List<World.User> hot(World.User me) {
        List<World.User> out = new ArrayList<>();
        for (World.User u : online(me)) {
            if (Rooms.isHost(u) && u.hostOnline && !u.covers.isEmpty()) {
                out.add(u);
            }
        }
        for (World.User u : online(me)) {
            if (!out.contains(u)) {
                out.add(u);
            }
        }
        return out;
    }

    private List<World.User> online(World.User me) {
        List<World.User> out = new ArrayList<>();
        for (World.User u : visibleUsers(me)) {
            if (world.isOnline(u.uid)) {
                out.add(u);
            }
        }
        return out;
    }

    /** Pages of PAGE cards from page 0. */
    private List<Modstage.mod> page(List<World.User> users, int page) {
        List<Modstage.mod> out = new ArrayList<>();
        int from = Math.max(0, page) * PAGE;
        for (int i = from; i < users.size() && out.size() < PAGE; i++) {
            out.add(mod(users.get(i)));
        }
        return out;
    }

    private List<World.User> invited(World.User u) {
        List<World.User> out = new ArrayList<>();
        for (World.User x : world.users.values()) {
            if (x.invitedBy == u.uid && !x.deleted) {
                out.add(x);
            }
        }
        out.sort(Comparator.comparingInt(x -> x.uid));
        return out;
    }

    private void inviteOverview(Dispatcher.Req r) {
        int n = invited(r.user()).size();
        r.reply(RES_INVITE_OVERVIEW, Invite.Invite_overview_ack.newBuilder().setInvitedCount(n)
                .setRewardSum(n * INVITE_REWARD).build());
    }

    private void inviteRecord(Dispatcher.Req r) throws Exception {
        int page = Invite.Invite_record.parseFrom(r.data).getPage();
        List<World.User> all = invited(r.user());
        Invite.Invite_record_ack.Builder res = Invite.Invite_record_ack.newBuilder();
        for (int i = Math.max(0, page - 1) * PAGE; i < all.size() && res.getListCount() < PAGE; i++) {
            World.User x = all.get(i);
            res.addList(Invite.Invite_record_info.newBuilder().setAvatar(x.avatar).setInviteTime(x.createdAt)
                    .setNickName(x.nickname).setUid(x.uid));
        }
        r.reply(RES_INVITE_RECORD, res.build());
    }
}
