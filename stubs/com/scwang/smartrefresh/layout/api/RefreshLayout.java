/*
 * Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout): the calls a
 * screen makes on a pull-to-refresh / load-more layout.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Only these six calls exist in this stub; the library's RefreshLayout has many more, such as
 * autoRefresh and setEnableLoadMore.
 */
public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    RefreshLayout resetNoMoreData();

    RefreshLayout setNoMoreData(boolean noMoreData);
}
