package com.code.popchat.netty;

import com.code.data.sql.sqlbean.TempChatMessageBean;
import com.code.data.sql.sqlhelper.TempChatListHelper;
import com.code.data.sql.sqlhelper.TempChatMessageHelper;
import com.code.library.bean.nio.single.ChatMessageBean;
import com.code.library.utils.LogUtil;
import com.code.library.utils.NettyMsgUtils;
import com.code.library.utils.SPUserUtils;
import com.code.library.utils.TimeUtils;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.service.MsgService;
import com.code.popchat.utils.NettyFileUtils;
import com.google.protobuf.MessageLite;

import org.json.JSONObject;

import java.util.Iterator;

import batprotobuf.Gift;
import batprotobuf.Message;

/**
 * 临时聊天发送: stores each outgoing message (its row shows at once, state sending), sends it and
 * leaves it to TempMessageLoopThread until its receipt arrives. A picture or video is first
 * uploaded to the file server (step one stores it and makes the upload task); its message, the
 * file's lord hash and sheet count in a JSON content, goes out when the upload is done.
 * Message content by status: 0 text, 1 picture and 3 video {"lordHash", "total", "ext", "width",
 * "height"(, "size", "duration")}, 8 gift (the gift's JSON).
 */
public class TempChatSenderManagement {
    private static final String TAG = "TempChatSenderManagement";
    private static final String CRC_SEND_MSG_TEMP = "a6789a50";
    private static final String CRC_SEND_GIFT = "a7778c7f";
    private static TempChatSenderManagement mInstance;

    public static TempChatSenderManagement getInstance() {
        if (mInstance == null) {
            synchronized (TempChatSenderManagement.class) {
                if (mInstance == null) {
                    mInstance = new TempChatSenderManagement();
                }
            }
        }
        return mInstance;
    }

    private TempChatSenderManagement() {
    }

    private TempChatMessageBean storeMessage(int toUid, int status, String content, String localPath, boolean encry) {
        TempChatMessageBean bean = new TempChatMessageBean();
        bean.setFp(String.valueOf(NettyMsgUtils.getInstance(Iapplication.getInstance().getmGson()).getMessageID()));
        bean.setFid(toUid);
        bean.setStatus(status);
        bean.setContent(content);
        bean.setSourceType(1);
        bean.setState(TempChatMessageHelper.STATE_SENDING);
        bean.setTime(TimeUtils.getCurrentTime());
        bean.setLocalPath(localPath);
        bean.setEncry(encry);
        TempChatMessageHelper.getSingleton().insertData(bean);
        TempChatListHelper.getSingleton().updateChatList(bean, 0);
        return bean;
    }

    private ChatMessageBean mediaTask(TempChatMessageBean bean, String uploadPath) {
        ChatMessageBean task = new ChatMessageBean();
        task.setFp(bean.getFp());
        task.setFilePath(uploadPath);
        return task;
    }

    /**
     * 发送图片第一步: stores the picture message; addRquestTask then uploads it.
     */
    public ChatMessageBean sendImageStepOne(int toUid, int width, int height, String path, String thumbPath, String baseName,
                                            String fileExtension, int burnTime, boolean encry, int chatType) {
        LogUtil.d(TAG, "sendImageStepOne::to " + toUid + " path is: " + path + " and thumb is: " + thumbPath);
        try {
            JSONObject content = new JSONObject();
            content.put("ext", fileExtension);
            content.put("width", width);
            content.put("height", height);
            return mediaTask(storeMessage(toUid, 1, content.toString(), path, encry), path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 发送视频第一步: stores the video message (shown from path); the compressed file is uploaded.
     */
    public ChatMessageBean sendVideoStepOne(int toUid, int width, int height, String compressPath, String path, String baseName,
                                            String fileExtension, long sizeKB, int duration, boolean encry) {
        LogUtil.d(TAG, "sendVideoStepOne::to " + toUid + " path is: " + path + " and compress path is: " + compressPath);
        try {
            JSONObject content = new JSONObject();
            content.put("ext", fileExtension);
            content.put("width", width);
            content.put("height", height);
            content.put("size", sizeKB);
            content.put("duration", duration);
            String uploadPath = compressPath == null || compressPath.isEmpty() ? path : compressPath;
            return mediaTask(storeMessage(toUid, 3, content.toString(), path, encry), uploadPath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 发送语音: stores the voice message (content type 2) and uploads the recording.
     */
    public void sendVoice(int toUid, String path, int seconds) {
        try {
            JSONObject content = new JSONObject();
            content.put("ext", "aac");
            content.put("duration", seconds);
            addRquestTask(mediaTask(storeMessage(toUid, 2, content.toString(), path, false), path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传任务: queues the media message and uploads its file.
     */
    public void addRquestTask(ChatMessageBean task) {
        if (task == null) {
            return;
        }
        Iapplication.getInstance().getmTempChatMediaMsgTaskList().add(task);
        NettyFileUtils.getInstance().uploadFile(task.getFp(), task.getFilePath());
    }

    /**
     * 上传完成: sends the media message fp with the uploaded file's lord hash and sheet count.
     */
    public void sendMediaMessage(String fp, String lordHash, int total) {
        Iterator<ChatMessageBean> iterator = Iapplication.getInstance().getmTempChatMediaMsgTaskList().iterator();
        while (iterator.hasNext()) {
            if (fp.equals(iterator.next().getFp())) {
                iterator.remove();
            }
        }
        TempChatMessageBean bean = TempChatMessageHelper.getSingleton().getOneMessage(fp);
        if (bean == null) {
            return;
        }
        try {
            JSONObject content = new JSONObject(bean.getContent());
            content.put("lordHash", lordHash);
            content.put("total", total);
            bean.setContent(content.toString());
            TempChatMessageHelper.getSingleton().upData(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendRecord(bean);
    }

    /**
     * 发送文字消息
     */
    public void sendText(int toUid, String text) {
        sendRecord(storeMessage(toUid, 0, text, null, false));
    }

    /**
     * 发送礼物: giftInfo is the chosen gift's JSON.
     */
    public void sendGift(int toUid, String giftInfo) {
        sendGiftRecord(storeMessage(toUid, 8, giftInfo, null, false));
    }

    /**
     * 重发: a failed message goes out again (a media message whose upload did not end is uploaded
     * again). The chat screen takes its failed row off, so it is stored anew, sending, and shows
     * as the newest row.
     */
    public void ResendMessage(String fp) {
        TempChatMessageBean bean = TempChatMessageHelper.getSingleton().getOneMessage(fp);
        if (bean == null) {
            return;
        }
        TempChatMessageHelper.getSingleton().deletOneMessage(fp);
        bean.setId(null);
        bean.setState(TempChatMessageHelper.STATE_SENDING);
        bean.setTime(TimeUtils.getCurrentTime());
        TempChatMessageHelper.getSingleton().insertData(bean);
        if (bean.getStatus() == 8) {
            sendGiftRecord(bean);
        } else if ((bean.getStatus() == 1 || bean.getStatus() == 2 || bean.getStatus() == 3) && !bean.getContent().contains("lordHash")) {
            NettyFileUtils.getInstance().uploadFile(fp, bean.getLocalPath());
        } else {
            sendRecord(bean);
        }
    }

    private void sendRecord(TempChatMessageBean bean) {
        Message.Msg_record record = Message.Msg_record.newBuilder()
                .setMsgType(1)
                .setSendTime(bean.getTime())
                .setMsgFp(bean.getFp())
                .setFromUid(SPUserUtils.getInstance().getUid())
                .setToUid(bean.getFid())
                .setContentType(bean.getStatus())
                .setContent(bean.getContent() == null ? "" : bean.getContent())
                .build();
        send(bean.getFp(), record, CRC_SEND_MSG_TEMP);
    }

    private void sendGiftRecord(TempChatMessageBean bean) {
        Gift.send_gift req = Gift.send_gift.newBuilder()
                .setToUid(bean.getFid()).setFp(bean.getFp())
                .setGiftInfo(bean.getContent() == null ? "" : bean.getContent()).build();
        send(bean.getFp(), req, CRC_SEND_GIFT);
    }

    private void send(String fp, MessageLite req, String crc) {
        boolean result = MsgService.send(req, crc, 1, null);
        LogUtil.d(TAG, "send::fp is: " + fp + " and result is: " + result);
        TempMessageLoopThread.getInstance().addReceivedHz(fp, req, crc);
    }
}
