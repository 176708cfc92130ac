/*
 * Stand-in for io.agora.rtc.video.BeautyOptions of the Agora RTC SDK 3.x (native, cannot run here):
 * the type of AgoraConstants.BEAUTY_OPTIONS that RtcEngineManager passes to
 * RtcEngine.setBeautyEffectOptions. The stand-in engine keeps it and applies nothing.
 */
package io.agora.rtc.video;

public class BeautyOptions {
    public static final int LIGHTENING_CONTRAST_NORMAL = 1;

    public int lighteningContrastLevel;
    public float lighteningLevel;
    public float smoothnessLevel;
    public float rednessLevel;

    public BeautyOptions() {
    }

    public BeautyOptions(int lighteningContrastLevel, float lighteningLevel, float smoothnessLevel, float rednessLevel) {
        this.lighteningContrastLevel = lighteningContrastLevel;
        this.lighteningLevel = lighteningLevel;
        this.smoothnessLevel = smoothnessLevel;
        this.rednessLevel = rednessLevel;
    }
}
