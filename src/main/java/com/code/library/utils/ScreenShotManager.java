/*
 * Reports new screenshots to one listener while watching is on. openListener records the start
 * time and registers a content observer on the external images collection. Each change the
 * observer hears runs checkNewImage, which reads the newest picture by DATE_ADDED. It drops a
 * picture that is older than the start, already reported or not named like a screenshot, and
 * otherwise passes its path to the listener. closeListener unregisters the observer and also
 * clears the listener, so setOnScreenShotListener must be called again before the next
 * openListener for reports to arrive.
 */
package com.code.library.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the device's pictures for new screenshots while a screen listens.
 */
public class ScreenShotManager {

    private static final String TAG = "ScreenShotManager";

    /**
     * A new picture whose path holds one of these is a screenshot.
     */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };

    private static volatile ScreenShotManager instance;

    private final Context mContext;
    private ContentObserver mObserver;
    private OnScreenShotListener mListener;
    /**
     * Pictures added before openListener are not reported.
     */
    private long mStartTime;
    private String mLastPath;

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private ScreenShotManager(Context context) {
        // Keeps the application context so the singleton does not hold on to the screen that first
        // asked for it.
        mContext = context.getApplicationContext();
    }

    public static ScreenShotManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenShotManager.class) {
                if (instance == null) {
                    instance = new ScreenShotManager(context);
                }
            }
        }
        return instance;
    }

    public void setOnScreenShotListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void openListener() {
        // A second open while registered is ignored and keeps the earlier start time.
        if (mObserver != null) {
            return;
        }
        mStartTime = System.currentTimeMillis();
        // The main-looper Handler delivers onChange on the main thread, so the query and the
        // listener call both run there.
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkNewImage();
            }
        };
        // true also reports changes to the URIs of single pictures under the collection.
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
    }

    /**
     * Stops watching and drops the listener.
     */
    public void closeListener() {
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
        mListener = null;
    }

    private void checkNewImage() {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
            // DATE_ADDED is in seconds, so it is scaled to ms and given 1 s of slack. With
            // mStartTime 10,500, a picture at second 10 (10,000 ≥ 9,500) is checked, and one at
            // second 9 (9,000) is skipped. The mLastPath test stops the several change events of
            // one save from reporting the same picture twice.
            if (path == null || path.equals(mLastPath) || dateAdded * 1000L < mStartTime - 1000L) {
                return;
            }
            // Lowercasing with Locale.ROOT lets "Screenshot_1.png" match "screenshot" whatever the
            // device language.
            String lowerPath = path.toLowerCase(Locale.ROOT);
            for (String keyword : KEYWORDS) {
                if (lowerPath.contains(keyword)) {
                    mLastPath = path;
                    LogUtil.d(TAG, "screen shot:" + path);
                    // The field is read once, so the null check and the call see the same
                    // listener.
                    OnScreenShotListener listener = mListener;
                    if (listener != null) {
                        listener.onShot(path);
                    }
                    // Stops at the first keyword, so one picture gives at most one callback.
                    return;
                }
            }
        } catch (RuntimeException e) {
            // no permission to read the pictures
            LogUtil.e(TAG, "checkNewImage::" + e.getMessage());
        }
    }
}
