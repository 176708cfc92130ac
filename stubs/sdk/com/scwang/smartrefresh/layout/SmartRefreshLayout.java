/*
 * Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout of SmartRefreshLayout 1.x, which
 * no registry serves. It hands on to the served kernel io.github.scwang90:refresh-layout-kernel
 * (package com.scwang.smart.refresh.layout), whose SmartRefreshLayout has the same methods under
 * the new package: this 1.x class is that layout, seen as a 1.x RefreshLayout, so the 1.x
 * listeners (which are also kernel listeners) go straight to it. The kernel version is
 * 3.0.0-alpha, the only one built on AndroidX (2.x needs the old support library).
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
