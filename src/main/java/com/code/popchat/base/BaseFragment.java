/*
 * Base fragment that builds its view from a subclass, binds it, then runs injection, data loading
 * and theme setup once the host activity exists. onCreateView takes the subclass view from
 * initView and binds it; onActivityCreated injects dependencies, calls initData, registers for
 * theme changes, applies the saved day or night mode and sets the host activity theme. A theme
 * change only calls the initViewWithTheme hook, and the listener is removed in onDestroy.
 */
package com.code.popchat.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.code.library.utils.SPCommonUtils;
import com.code.popchat.R;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.dagger.component.AppComponent;
import com.code.popchat.utils.ThemeManager;

public abstract class BaseFragment extends Fragment implements ThemeManager.OnThemeChangeListener {

    public Activity mActivity;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captured before super.onCreate; holds the host activity.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActivity = getActivity();
        View view = initView();
        // initView must return a non-null view, since binding and the returned view both use it.
        ButterKnife.bind(this, view);
        return view;
    }

    public abstract View initView();

    protected AppComponent getAppComponent() {
        Iapplication iapplication = Iapplication.getInstance();
        return iapplication.getAppComponent();
    }

    protected abstract void injectIn(AppComponent appComponent);

    /**
     * The returned view is ignored by onActivityCreated.
     */
    public abstract View initData();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Injection runs first so initData can use injected fields.
        injectIn(getAppComponent());
        super.onActivityCreated(savedInstanceState);
        initData();

        //设置主题
        ThemeManager.INSTANCE.registerThemeChangeListener(this);
        // Set before initTheme, because initStatus reads the mode to pick a style.
        ThemeManager.INSTANCE.setThemeMode(SPCommonUtils.getInstance().getThemeNight() ? ThemeManager.ThemeMode.NIGHT : ThemeManager.ThemeMode.DAY);
        initTheme();
    }

    public void toastShow(int resid) {
        // Skipped while mActivity is null, which holds until onCreateView runs.
        if (mActivity != null) {
            Toast.makeText(mActivity, resid, Toast.LENGTH_SHORT).show();
        }
    }

    public void toastShow(String message) {
        if (mActivity != null) {
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ThemeManager.INSTANCE.unregisterThemeChangeListener(this);
    }

    /**
     * 主题改变事件监听
     */
    @Override
    public void onThemeChanged() {
        //视图切换
        initViewWithTheme();
    }

    private void initStatus() {
        if (ThemeManager.INSTANCE.getThemeMode() == ThemeManager.ThemeMode.DAY) {
            // Changes the host activity theme, not just this fragment.
            getActivity().setTheme(R.style.AppTheme);
        } else {
            getActivity().setTheme(R.style.NightTheme);
        }
    }

    protected void initTheme() {
        initStatus();
    }

    /**
     * Empty by default; override to restyle views when the theme changes.
     */
    protected void initViewWithTheme() {

    }
}
