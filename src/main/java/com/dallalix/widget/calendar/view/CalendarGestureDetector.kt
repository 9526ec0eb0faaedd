/*
 * Turns vertical touch drags on the calendar list into drag callbacks while taking part in nested
 * scrolling. A down event records the start position and opens a nested scroll. Each move past the
 * touch slop first offers its delta to the nested parent, then gives the rest to the recycler
 * view's onDrag, and hands back whatever stays unconsumed through dispatchNestedScroll. Direction
 * changes are debounced through ChangeDirection on the main looper. Up or cancel reports the total
 * drag and whether the calendar is in week form. With no nested scrolling child set, the parent
 * calls are skipped and only the drag callbacks run.
 */
package com.dallalix.widget.calendar.view

import android.os.Handler
import android.os.Looper
import android.support.v4.view.NestedScrollingChild2
import android.support.v4.view.ViewCompat
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

class CalendarGestureDetector constructor(calendarRecyclerView: CalendarRecyclerView) : View.OnTouchListener {
    private var mNestedScrollingChild2: NestedScrollingChild2? = null

    private var mOnGestureListener: OnGestureListener? = null

    private val mCalendarRecyclerView: CalendarRecyclerView
    private var lastY: Int = 0
    private var firstTouchY: Int = 0
    private val INVALID_POINTER_INDEX = -1
    /**
     * Index of the tracked pointer: set on down and set to INVALID_POINTER_INDEX when the gesture
     * finishes, which stops further move handling.
     */
    var mPointerIndex1: Int = 0

    /**
     * Output arrays reused by the nested scroll dispatch calls; index 1 holds the vertical value.
     */
    private val mScrollConsumed = intArrayOf(0, 0)
    private val mScrollOffset = intArrayOf(0, 0)

    private var mTouchSlop: Int
    private var mIsDragging: Boolean = false
    private val mChangeDirection = ChangeDirection()

    /**
     * Debounces direction reports: a change is posted 20 ms later and replaced if the direction
     * flips again first, so quick jitter yields a single callback.
     */
    inner class ChangeDirection : Runnable {
        var mUp: Boolean = false

        private var mNotifiedUp: Boolean = false

        var mHandler: Handler = Handler(Looper.getMainLooper())

        override fun run() {
            // Remembers the last direction actually delivered so that cancle can roll mUp back to
            // it.
            mNotifiedUp = mUp
            mCalendarGestureListener?.onDrag(mUp)
            mOnGestureListener?.onDragDicChange(mUp)
        }

        /**
         * 通知流动方向发生了变化
         */
        fun changeDirection(up: Boolean) {
            // Same direction as the pending or last one, so there is nothing new to post.
            if (mUp == up) return
            mHandler.removeCallbacks(this)
            this.mUp = up
            mHandler.postDelayed(this, 20)
        }

        fun cancle() {
            mHandler.removeCallbacks(this)
            // Restoring mUp makes the next changeDirection compare against what listeners were
            // last told, not against a dropped pending value.
            mUp = mNotifiedUp
        }
    }

    interface OnGestureListener {
        /**
         * 流动方向变了
         */
        fun onDragDicChange(isUp: Boolean)

        /**
         * 流动
         */
        fun onDrag(dy: Int): Int

        fun onDragEnd(totalDy: Int)
    }

    interface CalendarGestureListener {
        fun onDrag(isUp: Boolean)
        fun onDragEnd(calendarTypeIsWeek: Boolean)
    }

    private var mCalendarGestureListener: CalendarGestureListener? = null

    init {
        this.mCalendarRecyclerView = calendarRecyclerView
        // The recycler view itself receives the per-move deltas and the end-of-drag total.
        this.mOnGestureListener = calendarRecyclerView
        val configuration = ViewConfiguration.get(calendarRecyclerView.context)
        mTouchSlop = configuration.scaledTouchSlop
    }

    fun setNestedScrollingChild2(nestedScrollingChild2: NestedScrollingChild2?) {
        mNestedScrollingChild2 = nestedScrollingChild2
    }

    fun setCalendarGestureListener(calendarGestureListener: CalendarGestureListener) {
        mCalendarGestureListener = calendarGestureListener
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val action = event.actionMasked

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps the parent from intercepting, so the whole gesture reaches this listener.
                view.parent.requestDisallowInterceptTouchEvent(true)
                // Adding 0.5 before truncating rounds rawY to the nearest pixel.
                lastY = (event.rawY + 0.5f).toInt()
                firstTouchY = lastY

                mPointerIndex1 = event.findPointerIndex(event.getPointerId(0))

                mNestedScrollingChild2?.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH)
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
            }

            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = event.actionIndex
                val pointerId = event.getPointerId(pointerIndex)
                val index = event.findPointerIndex(pointerId)
                if (mPointerIndex1 != INVALID_POINTER_INDEX && index == mPointerIndex1) {
                    val y = (event.rawY + 0.5f).toInt()
                    // Positive dy means the finger moved up: lastY 500 and y 480 give dy 20.
                    var dy = lastY - y
                    if (!mIsDragging) {
                        // lastY stays unchanged until a move exceeds the slop, so the slop is
                        // measured from the down point. With a slop of 8, a 5 px move is
                        // swallowed.
                        if (Math.abs(dy) > mTouchSlop) {
                            mIsDragging = true
                        } else {
                            return true
                        }
                    }
                    lastY = y

                    if (mNestedScrollingChild2?.dispatchNestedPreScroll(0, dy, mScrollConsumed, mScrollOffset, ViewCompat.TYPE_TOUCH) == true) {
                        // Only what the parent did not take in pre-scroll goes on: dy 20 with 12
                        // consumed leaves 8.
                        dy -= mScrollConsumed[1]
                        view.parent.requestDisallowInterceptTouchEvent(true)
                    }

                    val dayDy = onDrag(dy)
                    if (dayDy != 0) {
                        view.parent.requestDisallowInterceptTouchEvent(true)
                    }
                    // Reports dayDy as consumed and dy - dayDy as left over, so the parent can
                    // scroll the remainder.
                    mNestedScrollingChild2?.dispatchNestedScroll(0, dayDy, 0, dy - dayDy, mScrollOffset, ViewCompat.TYPE_TOUCH)

                    // Shifts the start point by the view offset reported from nested scrolling,
                    // which changes the total computed at drag end.
                    firstTouchY -= mScrollOffset[1]

                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> onFinishTouch(view, event)

            else -> {
            }
        }
        // Every event is consumed, so the view's own touch handling never runs.
        return true
    }

    private fun onFinishTouch(view: View, event: MotionEvent) {
        val index = event.actionIndex
        val pointerId = event.getPointerId(index)
        val pointerIndex = event.findPointerIndex(pointerId)
        if (pointerIndex == mPointerIndex1) {
            mPointerIndex1 = INVALID_POINTER_INDEX

            view.parent.requestDisallowInterceptTouchEvent(true)
            // The total has the opposite sign to dy: a finger moving up 100 px gives -100 before
            // any offset adjustment.
            onDragEnd(lastY - firstTouchY)

            mNestedScrollingChild2?.stopNestedScroll(ViewCompat.TYPE_TOUCH)
            mIsDragging = false

        }
    }

    private fun onDrag(dy: Int): Int {
        val dayDy = mOnGestureListener?.onDrag(dy) ?: 0
        // Moves of 2 px or less leave the direction alone; dy > 0 maps to up.
        if (Math.abs(dy) > 2) {
            if (dy > 0) {
                mChangeDirection.changeDirection(true)
            } else {
                mChangeDirection.changeDirection(false)
            }
        }
        return dayDy
    }

    private fun onDragEnd(totalDy: Int) {
        // Drops any pending direction report first, so no delayed onDrag(isUp) arrives after the
        // end callbacks.
        mChangeDirection.cancle()
        mOnGestureListener?.onDragEnd(totalDy)
        mCalendarGestureListener?.onDragEnd(mCalendarRecyclerView.isWeek())
    }

}
