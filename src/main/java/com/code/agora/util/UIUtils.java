package com.code.agora.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics for the views of this module, read once from the application at start.
 */
public class UIUtils {

    private static volatile UIUtils instance;

    private final DisplayMetrics displayMetrics;

    private UIUtils(Context context) {
        displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
    }

    public static UIUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (UIUtils.class) {
                if (instance == null) {
                    instance = new UIUtils(context);
                }
            }
        }
        return instance;
    }
}
