package com.code.popchat.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The folder where pictures picked for the avatar and the covers are compressed to.
 */
public class InitAvatarUtil {

    /**
     * Set when the class loads, so callers can test the folder before it is created. It lies in
     * the app's own external pictures folder, or in its internal files folder when external
     * storage is not available.
     */
    public static String mPotohsPath = getPhotosPath();

    private static InitAvatarUtil instance;

    private InitAvatarUtil() {
    }

    public static synchronized InitAvatarUtil getInstance() {
        if (instance == null) {
            instance = new InitAvatarUtil();
        }
        return instance;
    }

    /**
     * Creates the photos folder, with its parents, when it does not exist.
     */
    public void initNativeResourceFolder() {
        File file = new File(mPotohsPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private static String getPhotosPath() {
        Context context = com.blankj.utilcode.util.Utils.getApp();
        File root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (root == null) {
            root = context.getFilesDir();
        }
        return new File(root, "photos").getAbsolutePath();
    }
}
