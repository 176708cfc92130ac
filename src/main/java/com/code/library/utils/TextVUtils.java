package com.code.library.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * TextView helpers.
 */
public class TextVUtils {

    /**
     * Side of the text a drawable goes on.
     */
    public enum Direction {
        LEFT_TYPE,
        TOP_TYPE,
        RIGHT_TYPE,
        BOTTOM_TYPE
    }

    /**
     * Puts drawableRes on the given side of textView, size x size pixels (its own size when size is
     * 0 or less), padding pixels from the text. drawableRes -1 or no direction removes the
     * drawables.
     */
    public static void setDrawable(Context context, TextView textView, int drawableRes, Direction direction,
                                   int padding, int size) {
        if (drawableRes == -1 || direction == null) {
            textView.setCompoundDrawables(null, null, null, null);
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return;
        }
        if (size > 0) {
            drawable.setBounds(0, 0, size, size);
        } else {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        textView.setCompoundDrawablePadding(padding);
        switch (direction) {
            case LEFT_TYPE:
                textView.setCompoundDrawables(drawable, null, null, null);
                break;
            case TOP_TYPE:
                textView.setCompoundDrawables(null, drawable, null, null);
                break;
            case RIGHT_TYPE:
                textView.setCompoundDrawables(null, null, drawable, null);
                break;
            case BOTTOM_TYPE:
                textView.setCompoundDrawables(null, null, null, drawable);
                break;
        }
    }

    /**
     * The name to show for a user: the nickname, "" when it has none. The status (7 = a support
     * account) does not change the name.
     */
    public static String showNickName(Context context, String nickname, int status) {
        return TextUtils.isEmpty(nickname) ? "" : nickname;
    }
}
