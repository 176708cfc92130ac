package com.code.popchat.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view for message text. The emoji keyboard inserts Unicode emoji, which the font draws as
 * pictures, so plain setText/getText are all it needs.
 */
public class GifTextView extends AppCompatTextView {
    public GifTextView(Context context) {
        super(context);
    }

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
