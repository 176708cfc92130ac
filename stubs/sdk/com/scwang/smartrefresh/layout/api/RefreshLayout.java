/*
 * Stand-in for com.scwang.smartrefresh.layout.api.RefreshLayout of SmartRefreshLayout 1.x, which
 * no registry serves: the 1.x name of the served kernel's RefreshLayout
 * (io.github.scwang90:refresh-layout-kernel, com.scwang.smart.refresh.layout.api.RefreshLayout),
 * which has all the members.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
