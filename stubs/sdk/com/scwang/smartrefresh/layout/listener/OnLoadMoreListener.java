/*
 * Stand-in for com.scwang.smartrefresh.layout.listener.OnLoadMoreListener of SmartRefreshLayout
 * 1.x, which no registry serves. It is also the served kernel's OnLoadMoreListener
 * (io.github.scwang90:refresh-layout-kernel): the kernel's call is handed on to the 1.x method
 * with the layout as a 1.x RefreshLayout (a 1.x SmartRefreshLayout is one).
 */
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener extends com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);

    @Override
    default void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        onLoadMore((RefreshLayout) refreshLayout);
    }
}
