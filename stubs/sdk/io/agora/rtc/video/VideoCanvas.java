/*
 * Stand-in for io.agora.rtc.video.VideoCanvas of the Agora RTC SDK 3.x (native, cannot run here):
 * binds a render view to a uid. The stand-in engine draws nothing into the view.
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = io.agora.rtc.Constants.RENDER_MODE_HIDDEN;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
