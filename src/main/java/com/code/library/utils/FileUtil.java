/*
 * Offers file helpers through one lazily created shared instance: recursive deletion and a
 * channel-based copy. Both methods report failures only through the log or a boolean result and
 * never throw to the caller.
 */
package com.code.library.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * File helpers.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    private static volatile FileUtil instance;

    private FileUtil() {
    }

    public static FileUtil getInstance() {
        if (instance == null) {
            synchronized (FileUtil.class) {
                if (instance == null) {
                    instance = new FileUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first, because File.delete fails on a directory that is not empty.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null on an I/O error, and the folder is then left to the delete
            // below.
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // A failed delete is only logged; the caller is not told.
        if (!file.delete()) {
            LogUtil.e(TAG, "deleteFile::can not delete " + file.getPath());
        }
    }

    /**
     * Copies src to dst through file channels. Returns whether the copy was made.
     */
    public boolean fileCopy_channel(String src, String dst) {
        // Try-with-resources closes all four streams even when the copy fails. Opening dst creates
        // or truncates it.
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst);
             FileChannel inChannel = in.getChannel();
             FileChannel outChannel = out.getChannel()) {
            long size = inChannel.size();
            long position = 0;
            // transferTo may move fewer bytes than asked, so the loop runs until position reaches
            // size; for a 10 MB file, 8 MB then 2 MB would take two passes.
            while (position < size) {
                position += inChannel.transferTo(position, size - position, outChannel);
            }
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "fileCopy_channel::" + e.getMessage());
            return false;
        }
    }
}
