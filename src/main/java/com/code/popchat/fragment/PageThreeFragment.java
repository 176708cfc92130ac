/*
 * Supplies a placeholder page: initView inflates fragment_page_three without a parent, while
 * initData returns null and injectIn does nothing.
 */
package com.code.popchat.fragment;

import android.view.View;

import com.code.popchat.R;
import com.code.popchat.base.BaseFragment;
import com.code.popchat.dagger.component.AppComponent;

public class PageThreeFragment extends BaseFragment {
    @Override
    public View initView() {
        return View.inflate(context, R.layout.fragment_page_three,null);
    }

    @Override
    public View initData() {
        return null;
    }

    @Override
    protected void injectIn(AppComponent appComponent) {

    }
}
