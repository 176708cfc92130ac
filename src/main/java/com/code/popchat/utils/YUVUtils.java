package com.code.popchat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Conversions between the I420 frames of the video engine and bitmaps, and the blur applied to
 * them. The frame keeps its own orientation, so a bitmap made from a frame can be written back
 * over that same frame.
 */
public class YUVUtils {

    /**
     * I420 (a Y plane, then U and V planes at half width and height, each row stride bytes long)
     * to an ARGB bitmap of width x height. The rotation is not applied: the bitmap has the frame's
     * own layout.
     */
    public static Bitmap i420ToBitmap(int width, int height, int rotation, int bufferLength, byte[] data, int yStride, int uStride, int vStride) {
        int[] argb = new int[width * height];
        int uOffset = yStride * height;
        int vOffset = uOffset + uStride * ((height + 1) / 2);
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int yIndex = j * yStride + i;
                int uIndex = uOffset + (j / 2) * uStride + i / 2;
                int vIndex = vOffset + (j / 2) * vStride + i / 2;
                int y = yIndex < bufferLength ? data[yIndex] & 0xff : 0;
                int u = (uIndex < bufferLength ? data[uIndex] & 0xff : 128) - 128;
                int v = (vIndex < bufferLength ? data[vIndex] & 0xff : 128) - 128;
                int r = clamp(y + (int) (1.402f * v));
                int g = clamp(y - (int) (0.344f * u + 0.714f * v));
                int b = clamp(y + (int) (1.772f * u));
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * An ARGB bitmap to a packed I420 frame of width x height (strides equal to the widths), so
     * the result is width * height * 3 / 2 bytes long.
     */
    public static byte[] bitmapToI420(int width, int height, Bitmap bitmap) {
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        byte[] i420 = new byte[width * height + 2 * chromaWidth * chromaHeight];
        int uOffset = width * height;
        int vOffset = uOffset + chromaWidth * chromaHeight;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int pixel = argb[j * width + i];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                int y = (77 * r + 150 * g + 29 * b) >> 8;
                i420[j * width + i] = (byte) clamp(y);
                // One U and one V value for each 2x2 block, taken from its top-left pixel.
                if (j % 2 == 0 && i % 2 == 0) {
                    int u = ((-43 * r - 85 * g + 128 * b) >> 8) + 128;
                    int v = ((128 * r - 107 * g - 21 * b) >> 8) + 128;
                    int chromaIndex = (j / 2) * chromaWidth + i / 2;
                    i420[uOffset + chromaIndex] = (byte) clamp(u);
                    i420[vOffset + chromaIndex] = (byte) clamp(v);
                }
            }
        }
        return i420;
    }

    /**
     * Gaussian blur through RenderScript. The radius is limited to RenderScript's range (0, 25].
     */
    public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript renderScript = RenderScript.create(context);
        try {
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
            Allocation out = Allocation.createFromBitmap(renderScript, output);
            script.setRadius(Math.max(0.1f, Math.min(radius, 25f)));
            script.setInput(input);
            script.forEach(out);
            out.copyTo(output);
        } finally {
            renderScript.destroy();
        }
        return output;
    }

    /**
     * The number of bytes of the frame, 0 for no frame. Only logged by the callers.
     */
    public static int returnActualLength(byte[] data) {
        return data == null ? 0 : data.length;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
