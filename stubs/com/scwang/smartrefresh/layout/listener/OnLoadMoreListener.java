/*
 * Stand-in for the SmartRefreshLayout library: called when the content reaches its end and more
 * items may be loaded.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
