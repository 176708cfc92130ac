package com.code.popchat.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import batprotobuf.UsersMid;

import com.blankj.utilcode.util.NetworkUtils;
import com.code.library.bean.requestbean.BaseBean;
import com.code.library.utils.AppManager;
import com.code.library.utils.LogUtil;
import com.code.library.utils.NettyMsgUtils;
import com.code.library.utils.S3CommonHelper;
import com.code.library.utils.S3OSSHelper;
import com.code.library.utils.SPCommonUtils;
import com.code.popchat.activity.DialogAcountActivity;
import com.code.popchat.activity.HaloLoginActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.bean.CoverBean;
import com.code.popchat.netty.HeartLoopThread;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.utils.Utils;
import com.code.popchat.utils.notifyutils.NotifyUtils;
import com.google.gson.Gson;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class MsgService extends IntentService {

    private static MsgService msgService;

    private static Channel open;
    private static Gson mGson;

    private static HashMap<String, ResDataListener> mResDataListenerList = new HashMap<>();

    private static boolean mLoginOut;//true:用户登出了   false:用户已登陆

    private class SocketChannelHandler extends ChannelHandlerAdapter {
        SocketChannelHandler() {
            LogUtil.d("MsgService", "SocketChannelHandler::init SocketChannelHandler");
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {

            // The static channel field is only read here, so this polls it at growing intervals of
            // 200, 400 and 2000 ms, about 2.6 s in all, before asking for a restart.
            if (open == null || !open.isOpen() || !open.isActive()) {
                LogUtil.e("MsgService", "channelActive::channel is not ready and wait");

                // wait() needs the monitor of the object it is called on, so the thread locks
                // itself first; without this it would throw IllegalMonitorStateException.
                synchronized (Thread.currentThread()) {
                    Thread.currentThread().wait(200);
                }
            }
            if (open == null || !open.isOpen() || !open.isActive()) {
                LogUtil.e("MsgService", "channelActive::channel is not ready and wait second");

                synchronized (Thread.currentThread()) {
                    Thread.currentThread().wait(400);
                }
            }
            if (open == null || !open.isOpen() || !open.isActive()) {
                LogUtil.e("MsgService", "channelActive::channel is not ready and wait third");

                synchronized (Thread.currentThread()) {
                    Thread.currentThread().wait(2000);
                }
            }
            if (open == null || !open.isOpen() || !open.isActive()) {
                LogUtil.e("MsgService", "channelActive::can not get channel and need restart app");
                restartApplication();
            }
            LogUtil.d("MsgService", "channelActive::channl open state is: " + open.isOpen());
            LogUtil.d("MsgService", "channelActive::channl active state is: " + open.isActive());
            LogUtil.d("MsgService", "channelActive::channl write state is: " + open.isWritable());
            LogUtil.d("MsgService", "channelActive::channl regist state is: " + open.isRegistered());

            //延迟500ms后通知已注册的页面通道已连接
            Iapplication.getInstance().getDelyHander().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (!AccessforInspection("MsgService_channelActive")) {
                        LogUtil.d("MsgService", "channelActive::channel is close");
                        return;
                    }

                    if (mResDataListenerList.get("HaloMainActivity") != null) {
                        LogUtil.d("MsgService", "================ChatMainActivty================");

                        ResDataListener resDataListener = mResDataListenerList.get("HaloMainActivity");
                        resDataListener.ResNoData("success", true, HaloMainActivity.class);

                    } else if (mResDataListenerList.get("HaloLoginActivity") != null) {
                        LogUtil.d("MsgService", "================ChooseLoginctivity================");

                        ResDataListener resDataListener = mResDataListenerList.get("HaloLoginActivity");
                        resDataListener.ResNoData("success", true, HaloLoginActivity.class);

                    }
                    //sp保存当前的connect IP index
                    SPCommonUtils.getInstance().putCurrentConnectIPIndex(connect_index);
                    HeartLoopThread.getInstance().startCheck(0);
                }
            }, 500);

            // Only on API 26 and above, the service leaves the foreground state and removes its
            // notification once the channel is up.
            if (Build.VERSION.SDK_INT >= 26) {
                stopForeground(true);
            }
            if (KeepLiveService.mHandler != null) {
                KeepLiveService.mHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Returns true only when the write has finished and succeeded. Any other outcome returns
     * false.
     */
    public static boolean send(Object req, String cmdid, int cmdtype, Bundle tdAction) {
        // A missing or closed channel asks for a keep-alive check, but having no network returns
        // false without one.
        if (open != null && open.isOpen()) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtil.d("MsgService", "no network and can not send msg!!!");
                    return false;
                }
                byte[] b = NettyMsgUtils.getInstance(mGson).NewDataPackaging(msgService, req, cmdid, cmdtype, tdAction);
                // A null packet is dropped silently, with no listener or keep-alive call.
                if (b == null)
                    return false;

                NettyMsgUtils.printHexBinary(" send:", b.length, b);
                LogUtil.d("MsgService", "WREIT------发送的文件包长度（带封包数据）" + b.length);
                ByteBuf bbuf = Unpooled.buffer(b.length);
                bbuf.writeBytes(b);
                // 网络发送socket包
                ChannelFuture future = open.writeAndFlush(bbuf).sync();
                if (future != null && future.isDone()) {
                    if (future.isSuccess()) {
                        LogUtil.d("MsgService", "WREIT------发送的文件包成功");
                        return true;
                    } else {
                        LogUtil.d("MsgService", "WREIT------发送的文件包完成但是结果失败");
                    }
                } else {
                    LogUtil.d("MsgService", "WREIT------发送的文件包失败");
                }

                return false;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("MsgService", "send msg error exception::----------" + e.getMessage());
                // On an exception, the main page gets error 499 when it is registered. Otherwise,
                // the keep-alive check is asked for instead.
                if (mResDataListenerList.get("HaloMainActivity") != null) {
                    LogUtil.d("MsgService", "================ChatMainActivty================9 connect error_3");

                    ResDataListener resDataListener = mResDataListenerList.get("HaloMainActivity");
                    resDataListener.Error(499, "send msg error", HaloMainActivity.class);

                } else {
                    notifyKeepAliveServiceHeartTimeout("send msg error exception");
                }
                return false;
            }
        } else {
            LogUtil.d("MsgService", "send msg error by tcp is null----------!");
            notifyKeepAliveServiceHeartTimeout("send msg error by tcp is null");
            return false;
        }
    }

    public static interface ResDataListener {
        /**
         * 网络走，信息来，直接通知必要的Activity更新
         *
         * @param hasData true:有数据被更新 false:无数据被更新
         */
        void ResNoData(String from, boolean hasData, Object clsobj);

        /**
         * 网络走，信息来，直接按照需要Activity更新（有可能是列表，有可能是单条）
         *
         * @param listData
         */
        void ResWithData(String from, Object listData, Object clsobj);

        /**
         * 出现错误或者方法不合法
         *
         * @param code
         * @param error
         * @param clsobj
         */
        void Error(int code, String error, Object clsobj);
    }

    private void sendPing() {
        LogUtil.d("MsgService", "发送心跳包~~~");
        boolean ret = TcpRequestHelper.getInstance().sendPing();
        LogUtil.d("MsgService", "send ping result is: " + ret);
        if (ret) {
            // The flag is cleared before the timeout is posted, so only a reply that sets it again
            // within 20000 ms stops the timeout check.
            isReceivedPing = false;
            Iapplication.getInstance().getDelyHander().postDelayed(myRunnable, 20000);
        } else {
            LogUtil.d("MsgService", "send ping error and reset server");
            notifyKeepAliveServiceHeartTimeout("sendPing");
        }
    }

    //心跳超时检查
    private Runnable myRunnable = new Runnable() {

        public void run() {

            if (!isReceivedPing) {
                LogUtil.d("MsgService", "heart check timeout----------!");
                notifyKeepAliveServiceHeartTimeout("heart check timeout");
            }

        }
    };

    //异常点核查
    public static synchronized boolean AccessforInspection(String from) {
        try {
            LogUtil.d("MsgService", "=====================AccessforInspection=====================" + "from: " + from);
            if (open == null || !open.isOpen() || !open.isActive()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * One listener per key. Registering again under the same key replaces the earlier listener.
     */
    public static void setDataListener(ResDataListener resDataListener, String from){
        mResDataListenerList.put(from, resDataListener);
    }

    public static ResDataListener getDataListner(String from){
        return mResDataListenerList.get(from);
    }

    /**
     * 页面销毁后，及时清理资源，避免内存泄露并且不用再通知页面检查消息了
     */
    public static void closeListener(String from) {
        if (mResDataListenerList.get(from) != null) {
            mResDataListenerList.remove(from);
        }
    }

    private boolean isReceivedPing;//判断是否有接收回来的心跳包


    private void handleFriendAction(boolean isBackRun, int isFrom, int messageId, String title, String text, Class className, boolean status) throws Exception {

        // true shows a notification under messageId. false clears the notification with that same
        // id.
        if (status) {
            NotifyUtils.getInstance().createNotification(this, title, text, messageId, className, null);
        } else {
            NotifyUtils.getInstance().clearNotification(messageId);
        }
    }

    /**
     * 延迟2秒后检查服务是否存活
     *
     * @param tag
     */
    private static void notifyKeepAliveServiceHeartTimeout(String tag) {
        LogUtil.d("MsgService", "notifyKeepAliveServiceHeartTimeout::restart server by: " + tag);
        Iapplication.getInstance().getDelyHander().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.getInstance().checkAliveServer();
            }
        }, 2000);

    }

    private static int connect_index = 0;

    public static int getConnect_index() {
        return connect_index;
    }

    public static void setConnect_index(int index) {
        LogUtil.d("MsgService", "setConnect_index::connect_index is: " + index);
        MsgService.connect_index = index;
    }

    /**
     * Clears the logged-out flag, so the user counts as logged in again.
     */
    public static void setConnectServerEnable() {
        mLoginOut = false;
    }

    /**
     * 帐号被登录踢出
     */
    private void accountOffline() {
        // Connections are closed before the dialog opens. FLAG_ACTIVITY_NEW_TASK is required
        // because the activity is started from a service context, not an activity.
        com.code.popchat.netty.ServiceHandler.getInstance().closeAll(false);

        Intent intent = new Intent(this, DialogAcountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppManager.getAppManager().simpleStartActivity(this, intent);
    }

    /**
     * 重启APP
     */
    private void restartApplication() {
        LogUtil.d("MsgService", "===restartApplication===");
        stopMsgService(false, false, "_restartApplication");
    }

    /**
     * Every registered page gets the error. The third argument is the listener's key, not a class.
     */
    private void showToast(int code, String error) {

        LogUtil.d("MsgService", "showToast is start" + " code:" + code + " error:" + error);
        Iterator<String> iterator = mResDataListenerList.keySet().iterator();
        LogUtil.d("MsgService", "showToast iterator" + iterator);
        while (iterator.hasNext()) {
            String next = iterator.next();
            LogUtil.d("MsgService", "code:" + code + " error:" + error + " next:" + next);
            if (mResDataListenerList.get(next) != null) {
                ResDataListener resDataListener = mResDataListenerList.get(next);
                resDataListener.Error(code, error, next);
            }
        }
    }

    private void sendSingleHeartToKeepAliveService() {

        BaseBean<String> baseBean = new BaseBean<>();
        baseBean.setCode(280);
        // Posted as sticky, so a subscriber that registers later still receives the latest event.
        EventBus.getDefault().postSticky(baseBean);
    }

    /**
     * Returns null when the host cannot be resolved.
     */
    private String getHostIP(String addressHost, String tag) {
        LogUtil.d("MsgService", "getHostIP::addressHost is: " + addressHost + " and fromtag is: " + tag);
        InetAddress address = null;
        String hostIP = null;
        try {
            address = InetAddress.getByName(addressHost);
            hostIP = address.getHostAddress();
            LogUtil.d("MsgService", "getHostIP::connect server ip is: " + hostIP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hostIP;
    }

    private void downloadPictureFile(UsersMid.UserCover urlPath, ArrayList<CoverBean> coverList) {
        LogUtil.d("MsgService", "downloadPictureFile is start urlPath:" + urlPath);
        // "default" means no cover is added and no download is started.
        String url = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(), urlPath.getUrl(), "bat-cover");
        if (url.equals("default")){
            return;
        }
        // The local cache name is the resolved URL plus ".png". The same name is the key in the
        // shared download map.
        String localFileName = url+".png";
        File localFile = S3CommonHelper.getInstance().findLocalMediaFileByUrl(localFileName, 0, "MsgService");
        // A cached file is listed by its local path. Otherwise the remote URL is listed and a
        // download is started in the background.
        if (localFile.exists()) {
            String absolutePath = localFile.getPath();
            LogUtil.d("MsgService", "downloadPictureFile::showView::local file is exist path is: $path");
            CoverBean bean = new CoverBean();
            bean.setType(0);
            bean.setImagePath(absolutePath);
            bean.setStatus(urlPath.getStatus());
            bean.setId(urlPath.getId());
            bean.setAvatar(urlPath.getIsAvatar());
            coverList.add(bean);
        } else {
            LogUtil.d("MsgService", "downloadPictureFile::showView::to download");
            CoverBean bean = new CoverBean();
            bean.setType(0);
            bean.setImagePath(url);
            bean.setId(urlPath.getId());
            bean.setStatus(urlPath.getStatus());
            bean.setAvatar(urlPath.getIsAvatar());
            coverList.add(bean);
            ConcurrentHashMap<String, Long> downLoad = Iapplication.getInstance().getDownLoadList();
            // A download is started only when no task for this file name is already in the map, so
            // repeated calls never fetch the same cover twice.
            if (!downLoad.containsKey(localFileName)) {
                S3OSSHelper.getInstance().downloadWithTransferUtility(Iapplication.getInstance().getOssClient(), localFileName, downLoad, 0, "bat-cover");
            } else {
                LogUtil.d("MsgService", "downloadPictureFile::showView::load image download cancel by task is exist");
            }
        }
    }

}
