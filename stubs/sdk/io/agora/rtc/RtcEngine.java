/*
 * Stand-in for io.agora.rtc.RtcEngine of the Agora RTC SDK 3.x, whose engine is native code that
 * cannot load here. A plain engine: it keeps the state of the call (channel, uid, role, camera,
 * microphone, render views) and fires the handler's callbacks on the main thread:
 * - joinChannel: onJoinChannelSuccess, then, for every user already in the same channel,
 *   onUserJoined and onFirstRemoteVideoDecoded on both sides;
 * - leaveChannel: onUserOffline(uid, USER_OFFLINE_QUIT) to the users left in the channel;
 * - face detection on while the camera runs: onFacePositionChanged once a second.
 * Channels live in a registry of this process, so two engines in one process (e.g. two test
 * users) see each other. No audio or video is captured, sent or drawn: render views are plain
 * SurfaceViews.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {
    private static final String TAG = "RtcEngine";
    private static final int ERR_FAILED = -1;
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final long FACE_REPORT_INTERVAL_MS = 1000;

    /** The channels of this process: name -> the engines in it, in the order they joined. */
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();

    /** Whether the (absent) camera sees a face; only tests change it. */
    private static volatile boolean faceInView = true;

    private final String appId;
    private final IRtcEngineEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());

    private VideoEncoderConfiguration encoderConfiguration = new VideoEncoderConfiguration(
            VideoEncoderConfiguration.VD_640x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
            0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
    private boolean videoEnabled;
    private boolean localVideoEnabled = true;
    private boolean previewing;
    private boolean frontCamera = true;
    private boolean faceDetection;
    private boolean beautyEnabled;
    private BeautyOptions beautyOptions;
    private boolean localAudioMuted;
    private boolean speakerphone;
    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int clientRole = Constants.CLIENT_ROLE_BROADCASTER;
    private VideoCanvas localCanvas;
    private VideoCanvas remoteCanvas;

    // the current call; channel == null when not in one
    private String channel;
    private int uid;
    private long joinedAt;
    private ChannelMediaOptions mediaOptions;
    /** Counts joins, so that a callback posted for an earlier call is dropped. */
    private int session;

    private final Runnable faceReport = new Runnable() {
        @Override
        public void run() {
            if (!capturingWithFaceDetection()) return;
            int[] size = captureSize(encoderConfiguration);
            IRtcEngineEventHandler.AgoraFacePositionInfo[] faces;
            if (faceInView) {
                // one face in the middle of the picture, half its width
                IRtcEngineEventHandler.AgoraFacePositionInfo face = new IRtcEngineEventHandler.AgoraFacePositionInfo();
                face.width = size[0] / 2;
                face.height = size[0] / 2;
                face.x = (size[0] - face.width) / 2;
                face.y = (size[1] - face.height) / 2;
                face.distance = 50;
                faces = new IRtcEngineEventHandler.AgoraFacePositionInfo[]{face};
            } else {
                faces = new IRtcEngineEventHandler.AgoraFacePositionInfo[0];
            }
            handler.onFacePositionChanged(size[0], size[1], faces);
            main.postDelayed(this, FACE_REPORT_INTERVAL_MS);
        }
    };

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || handler == null) {
            throw new IllegalArgumentException("RtcEngine.create needs a context and an event handler");
        }
        Log.d(TAG, "create: app id " + (appId == null || appId.isEmpty() ? "empty" : "set"));
        return new RtcEngine(appId, handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** Tests only: whether the camera sees a face (default true). */
    public static void setFaceInViewForTests(boolean inView) {
        faceInView = inView;
    }

    public int enableVideo() {
        videoEnabled = true;
        updateFaceReports();
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        updateFaceReports();
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        if (configuration == null) return ERR_INVALID_ARGUMENT;
        encoderConfiguration = configuration;
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        beautyEnabled = enabled;
        beautyOptions = options;
        return 0;
    }

    public int enableFaceDetection(boolean enabled) {
        faceDetection = enabled;
        updateFaceReports();
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        updateFaceReports();
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvas = canvas;
        return 0;
    }

    public int startPreview() {
        previewing = true;
        updateFaceReports();
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        updateFaceReports();
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        speakerphone = defaultToSpeaker;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int setClientRole(int role) {
        synchronized (CHANNELS) {
            boolean wasSeen = seenByOthers();
            clientRole = role;
            boolean seen = seenByOthers();
            if (channel != null && seen != wasSeen) {
                for (RtcEngine other : othersInChannel()) {
                    if (seen) other.postRemoteJoined(this);
                    else other.postRemoteOffline(uid);
                }
            }
        }
        return 0;
    }

    // raw audio frames are not produced here: the parameters are accepted and kept by nobody
    public int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        return 0;
    }

    public int setPlaybackAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        return 0;
    }

    public int setMixedAudioFrameParameters(int sampleRate, int samplesPerCall) {
        return 0;
    }

    /**
     * Joins the channel of this process's registry; uid 0 lets the engine pick the smallest uid
     * not taken in the channel.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid,
                           ChannelMediaOptions options) {
        if (channelName == null || channelName.isEmpty()) return ERR_INVALID_ARGUMENT;
        synchronized (CHANNELS) {
            if (channel != null) {
                Log.w(TAG, "joinChannel: already in channel " + channel);
                return ERR_FAILED;
            }
            List<RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channelName, members);
            }
            int newUid = optionalUid;
            if (newUid == 0) {
                newUid = 1;
                while (uidTaken(members, newUid)) newUid++;
            }
            channel = channelName;
            uid = newUid;
            mediaOptions = options != null ? options : new ChannelMediaOptions();
            joinedAt = SystemClock.elapsedRealtime();
            session++;
            List<RtcEngine> others = new ArrayList<>(members);
            members.add(this);
            Log.d(TAG, "joinChannel " + channelName + " uid " + newUid + ", " + others.size() + " already there");

            final int mySession = session;
            final String joined = channelName;
            final int myUid = newUid;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (session == mySession) handler.onJoinChannelSuccess(joined, myUid, elapsed());
                }
            });
            for (RtcEngine other : others) {
                if (other.seenByOthers()) postRemoteJoined(other);
                if (seenByOthers()) other.postRemoteJoined(this);
            }
        }
        updateFaceReports();
        return 0;
    }

    public int leaveChannel() {
        synchronized (CHANNELS) {
            if (channel == null) return 0;
            List<RtcEngine> members = CHANNELS.get(channel);
            if (members != null) {
                members.remove(this);
                if (members.isEmpty()) CHANNELS.remove(channel);
                if (seenByOthers()) {
                    for (RtcEngine other : members) other.postRemoteOffline(uid);
                }
            }
            Log.d(TAG, "leaveChannel " + channel + " uid " + uid);
            channel = null;
            uid = 0;
            session++;
        }
        updateFaceReports();
        return 0;
    }

    // ---- inside the registry (callers hold the CHANNELS lock) ----

    private static boolean uidTaken(List<RtcEngine> members, int candidate) {
        for (RtcEngine member : members) {
            if (member.uid == candidate) return true;
        }
        return false;
    }

    private List<RtcEngine> othersInChannel() {
        List<RtcEngine> others = new ArrayList<>();
        List<RtcEngine> members = channel == null ? null : CHANNELS.get(channel);
        if (members != null) {
            for (RtcEngine member : members) {
                if (member != this) others.add(member);
            }
        }
        return others;
    }

    /** An audience member of a live broadcast is not announced to the others. */
    private boolean seenByOthers() {
        return !(channelProfile == Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
                && clientRole == Constants.CLIENT_ROLE_AUDIENCE);
    }

    /** Tells this engine's handler that {@code remote} is in the channel and sends video. */
    private void postRemoteJoined(RtcEngine remote) {
        final int mySession = session;
        final int remoteUid = remote.uid;
        final boolean video = remote.videoEnabled && videoEnabled
                && (mediaOptions == null || mediaOptions.autoSubscribeVideo);
        final int[] size = captureSize(remote.encoderConfiguration);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (session != mySession) return;
                handler.onUserJoined(remoteUid, elapsed());
                if (video) handler.onFirstRemoteVideoDecoded(remoteUid, size[0], size[1], elapsed());
            }
        });
    }

    private void postRemoteOffline(final int remoteUid) {
        final int mySession = session;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (session == mySession) handler.onUserOffline(remoteUid, Constants.USER_OFFLINE_QUIT);
            }
        });
    }

    // ---- camera and face detection ----

    private boolean capturingWithFaceDetection() {
        return faceDetection && videoEnabled && localVideoEnabled && localCanvas != null
                && (previewing || channel != null);
    }

    private void updateFaceReports() {
        main.removeCallbacks(faceReport);
        if (capturingWithFaceDetection()) main.post(faceReport);
    }

    /** Width and height of the picture the camera gives, from the encoder configuration. */
    private static int[] captureSize(VideoEncoderConfiguration configuration) {
        int w = configuration.dimensions.width;
        int h = configuration.dimensions.height;
        if (configuration.orientationMode == VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT && w > h) {
            return new int[]{h, w};
        }
        return new int[]{w, h};
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinedAt);
    }
}
