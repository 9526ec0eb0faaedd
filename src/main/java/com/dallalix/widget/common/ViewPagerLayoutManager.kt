/*
 * A LinearLayoutManager that attaches a PagerSnapHelper to its RecyclerView so each fling settles
 * on one page, and turns RecyclerView events into OnViewPagerListener calls. Child attach and
 * detach give onInitComplete and onPageRelease, scroll-state changes give onPageSelected or
 * onPageDragging, and completed layouts catch jumps made without scrolling. The last scroll delta,
 * recorded in the scrollBy overrides, gives the release direction, and the last selected position
 * stops layout passes from repeating a selection.
 */
package com.dallalix.widget.common

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 整页翻动的 LinearLayoutManager，每次停在一页上，并回调 OnViewPagerListener
 */
class ViewPagerLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean)
    : LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Snapping starts in onAttachedToWindow and stops in onDetachedFromWindow; its findSnapView
     * picks the child nearest the centre, which every position lookup here relies on.
     */
    private val mPagerSnapHelper = PagerSnapHelper()
    private var mOnViewPagerListener: OnViewPagerListener? = null
    //最近一次滑动的距离，正数为向后翻
    private var mDrift: Int = 0
    //最近一次回调 onPageSelected 的页
    private var mSelectedPosition: Int = RecyclerView.NO_POSITION

    /**
     * 当前停留的页，尚无页时为0
     */
    val currentPosition: Int
        get() = mPagerSnapHelper.findSnapView(this)?.let { getPosition(it) } ?: 0

    private val mChildAttachStateChangeListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            // childCount is 1 only when this attach came with no other child present, which is how
            // the first page of a fresh layout is detected.
            if (childCount == 1) {
                mOnViewPagerListener?.onInitComplete()
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            // Direction comes from the sign of the last scroll delta: zero or positive counts as
            // next, so a view detached before any scroll is reported with isNext true.
            mOnViewPagerListener?.onPageRelease(mDrift >= 0, getPosition(view))
        }
    }

    fun setOnViewPagerListener(listener: OnViewPagerListener?) {
        mOnViewPagerListener = listener
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        mPagerSnapHelper.attachToRecyclerView(view)
        view.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        // Undoing both registrations here means a later onAttachedToWindow adds the listener once
        // again rather than a second time.
        view.removeOnChildAttachStateChangeListener(mChildAttachStateChangeListener)
        mPagerSnapHelper.attachToRecyclerView(null)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        // Without a snap view, that is with no children laid out, neither callback fires.
        val snapView = mPagerSnapHelper.findSnapView(this) ?: return
        val position = getPosition(snapView)
        // Idle means the snap has finished, so the centred page is reported as selected each time,
        // with isBottom true for the last adapter item; recording it keeps onLayoutCompleted from
        // repeating it, while dragging and settling report the current page instead.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            mSelectedPosition = position
            mOnViewPagerListener?.onPageSelected(position, position == itemCount - 1)
        } else {
            mOnViewPagerListener?.onPageDragging(position)
        }
    }

    /**
     * scrollToPosition 跳页后（没有滑动过程）也回调 onPageSelected
     */
    override fun onLayoutCompleted(state: RecyclerView.State) {
        super.onLayoutCompleted(state)
        val snapView = mPagerSnapHelper.findSnapView(this) ?: return
        val position = getPosition(snapView)
        // Only a page that differs from the last one reported by either path is announced; e.g.
        // after scrollToPosition(5) from page 2 the next layout reports 5, and later layouts at 5
        // stay silent.
        if (position != mSelectedPosition) {
            mSelectedPosition = position
            mOnViewPagerListener?.onPageSelected(position, position == itemCount - 1)
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        mDrift = dx
        return super.scrollHorizontallyBy(dx, recycler, state)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        mDrift = dy
        return super.scrollVerticallyBy(dy, recycler, state)
    }
}
