/*
 * Turns each date click from a month view into selection callbacks, chosen by the pick mode. Mode
 * 1 reports the clicked date straight away. Modes 2 and 3 run a click-by-click range state machine
 * kept in mStartDate and mEndDate: no start, then start only, then start plus end, and a click
 * after a full range starts over. The listener always hears about a start before any range that
 * includes it.
 */
package com.dallalix.widget.calendar.view

import java.util.Date

class CalendarController : MonthView.OnClickDateListener {

    /**
     * Pick mode: 1 picks one date, while 2 and 3 both pick a range here; any other value makes
     * clicks do nothing.
     */
    var PICK_MODE = 1

    private lateinit var mShowStartDate: Date

    var mStartCanSameAsEndDate: Boolean = false
    var mStartDate: Date? = null
    var mEndDate: Date? = null

    var mOnDateSelectedListener: OnDateSelectedListener? = null

    constructor(pickMode: Int, showStartDate: Date, startCanSameAsEndDate: Boolean, onDateSelectedListener: OnDateSelectedListener) {
        this.PICK_MODE = pickMode
        this.mOnDateSelectedListener = onDateSelectedListener
        this.mShowStartDate = showStartDate
        this.mStartCanSameAsEndDate = startCanSameAsEndDate
    }


    override fun onClickDate(clickDate: Date) {
        when (PICK_MODE) {
            1 -> onClickDateForSingle(clickDate)
            2 -> onClickDateForRange(clickDate)
            3 -> onClickDateForRange(clickDate)
            else -> {}
        }

    }

    fun onClickDateForSingle(clickDate: Date) {
        mOnDateSelectedListener?.OnSingleSelected(clickDate)
    }

    /**
     * Example with the start on the 5th and no end: clicking the 9th sets the end and reports the
     * range. Clicking the 3rd, or the 5th while mStartCanSameAsEndDate is false, replaces the
     * start instead. Any click after both dates are set clears the end and becomes the new start.
     */
    fun onClickDateForRange(clickDate: Date) {
        if (mStartDate == null) {
            mStartDate = clickDate
            onSelectStartDate(clickDate)
        } else if (mEndDate == null) {
            mStartDate?.let {
                if (it.compareTo(clickDate) < 0) {
                    mEndDate = clickDate
                    onRangeSelect()
                } else if (mStartCanSameAsEndDate && it.compareTo(clickDate) == 0) {
                    mEndDate = clickDate
                    onRangeSelect()
                } else {
                    mStartDate = clickDate
                    onSelectStartDate(clickDate)
                }
            }
        } else {
            mStartDate = clickDate
            mEndDate = null
            onSelectStartDate(clickDate)
        }
    }

    //选择开始时间后的回调
    fun onSelectStartDate(startDate: Date) {
        mOnDateSelectedListener?.OnStartDateSelected(startDate)
    }

    fun onRangeSelect() {
        // When called from onClickDateForRange both dates are already set, so the mShowStartDate
        // fallbacks only matter for a direct call with a date missing.
        mOnDateSelectedListener?.OnRangeSelected(mStartDate ?: mShowStartDate, mEndDate ?: mShowStartDate)
    }

    interface OnDateSelectedListener {
        fun OnSingleSelected(startDate: Date);
        fun OnStartDateSelected(startDate: Date)
        fun OnRangeSelected(startDate: Date, endDate: Date)
    }
}
