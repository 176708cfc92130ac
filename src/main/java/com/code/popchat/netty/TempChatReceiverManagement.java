/*
 * Turns received protobuf chat messages into TempChatMessageBean rows. handleMsg and
 * handleNotifyMsg work out the dialog's peer and pass the message to store. store inserts the row,
 * and for a row not seen before it updates the chat list, starts a media download and may raise a
 * notification. handleRemainSingleOfflienMsg parses one offline page and feeds each entry to the
 * two handlers with a single dialogMap that marks the messages offline and keeps them out of the
 * chat list.
 */
package com.code.popchat.netty;

import android.os.Bundle;

import com.code.data.sql.sqlbean.TempChatMessageBean;
import com.code.data.sql.sqlhelper.TempChatListHelper;
import com.code.data.sql.sqlhelper.TempChatMessageHelper;
import com.code.library.utils.LogUtil;
import com.code.library.utils.SPUserUtils;
import com.code.popchat.activity.ChatActivity;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.utils.NettyFileUtils;
import com.code.popchat.utils.notifyutils.NotifyUtils;
import com.google.protobuf.InvalidProtocolBufferException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import batprotobuf.Message;
import batprotobuf.User;

/**
 * 临时聊天接收: stores the incoming messages (online ones, the dialogs' offline ones and the
 * remaining offline pages), puts the newest of a dialog into the chat list, starts the download of
 * a picture or video and, in the background, raises a notification for an online message.
 * dialogMap: "is_offline" (Boolean), "show_in_chatlist" (Boolean, the message the chat list shows;
 * missing for online messages), "unread" (Integer, the dialog's unread count), "withId" (Integer,
 * the dialog's peer).
 */
public class TempChatReceiverManagement {
    private static final String TAG = "TempChatReceiverManagement";
    private static TempChatReceiverManagement mInstance;

    public static TempChatReceiverManagement getInstance() {
        if (mInstance == null) {
            synchronized (TempChatReceiverManagement.class) {
                if (mInstance == null) {
                    mInstance = new TempChatReceiverManagement();
                }
            }
        }
        return mInstance;
    }

    private TempChatReceiverManagement() {
    }

    /**
     * 处理一条聊天消息. Returns the stored message (the one stored before when it came again).
     */
    public TempChatMessageBean handleMsg(Message.Msg_record record, Map<Integer, User.Im_user_summary> users, int msgType, HashMap<String, Object> dialogMap) {
        // The peer is the recipient when the sender is this user, and otherwise the sender. For
        // example, with own uid 7, a message from 7 to 12 gives fid 12 and sourceType 1.
        boolean isSelf = record.getFromUid() == SPUserUtils.getInstance().getUid();
        int fid = isSelf ? record.getToUid() : record.getFromUid();
        return store(record.getMsgFp(), fid, isSelf, record.getContentType(), record.getContent(), record.getSendTime(), users, dialogMap);
    }

    /**
     * 处理一条服务消息: a service message of the dialog dialogMap "withId".
     */
    public void handleNotifyMsg(Message.Msg_service msg, Map<Integer, User.Im_user_summary> users, HashMap<String, Object> dialogMap) {
        Object withId = dialogMap.get("withId");
        // A missing or non-Integer withId gives fid 0.
        int fid = withId instanceof Integer ? (Integer) withId : 0;
        store(msg.getMsgFp(), fid, false, msg.getContentType(), msg.getContent(), msg.getSendTime(), users, dialogMap);
    }

    /**
     * 处理剩余单聊离线消息: one page, newest first. Returns "msg_fp_single" (the page's fp for the
     * read receipt), "offline_size" (messages in the page) and "currentTime" (send time of the
     * page's oldest message, where the next page starts).
     */
    public Map<String, Object> handleRemainSingleOfflienMsg(Message.Res_offline resOffline, int totalOfflineUnreadNum) {
        LogUtil.d(TAG, "handleRemainSingleOfflienMsg::with id is: " + resOffline.getWithId() + " and total unread is: " + totalOfflineUnreadNum);
        Map<Integer, User.Im_user_summary> users = resOffline.getRltInfo().getUsrsMapMap();
        HashMap<String, Object> dialogMap = new HashMap<>();
        dialogMap.put("is_offline", true);
        dialogMap.put("show_in_chatlist", false);
        dialogMap.put("withId", resOffline.getWithId());
        // Stays 0 for an empty page.
        long currentTime = 0;
        List<Message.Msg_template> msgs = resOffline.getMsgsList();
        // The page is newest first, so the last time set is the oldest message's. For example,
        // times 300, 200, 100 leave currentTime at 100.
        for (Message.Msg_template template : msgs) {
            try {
                if (template.getIsService()) {
                    Message.Msg_service service = Message.Msg_service.parseFrom(template.getMsgData());
                    currentTime = service.getSendTime();
                    handleNotifyMsg(service, users, dialogMap);
                } else {
                    Message.Msg_record record = Message.Msg_record.parseFrom(template.getMsgData());
                    currentTime = record.getSendTime();
                    handleMsg(record, users, record.getMsgType(), dialogMap);
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("msg_fp_single", resOffline.getMsgFp());
        result.put("offline_size", msgs.size());
        result.put("currentTime", currentTime);
        return result;
    }

    private TempChatMessageBean store(String fp, int fid, boolean isSelf, int status, String content, long time,
                                      Map<Integer, User.Im_user_summary> users, HashMap<String, Object> dialogMap) {
        TempChatMessageBean bean = new TempChatMessageBean();
        bean.setFp(fp);
        bean.setFid(fid);
        bean.setStatus(status);
        bean.setContent(content);
        // 1 marks this user's own message and 2 a received one.
        bean.setSourceType(isSelf ? 1 : 2);
        bean.setState(TempChatMessageHelper.STATE_SUCCESS);
        bean.setTime(time);
        // users may be null; a missing summary leaves the nickname and avatar unset.
        User.Im_user_summary user = users == null ? null : users.get(fid);
        if (user != null) {
            bean.setNickName(user.getNickName());
            bean.setAvatar(user.getAvatar());
        }
        // When insertData returns false, the stored row for this fp is returned. The chat-list
        // update, download and notification below are then skipped, so a repeated message triggers
        // none of them twice.
        boolean isNew = TempChatMessageHelper.getSingleton().insertData(bean);
        if (!isNew) {
            return TempChatMessageHelper.getSingleton().getOneMessage(fp);
        }
        boolean isOffline = Boolean.TRUE.equals(dialogMap.get("is_offline"));
        Object showInChatList = dialogMap.get("show_in_chatlist");
        if (!isOffline) {
            // Online messages always update the chat list, passing 1 for a received message and 0
            // for this user's own.
            TempChatListHelper.getSingleton().updateChatList(bean, isSelf ? 0 : 1);
        } else if (Boolean.TRUE.equals(showInChatList)) {
            Object unread = dialogMap.get("unread");
            TempChatListHelper.getSingleton().updateChatList(bean, unread instanceof Integer ? (Integer) unread : 0);
        }
        // A received picture (1) or video (3) carries JSON with lordHash, total and ext. Malformed
        // content is only printed, and the row stays stored.
        if (!isSelf && (status == 1 || status == 3)) {
            try {
                JSONObject media = new JSONObject(content);
                NettyFileUtils.getInstance().downloadFile(fp, media.getString("lordHash"), media.getInt("total"),
                        media.optString("ext"), false, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Notifies only for a received online message while the app runs in the background and
        // single-chat notifications are on.
        if (!isSelf && !isOffline && Iapplication.getInstance().isRunInBackground
                && SPUserUtils.getInstance().getSetting_SingleMsgNotify()) {
            Bundle extras = new Bundle();
            extras.putInt("QueryId", fid);
            // Shows the content only for text (status 0) with preview on; otherwise the text is
            // empty.
            String text = SPUserUtils.getInstance().getSetting_SingleMsgPreview() && status == 0 ? content : "";
            NotifyUtils.getInstance().createNotification(Iapplication.getInstance(), bean.getNickName(), text, fid, ChatActivity.class, extras);
        }
        return bean;
    }
}
