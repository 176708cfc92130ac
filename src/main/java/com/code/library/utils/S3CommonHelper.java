package com.code.library.utils;

import com.code.library.MyConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The local cache of downloaded media.
 */
public class S3CommonHelper {

    private static final String TAG = "S3CommonHelper";

    private static volatile S3CommonHelper instance;

    private S3CommonHelper() {
    }

    public static S3CommonHelper getInstance() {
        if (instance == null) {
            synchronized (S3CommonHelper.class) {
                if (instance == null) {
                    instance = new S3CommonHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The cache file of a download key (the URL or object key with ".png" or ".mp4" added), whether
     * it exists yet or not: MyConfig.BAT_CACHE_DIR + "image/" (type 0) or "video/" (type 1), named
     * by the key's MD5 with the key's extension. A file exists only once its download completed.
     * from names the caller, for the log.
     */
    public File findLocalMediaFileByUrl(String url, int type, String from) {
        String key = url == null ? "" : url;
        File dir = new File(MyConfig.BAT_CACHE_DIR, type == 1 ? "video" : "image");
        String name = key.substring(key.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : "";
        File file = new File(dir, md5(key) + extension);
        LogUtil.d(TAG, "findLocalMediaFileByUrl::" + key + " -> " + file.getPath() + " from " + from);
        return file;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
