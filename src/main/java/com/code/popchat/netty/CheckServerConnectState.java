/*
 * A Runnable singleton, posted to the application's delay handler, that checks the TCP connection
 * and asks the service handler to restart the server when the check fails. Runs are throttled by
 * the time of the last accepted run.
 */
package com.code.popchat.netty;

import com.code.library.utils.LogUtil;
import com.code.popchat.applicatioin.Iapplication;

public class CheckServerConnectState implements Runnable {
    private static CheckServerConnectState instace;
    private static final String TAG = "CheckServerConnectState";
    /**
     * Epoch milliseconds of the last run that passed the throttle. It starts at 0, so the first
     * run always performs the check.
     */
    private long lastrequesttime = 0;

    private CheckServerConnectState() {

    }

    public static synchronized CheckServerConnectState getInstance() {
        if (instace == null) {
            synchronized (CheckServerConnectState.class) {
                instace = new CheckServerConnectState();
            }
        }
        return instace;
    }

    /**
     * Removes pending posts of the current instance and drops it, so the next getInstance creates
     * a fresh one with its timestamp back at 0.
     */
    public static void cancelRunable() {
        if (instace != null) {
            LogUtil.d(TAG, "cancelRunable::stop task");
            Iapplication.getInstance().getDelyHander().removeCallbacks(instace);
        }
        instace = null;
    }

    @Override
    public void run() {
        LogUtil.d(TAG, "CheckServerConnectState::do restart server by check connect state fail");

        long nowtime = System.currentTimeMillis();
        // Restart at most once every 2 seconds
        if ((nowtime - lastrequesttime) > 2000) {
            lastrequesttime = nowtime;
            if (!ServiceHandler.getInstance().tcpServerIsOk("CheckServerConnectState_check-close")) {
                ServiceHandler.getInstance().restartServer("CheckServerConnectState");
            } else {
                LogUtil.d(TAG, "CheckServerConnectState::server ok no need restart");
            }
        } else {
            LogUtil.d(TAG, "CheckServerConnectState::time no need restart");
        }
    }
}
