/*
 * Stand-in for com.atech.glcamera.views.GLCameraView of the GL camera library the beauty camera
 * screen uses (its view in activity_beauty_camera), for which no served artifact was found; it
 * needs a camera and OpenGL. A plain view that keeps the camera settings and the recording state:
 * when a recording stops, it writes the frames it recorded to the output file (15 a second, each
 * a plain grey 32 x 32 picture of raw bytes behind its time in ms: there is no camera here, and no
 * MP4 muxer) and hands the file to the record-finished listener on the main thread.
 */
package com.atech.glcamera.views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GLCameraView extends SurfaceView {
    private static final String TAG = "GLCameraView";

    public interface RecordFinishedListener {
        void onRecordFinished(File file);
    }

    private boolean beautyEnabled = true;
    private float beautyLevel;
    private boolean frontCamera = true;
    private boolean recording;
    private long recordingSince;
    private File outputFile;
    private RecordFinishedListener recordFinishedListener;

    public GLCameraView(Context context) {
        super(context);
    }

    public GLCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableBeauty(boolean enabled) {
        beautyEnabled = enabled;
    }

    public void setBeautyLevel(float level) {
        beautyLevel = level;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setOuputMP4File(File file) {
        outputFile = file;
    }

    public void setrecordFinishedListnener(RecordFinishedListener listener) {
        recordFinishedListener = listener;
    }

    public void changeRecordingState(boolean recordingEnabled) {
        if (recordingEnabled == recording) return;
        recording = recordingEnabled;
        if (recording) recordingSince = SystemClock.uptimeMillis();
        if (recording || outputFile == null) return;
        final File file = outputFile;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            byte[] frame = new byte[32 * 32];
            java.util.Arrays.fill(frame, (byte) 0x80);
            for (long t = 0; t < SystemClock.uptimeMillis() - recordingSince; t += 1000 / 15) {
                out.writeInt((int) t);
                out.write(frame);
            }
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (recordFinishedListener != null) recordFinishedListener.onRecordFinished(file);
            }
        });
    }
}
