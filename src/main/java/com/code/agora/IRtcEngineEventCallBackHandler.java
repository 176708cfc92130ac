package com.code.agora;

/**
 * The engine events a call screen hears from RtcEngineManager.
 */
public interface IRtcEngineEventCallBackHandler {

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onUserOffline(int uid, int reason);
}
