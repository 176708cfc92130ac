/*
 * Stand-in for com.bigkoo.pickerview.listener.CustomListener of Android-PickerView 3.x, which no
 * registry serves: called with the picker's own layout once it is inflated, to wire its buttons.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
