/*
 * Single-method callback interface whose onRefresh is given a non-null RefreshLayout.
 */
package com.dallalix.widget.refreshlayout.listener;

import android.support.annotation.NonNull;

import com.dallalix.widget.refreshlayout.api.RefreshLayout;

/**
 * PullToRefresh
 */

public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
