/*
 * Stand-in for com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener of
 * SmartRefreshLayout 1.x, which no registry serves: both 1.x listeners, and so also the served
 * kernel's OnRefreshLoadMoreListener (io.github.scwang90:refresh-layout-kernel) that the layout's
 * setOnRefreshLoadMoreListener takes.
 */
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener,
        com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener {
}
