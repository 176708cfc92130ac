/*
 * Coordinates one-to-one paid video calls on a single shared RtcEngine instance. An outgoing call
 * runs startCallVideo, then QueryThePrice, then QueryThePriceResult, then showDialog, where the
 * dial request is sent, and finally cRCCallVideo, which opens AgoraCallActivity. Incoming calls
 * arrive through acceptVideoChat or acceptOfflineVideoChat. A call ends through hungUp,
 * selfQuitRoom, closeVideoChat or the engine's onUserOffline callback. Each of those end paths
 * clears the same join, balance and money flags and leaves the channel. Every caller shares the
 * mutable fields of the singleton, and those fields carry peer data from each step to the next, so
 * the steps must run in that order.
 */
package com.code.popchat.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import batprotobuf.StrangerFinder;
import batprotobuf.User;

import com.code.agora.IRtcEngineEventCallBackHandler;
import com.code.data.sql.sqlbean.UserFriendsInfoBean;
import com.code.data.sql.sqlhelper.UserFriendsHelper;
import com.code.library.encryption.AESIIEncryAndDecryUtils;
import com.code.library.utils.AppManager;
import com.code.library.utils.LogUtil;
import com.code.library.utils.SPCommonUtils;
import com.code.library.utils.SPUserUtils;
import com.code.popchat.FacePositionListener;
import com.code.popchat.MatchGoonListener;
import com.code.popchat.R;
import com.code.popchat.activity.AgoraCallActivity;
import com.code.popchat.activity.MatchActivity;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.billing.ui.GoogleBillingActivity;
import com.code.popchat.utils.SoundUtils;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.utils.ToastUtil;
import com.code.popchat.utils.UiChangeControlUtils;
import com.code.popchat.utils.notifyutils.CallNotifyUtils;
import com.code.popchat.view.dialog.CoinTipsDialog;

import io.agora.advancedvideo.rawdata.MediaDataObserverPlugin;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Timer;
import java.util.TimerTask;

public class RtcEngineManager {
    /**
     * Assigned only in onServiceConnected from the LocalBinder, and cleared in
     * onServiceDisconnected; null until the bind completes.
     */
    private AgoraLocalService mService;
    private static final String TAG = "RtcEngineManager";
    /**
     * The peer being dialled, set by startCallVideo and read by the dial request in showDialog and
     * by the "uid" extra in cRCCallVideo; -1 before any call.
     */
    private int uid = -1;
    private int RemoteId = -1;
    private String avatar = "";
    private String peerName = "";
    private String roomId = "";
    private boolean isMatch = false;
    private boolean isGoodfriend = false;
    private int userType = -1;
    private int selfType = -1;
    /**
     * Set by QueryThePriceResult and sent as the "modelPrice" extra by all three call-launch
     * paths, so incoming calls carry whatever price was fetched last.
     */
    private double diamondPrice = 0; //price
    private boolean isCallVideo = false;
    private boolean windowIsShow = false;
    private boolean isBestNum = false;
    /**
     * Read by selfQuitRoom: when false, the user is sent to billing instead of back to matching,
     * and the flag is reset to true.
     */
    private boolean isNeedMatch = true;
    private boolean isNeedMatchDelay = true;

    public boolean isNeedMatchDelay() {
        return isNeedMatchDelay;
    }

    public void setNeedMatchDelay(boolean needMatchDelay) {
        isNeedMatchDelay = needMatchDelay;
    }

    public boolean isNeedMatch() {
        return isNeedMatch;
    }

    public void setNeedMatch(boolean needMatch) {
        isNeedMatch = needMatch;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public boolean isLackBalance() {
        return isLackBalance;
    }

    public void setLackBalance(boolean lackBalance) {
        isLackBalance = lackBalance;
    }

    public boolean isBestNum() {
        return isBestNum;
    }

    public void setBestNum(boolean bestNum) {
        isBestNum = bestNum;
    }

    private boolean isLackBalance = false;
    /**
     * True only while an incoming call is waiting behind a full-screen notification (see
     * acceptVideoChat); cleared whenever the call screen is actually started.
     */
    private boolean haveCalling = false;

    public boolean isHaveCalling() {
        return haveCalling;
    }

    public void setHaveCalling(boolean haveCalling) {
        this.haveCalling = haveCalling;
    }

    private int modelPrice = 0;

    public int getModelPrice() {
        return modelPrice;
    }

    public void setModelPrice(int modelPrice) {
        this.modelPrice = modelPrice;
    }



    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isGoodfriend() {
        return isGoodfriend;
    }

    public void setGoodfriend(boolean goodfriend) {
        isGoodfriend = goodfriend;
    }

    public boolean isWindowIsShow() {
        return windowIsShow;
    }

    public void setWindowIsShow(boolean windowIsShow) {
        this.windowIsShow = windowIsShow;
    }

    public boolean isCallVideo() {
        return isCallVideo;
    }

    public void setCallVideo(boolean callVideo) {
        isCallVideo = callVideo;
    }

    public int getSelfType() {
        return selfType;
    }

    public void setSelfType(int selfType) {
        this.selfType = selfType;
    }


    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isMatch() {
        return isMatch;
    }

    public void setMatch(boolean match) {
        isMatch = match;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRemoteId(int remoteId) {
        RemoteId = remoteId;
    }

    public int getRemoteId() {
        return RemoteId;
    }

    public String getPeerName() {
        return peerName;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public AgoraLocalService getmService() {
        return mService;
    }


    /**
     * A non-null value means a bind is in progress or active; startServices and stopServices use
     * it as their guard.
     */
    private ServiceConnection mConnection;

    /**
     * Records the room and binds AgoraLocalService with BIND_AUTO_CREATE on the application
     * context, so the service lives as long as the binding and not as long as an activity. A
     * second call while already bound only updates roomId.
     */
    public void startServices(String roomId) {
        this.roomId = roomId;
        Intent intent = new Intent(Iapplication.getInstance().getApplicationContext(), AgoraLocalService.class);
        if (mConnection == null) {
            mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mService = ((AgoraLocalService.LocalBinder) service).getService();
                    // Calls onTime with 1 as soon as the binder is available; startTime makes the
                    // same call later when the service already exists.
                    mService.onTime(1l);
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                    mService = null;
                    mConnection = null;
                    setLackBalance(false);
                }
            };
            Iapplication.getInstance().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Does nothing unless a binding exists. It marks the video call as ended before unbinding, and
     * nulls the connection so a later startServices creates a fresh one.
     */
    public void stopServices() {
        if (mConnection != null) {
            getRtcEngineManager().isCallVideo = false;
            Iapplication.getInstance().getApplicationContext().unbindService(mConnection);
            mConnection=null;
        }

    }


    /**
     * Handles a room heartbeat reply. A disposed room zeroes the stored call time and tears the
     * call down; otherwise the current wall-clock time is stored as the latest heartbeat.
     */
    public void heartTimeOut(Object msg){
        StrangerFinder.room_hear_beat_ack room_hear_beat_ack = (StrangerFinder.room_hear_beat_ack) msg;
        if (room_hear_beat_ack.getRoomDisposed()){
            SPUserUtils.getInstance().setAgoraTime(0);
            closeVideoChat();
        }else {
            SPUserUtils.getInstance().setAgoraTime(System.currentTimeMillis());
        }
    }

    /**
     * hangUp
     *
     * @param msg
     */
    public void hungUp(Object msg) {
        // Resets the shared call state before any navigation, so screens opened below already see
        // no active call, no join flags and money back at -1.
        setLackBalance(false);
        setCallVideo(false);
        setCallVideoRemoteIsJoin(false);
        setCallVideoSelfIsJoin(false);
        SPUserUtils.getInstance().setAgoraTime(0);
        setMoney(-1);
        StrangerFinder.sf_peer_hangup sf_peer_hangup = (StrangerFinder.sf_peer_hangup) msg;
        sf_peer_hangup.getConsumer();
        // After a matched call, gender value 2 restarts matching in place through the registered
        // listener (nothing happens if none is registered). Other values reopen MatchActivity with
        // no delay. Non-matched calls just finish an activity through AppManager.
        if (isMatch) {
            if (SPUserUtils.getInstance().getGender() == 2) {
                MatchGoonListener matchGoonListener = UiChangeControlUtils.Companion.getMatchGoonListener();
                if (matchGoonListener != null) {
                    matchGoonListener.startMatch();
                }
            } else {
                Intent intent = new Intent(Iapplication.getInstance().getApplicationContext(), MatchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isNeedMatch", isNeedMatch());
                intent.putExtra("isNeedMatchDelay",false);
                Iapplication.getInstance().getApplicationContext().startActivity(intent);
            }
        } else {
            AppManager.getAppManager().finishActivity();
        }
        // Dismisses the service's window before unbinding, because mService is only usable while
        // the binding holds.
        if (mService != null) {
            mService.disWindow();
        }
        stopServices();
        // Reads the engine through the singleton, which is the same object as this instance; the
        // null check covers an engine that was never created.
        RtcEngine rtcEngine = getRtcEngineManager().getRtcEngine();
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            rtcEngine.stopPreview();
        }
    }
    /**
     * closeVideoChat
     */
    public void closeVideoChat(){
        // Same reset as hungUp, minus navigation. It does not zero the stored call time itself;
        // heartTimeOut does that before calling it.
        setCallVideo(false);
        setLackBalance(false);
        setCallVideoRemoteIsJoin(false);
        setCallVideoSelfIsJoin(false);
        setMoney(-1);
        mRtcEngine.leaveChannel();
        mRtcEngine.stopPreview();
        if (mService != null) {
            mService.disWindow();
        }
        stopServices();
    }

    /**
     * quit
     *
     * @param msg
     */
    public void selfQuitRoom(Object msg) {
        // Quitting by choice mirrors hungUp, but the matching branch also honours isNeedMatch, and
        // for gender value 2 it requires hasCover before restarting matching.
        setLackBalance(false);
        setCallVideo(false);
        setCallVideoRemoteIsJoin(false);
        setCallVideoSelfIsJoin(false);
        SPUserUtils.getInstance().setAgoraTime(0);
        setMoney(-1);
        StrangerFinder.quit_room_ack quit_room_ack = (StrangerFinder.quit_room_ack) msg;
        quit_room_ack.getConsumer();
        if (isMatch) {
            if (isNeedMatch) {
                if (SPUserUtils.getInstance().getGender() == 2) {
                    if (SPUserUtils.getInstance().hasCover()) {
                        MatchGoonListener matchGoonListener = UiChangeControlUtils.Companion.getMatchGoonListener();
                        if (matchGoonListener != null) {
                            matchGoonListener.startMatch();
                        }
                    }
                } else {
                    Intent intent = new Intent(Iapplication.getInstance().getApplicationContext(), MatchActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isNeedMatch", isNeedMatch);
                    // Unlike hungUp, MatchActivity is told to delay before matching again.
                    intent.putExtra("isNeedMatchDelay",true);
                    Iapplication.getInstance().getApplicationContext().startActivity(intent);
                }
            } else {
                // Resets isNeedMatch so the next quit goes back to normal matching, then sends the
                // user to billing.
                setNeedMatch(true);
                Intent intent = new Intent(Iapplication.getInstance().getApplicationContext(), GoogleBillingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Iapplication.getInstance().getApplicationContext().startActivity(intent);
            }

        } else {
            AppManager.getAppManager().finishActivity();
        }
        stopServices();
        RtcEngine rtcEngine = getRtcEngineManager().getRtcEngine();
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            rtcEngine.stopPreview();
        }
    }

    /**
     * if userType=3 isMod
     *
     * @param info
     */
    public void getSelfInfo(Object info) {
        // The stored user type is read by initializeEngine. Because the engine is set up only
        // once, in the singleton constructor, only a value stored before the first
        // getRtcEngineManager call decides whether the face timers and face detection start.
        User.Res_user_info res_user_info = (User.Res_user_info) info;
        int userType = res_user_info.getUserType();
        setSelfType(userType);
        SPUserUtils.getInstance().putUserType(userType);
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    private CoinTipsDialog dialog;
    private Activity context;

    /**
     * The context field must already hold an Activity, set through setContext, because the dialog
     * and its strings use it. With a balance of "50" and a price of "30", the dial request is sent
     * at once and no dialog appears. With "20" the dialog shows a "buy" label, and its button
     * opens billing. An empty balance always shows the dialog. The peerName argument is not used
     * here; the dialog gets the portrait, the gender field and the formatted price.
     */
    private void showDialog(String avatar, String peerName, String diamond) {
        String coin = SPUserUtils.getInstance().getCoin();
        dialog = new CoinTipsDialog(context, context);
        dialog.setPortrait(avatar);
        dialog.setGender(gender);
        String format = String.format(context.getString(R.string.halo_agora_pay_msgs), diamond);
        dialog.setTipsContent(format);
        // The button label is chosen with the same balance test the button's listener applies, so
        // the label always matches what a tap will do.
        if (!TextUtils.isEmpty(coin) && !coin.equals("0")) {
            if (Double.parseDouble(coin) >= Double.parseDouble(diamond)) {
                dialog.setGetCoinContent(context.getString(R.string.confirm));
            } else {
                dialog.setGetCoinContent(context.getString(R.string.buy));
            }
        } else {
            dialog.setGetCoinContent(context.getString(R.string.buy));
        }
        // A tap re-evaluates the balance captured at dialog creation, not a fresh read. Dialing
        // clears the dialog reference; recharging leaves it in place.
        dialog.setListener(() -> {
            if (!TextUtils.isEmpty(coin) && !coin.equals("0")) {
                if (Double.parseDouble(coin) >= Double.parseDouble(diamond)) {
                    LogUtil.d(TAG, "--call--");
                    TcpRequestHelper.getInstance().SfDialAgora(uid, mediaType, 0);
                    dialog = null;
                } else {
                    LogUtil.d(TAG, "--recharge--");
                    AppManager.getAppManager().simpleStartActivity(Iapplication.getInstance().getApplicationContext(), new Intent(Iapplication.getInstance().getApplicationContext(), GoogleBillingActivity.class));
                }
            } else {
                LogUtil.d(TAG, "--recharge--");
                AppManager.getAppManager().simpleStartActivity(Iapplication.getInstance().getApplicationContext(), new Intent(Iapplication.getInstance().getApplicationContext(), GoogleBillingActivity.class));
            }
        });
        // Without a known balance the dialog is shown so the user can recharge
        if (!TextUtils.isEmpty(coin) && Double.parseDouble(coin) >= Double.parseDouble(diamond)){
            LogUtil.d(TAG, "--call--\u7ed9\u4e3b\u64ad\u6253");
            // Dials with the stored peer uid and mediaType; the trailing 0 is passed unchanged,
            // exactly as in the dialog listener.
            TcpRequestHelper.getInstance().SfDialAgora(uid, mediaType, 0);
            dialog = null;
        }else {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Cover type and URL for the outgoing call, stored by startCallVideo and forwarded only by
     * cRCCallVideo.
     */
    private int cCover_type;
    private String cCover_url;

    /**
     * boolean    isBottomRecharge;//是否作为底部充值
     *
     * @param uid
     * @param peerName
     * @param avatar
     * @param userType
     * @param mediaType
     */
    public void startCallVideo(int uid, String peerName, String avatar, int userType, int mediaType, String plusCircle,int cCover_type,String cCover_url) {
        LogUtil.d(TAG, "startCallVideo uid:" + uid + " peerName:" + peerName + " avatar:" + avatar + " userType:" + userType + " mediaType:" + mediaType+"cCover_type:"+cCover_type+"cCover_url:"+cCover_url);
        this.peerName = peerName;
        this.uid = uid;
        this.avatar = avatar;
        this.userType = userType;
        this.mediaType = mediaType;
        this.isBottomRecharge = false;
        this.plusCircle = plusCircle;
        clearJoinRoomStatus();
        // The price lookup leads to the dialog or the dial, which read peerName, avatar, mediaType
        // and uid from the fields set just above.
        QueryThePrice(uid);
        this.cCover_type = cCover_type;
        this.cCover_url = cCover_url;
    }

    private boolean isBottomRecharge;

    public boolean isBottomRecharge() {
        return isBottomRecharge;
    }

    public void setBottomRecharge(boolean bottomRecharge) {
        isBottomRecharge = bottomRecharge;
    }

    /**
     * boolean    isBottomRecharge;//是否作为底部充值
     *
     * @param uid
     * @param peerName
     * @param avatar
     * @param userType
     * @param mediaType
     * @param plusCircle
     * @param isBottomRecharge
     */
    public void startCallVideo(int uid, String peerName, String avatar, int userType, int mediaType, String plusCircle, boolean isBottomRecharge,int cCover_type,String cCover_url) {
        LogUtil.d(TAG, "startCallVideo uid:1-"+ uid + " peerName:" + peerName + " avatar:" + avatar + " userType:" + userType + " mediaType:" + mediaType +"cCover_type:"+cCover_type+"cCover_url:"+cCover_url);
        this.peerName = peerName;
        this.uid = uid;
        this.avatar = avatar;
        this.userType = userType;
        this.mediaType = mediaType;
        this.isBottomRecharge = isBottomRecharge;
        clearJoinRoomStatus();
        this.plusCircle = plusCircle;
        QueryThePrice(uid);
        this.cCover_type = cCover_type;
        this.cCover_url = cCover_url;
    }

    /**
     * query the price of coins to make a voice call to the anchor
     * @param uId
     */
    public void QueryThePrice(int uId){
        SPCommonUtils.getInstance().setPriceFrom(false);
        TcpRequestHelper.getInstance().getModelPrice(uId);
    }

    public Long getAge() {
        return age;
    }

    public void setAge(Long age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }
    private int mediaType = -1; //多媒体类型
    private String plusCircle; //头像挂件地址

    private Long age;//年龄
    private int gender;//性别
    /**
     * -1 is the value every call-ending path restores.
     */
    private int money = -1;
    private String country_code = "";
    /**
     *
     * @param msg Anchor charge price
     *  country_code 国籍编码
     */
    public void QueryThePriceResult(Object msg) {
        StrangerFinder.get_model_price_ack get_model_price_ack = (StrangerFinder.get_model_price_ack) msg;
        double diamonds = get_model_price_ack.getDiamonds();
        LogUtil.d(TAG, "--Host-price--" + diamonds);
        diamondPrice = get_model_price_ack.getDiamonds();
        age = get_model_price_ack.getBirthday();
        gender = get_model_price_ack.getGender();
        country_code = get_model_price_ack.getCountryCode();
        int isBestNum = get_model_price_ack.getIsBestNum();
        if (isBestNum == 0){
            setBestNum(false);
        }else if (isBestNum == 1){
            setBestNum(true);
        }
        Iapplication.getInstance().getDelyHander().postDelayed(() -> {
            showDialog(avatar, peerName, doubleToString(diamonds));
        }, 10);
    }

    /**
     * Cuts off everything from the decimal point onward, with no rounding: 12.9 gives "12" and
     * 30.0 gives "30". A string without a point comes back unchanged.
     */
    private String doubleToString(double number) {
        String result = String.valueOf(number);
        int point = result.indexOf(".");
        if (point != -1) {
            result = result.substring(0, point);
            return result;
        } else {
            return result;
        }
    }

    /**
     * Call the callback
     * @param msg
     */
    public void cRCCallVideo(Object msg) {
        StrangerFinder.dial_agora_ack dial_agora_ack = (StrangerFinder.dial_agora_ack) msg;
        dial_agora_ack.getPeerIsMod();
        boolean peerOffline = dial_agora_ack.getPeerOffline();
        boolean peerBusy = dial_agora_ack.getPeerBusy();
        String room = dial_agora_ack.getRoomId();
        String token = dial_agora_ack.getToken();
        dial_agora_ack.getPrice();
        if (peerOffline) {
            ToastUtil.showShort(Iapplication.getInstance().getApplicationContext().getResources().getString(R.string.agroa_peer_offline));
            return;
        }
        if (peerBusy) {
            ToastUtil.showShort(Iapplication.getInstance().getApplicationContext().getResources().getString(R.string.in_the_call));
            return;
        }
        // The room join is requested before AgoraCallActivity starts, using the room id from this
        // reply, not the roomId field.
        TcpRequestHelper.getInstance().joinRoom(room);
        Intent intent = new Intent(Iapplication.getInstance().getApplicationContext(), AgoraCallActivity.class);
        LogUtil.d(TAG, "---callStatus---拨打方自己加入房间");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isOr", true);
        intent.putExtra("roomId", room);
        intent.putExtra("token", token);
        intent.putExtra("peerName", peerName);
        intent.putExtra("uid", uid);
        intent.putExtra("avatar", avatar);
        intent.putExtra("userType", userType);
        intent.putExtra("age", age);
        intent.putExtra("gender", gender);
        intent.putExtra("country_code", country_code);
        intent.putExtra("isBestNum", isBestNum);
        intent.putExtra("mediaType", mediaType);
        intent.putExtra("plusCircle", plusCircle);
        intent.putExtra("modelPrice", diamondPrice);
        intent.putExtra("cCover_type", cCover_type);
        intent.putExtra("cCover_url", cCover_url);
        Iapplication.getInstance().getApplicationContext().startActivity(intent);
    }

    /**
     * Answer a call request from a friend saved in the local database
     * @param msg
     */
    public void acceptOfflineVideoChat(Object msg) {
        User.agora_request agora_request = (User.agora_request) msg;
        String room = agora_request.getRoomId();
        String token = agora_request.getToken();
        int peerUid = agora_request.getPeerUid();
        String contryIsoCode = agora_request.getContryIsoCode();
        int gender = agora_request.getGender();
        boolean isMod = agora_request.getIsMod();
        int mediaType = agora_request.getMediaType();
        clearSelfJoinRoomStatus();
        UserFriendsInfoBean userFriendsInfoBean = UserFriendsHelper.getSingleton().getUserFriendsInfoBean(peerUid);
        if (userFriendsInfoBean != null) {
            Intent intent = new Intent(Iapplication.getInstance().getApplicationContext(), AgoraCallActivity.class);
            LogUtil.d(TAG, "---callStatus---acceptOfflineVideoChat");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isOr", false);
            intent.putExtra("uid", peerUid);
            intent.putExtra("roomId", room);
            intent.putExtra("token", token);
            intent.putExtra("peerName", userFriendsInfoBean.getNickname());
            intent.putExtra("avatar", userFriendsInfoBean.getAvatar());
            // The request only says whether the peer is a moderator, so the user type is rebuilt
            // as 3 for a moderator and 0 otherwise.
            intent.putExtra("userType", isMod ? 3 : 0);
            intent.putExtra("age", agora_request.getBirthday());
            intent.putExtra("gender", gender);
            intent.putExtra("country_code", contryIsoCode);
            intent.putExtra("mediaType", mediaType);
            intent.putExtra("plusCircle", userFriendsInfoBean.getPlusCircle());
            intent.putExtra("modelPrice", diamondPrice);
            // Marks the remote side as joined before the call screen opens; the argument is
            // ignored by remoteJoinRoomSuccess.
            remoteJoinRoomSuccess(true);
            Iapplication.getInstance().getApplicationContext().startActivity(intent);
        }
    }

    /**
     * Answer the asynchronous response
     * @param msg
     */
    public void acceptVideoChat(Object msg) {
        StrangerFinder.agora_chat_req_info agora_chat_req_info = (StrangerFinder.agora_chat_req_info) msg;
        acceptVideoIntent = new Intent(Iapplication.getInstance().getApplicationContext(), AgoraCallActivity.class);
        LogUtil.d(TAG, "---callStatus---被直播电话的人收到异步通知");
        clearSelfJoinRoomStatus();
        acceptVideoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int isBestNum = agora_chat_req_info.getIsBestNum();
        int mediatType = agora_chat_req_info.getMediatType();
        if (isBestNum == 0){
            setBestNum(false);
        }else if (isBestNum == 1){
            setBestNum(true);
        }
        acceptVideoIntent.putExtra("isOr", false);
        acceptVideoIntent.putExtra("uid", agora_chat_req_info.getUid());
        acceptVideoIntent.putExtra("roomId", agora_chat_req_info.getRoomId());
        acceptVideoIntent.putExtra("token", agora_chat_req_info.getToken());
        acceptVideoIntent.putExtra("peerName", agora_chat_req_info.getNickName());
        acceptVideoIntent.putExtra("avatar", agora_chat_req_info.getAvatar());
        acceptVideoIntent.putExtra("userType", agora_chat_req_info.getUserType());
        long birthday = agora_chat_req_info.getBirthday();
        acceptVideoIntent.putExtra("age", birthday);
        acceptVideoIntent.putExtra("gender", agora_chat_req_info.getGender());
        acceptVideoIntent.putExtra("country_code", agora_chat_req_info.getCountryCode());
        acceptVideoIntent.putExtra("isBestNum", this.isBestNum);
        acceptVideoIntent.putExtra("mediaType", mediatType);
        acceptVideoIntent.putExtra("plusCircle", agora_chat_req_info.getAvatarFrame());
        acceptVideoIntent.putExtra("modelPrice", diamondPrice);
        acceptVideoIntent.putExtra("cCover_url",agora_chat_req_info.getCCoverUrl());
        acceptVideoIntent.putExtra("cCover_type",agora_chat_req_info.getCCoverType());
        LogUtil.d(TAG,"cCover_type:"+agora_chat_req_info.getCCoverType()+"cCover_url:"+agora_chat_req_info.getCCoverUrl());
        // On Android 8.0 (API 26) and above, while the app is in the background, a full-screen
        // notification carries the intent and haveCalling is set. In every other case the call
        // screen starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean runInBackground = Iapplication.getInstance().isRunInBackground;
            if (!runInBackground) {
                haveCalling = false;
                Iapplication.getInstance().getApplicationContext().startActivity(acceptVideoIntent);
            } else {
                haveCalling = true;
                CallNotifyUtils.INSTANCE.sendNotificationFullScreen(Iapplication.getInstance().getApplicationContext(),agora_chat_req_info.getNickName(),Iapplication.getInstance().getApplicationContext().getString(R.string.calling_you),acceptVideoIntent);
            }
        } else {
            haveCalling = false;
            Iapplication.getInstance().getApplicationContext().startActivity(acceptVideoIntent);
        }
    }

    /**
     * Used when starting an outgoing call; incoming calls use clearSelfJoinRoomStatus, so the
     * remote flag survives there.
     */
    public void clearJoinRoomStatus() {
        setCallVideoRemoteIsJoin(false);
        setCallVideoSelfIsJoin(false);
    }

    public void clearSelfJoinRoomStatus() {
        setCallVideoSelfIsJoin(false);
    }

    /**
     * 异步
     */
    public void startAcceptVideo() {
        if (acceptVideoIntent != null) {
            haveCalling = false;
            Iapplication.getInstance().getApplicationContext().startActivity(acceptVideoIntent);
        }else {
            SoundUtils.getInstance().stopSound();
        }
    }

    private Intent acceptVideoIntent;


    /**
     * Formats seconds as mm:ss, or hh:mm:ss once an hour is reached; negative input counts as 0.
     * For example, 3725 gives 1 h, 2 min and 5 s, so "01:02:05"; 125 gives "02:05"; -5 gives
     * "00:00".
     */
    public static String convertToTime(int second) {
        String hourStr, minutesStr, secondStr;
        if (second < 0) {
            second = 0;
        }
        int hour = second / 3600;
        int minutes = (second % 3600) / 60;
        int eSecond = (second % 3600) % 60;
        // Pads to two digits only when the value has one digit; 100 hours stays "100".
        if (String.valueOf(hour).length() == 1) {
            hourStr = "0" + hour;
        } else {
            hourStr = String.valueOf(hour);
        }
        if (String.valueOf(minutes).length() == 1) {
            minutesStr = "0" + minutes;
        } else {
            minutesStr = String.valueOf(minutes);
        }
        if (String.valueOf(eSecond).length() == 1) {
            secondStr = "0" + eSecond;
        } else {
            secondStr = String.valueOf(eSecond);
        }
        if (hour > 0) {
            return hourStr + ":" + minutesStr + ":" + secondStr;
        } else {
            return minutesStr + ":" + secondStr;
        }
    }


    /**
     * volatile so the double-checked locking in getRtcEngineManager publishes a fully constructed
     * instance.
     */
    private static volatile RtcEngineManager instance;

    /**
     * Has an effect only once the service is bound; before that it does nothing.
     */
    public void startTime(){
        if (mService != null){
            mService.onTime(1l);
        }
    }

    /**
     * The first call builds the instance, which also creates and configures the RtcEngine. That
     * thread's looper also becomes the looper of the handler field.
     */
    public static RtcEngineManager getRtcEngineManager() {
        if (instance == null) {
            synchronized (RtcEngineManager.class) {
                if (instance == null) {
                    instance = new RtcEngineManager();
                }
            }
        }
        return instance;
    }

    /**
     * Field initializers run before this body, so mRtcEventHandler and handler already exist when
     * initializeEngine passes the event handler to RtcEngine.create.
     */
    private RtcEngineManager() {
        initializeEngine();
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    private IRtcEngineEventCallBackHandler iRtcEngineEventCallBackHandler;

    public void setIRtcEngineEventCallBackHandler(IRtcEngineEventCallBackHandler iRtcEngineEventCallBackHandler) {
        this.iRtcEngineEventCallBackHandler = iRtcEngineEventCallBackHandler;
    }

    private RtcEngine mRtcEngine;

    /**
     * The message argument is ignored; only the flag changes.
     */
    public void selfJoinRoomSuccess(Object msg) {
        setCallVideoSelfIsJoin(true);
    }

    public void remoteJoinRoomSuccess(Object msg) {
        setCallVideoRemoteIsJoin(true);
    }

    /**
     * Clears the local join flag only, leaving the remote flag as it was.
     */
    public void remoteRejectCallVideo() {
        setCallVideoSelfIsJoin(false);
    }

    public boolean isCallVideoSelfIsJoin() {
        return callVideoSelfIsJoin;
    }

    public void setCallVideoSelfIsJoin(boolean callVideoSelfIsJoin) {
        this.callVideoSelfIsJoin = callVideoSelfIsJoin;
    }

    private boolean callVideoSelfIsJoin = false;
    private boolean callVideoRemoteIsJoin = false;

    public boolean isCallVideoRemoteIsJoin() {
        return callVideoRemoteIsJoin;
    }

    public void setCallVideoRemoteIsJoin(boolean callVideoRemoteIsJoin) {
        this.callVideoRemoteIsJoin = callVideoRemoteIsJoin;
    }

    /**
     * Binds the given SurfaceView as the local video canvas in hidden render mode, which fills the
     * view and crops any overflow, then starts the camera preview. Passing false only stops the
     * preview and leaves the canvas in place.
     */
    public final void preview(boolean start, SurfaceView view, int uid) {
        if (start) {
            mRtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            mRtcEngine.startPreview();
        } else {
            mRtcEngine.stopPreview();
        }
    }

    public final void SwitchCamera() {
        mRtcEngine.switchCamera();
    }


    private TimerTask seeTimerTask;
    private Timer seeTimer;

    /**
     * Cancels the 60-second timer and resets its counter to 60. It is synchronized on this
     * instance, the same monitor the timer tasks take, so a running tick never sees a half-reset
     * state.
     */
    public synchronized void destroySeeTimer(){
        LogUtil.d(TAG,"destroySeeTimer");
        seeTime = 60;
        if (seeTimer != null) {
            seeTimer.cancel();
            seeTimer = null;
        }

        if (seeTimerTask != null) {
            seeTimerTask.cancel();
            seeTimerTask = null;
        }
    }

    private int seeTime = 60;

    /**
     * Creates the task and a new Timer without scheduling them; only startSeeTimer schedules them.
     */
    private void initSeeTimer() {
        LogUtil.d(TAG,"initSeeTimer");
        seeTimerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (RtcEngineManager.this) {
                    // A task that was cancelled and replaced might still run once; this check
                    // makes that stale tick a no-op.
                    if (seeTimerTask != this) {
                        return;
                    }
                    // Scheduled with no delay and a 1-second period, the count goes from 60 to 0
                    // over 60 ticks, and the 61st tick, about 60 seconds in, stops both timers.
                    if (seeTime == 0){
                        destroyTimer();
                        destroySeeTimer();
                    }else {
                        seeTime --;
                    }
                }
            }
        };
        seeTimer = new Timer();
    }

    /**
     * Always tears down any previous timer first, so calling this again restarts the 60-second
     * window, not a second parallel timer.
     */
    public synchronized void startSeeTimer() {
        LogUtil.d(TAG,"startSeeTimer");
        destroySeeTimer();
        initSeeTimer();
        seeTimer.schedule(seeTimerTask, 0, 1000);
    }

    private TimerTask timerTask;
    private Timer timer;

    /**
     * Resets the no-face countdown to 3 and cancels the timer and its task; it takes the same lock
     * as the tick.
     */
    public synchronized void destroyTimer(){
        LogUtil.d(TAG,"destroyTimer");
        time = 3;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
    private int time = 3;
    /**
     * Counts consecutive seconds without a detected face. haveFace is written by the engine's face
     * callback and read here under the lock.
     */
    private void initTimer(){
        LogUtil.d(TAG,"initTimer");
        timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (RtcEngineManager.this) {
                    if (timerTask != this) {
                        return;
                    }
                    // Any tick that sees a face refills the countdown, so only an unbroken run
                    // without a face gets through.
                    if (haveFace){
                        time = 3;
                    }else {
                        // Without a face, ticks at 0 s, 1 s and 2 s bring the count from 3 to 0,
                        // and the tick at 3 s stops both this timer and the 60-second one.
                        if (time == 0){
                            time = 3;
                            destroySeeTimer();
                            destroyTimer();
                        }else {
                            time --;
                        }
                    }
                }
            }
        };
        timer = new Timer();
    }

    /**
     * Same restart pattern as startSeeTimer: destroy, rebuild, then schedule once per second
     * starting immediately.
     */
    public synchronized void startTimer() {
        LogUtil.d(TAG,"startTimer");
        destroyTimer();
        initTimer();
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Subscribes to remote audio and video automatically. It does nothing if the engine was never
     * created. The event callback handler should be set first, because the join-success event
     * calls it directly.
     */
    public final void userJoinChannel(String token, String channel, int uid) {
        if (mRtcEngine != null) {
            ChannelMediaOptions options = new ChannelMediaOptions();
            options.autoSubscribeAudio = true;
            options.autoSubscribeVideo = true;
            mRtcEngine.joinChannel(token, channel, "Extra Optional Data", uid, options);
        }
    }

    private void leaveChannel() {
        mRtcEngine.leaveChannel();
    }

    /**
     * Receives all engine events. Join and decode events are forwarded to the callback handler set
     * through setIRtcEngineEventCallBackHandler; face and user events update this manager's own
     * state.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onFacePositionChanged(int imageWidth, int imageHeight, AgoraFacePositionInfo[] vFacesInfo) {
            super.onFacePositionChanged(imageWidth, imageHeight, vFacesInfo);
            LogUtil.d(TAG,"onFacePositionChanged imageWidth:"+imageWidth+" imageHeight:"+imageHeight+" faceNum:"+vFacesInfo.length);
            if(vFacesInfo.length > 0) {
                haveFace = true;
                if (facePositionListener != null){
                    AgoraFacePositionInfo info = vFacesInfo[0];
                    facePositionListener.haveFace(info);
                }
            } else {
                haveFace = false;
                if (facePositionListener != null){
                    facePositionListener.noFace();
                }
            }
        }


        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Calls the registered callback handler without a null check, so one must be set
            // before joining a channel.
            iRtcEngineEventCallBackHandler.onJoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            iRtcEngineEventCallBackHandler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }

        // The remote user leaving ends the call on this side. The callback handler is notified
        // first, then the engine leaves the channel and the shared call state is reset, the same
        // reset hungUp performs.
        @Override
        public void onUserOffline(final int uid, int reason) {
            iRtcEngineEventCallBackHandler.onUserOffline(uid, reason);
            mRtcEngine.leaveChannel();
            setCallVideo(false);
            setLackBalance(false);
            setCallVideoRemoteIsJoin(false);
            setCallVideoSelfIsJoin(false);
            SPUserUtils.getInstance().setAgoraTime(0);
            setMoney(-1);
            // The decode buffer for that uid is removed on the handler's thread. Nothing happens
            // while the plugin is cleared.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaDataObserverPlugin != null) {

                        LogUtil.d("AgoraVideoChatActivity","onUserOffline in not null");
                        mediaDataObserverPlugin.removeDecodeBuffer(uid);
                    }
                }
            });

        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaDataObserverPlugin != null) {
                        LogUtil.d("AgoraVideoChatActivity","joined in not null");
                        mediaDataObserverPlugin.addDecodeBuffer(uid);
                    }
                }
            });
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
        }
    };

    /**
     * Bound to the looper of the thread that first calls getRtcEngineManager. It has no message
     * handling of its own and is only used to post runnables.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Creates the engine with video enabled, 640x360 at 15 fps in fixed portrait, and beauty
     * options on. Face detection and both face timers start only when the stored user type is 3.
     * Any exception becomes a RuntimeException with the stack trace attached, so a failure here
     * aborts construction of the singleton.
     */
    private void initializeEngine() {
        try {
            if (mRtcEngine != null) {
                mRtcEngine = null;
            }
            // The app id is kept encrypted in a string resource and decrypted with
            // AESIIEncryAndDecryUtils right before the engine is created.
            String appId = AESIIEncryAndDecryUtils.aesSqlDecryptString(Iapplication.getInstance().getApplicationContext().getString(R.string.agora_app_id), "YOUR_APP_ID_DECRYPT_KEY", null);
            mRtcEngine = RtcEngine.create(Iapplication.getInstance().getApplicationContext(), appId, mRtcEventHandler);
            mRtcEngine.enableVideo();
            // The 0 passed as bitrate is handed to VideoEncoderConfiguration unchanged.
            mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
            mRtcEngine.setBeautyEffectOptions(true, AgoraConstants.BEAUTY_OPTIONS);
            if (SPUserUtils.getInstance().getUserType() == 3){
                startSeeTimer();
                startTimer();
                mRtcEngine.enableFaceDetection(true);
            }
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }


    public void setFacePositionListener(FacePositionListener facePositionListener) {
        this.facePositionListener = facePositionListener;
    }

    public void removeFacePositionListener() {
        if (this.facePositionListener != null) {
            this.facePositionListener = null;
        }
    }

    /**
     * After clearing, the join and offline callbacks skip decode-buffer work until
     * getMediaDataObserverPlugin fetches the plugin again.
     */
    public static void clearMediaDataObserverPlugin() {
        mediaDataObserverPlugin = null;
    }

    /**
     * Lazily fetches the plugin singleton under the class lock on first use and keeps it in the
     * static field.
     */
    public static MediaDataObserverPlugin getMediaDataObserverPlugin() {
        if (mediaDataObserverPlugin == null) {
            synchronized (RtcEngineManager.class) {
                if (mediaDataObserverPlugin == null) {
                    mediaDataObserverPlugin = MediaDataObserverPlugin.the();
                }
            }
        }
        return mediaDataObserverPlugin;
    }

    private static MediaDataObserverPlugin mediaDataObserverPlugin;

    /**
     * volatile because it is written by engine face callbacks and read on the Timer thread.
     */
    private volatile boolean haveFace = false;

    /**
     * Receives haveFace or noFace on each face-position event while set;
     * removeFacePositionListener stops that delivery.
     */
    private FacePositionListener facePositionListener;
}
