// Stand-in backend (stands in for the app's account server): sign-in with the sign-in stand-in's
// server auth code, auto login, user core, online state, profile updates, covers and stories,
// notification switches, Plus state, reports and board blocks, push token, sign-out and deletion.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import batprotobuf.Login;
import batprotobuf.Message;
import batprotobuf.Setting;
import batprotobuf.User;
import batprotobuf.UsersMid;

final class Accounts {

    static final int AUTO_LOGIN = 0x88812345;
    static final int RES_AUTO_LOGIN = 0x98888c2b;
    static final int THIRD_LOGIN = 0x98888c1b;
    static final int RES_THIRD_LOGIN = 0x98888c1e;
    static final int RES_QUERY_REG = 0x9800002d;
    static final int PUSH_TOKEN = 0xa7678b0d;
    static final int RES_PUSH_TOKEN = 0xa7678b0e;
    static final int GET_USER_CORE = 0xa800000d;
    static final int RES_USER_CORE = 0xa800000e;
    static final int GET_SUPPORT_USER = 0xa8000014;
    static final int RES_SUPPORT_USER = 0xa8000015;
    static final int GET_ONLINE_STATE = 0xa8000016;
    static final int RES_ONLINE_STATE = 0xa8000017;
    static final int UPDATE_USER_INFO = 0xa7778b16;
    static final int RES_UPDATE_USER_INFO = 0xa7778b17;
    static final int UPDATE_USER_INFO_V2 = 0xa800002c;
    static final int RES_UPDATE_USER_INFO_V2 = 0xa800002d;
    static final int ADD_COVER = 0xa8000024;
    static final int RES_ADD_COVER = 0xa8000025;
    static final int DEL_COVER = 0xa8000020;
    static final int RES_DEL_COVER = 0xa8000021;
    static final int GET_COVER = 0xa8000022;
    static final int RES_GET_COVER = 0xa8000023;
    static final int SET_SWITCH = 0xa56789a3;
    static final int RES_SET_SWITCH = 0xa56789a4;
    static final int LOGOUT = 0xa6678b03;
    static final int RES_LOGOUT = 0xa6678b04;
    static final int CLEAN_ACCOUNT = 0xa6678b05;
    static final int RES_CLEAN_ACCOUNT = 0xa6678b06;
    static final int REPORT = 0xa7778c14;
    static final int RES_REPORT = 0xa7778c15;
    static final int BLACK_FOR_BOARD = 0xa800002e;
    static final int RES_BLACK_FOR_BOARD = 0xa800002f;

    /** updateUserInfo keys (TcpRequestHelper.AVATAR, NICKNAME, LIVE_TAG; 9 the notification setting). */
    static final int KEY_AVATAR = 1;
    static final int KEY_NICKNAME = 2;
    static final int KEY_LIVE_TAG = 3;
    static final int KEY_NOTIFY = 9;

    /** A report as the server keeps it. */
    static final class Report {
        final int fromUid;
        final int targetType;
        final int reportType;
        final List<String> images;
        final int targetId;
        final long time = System.currentTimeMillis();

        Report(int fromUid, int targetType, int reportType, List<String> images, int targetId) {
            this.fromUid = fromUid;
            this.targetType = targetType;
            this.reportType = reportType;
            this.images = images;
            this.targetId = targetId;
        }
    }

    private final World world;
    /** Sign-in codes already used: each server auth code signs in once. */
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    final List<Report> reports = new ArrayList<>();

    Accounts(World world) {
        this.world = world;
    }

    void register(Dispatcher d) {
        d.onAnyone(AUTO_LOGIN, this::autoLogin);
        d.onAnyone(THIRD_LOGIN, this::thirdLogin);
        d.on(PUSH_TOKEN, this::pushToken);
        d.on(GET_USER_CORE, this::userCore);
        d.on(GET_SUPPORT_USER, this::supportUser);
        d.on(GET_ONLINE_STATE, this::onlineState);
        d.on(UPDATE_USER_INFO, this::updateUserInfo);
        d.on(UPDATE_USER_INFO_V2, this::updateUserInfoV2);
        d.on(ADD_COVER, this::addCover);
        d.on(DEL_COVER, this::deleteCover);
        d.on(GET_COVER, this::getCover);
        d.on(SET_SWITCH, this::setSwitch);
        d.on(LOGOUT, this::logout);
        d.on(CLEAN_ACCOUNT, this::cleanAccount);
        d.on(REPORT, this::report);
        d.on(BLACK_FOR_BOARD, this::blackForBoard);
    }

    // ---------------------------------------------------------------- login

    private void autoLogin(Dispatcher.Req r) throws Exception {
        User.Req_auto_login_v2 req = User.Req_auto_login_v2.parseFrom(r.data);
        World.User u = world.user(req.getUid());
        if (u == null || !u.uuid.equals(req.getUuid())) {
            r.fail(201, "user not found");
            return;
        }
        world.login(r.conn, u);
        User.Res_auto_login_ok_v2 res = User.Res_auto_login_ok_v2.newBuilder()
                .setDiamonds(u.diamonds).setBeans(u.beans).setBirthday(u.birthday).setGender(u.gender)
                .setHasCover(u.hasCover()).setAvatar(u.avatar).setUserType(u.userType).setCountry(u.country)
                .setVipGrade(vipGrade(u)).setAvatarFrame(vipGrade(u) > 0 ? u.avatarFrame : "")
                .setLiveNotify(u.liveNotify).setFeedsToken(u.feedsToken).setIsBestNum(u.bestNum)
                .setMissedAgora(u.missedAgora).build();
        u.missedAgora = 0;
        r.reply(RES_AUTO_LOGIN, res);
    }

    /**
     * thirdLogin: data is {"token": <server auth code>, "cate": 1}. The sign-in stand-in's code is
     * "<base64url(email)>.<32 hex digits>"; the email names the account. A new account answers
     * 98888c1e (new_user), a returning one 9800002d with its profile.
     */
    private void thirdLogin(Dispatcher.Req r) throws Exception {
        User.third_login req = User.third_login.parseFrom(r.data);
        String token;
        int cate;
        try {
            JsonObject json = JsonParser.parseString(req.getData()).getAsJsonObject();
            token = json.get("token").getAsString();
            cate = json.has("cate") ? json.get("cate").getAsInt() : 0;
        } catch (Exception e) {
            r.fail(205, "bad sign-in request");
            return;
        }
        String email = emailOfCode(token);
        if (cate != 1 || email == null) {
            r.fail(205, "sign-in code not accepted");
            return;
        }
        if (!usedCodes.add(token)) {
            r.fail(205, "sign-in code already used");
            return;
        }
        boolean[] created = new boolean[1];
        World.User u = world.userForIdentity("google:" + email, created);
        world.login(r.conn, u);
        if (created[0]) {
            // the registration bonus: -Dstub.register.bonus=<diamonds> (none by default)
            u.diamonds += Double.parseDouble(System.getProperty("stub.register.bonus", "0"));
            r.reply(RES_THIRD_LOGIN, User.third_login_ack.newBuilder()
                    .setUuid(u.uuid).setVipGrade(vipGrade(u)).setAvatarFrame("").setUid(u.uid)
                    .setNickname(u.nickname).setBatId(u.batId).setAvatar(u.avatar).setUserType(u.userType)
                    .setLanguage(u.language).setFeedsToken(u.feedsToken).setDiamonds(u.diamonds)
                    .setGender(u.gender).setBeans(u.beans).setIsBestNum(u.bestNum).setLiveNotify(u.liveNotify)
                    .setBirthday(u.birthday).setCountry(u.country).setNewUser(true).build());
        } else {
            Login.tume_start_login_ack ack = Login.tume_start_login_ack.newBuilder()
                    .setUuid(u.uuid).setBirthday(u.birthday).setGender(u.gender).setNickname(u.nickname)
                    .setAvatar(u.avatar).setVipGrade(vipGrade(u)).setAvatarFrame(vipGrade(u) > 0 ? u.avatarFrame : "")
                    .setUid(u.uid).setBatId(u.batId).setCountry(u.country).setUserType(u.userType)
                    .setLanguage(u.language).setFeedsToken(u.feedsToken).setDiamonds(u.diamonds)
                    .setBeans(u.beans).setLiveNotify(u.liveNotify).setHasCover(u.hasCover())
                    .setMissedAgora(u.missedAgora).build();
            u.missedAgora = 0;
            r.reply(RES_QUERY_REG, Login.tume_query_reg_ack.newBuilder().setReg(false).setAck(ack).build());
        }
    }

    /** The email of a sign-in stand-in server auth code, or null when it is not one. */
    static String emailOfCode(String code) {
        if (code == null) {
            return null;
        }
        int dot = code.indexOf('.');
        if (dot <= 0 || !code.substring(dot + 1).matches("[0-9a-f]{32}")) {
            return null;
        }
        try {
            String email = new String(Base64.getUrlDecoder().decode(code.substring(0, dot)), StandardCharsets.UTF_8);
            return email.contains("@") ? email : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static int vipGrade(World.User u) {
        return u.vipExpiredAt > System.currentTimeMillis() ? u.vipGrade : 0;
    }

    private void pushToken(Dispatcher.Req r) throws Exception {
        r.user().pushToken = Message.Info_push_token.parseFrom(r.data).getToken();
        r.user().pushTokenSends++;
        r.reply(RES_PUSH_TOKEN, Message.Info_push_token_ack.newBuilder().build());
    }

    private void logout(Dispatcher.Req r) {
        r.reply(RES_LOGOUT, null);
        world.loggedOut(r.conn);
    }

    private void cleanAccount(Dispatcher.Req r) {
        World.User u = r.user();
        r.reply(RES_CLEAN_ACCOUNT, null);
        world.loggedOut(r.conn);
        world.deleteUser(u);
    }

    // ---------------------------------------------------------------- users

    static UsersMid.userCore core(World.User u) {
        return UsersMid.userCore.newBuilder().setUid(u.uid).setSwitches(u.switches)
                .setNickName(u.nickname).setAvatar(u.avatar).setUserType(u.userType).build();
    }

    private void userCore(Dispatcher.Req r) throws Exception {
        World.User u = world.user((int) UsersMid.ReqUserCore.parseFrom(r.data).getUid());
        if (u == null) {
            r.fail(201, "user not found");
            return;
        }
        r.reply(RES_USER_CORE, UsersMid.ResUserCore.newBuilder().setUc(core(u)).build());
    }

    private void supportUser(Dispatcher.Req r) {
        r.reply(RES_SUPPORT_USER, UsersMid.ResSupportUser.newBuilder().setUc(core(world.supportUser())).build());
    }

    private void onlineState(Dispatcher.Req r) throws Exception {
        int uid = (int) UsersMid.ReqUserOnlineState.parseFrom(r.data).getUid();
        r.reply(RES_ONLINE_STATE, UsersMid.ResUserOnlineState.newBuilder().setOnline(world.isOnline(uid)).build());
    }

    private void updateUserInfo(Dispatcher.Req r) throws Exception {
        User.Update_user_info req = User.Update_user_info.parseFrom(r.data);
        World.User u = r.user();
        String val = req.getVal();
        switch (req.getKey()) {
            case KEY_AVATAR:
                if (val.isEmpty()) {
                    r.fail(207, "no avatar given");
                    return;
                }
                u.avatar = val;
                for (World.Cover c : u.covers) {
                    c.isAvatar = c.id == req.getCoverId();
                }
                break;
            case KEY_NICKNAME:
                if (val.trim().isEmpty()) {
                    r.fail(207, "the nickname is empty");
                    return;
                }
                u.nickname = val.trim();
                val = u.nickname;
                break;
            case KEY_LIVE_TAG:
                u.liveTag = val;
                break;
            case KEY_NOTIFY:
                u.liveNotify = parseBool(val);
                break;
            default:
                r.fail(207, "unknown profile key " + req.getKey());
                return;
        }
        r.reply(RES_UPDATE_USER_INFO, User.Update_user_info_ack.newBuilder().setKey(req.getKey()).setVal(val).build());
    }

    private static boolean parseBool(String val) {
        return "1".equals(val) || "true".equalsIgnoreCase(val);
    }

    /** The first profile after registration: nickname, gender and birthday. */
    private void updateUserInfoV2(Dispatcher.Req r) throws Exception {
        User.Update_user_info_v2 req = User.Update_user_info_v2.parseFrom(r.data);
        World.User u = r.user();
        if (!req.getNickName().trim().isEmpty()) {
            u.nickname = req.getNickName().trim();
        }
        if (req.getGender() != 0) {
            u.gender = req.getGender();
        }
        if (req.getBirthday() != 0) {
            u.birthday = req.getBirthday();
        }
        r.reply(RES_UPDATE_USER_INFO_V2, null);
    }

    // ---------------------------------------------------------------- covers and stories

    private void addCover(Dispatcher.Req r) throws Exception {
        UsersMid.AddCoverReq req = UsersMid.AddCoverReq.parseFrom(r.data);
        if ((req.getType() != 1 && req.getType() != 2) || req.getUrl().isEmpty()) {
            r.fail(207, "a cover needs a type (1 picture, 2 story) and a file");
            return;
        }
        World.User u = r.user();
        World.Cover c = new World.Cover(world.newCoverId(), req.getType(), req.getUrl());
        u.covers.add(c);
        r.reply(RES_ADD_COVER, UsersMid.AddCoverRes.newBuilder().setId(c.id).build());
    }

    private void deleteCover(Dispatcher.Req r) throws Exception {
        int id = UsersMid.DelCoverReq.parseFrom(r.data).getId();
        World.User u = r.user();
        for (Iterator<World.Cover> it = u.covers.iterator(); it.hasNext(); ) {
            World.Cover c = it.next();
            if (c.id == id) {
                it.remove();
                r.reply(RES_DEL_COVER, null);
                return;
            }
        }
        r.fail(207, "no such cover");
    }

    private void getCover(Dispatcher.Req r) throws Exception {
        World.User u = world.user((int) UsersMid.GetCoverReq.parseFrom(r.data).getUid());
        UsersMid.GetCoverRes.Builder res = UsersMid.GetCoverRes.newBuilder();
        if (u != null) {
            for (World.Cover c : u.covers) {
                UsersMid.UserCover uc = UsersMid.UserCover.newBuilder().setId(c.id).setUrl(c.url)
                        .setStatus(c.status).setIsAvatar(c.isAvatar).build();
                if (c.type == 1) {
                    res.addPictures(uc);
                } else {
                    res.addStores(uc);
                }
            }
        }
        r.reply(RES_GET_COVER, res.build());
    }

    // ---------------------------------------------------------------- settings, reports

    private void setSwitch(Dispatcher.Req r) throws Exception {
        Setting.Req_set_switch req = Setting.Req_set_switch.parseFrom(r.data);
        int type = req.getSwitchType();
        if (type < 1 || type > 4) {
            r.fail(207, "unknown switch " + type);
            return;
        }
        World.User u = r.user();
        if (req.getSwitchVal()) {
            u.switches |= 1L << type;
        } else {
            u.switches &= ~(1L << type);
        }
        r.reply(RES_SET_SWITCH, Setting.Res_set_switch.newBuilder()
                .setSwitchAndVal(type << 1 | ((u.switches & (1L << type)) != 0 ? 1 : 0)).build());
    }

    private void report(Dispatcher.Req r) throws Exception {
        User.Req_report req = User.Req_report.parseFrom(r.data);
        reports.add(new Report(r.user().uid, req.getTargetType(), req.getReportType(),
                new ArrayList<>(req.getImagesList()), req.getTargetId()));
        r.reply(RES_REPORT, null);
    }

    private void blackForBoard(Dispatcher.Req r) throws Exception {
        int uid = (int) UsersMid.BlackUserForBoard.parseFrom(r.data).getUid();
        r.user().blocked.put(uid, Boolean.TRUE);
        r.reply(RES_BLACK_FOR_BOARD, null);
    }
}
