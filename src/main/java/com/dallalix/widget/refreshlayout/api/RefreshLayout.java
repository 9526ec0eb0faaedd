/*
 * Contract for a pull-to-refresh layout: enable flags, a no-more-data flag, listeners, and finish
 * calls that end a running action. Each method returns the layout for chaining.
 */
package com.dallalix.widget.refreshlayout.api;

import com.dallalix.widget.refreshlayout.listener.OnLoadMoreListener;
import com.dallalix.widget.refreshlayout.listener.OnRefreshListener;

/**
 * 刷新布局
 */
public interface RefreshLayout {

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setNoMoreData(boolean noMoreData);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
