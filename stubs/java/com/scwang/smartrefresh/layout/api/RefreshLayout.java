// Stands in for SmartRefreshLayout's RefreshLayout (com.scwang.smartrefresh): what a refresh listener may finish.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    void finishRefresh();

    void finishLoadMore();
}
