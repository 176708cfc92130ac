/*
 * Stand-in for io.agora.rtc.Constants of the Agora RTC SDK 3.x (native, cannot run here).
 * Only the constants the app names. The values agree with the callers: ModelMatchVideoChatActivity
 * passes 0 where AgoraVideoChatActivity passes CHANNEL_PROFILE_COMMUNICATION and
 * RAW_AUDIO_FRAME_OP_MODE_READ_ONLY; LiveRoomActivity uses role 1 = broadcaster, 2 = audience.
 */
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;

    public static final int RAW_AUDIO_FRAME_OP_MODE_READ_ONLY = 0;

    /** The image fills the view; what does not fit is cropped. */
    public static final int RENDER_MODE_HIDDEN = 1;

    /** Reason passed to onUserOffline when the other user left the channel. */
    public static final int USER_OFFLINE_QUIT = 0;
}
