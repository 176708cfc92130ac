package com.code.popchat.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Window metrics of the screen an activity runs on. Not blankj's ActivityUtils.
 */
public class ActivityUtils {
    private static ActivityUtils instance;

    private ActivityUtils() {
    }

    public static synchronized ActivityUtils getInstance() {
        if (instance == null) {
            instance = new ActivityUtils();
        }
        return instance;
    }

    /**
     * Status bar height in pixels, from the system dimension "status_bar_height". Returns 0 when
     * the system does not define it.
     */
    public int getStatusHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
