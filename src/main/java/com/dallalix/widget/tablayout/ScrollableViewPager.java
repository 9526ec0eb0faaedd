/*
 * ViewPager whose swipe paging can be switched off at runtime. While disabled, it neither
 * intercepts nor consumes touch events, so they pass to its children. Only touch handling is gated
 * here.
 */
package com.dallalix.widget.tablayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势滑动翻页的ViewPager
 */
public class ScrollableViewPager extends ViewPager {

    private boolean mCanScroll = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits before super, so a disabled pager never starts tracking a drag.
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }
}
