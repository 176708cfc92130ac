/*
 * Stand-in for io.agora.advancedvideo.rawdata.MediaDataVideoObserver of Agora's raw-data sample
 * plugin (served by no registry): what an observer of raw I420 video frames implements. An
 * observer may change the bytes in place; the changed frame is the one shown or sent.
 */
package io.agora.advancedvideo.rawdata;

public interface MediaDataVideoObserver {
    void onCaptureVideoFrame(byte[] data, int frameType, int width, int height, int bufferLength, int yStride,
                             int uStride, int vStride, int rotation, long renderTimeMs);

    void onRenderVideoFrame(int uid, byte[] data, int frameType, int width, int height, int bufferLength,
                            int yStride, int uStride, int vStride, int rotation, long renderTimeMs);

    void onPreEncodeVideoFrame(byte[] data, int frameType, int width, int height, int bufferLength, int yStride,
                               int uStride, int vStride, int rotation, long renderTimeMs);
}
