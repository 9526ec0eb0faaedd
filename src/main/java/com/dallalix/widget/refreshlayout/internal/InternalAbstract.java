/*
 * Base that wraps an existing view as a refresh component, using that view's context and keeping
 * it for subclasses. A view that already has a parent is referenced but not added.
 */
package com.dallalix.widget.refreshlayout.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 把任意视图包装为刷新组件
 */
public abstract class InternalAbstract extends RelativeLayout {

    protected View mWrappedView;

    protected InternalAbstract(View wrappedView) {
        super(wrappedView.getContext());
        mWrappedView = wrappedView;
        if (wrappedView.getParent() == null) {
            addView(wrappedView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
