/*
 * Base activity that themes itself before inflating a layout and tears that setup down on destroy.
 * Setting a layout resource registers it with ThemeManager, applies day or night mode from the
 * saved preference, styles the status bar and window theme, then inflates and binds views. Later
 * theme changes re-run that styling and call a hook for subclasses to redraw views. It also maps
 * the ActionBar Up button to back, hides the keyboard on finish, and keeps an exception thrown by
 * super.onResume from crashing the activity.
 */
package com.code.popchat.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.KeyboardUtils;
import com.code.library.statusbar.StatusBarHelper;
import com.code.library.utils.DialogUtils;
import com.code.library.utils.SPCommonUtils;
import com.code.popchat.R;
import com.code.popchat.utils.ThemeManager;

import java.lang.reflect.Field;

public abstract class BaseActivity extends AppCompatActivity implements ThemeManager.OnThemeChangeListener {

    private Unbinder bind;
    public Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        //设置主题
        ThemeManager.INSTANCE.registerThemeChangeListener(this);
        // The mode must be set before initTheme, because initStatus reads getThemeMode to pick
        // colors and style.
        ThemeManager.INSTANCE.setThemeMode(SPCommonUtils.getInstance().getThemeNight() ? ThemeManager.ThemeMode.NIGHT : ThemeManager.ThemeMode.DAY);
        // Runs before super.setContentView so setTheme applies to the views being inflated.
        initTheme();
        super.setContentView(layoutResID);
        // Only this overload keeps the Unbinder, so onDestroy unbinds only when content came from
        // a layout id.
        bind = ButterKnife.bind(this);
        mActivity = this;
    }

    @Override
    public void setContentView(View view) {
        // The View overloads bind views but skip theme registration and status bar setup.
        super.setContentView(view);
        ButterKnife.bind(this);
        mActivity = this;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ButterKnife.bind(this);
        mActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when content was set through a View overload or never set.
        if (bind != null) {
            bind.unbind();
        }
        DialogUtils.getInstence().dismiss();
        ThemeManager.INSTANCE.unregisterThemeChangeListener(this);
    }

    //Actionbar回退
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int optionId = item.getItemId();
        // android.R.id.home is the ActionBar Up button, handled as a back press.
        if (optionId == android.R.id.home) {
            super.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void toastShow(final String msg) {
        // Posted with runOnUiThread so it can be called from any thread; mActivity is assigned
        // only in setContentView.
        runOnUiThread(() -> Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show());
    }

    public static FrameLayout getRootFrame(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (view instanceof FrameLayout) {
            return (FrameLayout) view;
        }

        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        // The last child is the topmost one drawn inside the decor view.
        View f = viewGroup.getChildAt(viewGroup.getChildCount() - 1);
        if (!(f instanceof FrameLayout)) {
            //最后一个子View不是FrameLayout时手动创建
            f = new FrameLayout(activity);
            activity.getActionBar().getHeight();
            // The new FrameLayout fills the decor view and is appended as its last child.
            viewGroup.addView(f, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return (FrameLayout) f;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, while the window still exists to close the keyboard from.
        KeyboardUtils.hideSoftInput(this);
    }

    /**
     * 主题改变事件监听
     */
    @Override
    public void onThemeChanged() {
        //状态栏 白天--夜晚
        initTheme();
        //视图切换
        initViewWithTheme();
    }

    private void initStatus() {
        // Day uses color_F5F5F5 with setLightStatusBar true and AppTheme; night uses color_252628
        // with false and NightTheme.
        if (ThemeManager.INSTANCE.getThemeMode() == ThemeManager.ThemeMode.DAY) {
            StatusBarHelper.translucent(this, ContextCompat.getColor(this, ThemeManager.INSTANCE.getCurrentThemeRes(BaseActivity.this, R.color.color_F5F5F5)));
            StatusBarHelper.setLightStatusBar(this, true);
            setTheme(R.style.AppTheme);
        } else {
            StatusBarHelper.translucent(this, ContextCompat.getColor(this, ThemeManager.INSTANCE.getCurrentThemeRes(BaseActivity.this, R.color.color_252628)));
            StatusBarHelper.setLightStatusBar(this, false);
            setTheme(R.style.NightTheme);
        }
    }

    protected void initTheme() {
        initStatus();
    }

    /**
     * Empty hook called on each theme change after initTheme; subclasses override it to restyle
     * views.
     */
    protected void initViewWithTheme() {

    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            callUpActivity();
            e.printStackTrace();
        }
    }

    // 通过反射将 mCalled 置为 true，避免 super.onResume 异常后系统再次抛出异常
    private void callUpActivity() {
        try {
            // Looked up on Activity.class because the field is declared there; if lookup or access
            // fails, only a stack trace is printed and the flag stays unset.
            Field mCalled = Activity.class.getDeclaredField("mCalled");
            mCalled.setAccessible(true);
            mCalled.setBoolean(this, true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
