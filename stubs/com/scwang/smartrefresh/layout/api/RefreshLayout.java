/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, jcenter only, not served).
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public interface RefreshLayout {
    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    RefreshLayout finishLoadmore();

    boolean isLoading();
}
