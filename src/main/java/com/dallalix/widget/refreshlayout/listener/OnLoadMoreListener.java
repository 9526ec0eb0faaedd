/*
 * Single-method callback interface whose onLoadMore is given a non-null RefreshLayout.
 */
package com.dallalix.widget.refreshlayout.listener;

import android.support.annotation.NonNull;

import com.dallalix.widget.refreshlayout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
