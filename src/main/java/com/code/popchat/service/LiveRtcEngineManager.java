package com.code.popchat.service;

import android.view.SurfaceView;

import com.code.agora.IRtcEngineEventCallBackHandler;
import com.code.library.utils.LogUtil;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * The live room on the app's one video engine (RtcEngineManager's): the broadcasting profile, the
 * broadcaster's or the audience's role, the video views and the join. Engine events reach the
 * handler set here through RtcEngineManager.
 */
public class LiveRtcEngineManager {
    private static final String TAG = "LiveRtcEngineManager";

    /**
     * Roles passed to createLiveRoom.
     */
    public static final int ROLE_BROADCASTER = 1;
    public static final int ROLE_AUDIENCE = 2;

    private static volatile LiveRtcEngineManager instance;

    private LiveRtcEngineManager() {
    }

    public static LiveRtcEngineManager getInstance() {
        if (instance == null) {
            synchronized (LiveRtcEngineManager.class) {
                if (instance == null) {
                    instance = new LiveRtcEngineManager();
                }
            }
        }
        return instance;
    }

    private RtcEngine getRtcEngine() {
        return RtcEngineManager.getRtcEngineManager().getRtcEngine();
    }

    /**
     * Puts the engine in the live-broadcasting profile with role 1 (broadcaster: sends video) or
     * any other value (audience: only receives).
     */
    public void createLiveRoom(int role) {
        LogUtil.d(TAG, "createLiveRoom::role is: " + role);
        RtcEngine rtcEngine = getRtcEngine();
        if (rtcEngine == null) {
            return;
        }
        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        rtcEngine.setClientRole(role == ROLE_BROADCASTER ? Constants.CLIENT_ROLE_BROADCASTER : Constants.CLIENT_ROLE_AUDIENCE);
        rtcEngine.enableVideo();
    }

    public void setIRtcEngineEventCallBackHandler(IRtcEngineEventCallBackHandler handler) {
        RtcEngineManager.getRtcEngineManager().setIRtcEngineEventCallBackHandler(handler);
    }

    /**
     * The broadcaster's own camera in view, started at once.
     */
    public void previewLocal(SurfaceView view, int uid) {
        RtcEngine rtcEngine = getRtcEngine();
        if (rtcEngine == null) {
            return;
        }
        rtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        rtcEngine.startPreview();
    }

    /**
     * The broadcaster remoteUid's video in view, for the audience.
     */
    public void previewBroadcaster(SurfaceView view, int remoteUid) {
        RtcEngine rtcEngine = getRtcEngine();
        if (rtcEngine == null) {
            return;
        }
        rtcEngine.setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, remoteUid));
    }

    public void userJoinChannel(String token, String roomId, int uid) {
        LogUtil.d(TAG, "userJoinChannel::room id is: " + roomId + " and uid is: " + uid);
        RtcEngineManager.getRtcEngineManager().userJoinChannel(token, roomId, uid);
    }
}
