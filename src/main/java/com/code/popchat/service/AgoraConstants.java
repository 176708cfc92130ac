package com.code.popchat.service;

import io.agora.rtc.video.BeautyOptions;

/**
 * Fixed settings of the video engine.
 */
public class AgoraConstants {

    /**
     * Beauty effect of the local video: normal contrast, lightening 0.7, smoothness 0.5,
     * redness 0.1.
     */
    public static final BeautyOptions BEAUTY_OPTIONS = new BeautyOptions(BeautyOptions.LIGHTENING_CONTRAST_NORMAL, 0.7f, 0.5f, 0.1f);
}
