/*
 * Every constructor calls init right after super, so the font applies whether the field is
 * inflated from a layout, styled, or made in code. The typeface is set once here and not reapplied
 * later.
 */
package com.code.library.FontView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.code.library.utils.FontUtils;

/**
 * EditText in the app's font (FontUtils.TML).
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
        init(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The layout editor runs views with isInEditMode true, so the preview skips the FontUtils
        // call and shows the default font.
        if (!isInEditMode()) {
            FontUtils.getInstance().setFont(context, this, FontUtils.getInstance().TML);
        }
    }
}
