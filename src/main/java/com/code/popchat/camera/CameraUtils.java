/*
 * Opens the back-facing camera with the legacy android.hardware.Camera API, previews it onto a
 * SurfaceTexture turned to match the screen rotation, and releases it. Outcomes go to two callback
 * interfaces as numeric result codes. initCamera first releases any held camera through
 * stopCamera, then opens back cameras. startCameraPreView opens one lazily if none is held, then
 * sets orientation, texture, preview and frame callback in that order. mCamera and previewing are
 * the shared state; initCamera and stopCamera are synchronized on the instance, while
 * startCameraPreView is not.
 */
package com.code.popchat.camera;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import com.code.library.utils.LogUtil;

/**
 * 检测手机支持的摄像头相关
 */
public class CameraUtils {
    private static final String TAG = "CameraUtils";
    /**
     * Camera currently held; null before a successful initCamera and after stopCamera releases it.
     */
    private Camera mCamera;
    /**
     * Set true by initCamera before any preview is started, even when no camera opens, and false
     * only after a successful stopCamera.
     */
    boolean previewing;
    /**
     * Index of the last back-facing camera that opened; stays at its previous value if none opens.
     */
    int mCurrentCamIndex = 0;
    public StartCameraCallBack mOnStartCameraCallBack;
    public StopCameraCallBack mOnStopCameraCallBack;
    /**
     * Start codes are delivered to StartCameraCallBack by initCamera only.
     */
    public final static int START_CAMERRA_RESULTE_SUCCESS = 200;
    public final static int START_CAMERRA_RESULTE_FAIL = 201;
    /**
     * Stop codes: OPEN and KEEP_CLOSE are passed through from the caller of stopCamera, while
     * ERROE is sent when releasing throws.
     */
    public final static int STOP_CAMERRA_RESULTE_OPEN = 100;
    public final static int STOP_CAMERRA_RESULTE_KEEP_CLOSE = 101;
    public final static int STOP_CAMERRA_RESULTE_ERROE = 102;
    private static Object lock = new Object();

    /**
     * Only the start listener is set here, so stop results are reported only after
     * setOnStopCameraCallBack.
     */
    public CameraUtils(StartCameraCallBack startCameraCallBack) {
        mOnStartCameraCallBack = startCameraCallBack;
    }


    public int getCurrentCamIndex() {
        return mCurrentCamIndex;
    }

    public boolean getPreviewing() {
        return previewing;
    }

    public synchronized void initCamera() {
        try {
            if (mCamera != null) {
                stopCamera(STOP_CAMERRA_RESULTE_KEEP_CLOSE);
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            int numCams = Camera.getNumberOfCameras();
            previewing = true;
            // The loop continues after a successful open, so with two back cameras the second
            // replaces the first, the first is released, and SUCCESS fires twice; with none, no
            // callback fires and mCamera stays null.
            for (int i = 0; i < numCams; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    try {

                        Camera camera = Camera.open(i);
                        mCurrentCamIndex = i;
                        if (mCamera != null) {
                            mCamera.release();
                        }
                        mCamera = camera;
                        if (null != mOnStartCameraCallBack)
                            mOnStartCameraCallBack.startCallBack(START_CAMERRA_RESULTE_SUCCESS);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
                        if (null != mOnStartCameraCallBack)
                            mOnStartCameraCallBack.startCallBack(START_CAMERRA_RESULTE_FAIL);
                    }
                }
            }
        } catch (Exception e) {
            if (null != mOnStartCameraCallBack)
                mOnStartCameraCallBack.startCallBack(START_CAMERRA_RESULTE_FAIL);
            e.printStackTrace();
        }
    }

    /**
     * 开始预览
     */
    public void startCameraPreView(Activity activity, int position, SurfaceTexture texture, Camera.PreviewCallback previewCallback) {

        LogUtil.d(TAG, "texture changed!!!");
        try {
            // Stops the running preview so the texture and orientation can be rebound to the same
            // camera.
            if (previewing && mCamera != null) {
                mCamera.stopPreview();
                LogUtil.i(TAG, "停止预览");
            }
            if (mCamera == null) {
                initCamera();
            }
            // position is used as the camera id for the CameraInfo lookup, while the rotation is
            // applied to whichever camera mCamera holds.
            setCameraDisplayOrientation(activity, position);
            // The texture must be bound before startPreview, and the frame callback is attached
            // only after the preview is running.
            mCamera.setPreviewTexture(texture);
            mCamera.startPreview();
            mCamera.setPreviewCallback(previewCallback);
            Log.i(TAG, "开始预览");
        } catch (StackOverflowError e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Does nothing and reports nothing when no camera is held.
     */
    public synchronized void stopCamera(int type) {
        if (mCamera != null) {
            try {
                // The frame callback is cleared before stopping so no frames are delivered during
                // release.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
                previewing = false;
                if (null != mOnStopCameraCallBack)
                    mOnStopCameraCallBack.stopCallBack(type);
            } catch (Exception e) {
                // If stopPreview or release throws, mCamera stays set and previewing keeps its
                // value.
                if (null != mOnStopCameraCallBack)
                    mOnStopCameraCallBack.stopCallBack(STOP_CAMERRA_RESULTE_ERROE);
                e.printStackTrace();
            }

        }
    }


    public void setCameraDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // ROTATION_0 matches no case and keeps degrees at 0.
        switch (rotation) {

            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        // Front cameras are mirrored, so the sum is inverted; for example, orientation 270 at
        // rotation 0 gives 270, then (360 - 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // For example, a back camera with orientation 90 at ROTATION_90 gives (90 - 90 + 360)
            // % 360 = 0; adding 360 keeps the value from going negative.
            result = (info.orientation - degrees + 360) % 360;
        }
        mCamera.setDisplayOrientation(result);

    }


    public Camera getmCamera() {
        return mCamera;
    }

    public void setOnStartCameraCallBack(StartCameraCallBack onStartCameraCallBack) {
        mOnStartCameraCallBack = onStartCameraCallBack;
    }

    public void setOnStopCameraCallBack(StopCameraCallBack onStopCameraCallBack) {
        mOnStopCameraCallBack = onStopCameraCallBack;
    }

    /**
     * 启动摄像头结果回调
     */
    public interface StartCameraCallBack {
        /**
         * Receives START_CAMERRA_RESULTE_SUCCESS or START_CAMERRA_RESULTE_FAIL.
         */
        void startCallBack(int result);
    }

    /**
     * 停止摄像头结果回调
     */
    public interface StopCameraCallBack {
        /**
         * Receives the type passed to stopCamera, or STOP_CAMERRA_RESULTE_ERROE when releasing
         * fails.
         */
        void stopCallBack(int result);
    }
}
