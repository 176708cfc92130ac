package com.code.popchat.utils.msgutils;

import com.code.data.sql.sqlbean.TempChatMessageBean;
import com.code.library.bean.chatbean.chat.ChatBaseBean;
import com.code.library.bean.chatbean.chat.ChatImageBean;
import com.code.library.bean.chatbean.chat.ChatVideoBean;

/**
 * Turns one stored temp-chat message into the row the chat list shows.
 *
 * The row type says what the row shows and who sent it: the stored status (0 text, 1 picture,
 * 3 video, 8 gift) together with the source type (1 sent by this account, 2 received). Call
 * records are text rows whose call state is not 0. A status this class does not know is shown as
 * text.
 */
public class TempChatDataToInterfaceData {

    public static final int TYPE_RECEIVE_TEXT = 1;
    public static final int TYPE_SEND_TEXT = 8;
    public static final int TYPE_RECEIVE_IMAGE = 2;
    public static final int TYPE_SEND_IMAGE = 9;
    public static final int TYPE_RECEIVE_VIDEO = 12;
    public static final int TYPE_SEND_VIDEO = 19;
    public static final int TYPE_RECEIVE_GIFT = 5;
    public static final int TYPE_SEND_GIFT = 15;

    /**
     * sendingMode of a row: 1 sent by this account, 2 received.
     */
    private static final int SOURCE_SELF = 1;
    private static final int SOURCE_RECEIVE = 2;

    private final TempChatMessageBean mBean;

    public TempChatDataToInterfaceData(TempChatMessageBean bean) {
        this.mBean = bean;
    }

    /**
     * The row for the message, or null when there is no message.
     */
    public ChatBaseBean bulid() {
        if (mBean == null) {
            return null;
        }
        boolean isSelf = mBean.getSourceType() == SOURCE_SELF;
        // Upload progress arrives as a fraction and rows keep a whole percent.
        int progress = (int) (mBean.getProgress() * 100d);
        ChatBaseBean chatBean;
        switch (mBean.getStatus()) {
            case 1:
                ChatImageBean imageBean = new ChatImageBean();
                imageBean.setLocalPath(mBean.getLocalPath());
                imageBean.setEncry(mBean.getEncry());
                imageBean.setCurrentProgress(progress);
                imageBean.setType(isSelf ? TYPE_SEND_IMAGE : TYPE_RECEIVE_IMAGE);
                chatBean = imageBean;
                break;
            case 3:
                ChatVideoBean videoBean = new ChatVideoBean();
                videoBean.setVideoLocalpath(mBean.getLocalPath());
                videoBean.setEncry(mBean.getEncry());
                videoBean.setCurrentProgress(progress);
                videoBean.setType(isSelf ? TYPE_SEND_VIDEO : TYPE_RECEIVE_VIDEO);
                chatBean = videoBean;
                break;
            case 8:
                chatBean = new ChatBaseBean();
                chatBean.setType(isSelf ? TYPE_SEND_GIFT : TYPE_RECEIVE_GIFT);
                break;
            default:
                chatBean = new ChatBaseBean();
                chatBean.setType(isSelf ? TYPE_SEND_TEXT : TYPE_RECEIVE_TEXT);
                break;
        }
        chatBean.setFp(mBean.getFp());
        chatBean.setContent(mBean.getContent());
        chatBean.setStatus(mBean.getStatus());
        chatBean.setSendingMode(isSelf ? SOURCE_SELF : SOURCE_RECEIVE);
        chatBean.setSendState(mBean.getState());
        chatBean.setTime(mBean.getTime());
        chatBean.setShowTime(mBean.getIsShowTime());
        chatBean.setHeader(mBean.getAvatar());
        chatBean.setCall_state(mBean.getCall_state());
        chatBean.setCall_time(mBean.getCall_time());
        return chatBean;
    }
}
