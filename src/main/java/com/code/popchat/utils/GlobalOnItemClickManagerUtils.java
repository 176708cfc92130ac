package com.code.popchat.utils;

import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;

/**
 * The emoji keyboard's shared item click. Every emoji grid uses the listener from
 * getOnItemClickListener, and each click goes into the EditText attached last.
 */
public class GlobalOnItemClickManagerUtils {

    private static GlobalOnItemClickManagerUtils instance;
    private EditText mEditText;//输入框

    private GlobalOnItemClickManagerUtils() {
    }

    public static synchronized GlobalOnItemClickManagerUtils getInstance() {
        if (instance == null) {
            instance = new GlobalOnItemClickManagerUtils();
        }
        return instance;
    }

    public void attachToEditText(EditText editText) {
        mEditText = editText;
    }

    /**
     * The last cell of a grid is the delete key: it removes the character (or emoji) before the
     * cursor. Any other cell inserts its item's text at the cursor. Clicks after ClearData, or
     * before attachToEditText, do nothing.
     */
    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return (parent, view, position, id) -> {
            if (mEditText == null) {
                return;
            }
            if (position == parent.getAdapter().getCount() - 1) {
                // 删除: the same key event the soft keyboard sends.
                mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                Object item = parent.getAdapter().getItem(position);
                if (item == null) {
                    return;
                }
                int curPosition = Math.max(mEditText.getSelectionStart(), 0);
                mEditText.getText().insert(curPosition, item.toString());
            }
        };
    }

    /**
     * Drops the EditText, so a destroyed chat screen is not held.
     */
    public void ClearData() {
        mEditText = null;
    }
}
