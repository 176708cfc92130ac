/*
 * Stand-in for io.agora.advancedvideo.rawdata.MediaPreProcessing, the JNI bridge of Agora's
 * raw-data sample plugin (native, served by no registry). It keeps the frame callback and the
 * capture buffer the app hands it; a frame source (none here: the stand-in RtcEngine captures no
 * video) would fill the buffer and call the callback.
 */
package io.agora.advancedvideo.rawdata;

import java.nio.ByteBuffer;

public class MediaPreProcessing {

    /** Receives each raw video frame; the bytes are in the buffer the frame source was given. */
    public interface ProgressCallback {
        void onCaptureVideoFrame(int frameType, int width, int height, int bufferLength, int yStride,
                                 int uStride, int vStride, int rotation, long renderTimeMs);

        void onRenderVideoFrame(int uid, int frameType, int width, int height, int bufferLength, int yStride,
                                int uStride, int vStride, int rotation, long renderTimeMs);

        void onPreEncodeVideoFrame(int frameType, int width, int height, int bufferLength, int yStride,
                                   int uStride, int vStride, int rotation, long renderTimeMs);
    }

    private static ProgressCallback callback;
    private static ByteBuffer videoCaptureBuffer;

    public static synchronized void setCallback(ProgressCallback progressCallback) {
        callback = progressCallback;
    }

    public static synchronized void setVideoCaptureByteBuffer(ByteBuffer byteBuffer) {
        videoCaptureBuffer = byteBuffer;
    }

    /** Drops the callback and the buffer. */
    public static synchronized void releasePoint() {
        callback = null;
        videoCaptureBuffer = null;
    }
}
