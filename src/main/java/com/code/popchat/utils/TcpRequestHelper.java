/*
 * Builds one protobuf request per chat-server operation and hands it to MsgService.send through
 * the private send helper, which logs the request code and returns whether the call reported
 * success. A true result only means the request was handed over; any answer arrives later through
 * MsgService's listeners. Each request is paired with a fixed code string from the constants and a
 * layer: OUTER for requestDC and syncTime, INNER for the rest, while sendPing calls MsgService
 * directly and getFile queues a file-server task instead. Before sending, getCover, beginMatch and
 * autoLogin read or write stored state that later reply handling depends on. One lazily created
 * instance is shared by all callers.
 */
package com.code.popchat.utils;

import android.text.TextUtils;

import com.code.library.bean.requestbean.RequestFileBean;
import com.code.library.utils.LogUtil;
import com.code.library.utils.NettyMsgUtils;
import com.code.library.utils.SPUserKeyUtils;
import com.code.library.utils.SPUserUtils;
import com.code.library.utils.ServerMessageUtils;
import com.code.library.utils.ThreadPoolUtil;
import com.code.popchat.DataStructProtos;
import com.code.popchat.netty.MainFileTask;
import com.code.popchat.service.MsgService;
import com.google.protobuf.MessageLite;

import java.util.List;

import batprotobuf.Charge;
import batprotobuf.DialogOuterClass;
import batprotobuf.Game;
import batprotobuf.Gift;
import batprotobuf.Invite;
import batprotobuf.Message;
import batprotobuf.MessageAgora;
import batprotobuf.Modstage;
import batprotobuf.MsgContact;
import batprotobuf.Setting;
import batprotobuf.StrangerFinder;
import batprotobuf.User;
import batprotobuf.UsersMid;

/**
 * 聊天服务器请求: each method builds its protobuf request and sends it with MsgService.send.
 * The replies come back through MsgService's listeners by their codes
 * (stubs/server/PROTOCOL.md lists every request code and reply).
 */
public class TcpRequestHelper {
    /**
     * Log tag for every line this class writes; getFile also passes it, with a suffix, to
     * setFileTotal.
     */
    private static final String TAG = "TcpRequestHelper";

    /** updateUserInfo 的 key */
    public final int AVATAR = 1;
    /**
     * These keys and the report targets below are instance fields, not static, so callers reach
     * them through getInstance(); the chosen key goes unchanged into the key field of
     * Update_user_info.
     */
    public final int NICKNAME = 2;
    public final int LIVE_TAG = 3;
    /** report 的举报对象 */
    public final int REPORT_USER = 1;
    /**
     * Passed to report as target and sent as targetType; these share the values 1 and 2 with
     * AVATAR and NICKNAME, so the two groups must not be swapped.
     */
    public final int REPORT_GROUP = 2;

    /**
     * Layer argument for MsgService.send: only requestDC and syncTime use OUTER, and every other
     * request built through send uses INNER.
     */
    private static final int OUTER = 0;
    private static final int INNER = 1;

    /**
     * Each code is passed by exactly one request method below and is sent as a string; changing
     * one changes which request the server sees, and its reply code is matched elsewhere.
     */
    private static final String CRC_REQ_DC = "5162462";
    private static final String CRC_SYNC_TIME = "66678a0e";
    private static final String CRC_AUTO_LOGIN_V2 = "88812345";
    private static final String CRC_THIRD_LOGIN = "98888c1b";
    private static final String CRC_INFO_PUSH_TOKEN = "a7678b0d";
    private static final String CRC_GET_USER_CORE = "a800000d";
    private static final String CRC_GET_OFF_PRODUCTS = "a7778c55";
    private static final String CRC_GET_DIALOG_TEMP = "a5678a02";
    private static final String CRC_GET_MATCH_CRITERIA_PRICE = "a7778d02";
    private static final String CRC_GET_VIP = "a7778d04";
    private static final String CRC_INVITE_GEN_URL = "a8000030";
    private static final String CRC_GET_MODEL_PRICE = "a7778c9d";
    private static final String CRC_GET_COVER = "a8000022";
    private static final String CRC_GET_FIRST_CHARGE_INFO = "a7778d21";
    private static final String CRC_GET_BALANCE = "a7778c6d";
    private static final String CRC_REQ_OFFLINE_MSG_TEMP = "a8000003";
    private static final String CRC_READ_MSG_TEMP = "a8000007";
    private static final String CRC_MAG_REST_FREE = "a7778c10";
    private static final String CRC_GET_USER_ONLINE_STATE = "a8000016";
    private static final String CRC_GET_MOD_DETAIL = "a7778d18";
    private static final String CRC_BLACK_USER_FOR_BOARD = "a800002e";
    private static final String CRC_MATCHED_QUIT_ROOM = "a7778c8a";
    private static final String CRC_SEND_AGORA_MSG = "a800003a";
    private static final String CRC_SEND_LIVE_GIFT = "a7778c77";
    private static final String CRC_GET_GIFT_LIST = "a7778c74";
    private static final String CRC_GET_AGORA_MSG_DIFF = "a800003d";
    private static final String CRC_MATCHED_JOIN_ROOM = "a7778c88";
    private static final String CRC_SFREJECTAGORA = "a7778c96";
    private static final String CRC_SFDIALAGORA = "a7778c92";
    private static final String CRC_CANCEL_MATCH = "a7778c84";
    private static final String CRC_BEGIN_MATCH = "a7778c82";
    private static final String CRC_MODEL_START_WORK = "a8000048";
    private static final String CRC_SET_SEARCH_GENDER = "a7778d0a";
    private static final String CRC_CALLBACK_DUMMY_MOD = "a8000018";
    private static final String CRC_UPDATE_USER_INFO = "a7778b16";
    private static final String CRC_UPDATE_USER_INFO_V2 = "a800002c";
    private static final String CRC_ADD_COVER = "a8000024";
    private static final String CRC_DEL_COVER = "a8000020";
    private static final String CRC_SET_SWITCH = "a56789a3";
    private static final String CRC_REPORT = "a7778c14";
    private static final String CRC_INVITE_RECORD = "a8000034";
    private static final String CRC_INVITE_OVERVIEW = "a8000032";
    private static final String CRC_ADD_WITHDRAW_ACCOUNT = "a7778c57";
    private static final String CRC_SET_DEFALT_WITHDRAW_ACCOUNT = "a7778c5b";
    private static final String CRC_DEL_WITHDRAW_ACCOUNT = "a7778c59";
    private static final String CRC_GET_WITHDRAW_ACCOUNT_LIST = "a7778c5d";
    private static final String CRC_GET_WITHDRAW_RATE = "a7778c67";
    private static final String CRC_WITHDRAW_BEANS = "a7778c4f";
    private static final String CRC_GET_BENAS_TO_DIAMOND_RATE = "a7778c6b";
    private static final String CRC_BENAS_TO_DIAMOND = "a7778c69";
    private static final String CRC_VERIFY_WITHDRAW_PSWD = "a7778c61";
    private static final String CRC_CREATE_WITHDRAW_PSWD = "a7778c51";
    private static final String CRC_CHANGE_WITHDRAW_PSWD = "a7778c63";
    private static final String CRC_GET_BEANS_LIST = "a7778c4d";
    private static final String CRC_GET_GOLD_HISTORY = "a7778c41";
    private static final String CRC_GET_SUPPORT_USER = "a8000014";
    private static final String CRC_REQ_LOGOUT = "a6678b03";
    private static final String CRC_REQ_CLEAN_ACCOUNT = "a6678b05";
    private static final String CRC_REQ_CREAT_VIP_ORDER = "a7778d06";
    private static final String CRC_REQ_CHECK_VIP_ORDER = "a7778d14";
    private static final String CRC_GET_PRODUCTS = "a7778c3f";
    private static final String CRC_CREATE_CHARGE_ORDER = "a7778c3b";
    private static final String CRC_CHECK_CHARGE_ORDER = "a7778c3d";
    private static final String CRC_MATCH_HISTORY_LIST = "a7778ca1";
    private static final String CRC_CONTACT_BY_UID_WITH_GREETING = "a5678a06";
    private static final String CRC_PAY_ADD_FRIEND = "a7778d00";
    private static final String CRC_HOT_TAB = "a800003f";
    private static final String CRC_ALL_TAB = "a8000041";

    /**
     * Created on the first getInstance call and then shared by all callers, so the isAutoLogin
     * flag is shared too.
     */
    private static TcpRequestHelper mInstance;
    /**
     * Becomes true only when autoLogin's write succeeds and is otherwise changed only through
     * setAutoLogin; within this class it is read only by autoLogin's log line.
     */
    private boolean isAutoLogin = false;//自动登录请求已发出

    public static TcpRequestHelper getInstance() {
        // Checked once outside the lock for the common case and again inside it, so a thread that
        // waited on the lock does not create a second instance.
        if (mInstance == null) {
            synchronized (TcpRequestHelper.class) {
                if (mInstance == null) {
                    mInstance = new TcpRequestHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private TcpRequestHelper() {
    }

    /**
     * The shared path for every request except sendPing and getFile; the last argument to
     * MsgService.send is null in every call this class makes.
     */
    private boolean send(MessageLite req, String crc, int layer) {
        boolean result = MsgService.send(req, crc, layer, null);
        LogUtil.d(TAG, "send::crc " + crc + " result is: " + result);
        return result;
    }

    /******************************连接与登录******************************/

    /**
     * 请求DC: starts the key exchange (ResDc, then MsgService continues it).
     */
    public boolean requestDC(String from) {
        LogUtil.d(TAG, "requestDC::from " + from);
        // An empty request with no fields set; it and syncTime are the only ones sent on the OUTER
        // layer.
        return send(DataStructProtos.ReqDc.newBuilder().build(), CRC_REQ_DC, OUTER);
    }

    public boolean syncTime() {
        return send(Message.Req_sync_timestamp.newBuilder().build(), CRC_SYNC_TIME, OUTER);
    }

    public void setAutoLogin(boolean autoLogin) {
        // autoLogin never resets the flag to false, even when its write fails, so clearing it is
        // left to callers of this method.
        this.isAutoLogin = autoLogin;
    }

    /**
     * 自动登录 on the stored session. Returns false when there is no session or no account to log
     * in again, or when the request could not be written.
     */
    public boolean autoLogin(String from) {
        LogUtil.d(TAG, "autoLogin::from " + from + " and isAutoLogin is: " + isAutoLogin);
        int uid = SPUserUtils.getInstance().getUid();
        // All three parts of the stored session must be present. Example: authKeyId 7 and a stored
        // key but uid 0 returns false at once, nothing is sent and isAutoLogin keeps its old
        // value.
        if (SPUserUtils.getInstance().getAuthKeyId() == 0 || SPUserUtils.getInstance().getServerPubKey() == null || uid <= 0) {
            LogUtil.d(TAG, "autoLogin::no session");
            return false;
        }
        // A missing server UUID is sent as an empty string, since protobuf-java builder setters
        // throw NullPointerException on null.
        String uuid = SPUserUtils.getInstance().getServerUUID();
        User.Req_auto_login_v2 req = User.Req_auto_login_v2.newBuilder()
                .setUid(uid).setUuid(uuid == null ? "" : uuid).build();
        boolean result = send(req, CRC_AUTO_LOGIN_V2, INNER);
        // The flag records that the request was written, not that the login was accepted.
        if (result) {
            isAutoLogin = true;
        }
        return result;
    }

    public boolean sendPing() {
        // Bypasses send: there is no request body, the code is the literal keepAlive and the layer
        // is -1, so no send log line is written for a ping.
        return MsgService.send(null, "keepAlive", -1, null);
    }

    public boolean thirdLogin(String json, int type) {
        // json and type go into the request unchanged; json must not be null, as the protobuf
        // setter rejects null.
        return send(User.third_login.newBuilder().setData(json).setType(type).build(), CRC_THIRD_LOGIN, INNER);
    }

    public boolean pushToken() {
        String token = SPUserKeyUtils.getInstance().getPushToken();
        // TextUtils.isEmpty treats null and an empty string alike, so a missing token returns
        // false without sending anything.
        if (TextUtils.isEmpty(token)) {
            LogUtil.d(TAG, "pushToken::no token");
            return false;
        }
        return send(Message.Info_push_token.newBuilder().setToken(token).build(), CRC_INFO_PUSH_TOKEN, INNER);
    }

    public boolean loginOut() {
        // This only sends the empty request; nothing stored in SPUserUtils is changed here.
        return send(User.Req_logout.newBuilder().build(), CRC_REQ_LOGOUT, INNER);
    }

    public boolean destoryAcount() {
        // No uid is passed, so the request carries no fields at all.
        return send(User.Req_clean_account.newBuilder().build(), CRC_REQ_CLEAN_ACCOUNT, INNER);
    }

    /******************************用户信息******************************/

    public boolean getUserCore(int uid) {
        return send(UsersMid.ReqUserCore.newBuilder().setUid(uid).build(), CRC_GET_USER_CORE, INNER);
    }

    public boolean getSupportUser() {
        return send(UsersMid.ReqSupportUser.newBuilder().build(), CRC_GET_SUPPORT_USER, INNER);
    }

    public boolean getUserOnlineState(int uid) {
        // uid goes out unchanged; the answer comes back through MsgService's listeners, not
        // through this return value.
        return send(UsersMid.ReqUserOnlineState.newBuilder().setUid(uid).build(), CRC_GET_USER_ONLINE_STATE, INNER);
    }

    public boolean blackForBoard(int uid) {
        // Sends only the uid; the return value again says only whether the write was reported as
        // done.
        return send(UsersMid.BlackUserForBoard.newBuilder().setUid(uid).build(), CRC_BLACK_USER_FOR_BOARD, INNER);
    }

    public boolean getContactById(int uid) {
        return send(MsgContact.Req_contact_by_id_with_greeting.newBuilder().setUid(uid).build(), CRC_CONTACT_BY_UID_WITH_GREETING, INNER);
    }

    /**
     * 付费加好友: the first chat with a host.
     */
    public boolean payAddFriend(int uid) {
        return send(MsgContact.req_add_contact_pay.newBuilder().setUid(uid).build(), CRC_PAY_ADD_FRIEND, INNER);
    }

    public boolean updateUserInfo(int key, String value, int coverId) {
        // key is meant to be AVATAR, NICKNAME or LIVE_TAG; a null value is sent as an empty
        // string, and coverId is sent whatever the key is.
        User.Update_user_info req = User.Update_user_info.newBuilder()
                .setKey(key).setVal(value == null ? "" : value).setCoverId(coverId).build();
        return send(req, CRC_UPDATE_USER_INFO, INNER);
    }

    /**
     * First-time profile: nickname, gender and birthday (seconds) in one request; the reply is a800002d.
     */
    public boolean updateUserInfoV2(String nickName, int gender, long birthday) {
        // Unlike updateUserInfo, nickName has no null fallback, so a null nickname throws from the
        // protobuf setter before anything is sent.
        return send(User.Update_user_info_v2.newBuilder().setNickName(nickName).setGender(gender)
                .setBirthday(birthday).build(), CRC_UPDATE_USER_INFO_V2, INNER);
    }

    /**
     * 获取封面: the uid is kept in ServerMessageUtils, so the reply goes to the own-profile screens
     * only when it was the own uid.
     */
    public boolean getCover(int uid) {
        // Stored before the send so the id is already in place if the reply arrives at once; a
        // later getCover for another uid overwrites it, so only the latest request is recognised.
        ServerMessageUtils.setGetCoverId(uid);
        return send(UsersMid.GetCoverReq.newBuilder().setUid(uid).build(), CRC_GET_COVER, INNER);
    }

    /**
     * @param type 1 picture, 2 video story
     */
    public boolean addCover(int type, String ossKey) {
        // ossKey must not be null, because it goes straight into a protobuf setter.
        return send(UsersMid.AddCoverReq.newBuilder().setType(type).setUrl(ossKey).build(), CRC_ADD_COVER, INNER);
    }

    public boolean deleteCover(int coverId) {
        return send(UsersMid.DelCoverReq.newBuilder().setId(coverId).build(), CRC_DEL_COVER, INNER);
    }

    /**
     * @param type 1 new-message notify, 2 preview, 3 sound, 4 vibrate
     */
    public boolean setSwitch(boolean value, int type) {
        // One switch per request: turning off both sound and vibrate takes two calls, with types 3
        // and 4.
        return send(Setting.Req_set_switch.newBuilder().setSwitchType(type).setSwitchVal(value).build(), CRC_SET_SWITCH, INNER);
    }

    public boolean report(int uid, int target, int reportType, List<String> images, int targetId) {
        // images must not be null; an empty list adds no images. uid, target, reportType and
        // targetId are all sent as given.
        User.Req_report req = User.Req_report.newBuilder()
                .setUid(uid).setTargetType(target).setReportType(reportType)
                .addAllImages(images).setTargetId(targetId).build();
        return send(req, CRC_REPORT, INNER);
    }

    public boolean getPlusInfo() {
        return send(User.Get_vip_req.newBuilder().build(), CRC_GET_VIP, INNER);
    }

    public boolean createPlusOrder(String productId) {
        // The product id is a String here, while createChargeOrder takes an int product id.
        return send(User.Create_vip_order_req.newBuilder().setProductId(productId).build(), CRC_REQ_CREAT_VIP_ORDER, INNER);
    }

    public boolean checkPlusOrder(String signature, String originalJson, String orderId) {
        // All three values are passed through unchanged and none has a null fallback, so each must
        // be non-null.
        User.Check_google_vip_order_req req = User.Check_google_vip_order_req.newBuilder()
                .setSignature(signature).setOriginalJson(originalJson).setOrderId(orderId).build();
        return send(req, CRC_REQ_CHECK_VIP_ORDER, INNER);
    }

    /******************************邀请******************************/

    public boolean getInviteUrl() {
        return send(Invite.Invite_gen_url.newBuilder().build(), CRC_INVITE_GEN_URL, INNER);
    }

    public boolean getInviteOverView() {
        return send(Invite.Invite_overview.newBuilder().build(), CRC_INVITE_OVERVIEW, INNER);
    }

    /**
     * @param page 从1开始, 20 records a page
     */
    public boolean getInviteUserList(int page) {
        return send(Invite.Invite_record.newBuilder().setPage(page).build(), CRC_INVITE_RECORD, INNER);
    }

    /******************************临时聊天******************************/

    public boolean getDialogInfo() {
        return send(DialogOuterClass.Req_dialogs.newBuilder().build(), CRC_GET_DIALOG_TEMP, INNER);
    }

    public boolean getTempOfflineMsgOrNotifyMsgList(int fid, int withType, long fromTime, int count) {
        // fid, withType, fromTime and count are all sent unchanged; this class does not check
        // count or fromTime.
        Message.Req_offline req = Message.Req_offline.newBuilder()
                .setWithId(fid).setWithType(withType).setFromTime(fromTime).setCount(count).build();
        return send(req, CRC_REQ_OFFLINE_MSG_TEMP, INNER);
    }

    /**
     * 已读回执: the count messages of fid up to msgFp were received (isGroup is false: temp chats
     * are single chats).
     */
    public boolean resServerReadTempMsg(int fid, String msgFp, boolean isGroup, boolean isOfflineRemain, int count) {
        // A null msgFp is sent as an empty string; fid, isOfflineRemain and count go in unchanged.
        Message.Read_msg req = Message.Read_msg.newBuilder()
                .setWithId(fid).setMsgFp(msgFp == null ? "" : msgFp)
                .setIsOfflineRemain(isOfflineRemain).setCount(count).build();
        return send(req, CRC_READ_MSG_TEMP, INNER);
    }

    public boolean getFreeMsg() {
        // Empty request; the answer arrives through MsgService's listeners like every other reply.
        return send(Message.msg_rest_free.newBuilder().build(), CRC_MAG_REST_FREE, INNER);
    }

    /**
     * 下载文件分片: one sheet from the file server (reply b0000006 on the file socket).
     */
    public void getFile(String msgFp, String lordHash, int sheetIndex, String sheetHash, int total) {
        // The bean carries the message fp, the whole-file hash, one sheet's index and hash, and
        // the total sheet count.
        RequestFileBean bean = new RequestFileBean();
        bean.setMsgFp(msgFp);
        bean.setLoadHash(lordHash);
        bean.setFileIndex(sheetIndex);
        bean.setPerHash(sheetHash);
        bean.setFileTotal(TAG + "_getFile", total);
        // requestType 0 together with the FILE_GET code selects the fetch handled by the file
        // task; this method returns nothing, so callers cannot tell whether the task was queued.
        bean.setRequestType(0);
        bean.setRequestCode(NettyMsgUtils.FILE_GET);
        // called on the file socket's I/O thread, which must stay free to write what insertTask's holder waits on
        ThreadPoolUtil.execute(() -> MainFileTask.getInstance().insertTask(bean));
    }

    /******************************匹配与通话******************************/

    public boolean getChoosePrice() {
        // Empty request; the prices come back in the reply, not in this return value.
        return send(StrangerFinder.get_match_criteria_price.newBuilder().build(), CRC_GET_MATCH_CRITERIA_PRICE, INNER);
    }

    public boolean getModelPrice(int uid) {
        // uid is the one whose price is asked for; it is sent unchanged.
        return send(StrangerFinder.get_model_price.newBuilder().setUid(uid).build(), CRC_GET_MODEL_PRICE, INNER);
    }

    /**
     * 热门主播 (the hot tab), pages from 0.
     */
    public boolean getHotTab(int page) {
        return send(Modstage.get_hot_tab.newBuilder().setPage(page).build(), CRC_HOT_TAB, INNER);
    }

    /**
     * 全部主播 (the all tab), pages from 0.
     */
    public boolean getAllTab(int page) {
        return send(Modstage.get_all_tab.newBuilder().setPage(page).build(), CRC_ALL_TAB, INNER);
    }

    public boolean getModelDetail(int uid) {
        // uid is sent unchanged; the detail arrives later through the reply listener.
        return send(Modstage.get_mod_detail.newBuilder().setUid(uid).build(), CRC_GET_MOD_DETAIL, INNER);
    }

    /**
     * 开始匹配: uid -1 and roomId "" exclude nobody; matchType "auto" marks an automatic match.
     */
    public boolean beginMatch(int uid, String roomId, String matchType) {
        // Set before the send so reply handling already knows the kind of match; only the exact
        // string auto counts, so null or Auto gives false.
        ServerMessageUtils.setIsAuto("auto".equals(matchType));
        // each match has its own id: the screens take only the replies that carry it back
        String matchId = java.util.UUID.randomUUID().toString();
        // Saved before the request goes out so a reply can be compared with it as soon as it
        // arrives; starting another match replaces the id, and replies to the earlier match no
        // longer match it.
        com.code.library.utils.SPCommonUtils.getInstance().setMatchId(matchId);
        // Null roomId and matchType become empty strings, while uid is sent as given, -1 included.
        StrangerFinder.begin_match req = StrangerFinder.begin_match.newBuilder()
                .setUid(uid).setRoomId(roomId == null ? "" : roomId)
                .setMatchType(matchType == null ? "" : matchType).setMatchId(matchId).build();
        return send(req, CRC_BEGIN_MATCH, INNER);
    }

    public boolean cancelMatch(String roomId) {
        // A null roomId becomes an empty string, as in joinRoom, quitRoom, SfRejectAgora and
        // callbackDummyMod.
        return send(StrangerFinder.cancel_match.newBuilder().setRoomId(roomId == null ? "" : roomId).build(), CRC_CANCEL_MATCH, INNER);
    }

    public boolean matchSwitch(boolean online) {
        // Going online and offline use the same code; only the online flag tells them apart.
        return send(Modstage.mod_start_work.newBuilder().setOnline(online).build(), CRC_MODEL_START_WORK, INNER);
    }

    public boolean setSearchGender(int gender) {
        // gender is sent unchanged; this class keeps no copy of it.
        return send(StrangerFinder.set_search_gender.newBuilder().setGender(gender).build(), CRC_SET_SEARCH_GENDER, INNER);
    }

    public boolean callbackDummyMod(int uid, int playTime, String roomId) {
        // uid and playTime are sent unchanged next to the room id.
        StrangerFinder.callback_dummy_mod req = StrangerFinder.callback_dummy_mod.newBuilder()
                .setUid(uid).setPlayTime(playTime).setRoomId(roomId == null ? "" : roomId).build();
        return send(req, CRC_CALLBACK_DUMMY_MOD, INNER);
    }

    public boolean joinRoom(String roomId) {
        return send(StrangerFinder.join_room.newBuilder().setRoomId(roomId == null ? "" : roomId).build(), CRC_MATCHED_JOIN_ROOM, INNER);
    }

    public boolean quitRoom(String roomId) {
        return send(StrangerFinder.quit_room.newBuilder().setRoomId(roomId == null ? "" : roomId).build(), CRC_MATCHED_QUIT_ROOM, INNER);
    }

    /**
     * @param mediaType 0 video, 1 audio
     */
    public boolean SfDialAgora(int uid, int mediaType, int roomType) {
        StrangerFinder.dial_agora req = StrangerFinder.dial_agora.newBuilder()
                .setUid(uid).setMediaType(mediaType).setRoomType(roomType).build();
        // roomType is passed through unchanged alongside uid and mediaType.
        return send(req, CRC_SFDIALAGORA, INNER);
    }

    public boolean SfRejectAgora(String roomId) {
        return send(StrangerFinder.reject_agora.newBuilder().setRoomId(roomId == null ? "" : roomId).build(), CRC_SFREJECTAGORA, INNER);
    }

    public boolean sendAgoraChat(String fp, int peerUid, String text, String roomId, String language) {
        // fromUid is read from the stored session rather than passed in, so the sender is the
        // stored uid; fp must not be null, while text, roomId and language fall back to empty
        // strings.
        MessageAgora.MsgRecordAgora req = MessageAgora.MsgRecordAgora.newBuilder()
                .setMsgFp(fp).setPeerUid(peerUid).setFromUid(SPUserUtils.getInstance().getUid())
                .setMsg(text == null ? "" : text).setRoomId(roomId == null ? "" : roomId)
                .setLang(language == null ? "" : language).build();
        return send(req, CRC_SEND_AGORA_MSG, INNER);
    }

    public boolean getAgoraDiff(int fromMsgIncreasId, String roomId) {
        // fromMsgIncreasId is sent unchanged, and a null roomId becomes an empty string.
        MessageAgora.GetDiffMsgRecordAgora req = MessageAgora.GetDiffMsgRecordAgora.newBuilder()
                .setMsgIncreasId(fromMsgIncreasId).setRoomId(roomId == null ? "" : roomId).build();
        return send(req, CRC_GET_AGORA_MSG_DIFF, INNER);
    }

    public boolean getGiftList(int type) {
        return send(Gift.get_gift_list.newBuilder().setType(type).build(), CRC_GET_GIFT_LIST, INNER);
    }

    public boolean sendLiveGift(int peerUid, int giftId) {
        // peerUid and giftId are sent unchanged; nothing here checks the balance first.
        return send(Gift.send_live_gift.newBuilder().setPeerUid(peerUid).setGiftId(giftId).build(), CRC_SEND_LIVE_GIFT, INNER);
    }

    public boolean getMatchHistoryList(int page, int type) {
        // page and type are both sent unchanged, with no range check.
        return send(StrangerFinder.match_history_list.newBuilder().setPage(page).setType(type).build(), CRC_MATCH_HISTORY_LIST, INNER);
    }

    /******************************钱包******************************/

    public boolean getBalance() {
        return send(Game.get_balance.newBuilder().build(), CRC_GET_BALANCE, INNER);
    }

    public boolean getFirstChargeInfo() {
        return send(Charge.get_first_charge_info.newBuilder().build(), CRC_GET_FIRST_CHARGE_INFO, INNER);
    }

    public boolean getOnOffProducts(int type) {
        // Same type parameter as getProducts but a different request code, so the two cannot be
        // swapped by changing only the method called.
        return send(Charge.get_off_products.newBuilder().setType(type).build(), CRC_GET_OFF_PRODUCTS, INNER);
    }

    public boolean getProducts(int type) {
        return send(Charge.get_products.newBuilder().setType(type).build(), CRC_GET_PRODUCTS, INNER);
    }

    public boolean createChargeOrder(int productId) {
        // productId is an int here, while createPlusOrder takes a String id.
        return send(Charge.create_charge_order.newBuilder().setProductId(productId).build(), CRC_CREATE_CHARGE_ORDER, INNER);
    }

    /**
     * @param orderId 0 when an old purchase is checked again
     */
    public boolean checkChargeOrder(String signature, String originalJson, long orderId) {
        // orderId is a long; signature and originalJson have no null fallback and must be
        // non-null.
        Charge.check_charge_order req = Charge.check_charge_order.newBuilder()
                .setSignature(signature).setOriginalJson(originalJson).setOrderId(orderId).build();
        return send(req, CRC_CHECK_CHARGE_ORDER, INNER);
    }

    public boolean getGoldHistory(int skip) {
        // Paged by a skip value rather than by the page numbers used in getInviteUserList and
        // getHotTab.
        return send(Charge.get_order_list.newBuilder().setSkip(skip).build(), CRC_GET_GOLD_HISTORY, INNER);
    }

    public boolean getBeanList(int skip) {
        // Same skip paging as getGoldHistory, with its own request code.
        return send(Charge.get_beans_list.newBuilder().setSkip(skip).build(), CRC_GET_BEANS_LIST, INNER);
    }

    public boolean addWithdrawAccount(String account) {
        // account has no null fallback and must be non-null.
        return send(Game.add_withdraw_account.newBuilder().setAccount(account).build(), CRC_ADD_WITHDRAW_ACCOUNT, INNER);
    }

    public boolean setDefaultAccount(long accountId) {
        // accountId is a long, as in deleteWithdrawAccount.
        return send(Game.set_defalt_withdraw_account.newBuilder().setAccountId(accountId).build(), CRC_SET_DEFALT_WITHDRAW_ACCOUNT, INNER);
    }

    public boolean deleteWithdrawAccount(long accountId) {
        return send(Game.del_withdraw_account.newBuilder().setAccountId(accountId).build(), CRC_DEL_WITHDRAW_ACCOUNT, INNER);
    }

    public boolean getAccountList() {
        return send(Game.get_withdraw_account_list.newBuilder().build(), CRC_GET_WITHDRAW_ACCOUNT_LIST, INNER);
    }

    public boolean getWithdrawRate() {
        return send(Game.get_withdraw_rate.newBuilder().build(), CRC_GET_WITHDRAW_RATE, INNER);
    }

    public boolean withdrawBeans(String password, double beans, long accountId, int withdrawRate) {
        // beans is a double and is sent unrounded; a null password becomes an empty string, and
        // accountId and withdrawRate are sent as given.
        Game.withdraw_beans req = Game.withdraw_beans.newBuilder()
                .setPassword(password == null ? "" : password).setBeans(beans)
                .setAccountId(accountId).setWithdrawRate(withdrawRate).build();
        return send(req, CRC_WITHDRAW_BEANS, INNER);
    }

    public boolean getBeanToDiamond() {
        return send(Game.get_beans_to_diamond_rate.newBuilder().build(), CRC_GET_BENAS_TO_DIAMOND_RATE, INNER);
    }

    public boolean beanToDiamond(double beans, double diamond, String password) {
        // Both amounts are sent exactly as the caller supplies them; this method does no
        // conversion between beans and diamonds.
        Game.beans_to_diamond req = Game.beans_to_diamond.newBuilder()
                .setBeans(beans).setDiamond(diamond).setPassword(password == null ? "" : password).build();
        return send(req, CRC_BENAS_TO_DIAMOND, INNER);
    }

    public boolean verifyWithdrawPassword(String password) {
        // A null password is sent as an empty string, as in createWithdrawPassword.
        return send(Game.verify_withdraw_pswd.newBuilder().setPassword(password == null ? "" : password).build(), CRC_VERIFY_WITHDRAW_PSWD, INNER);
    }

    public boolean createWithdrawPassword(String password) {
        return send(Game.create_withdraw_pswd.newBuilder().setPassword(password == null ? "" : password).build(), CRC_CREATE_WITHDRAW_PSWD, INNER);
    }

    public boolean changeWithdrawPassword(String oldPassword, String newPassword) {
        // Both passwords fall back to empty strings, and the old one is set first.
        Game.change_withdraw_pswd req = Game.change_withdraw_pswd.newBuilder()
                .setOldPassword(oldPassword == null ? "" : oldPassword)
                .setNewPassword(newPassword == null ? "" : newPassword).build();
        return send(req, CRC_CHANGE_WITHDRAW_PSWD, INNER);
    }
}
