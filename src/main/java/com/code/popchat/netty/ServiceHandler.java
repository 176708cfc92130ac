package com.code.popchat.netty;

import com.code.library.MyConfig;
import com.code.library.utils.LogUtil;
import com.code.library.utils.SPCommonUtils;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.service.MsgService;
import com.code.popchat.utils.Utils;

/**
 * 聊天服务器连接管理: starts, checks, restarts and closes the MsgService connection.
 */
public class ServiceHandler {
    private static final String TAG = "ServiceHandler";
    private static ServiceHandler mInstance;

    public static ServiceHandler getInstance() {
        if (mInstance == null) {
            synchronized (ServiceHandler.class) {
                if (mInstance == null) {
                    mInstance = new ServiceHandler();
                }
            }
        }
        return mInstance;
    }

    private ServiceHandler() {
    }

    /**
     * 连接是否正常: the chat channel is open and active.
     */
    public boolean tcpServerIsOk(String from) {
        return MsgService.AccessforInspection(from);
    }

    /**
     * 连接服务器 ipIndex of MyConfig.msgIpList (an index past the list's end wraps around).
     */
    public void startNewApiService(String from, int ipIndex) {
        int index = Math.abs(ipIndex) % MyConfig.msgIpList.length;
        LogUtil.d(TAG, "startNewApiService::from " + from + " and ip index is: " + index);
        MsgService.setConnect_index(index);
        MsgService.setConnectServerEnable();
        MsgService.startApiService(Iapplication.getInstance());
    }

    /**
     * 重启连接: closes the channel (without the reconnect that a drop asks for) and connects again.
     */
    public void restartServer(String from) {
        LogUtil.d(TAG, "restartServer::from " + from);
        MsgService.stopMsgService(false, true, TAG + "_restartServer_" + from);
        // MsgService starts at most once in 2 s.
        Iapplication.getInstance().getDelyHander().postDelayed(
                () -> MsgService.startApiService(Iapplication.getInstance()), 2000);
    }

    /**
     * 关闭所有连接 at logout or when the account is logged in elsewhere: the chat channel stays
     * closed until startNewApiService, and the heartbeat, file and resend loops stop.
     */
    public void closeAll(boolean needToRedirect) {
        LogUtil.d(TAG, "closeAll::needToRedirect is: " + needToRedirect);
        MsgService.stopMsgService(true, false, TAG + "_closeAll");
        HeartLoopThread.getInstance().stopHandler();
        TempMessageLoopThread.getInstance().clear();
        FileThreadLooper.getInstance().release();
        Utils.getInstance().stopKeepLiveServer();
        if (needToRedirect) { // signed out: the next start asks to sign in
            SPCommonUtils.getInstance().putWhetherToGoOut(true);
        }
    }
}
