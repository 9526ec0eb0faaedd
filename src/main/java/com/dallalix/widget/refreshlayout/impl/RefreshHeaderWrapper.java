/*
 * Lets any View act as a RefreshHeader: the constructor passes the view to InternalAbstract, and
 * every header behavior is inherited from that base class.
 */
package com.dallalix.widget.refreshlayout.impl;

import android.annotation.SuppressLint;
import android.view.View;

import com.dallalix.widget.refreshlayout.api.RefreshHeader;
import com.dallalix.widget.refreshlayout.internal.InternalAbstract;

@SuppressLint("ViewConstructor")
public class RefreshHeaderWrapper extends InternalAbstract implements RefreshHeader {
    /**
     * 必须实现这个构造方法
     * @param wrapper 真实的 Header视图
     */
    public RefreshHeaderWrapper(View wrapper) {
        super(wrapper);
    }
}
