package com.code.popchat.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version of the installed app, read from the package manager.
 */
public class APKVersionCodeUtils {
    private static APKVersionCodeUtils instance;

    private APKVersionCodeUtils() {
    }

    public static synchronized APKVersionCodeUtils getInstance() {
        if (instance == null) {
            instance = new APKVersionCodeUtils();
        }
        return instance;
    }

    /**
     * The versionName of this package, or "" when it cannot be read.
     */
    public String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName == null ? "" : verName;
    }
}
