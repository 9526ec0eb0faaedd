package com.dallalix.widget.refreshlayout.api;

/**
 * 刷新头部
 */
public interface RefreshHeader {
}
