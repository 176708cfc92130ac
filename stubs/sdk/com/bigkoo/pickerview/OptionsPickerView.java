/*
 * Stand-in for com.bigkoo.pickerview.OptionsPickerView of Android-PickerView 3.x, which no registry
 * serves. A plain one: build() inflates the layout given to setLayoutRes (or a plain one with
 * three wheels when none is given), passes it to the CustomListener, and takes its wheels from
 * the ids the library's layouts use (options1, options2, options3 inside optionspicker, looked up
 * by name in the app's resources). It is not shown as a dialog or over the activity by itself
 * (isDialog is kept, and nothing calls show). setPicker fills the first wheel (the others are hidden),
 * returnData reports the selected rows to the OnOptionsSelectListener, and dismiss takes the
 * picker's view off the screen.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;

import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener optionsSelectListener;
    private final View rootView;
    private final WheelView[] wheels = new WheelView[3];

    private OptionsPickerView(Builder builder) {
        optionsSelectListener = builder.optionsSelectListener;
        Context context = builder.context;
        if (builder.layoutRes != 0) {
            rootView = LayoutInflater.from(context).inflate(builder.layoutRes, null, false);
            for (int i = 0; i < wheels.length; i++) {
                int id = context.getResources().getIdentifier("options" + (i + 1), "id", context.getPackageName());
                View wheel = id == 0 ? null : rootView.findViewById(id);
                wheels[i] = wheel instanceof WheelView ? (WheelView) wheel : null;
            }
        } else {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < wheels.length; i++) {
                wheels[i] = new WheelView(context);
                row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            rootView = row;
        }
        if (wheels[0] == null) {
            throw new IllegalStateException("the picker layout needs a WheelView with the id options1");
        }
        for (WheelView wheel : wheels) {
            if (wheel == null) continue;
            if (builder.textColorOut != null) wheel.setTextColorOut(builder.textColorOut);
            if (builder.textColorCenter != null) wheel.setTextColorCenter(builder.textColorCenter);
            if (builder.dividerColor != null) wheel.setDividerColor(builder.dividerColor);
        }
        if (builder.customListener != null) builder.customListener.customLayout(rootView);
    }

    public void setPicker(List<T> options1Items) {
        wheels[0].setItems(options1Items);
        wheels[0].setCurrentItem(0);
        for (int i = 1; i < wheels.length; i++) {
            if (wheels[i] != null) wheels[i].setVisibility(View.GONE);
        }
    }

    /** Reports the selected rows: the first wheel's, and 0 for hidden wheels. */
    public void returnData() {
        if (optionsSelectListener == null) return;
        optionsSelectListener.onOptionsSelect(selected(0), selected(1), selected(2), rootView);
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) parent.removeView(rootView);
    }

    private int selected(int index) {
        WheelView wheel = wheels[index];
        return wheel == null || wheel.getVisibility() != View.VISIBLE ? 0 : wheel.getCurrentItem();
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener optionsSelectListener;
        private int layoutRes;
        private CustomListener customListener;
        private boolean dialog;
        private Integer textColorOut;
        private Integer textColorCenter;
        private Integer dividerColor;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.optionsSelectListener = listener;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        public Builder isDialog(boolean dialog) {
            this.dialog = dialog;
            return this;
        }

        public Builder setTextColorOut(int color) {
            textColorOut = color;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        public Builder setDividerColor(int color) {
            dividerColor = color;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }
}
