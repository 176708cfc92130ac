/*
 * Each of the three constructors ends in init, so a button inflated from a layout gets the same
 * font as one built in code. The font is applied after super has built the view.
 */
package com.code.library.FontView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.code.library.utils.FontUtils;

/**
 * Button in the app's font (FontUtils.TML).
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        init(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // isInEditMode is true in the layout editor's preview, which then keeps the default
        // typeface and skips the FontUtils lookup.
        if (!isInEditMode()) {
            FontUtils.getInstance().setFont(context, this, FontUtils.getInstance().TML);
        }
    }
}
