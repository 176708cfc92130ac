package com.code.popchat.utils;

import android.graphics.Paint;

/**
 * Measures how wide a text is drawn at a given text size.
 */
public class CaluTextViewSize {
    private static CaluTextViewSize instance;

    private CaluTextViewSize() {
    }

    public static synchronized CaluTextViewSize getInstance() {
        if (instance == null) {
            instance = new CaluTextViewSize();
        }
        return instance;
    }

    /**
     * Width in pixels of text drawn at textSize pixels, rounded up so the text is never clipped.
     */
    public int caluSize(float textSize, String text) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return (int) Math.ceil(paint.measureText(text));
    }
}
