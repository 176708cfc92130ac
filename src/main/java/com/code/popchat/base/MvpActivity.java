/*
 * Activity base that adds dependency injection, app-wide activity tracking and locale handling on
 * top of the themed base. onCreate passes the application's AppComponent to the injectIn hook and
 * registers the activity with AppManager; onDestroy hands it back to AppManager. The base context
 * is wrapped with the user's saved language before attachment, and a back key press sets a static
 * flag on AppManager.
 */
package com.code.popchat.base;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.code.library.utils.AppManager;
import com.code.library.utils.LanguageUtils;
import com.code.library.utils.SPUserUtils;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.dagger.component.AppComponent;

public abstract class MvpActivity extends BaseActivity {

    public static final String TAG = "MvpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass onCreate that calls super first gets its fields injected before the rest of
        // its own body, such as setContentView.
        injectIn(getAppComponent());
        AppManager.getAppManager().addActivity(this);
    }

    protected AppComponent getAppComponent() {
        Iapplication iapplication = Iapplication.getInstance();
        return iapplication.getAppComponent();
    }

    /**
     * No-op by default; subclasses override to inject themselves.
     */
    protected void injectIn(AppComponent appComponent) {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }


    public void ToastShow(final String content) {
        // Posted to the UI thread, so callers may be on any thread.
        runOnUiThread(() -> Toast.makeText(MvpActivity.this, content, Toast.LENGTH_SHORT).show());
    }

    public void ToastShowLongTime(final String content) {
        // Shown directly, so it must be called on the UI thread.
        Toast.makeText(MvpActivity.this, content, Toast.LENGTH_LONG).show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager();
            // Static flag, set for every back key; default handling still runs below.
            AppManager.isPressBack = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断此事件是否发生在输入框外
     *
     * @param v
     * @param event
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Only EditText views count; any other view or null returns false.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are exclusive: an EditText at window (100, 200) sized 300x50 keeps touches
            // with 100 < x < 400 and 200 < y < 250, and a touch at x = 100 reports true.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * 多种隐藏软件盘方法的其中一种
     *
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        // A null token is ignored; HIDE_NOT_ALWAYS lets the system keep a keyboard that was opened
        // explicitly.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context before attachment makes the activity's resources use the saved
        // language.
        super.attachBaseContext(LanguageUtils.setLanguage(newBase, SPUserUtils.getInstance().getLanguage()));
    }
}
