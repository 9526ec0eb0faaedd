/*
 * Shows one MonthView per row and binds it to the CalendarItemData that Data gives for that
 * position under the current view type. All rows share a single view type, mViewType. It selects
 * both the item count and the item data from Data, and it is passed to each new MonthView.
 */
package com.dallalix.widget.calendar.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.dallalix.widget.calendar.CalendarPickerOptions
import com.dallalix.widget.calendar.data.CalendarItemData
import com.dallalix.widget.calendar.data.Data

/**
 * 每一项是一个月（或一周）的 MonthView
 */
class MonthListAdapter(private val mContext: Context, private val mData: Data,
                       private val mUiOptions: CalendarPickerOptions.UiOptions, private val mOrientation: Int)
    : RecyclerView.Adapter<MonthListAdapter.RecyclerHolder>() {

    private var mViewType: Int = CalendarRecyclerView.TYPE_MONTH
    private var mCalendarController: CalendarController? = null

    /**
     * Only the stored type changes here; the adapter sends no change notification itself.
     */
    fun setViewType(viewType: Int) {
        mViewType = viewType
    }

    fun setCalendarController(calendarController: CalendarController) {
        mCalendarController = calendarController
    }

    fun getItem(position: Int): CalendarItemData {
        return mData.getCalendarItemData(position, mViewType)
    }

    override fun getItemCount(): Int {
        return mData.getItemCount(mViewType)
    }

    override fun getItemViewType(position: Int): Int {
        return mViewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val monthView = MonthView(mContext, mUiOptions, viewType, mData)
        //横向翻页时不画年月标题
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            monthView.setIsHorizon(true)
        }
        // Full width; the height comes from the MonthView's own measurement.
        monthView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return RecyclerHolder(monthView)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        val monthView = holder.itemView as MonthView
        monthView.setMonthItem(getItem(position))
        // The controller is still null if setCalendarController has not run yet, and it is passed
        // on as it is on each bind.
        monthView.setOnClickDateListener(mCalendarController)
    }

    class RecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
