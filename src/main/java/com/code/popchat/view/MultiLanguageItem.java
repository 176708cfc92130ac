/*
 * Lays out a language row in code: a name taking all the spare width and a 20dp check icon at the
 * end, vertically centred, with 16dp side padding and a 48dp minimum height. The name comes from
 * android:text when the row is inflated from XML and stays empty when built in code. setChecked
 * moves the mark.
 */
package com.code.popchat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.code.popchat.R;

/**
 * A language row: the language name (android:text in the layout) and a check mark shown while it
 * is the chosen language.
 */
public class MultiLanguageItem extends LinearLayout {
    /**
     * One entry, so index 0 of the TypedArray below is android:text.
     */
    private static final int[] ATTRS = {android.R.attr.text};
    private TextView tvName;
    private ImageView ivCheck;

    public MultiLanguageItem(Context context) {
        this(context, null);
    }

    public MultiLanguageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // The cast truncates: at density 2.625, 16 dp gives 42 px.
        int padding = (int) (16 * density);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight((int) (48 * density));

        tvName = new TextView(context);
        TypedValue color = new TypedValue();
        // When the theme lacks this attribute, the name keeps the TextView's default colour.
        if (context.getTheme().resolveAttribute(R.attr.textColor000000_A6A6A6, color, true)) {
            tvName.setTextColor(color.data);
        }
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(tvName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ivCheck = new ImageView(context);
        ivCheck.setImageResource(R.mipmap.ic_success);
        // INVISIBLE, not GONE, so the icon keeps its space and the name's width stays the same as
        // the check moves between rows.
        ivCheck.setVisibility(INVISIBLE);
        int size = (int) (20 * density);
        addView(ivCheck, new LayoutParams(size, size));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            CharSequence name = a.getText(0);
            if (name != null) {
                tvName.setText(name);
            }
            // Returns the TypedArray for reuse; it must come after the last read from it.
            a.recycle();
        }
    }

    public void setChecked(boolean checked) {
        ivCheck.setVisibility(checked ? VISIBLE : INVISIBLE);
    }
}
