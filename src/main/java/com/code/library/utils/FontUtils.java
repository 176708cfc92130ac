package com.code.library.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts a font from the assets on text views.
 */
public class FontUtils {

    /**
     * The app's light font (TypoPRO Muli Light).
     */
    public final String TML = "fonts/TypoPRO-Muli-Light.TTF";

    private static volatile FontUtils instance;

    private final Map<String, Typeface> mTypefaces = new HashMap<>();

    private FontUtils() {
    }

    public static FontUtils getInstance() {
        if (instance == null) {
            synchronized (FontUtils.class) {
                if (instance == null) {
                    instance = new FontUtils();
                }
            }
        }
        return instance;
    }

    /**
     * fontPath is the font's path inside the assets, e.g. "fonts/TypoPRO-Muli-Light.TTF". Each font
     * is loaded once.
     */
    public void setFont(Context context, TextView view, String fontPath) {
        view.setTypeface(getTypeface(context, fontPath));
    }

    private synchronized Typeface getTypeface(Context context, String fontPath) {
        Typeface typeface = mTypefaces.get(fontPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontPath);
            mTypefaces.put(fontPath, typeface);
        }
        return typeface;
    }
}
