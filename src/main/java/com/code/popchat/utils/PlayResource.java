/*
 * Reads the Google Play install referrer, turns it into a CpsBean and saves that bean as JSON
 * through SPUserUtils. openPlayResource builds a new InstallReferrerClient, stores it in the
 * shared field and starts an asynchronous connection. The listener runs later: it reads the
 * referrer through that field, decodes and stores it, then calls closePlayConnect to end the
 * connection. The other response codes are only logged.
 */
package com.code.popchat.utils;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.code.library.bean.CpsBean;
import com.code.library.utils.LogUtil;
import com.code.library.utils.SPUserUtils;
import com.code.popchat.applicatioin.Iapplication;
import com.google.gson.Gson;

//Google推广
public class PlayResource {
    /**
     * Fully qualified class name, used as the log tag.
     */
    public static String TAG = PlayResource.class.getName();
    /**
     * volatile lets the double-checked lock in getInstance hand a fully built instance to other
     * threads.
     */
    private static volatile PlayResource playResource;
    /**
     * Replaced on every openPlayResource call, and the listener reads it from here rather than
     * from a captured local; closePlayConnect ends whichever client the field holds at that
     * moment.
     */
    private InstallReferrerClient referrerClient;

    public static PlayResource getInstance() {
        if (playResource == null) {
            synchronized (PlayResource.class) {
                if (playResource == null) {
                    playResource = new PlayResource();
                }
            }
        }
        return playResource;
    }

    /*
     *获取远端资源
     */
    public void openPlayResource(Context context) {
        referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only OK leads to a read; FEATURE_NOT_SUPPORTED and SERVICE_UNAVAILABLE are
                // logged, and any other code passes through the switch with nothing done.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        LogUtil.d(TAG, "Connection established");
                        try {
                            // Calls into the Play service; a RemoteException here goes to the
                            // outer catch, which only prints the stack trace.
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long appInstallTime = response.getInstallBeginTimestampSeconds();
                            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
                            try {
                                // The referrer arrives URL-encoded, so Uri.decode turns escapes
                                // such as %3D and %26 back into = and & before referrerDecode
                                // parses the string; referrerDecode declares
                                // IllegalAccessException, which is logged and leaves the stored
                                // CPS info as it was.
                                CpsBean cpsBean = CpsBean.referrerDecode(Uri.decode(referrerUrl));
                                LogUtil.d(TAG, "playSource param " + new Gson().toJson(cpsBean));
                                // Stored with the application's shared Gson; the log line above
                                // builds a new Gson only for its output.
                                SPUserUtils.getInstance().setCpsInfo(Iapplication.getInstance().getmGson().toJson(cpsBean));
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                                LogUtil.d(TAG, "exception");
                            }
                            // Ends the connection once the referrer has been read, whether or not
                            // parsing succeeded.
                            closePlayConnect();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        LogUtil.d(TAG, "API not available on the current Play Store app");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        LogUtil.d(TAG, "Connection couldn't be established");
                        break;
                }
            }


            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Does nothing while no client has been built; otherwise it ends the connection of the current
     * client.
     */
    public void closePlayConnect() {
        if (referrerClient != null) {
            referrerClient.endConnection();
        }
    }

}
