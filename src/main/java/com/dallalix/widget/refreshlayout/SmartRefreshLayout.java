/*
 * Frame layout that lets its first child be pulled down at the top, or up at the bottom, to start
 * a refresh or a load-more. onInterceptTouchEvent takes over a gesture once it passes the touch
 * slop in a direction the content cannot scroll. onTouchEvent then moves the content by half the
 * finger distance. On release it springs the content back and calls autoRefresh or autoLoadMore if
 * the pull reached the trigger distance. mRefreshing and mLoading block each other and block new
 * drags until finishRefresh or finishLoadMore clears them.
 */
package com.dallalix.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.dallalix.widget.refreshlayout.api.RefreshLayout;
import com.dallalix.widget.refreshlayout.listener.OnLoadMoreListener;
import com.dallalix.widget.refreshlayout.listener.OnRefreshListener;

/**
 * 下拉刷新、上拉加载布局：内容视图到顶后下拉（到底后上拉）超过阈值并松手，回调刷新（加载更多）
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    /**
     * The content moves half as far as the finger, so reaching the trigger needs twice the trigger
     * distance of finger travel.
     */
    private static final float DRAG_RATE = 0.5f;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    /**
     * Set by the caller to refuse load-more drags and autoLoadMore until cleared.
     */
    private boolean mNoMoreData = false;
    private boolean mRefreshing = false;
    private boolean mLoading = false;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private final int mTouchSlop;
    /**
     * 60 dp in pixels. At density 3 this is 180 px, which needs 360 px of finger travel.
     */
    private final int mTriggerDistance;
    private float mDownY;
    private boolean mDragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContentView();
        // While a refresh or load-more runs, or when there is no child, no gesture is taken over.
        if (content == null || mRefreshing || mLoading) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // A downward pull counts only with refresh enabled and content that cannot scroll
                // further up. An upward pull needs load-more enabled, more data and content at its
                // bottom. dy is measured from the down point.
                if (dy > mTouchSlop && mEnableRefresh && !content.canScrollVertically(-1)) {
                    mDragging = true;
                } else if (dy < -mTouchSlop && mEnableLoadMore && !mNoMoreData && !content.canScrollVertically(1)) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContentView();
        if (content == null || !mDragging) {
            return super.onTouchEvent(event);
        }
        float offset = (event.getY() - mDownY) * DRAG_RATE;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // The content always animates back to 0, even when a refresh starts; the layout
                // does not hold it open.
                content.animate().translationY(0).start();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // The direction at release picks the action, so a pull that reverses past the
                    // trigger can start the other one. autoRefresh and autoLoadMore still check
                    // their own flags. CANCEL only springs back.
                    if (offset >= mTriggerDistance) {
                        autoRefresh();
                    } else if (-offset >= mTriggerDistance) {
                        autoLoadMore();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * 触发刷新
     */
    public boolean autoRefresh() {
        // Returns false with no change when refresh is off or either action runs. Otherwise
        // mRefreshing stays set until finishRefresh, even with no listener.
        if (!mEnableRefresh || mRefreshing || mLoading) {
            return false;
        }
        mRefreshing = true;
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
        return true;
    }

    /**
     * 触发加载更多
     */
    public boolean autoLoadMore() {
        // Also refused while no more data is flagged. mLoading stays set until finishLoadMore.
        if (!mEnableLoadMore || mNoMoreData || mRefreshing || mLoading) {
            return false;
        }
        mLoading = true;
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
        return true;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        mRefreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        mLoading = false;
        return this;
    }
}
