/*
 * Stand-in for com.bigkoo.pickerview.model.IPickerViewData of Android-PickerView 3.x, which no
 * registry serves: an item that gives the text a wheel shows for it.
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
