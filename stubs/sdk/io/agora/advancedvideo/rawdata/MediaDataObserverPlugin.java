/*
 * Stand-in for io.agora.advancedvideo.rawdata.MediaDataObserverPlugin of Agora's raw-data sample
 * plugin (served by no registry). A plain one: a process-wide plugin that owns the capture buffer
 * and one decode buffer per remote uid, and, as the MediaPreProcessing.ProgressCallback, copies each
 * frame out of its buffer, hands it to every registered MediaDataVideoObserver and copies the
 * (possibly changed) bytes back. The stand-in RtcEngine produces no frames, so with it the
 * observers are registered but never called.
 */
package io.agora.advancedvideo.rawdata;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each frame callback copies bufferLength bytes from the start of the capture buffer, or of the
 * uid's decode buffer, into a new array. It passes that array to the observers in the order they
 * were added, then writes it back from offset zero. Duplicated views leave each buffer's own
 * position and limit as they were. A frame is skipped if its uid has no decode buffer, or if its
 * length is zero, negative or larger than one 1920x1080 I420 frame.
 */
public class MediaDataObserverPlugin implements MediaPreProcessing.ProgressCallback {

    /** Room for one I420 frame of 1920x1080 (width * height * 3 / 2 bytes). */
    private static final int FRAME_BUFFER_SIZE = 1920 * 1080 * 3 / 2;

    private static MediaDataObserverPlugin instance;

    public final ByteBuffer byteBufferCapture = ByteBuffer.allocateDirect(FRAME_BUFFER_SIZE);

    private final List<MediaDataVideoObserver> videoObservers = new CopyOnWriteArrayList<>();
    private final Map<Integer, ByteBuffer> decodeBuffers = new ConcurrentHashMap<>();

    private MediaDataObserverPlugin() {
    }

    public static synchronized MediaDataObserverPlugin the() {
        if (instance == null) instance = new MediaDataObserverPlugin();
        return instance;
    }

    public void addVideoObserver(MediaDataVideoObserver observer) {
        if (observer != null && !videoObservers.contains(observer)) videoObservers.add(observer);
    }

    public void removeVideoObserver(MediaDataVideoObserver observer) {
        videoObservers.remove(observer);
    }

    public void addDecodeBuffer(int uid) {
        if (!decodeBuffers.containsKey(uid)) decodeBuffers.put(uid, ByteBuffer.allocateDirect(FRAME_BUFFER_SIZE));
    }

    public void removeDecodeBuffer(int uid) {
        decodeBuffers.remove(uid);
    }

    public void removeAllBuffer() {
        decodeBuffers.clear();
    }

    @Override
    public void onCaptureVideoFrame(int frameType, int width, int height, int bufferLength, int yStride,
                                    int uStride, int vStride, int rotation, long renderTimeMs) {
        byte[] data = read(byteBufferCapture, bufferLength);
        if (data == null) return;
        for (MediaDataVideoObserver observer : videoObservers) {
            observer.onCaptureVideoFrame(data, frameType, width, height, bufferLength, yStride, uStride, vStride,
                    rotation, renderTimeMs);
        }
        write(byteBufferCapture, data);
    }

    @Override
    public void onRenderVideoFrame(int uid, int frameType, int width, int height, int bufferLength, int yStride,
                                   int uStride, int vStride, int rotation, long renderTimeMs) {
        ByteBuffer buffer = decodeBuffers.get(uid);
        byte[] data = read(buffer, bufferLength);
        if (data == null) return;
        for (MediaDataVideoObserver observer : videoObservers) {
            observer.onRenderVideoFrame(uid, data, frameType, width, height, bufferLength, yStride, uStride, vStride,
                    rotation, renderTimeMs);
        }
        write(buffer, data);
    }

    @Override
    public void onPreEncodeVideoFrame(int frameType, int width, int height, int bufferLength, int yStride,
                                      int uStride, int vStride, int rotation, long renderTimeMs) {
        byte[] data = read(byteBufferCapture, bufferLength);
        if (data == null) return;
        for (MediaDataVideoObserver observer : videoObservers) {
            observer.onPreEncodeVideoFrame(data, frameType, width, height, bufferLength, yStride, uStride, vStride,
                    rotation, renderTimeMs);
        }
        write(byteBufferCapture, data);
    }

    private static byte[] read(ByteBuffer buffer, int length) {
        if (buffer == null || length <= 0 || length > buffer.capacity()) return null;
        byte[] data = new byte[length];
        ByteBuffer view = buffer.duplicate();
        view.clear();
        view.get(data, 0, length);
        return data;
    }

    private static void write(ByteBuffer buffer, byte[] data) {
        ByteBuffer view = buffer.duplicate();
        view.clear();
        view.put(data, 0, data.length);
    }
}
