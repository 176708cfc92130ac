package com.code.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Picture helpers.
 */
public class ImgUtils {

    private static final String TAG = "ImgUtils";

    /**
     * Longest side of a compressed picture, in pixels.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * JPEG quality of a compressed picture.
     */
    private static final int QUALITY = 80;

    /**
     * Size of the picture at path: "w" its width, "h" its height (0 when it can't be read).
     */
    public static HashMap<String, Integer> getImgInfo(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        HashMap<String, Integer> info = new HashMap<>();
        info.put("w", Math.max(options.outWidth, 0));
        info.put("h", Math.max(options.outHeight, 0));
        return info;
    }

    /**
     * Writes srcPath, turned upright and scaled down to at most MAX_SIDE pixels, as a JPEG into
     * dstFile. Returns dstFile's path, or "" when the picture can't be read or written.
     */
    public static String compressionPicture(Context context, String srcPath, File dstFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            LogUtil.e(TAG, "compressionPicture::can not read " + srcPath);
            return "";
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return "";
        }
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        int degree = readDegree(srcPath);
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        if (!matrix.isIdentity()) {
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (turned != bitmap) {
                bitmap.recycle();
                bitmap = turned;
            }
        }
        try (FileOutputStream out = new FileOutputStream(dstFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.flush();
        } catch (IOException e) {
            LogUtil.e(TAG, "compressionPicture::" + e.getMessage());
            return "";
        } finally {
            bitmap.recycle();
        }
        return dstFile.getPath();
    }

    private static int readDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            return exif.getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }
}
