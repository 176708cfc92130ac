/*
 * Lays out a settings row in code: a title taking the spare width and an 8dp red oval at the end,
 * hidden at first, with 16dp side padding and a 48dp minimum height. The title is read from
 * android:text when inflated from XML, and setTitle can replace it at any time. showSettingRed
 * toggles the dot.
 */
package com.code.popchat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.code.popchat.R;

/**
 * A settings row: a title (setTitle, or android:text in the layout) and a red dot shown by
 * showSettingRed.
 */
public class NewSettingItem extends LinearLayout {
    /**
     * One entry, so getText(0) below reads android:text.
     */
    private static final int[] ATTRS = {android.R.attr.text};
    private TextView tvTitle;
    private View ivRed;

    public NewSettingItem(Context context) {
        this(context, null);
    }

    public NewSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(16);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(dp(48));

        tvTitle = new TextView(context);
        TypedValue color = new TypedValue();
        // Without this theme attribute, the title keeps the default text colour.
        if (context.getTheme().resolveAttribute(R.attr.textColor000000_A6A6A6, color, true)) {
            tvTitle.setTextColor(color.data);
        }
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ivRed = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(getResources().getColor(R.color.red));
        ivRed.setBackground(dot);
        // GONE, so the hidden dot takes no space and the weighted title reaches the end of the
        // row.
        ivRed.setVisibility(GONE);
        addView(ivRed, new LayoutParams(dp(8), dp(8)));

        // attrs is null when built in code, and the title then stays empty until setTitle.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            CharSequence title = a.getText(0);
            if (title != null) {
                tvTitle.setText(title);
            }
            // Returns the TypedArray for reuse; it must come after the last read.
            a.recycle();
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void showSettingRed(boolean isShow) {
        ivRed.setVisibility(isShow ? VISIBLE : GONE);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: dp(8) at density 1.5 gives 8 × 1.5 + 0.5 = 12.5, cast to
        // 12.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
