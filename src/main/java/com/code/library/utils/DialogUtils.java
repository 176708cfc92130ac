package com.code.library.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * The app's one loading dialog. It closes itself after the delay time if nothing dismisses it, and
 * then tells the registered IDialogTimeOut.
 */
public class DialogUtils {

    private static final String TAG = "DialogUtils";

    /**
     * Delay used while mDelayTime is 0.
     */
    public static final int DEFAULT_DELAY_TIME = 10000;

    private static volatile DialogUtils instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mDialog;
    private IDialogTimeOut mDialogTimeOut;
    /**
     * Time-out of the next dialogs in ms; 0 = DEFAULT_DELAY_TIME. It stays until set again.
     */
    private int mDelayTime = 0;

    private final Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "dialog time out");
            closeDialog();
            IDialogTimeOut listener = mDialogTimeOut;
            if (listener != null) {
                listener.dialogTimeOut();
            }
        }
    };

    public interface IDialogTimeOut {
        void dialogTimeOut();
    }

    private DialogUtils() {
    }

    public static DialogUtils getInstence() {
        if (instance == null) {
            synchronized (DialogUtils.class) {
                if (instance == null) {
                    instance = new DialogUtils();
                }
            }
        }
        return instance;
    }

    public void setmDelayTime(int delayTime) {
        mDelayTime = delayTime;
    }

    public void setDialogTimeOutListener(IDialogTimeOut listener) {
        mDialogTimeOut = listener;
    }

    public void removeDialogTimeOutListener() {
        mDialogTimeOut = null;
    }

    /**
     * Shows the loading dialog on context (an activity), replacing one already shown, and starts
     * its time-out. message may be null or empty for no text.
     */
    public void showDialog(Context context, String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) { // a caller on a worker thread (a timer's)
            mHandler.post(() -> showDialog(context, message));
            return;
        }
        dismiss();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        mDialog = new ProgressDialog(context);
        mDialog.setCanceledOnTouchOutside(false);
        if (!TextUtils.isEmpty(message)) {
            mDialog.setMessage(message);
        }
        mDialog.show();
        mHandler.postDelayed(mTimeOutRunnable, mDelayTime > 0 ? mDelayTime : DEFAULT_DELAY_TIME);
    }

    /**
     * Closes the dialog and stops its time-out; does nothing when none is shown.
     */
    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) { // keep order with a show posted before
            mHandler.post(this::dismiss);
            return;
        }
        mHandler.removeCallbacks(mTimeOutRunnable);
        closeDialog();
    }

    private void closeDialog() {
        ProgressDialog dialog = mDialog;
        mDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the dialog's window is already gone with its activity
                LogUtil.e(TAG, "dismiss::" + e.getMessage());
            }
        }
    }
}
