package com.code.library.silicompressorr;

import android.net.Uri;

import java.io.File;

/**
 * File helpers of the compressor.
 */
public class FileUtils {

    public static Uri getUri(File file) {
        return file == null ? null : Uri.fromFile(file);
    }
}
