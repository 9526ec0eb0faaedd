/*
 * Shows a calendar as a list with one month or one week per item, keeps selection and mark colours
 * in a Data object, and scrolls to the item that holds a chosen or current date.
 * setCalendarPickerOptions must run first, because it creates mData, mOptions and
 * mMonthListAdapter, which the selection, marking and scrolling methods read without any check.
 * Taps go from the adapter's CalendarController back into the On*Selected overrides here, which
 * update mData, redraw and pass the date on to the outer listener. Drag callbacks switch between
 * week and month view, and page callbacks from ViewPagerLayoutManager report the year-month string
 * of the shown item.
 */
package com.dallalix.widget.calendar.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent

import com.dallalix.util.DatetimeUtil
import com.dallalix.widget.R
import com.dallalix.widget.calendar.CalendarPickerOptions
import com.dallalix.widget.calendar.data.CalendarUtils
import com.dallalix.widget.calendar.data.Data
import com.dallalix.widget.common.OnViewPagerListener
import com.dallalix.widget.common.ViewPagerLayoutManager

import java.util.Date

class CalendarRecyclerView : RecyclerView, CalendarController.OnDateSelectedListener, OnViewPagerListener, CalendarGestureDetector.OnGestureListener {

    /**
     * Holds TYPE_MONTH or TYPE_WEEK. It chooses the adapter's item type and whether positions are
     * computed with weekDiff or monthDiff.
     */
    private var mViewType: Int = TYPE_MONTH
    /**
     * Set by onDragDicChange during a drag and reset by onChangeViewType. onDragEnd reads it to
     * pick the target type once a drag is long enough.
     */
    var mDragOrientation: Int = 0
    private lateinit var mOptions: CalendarPickerOptions
    private lateinit var mMonthListAdapter: MonthListAdapter
    private var mOnDateSelectedListener: CalendarController.OnDateSelectedListener? = null
    private lateinit var mData: Data
    /**
     * Non-null only after setOrientation(HORIZONTAL). While it is null, getCurrentView, the goto*
     * stepping methods and getCurrentWeekFirstDay do nothing or return null.
     */
    var mViewPagerLayoutManager: ViewPagerLayoutManager? = null
    /**
     * True from the first onDrag until onDragEnd. While it is true, onTouchEvent keeps the list
     * from scrolling.
     */
    var mIsDragging: Boolean = false
    /**
     * Pixel height of one day row. In onDragEnd, a total drag of at least this distance counts as
     * a request to switch view type.
     */
    var mMinHeight: Int = 0
    private var mOrientation: Int = LinearLayoutManager.VERTICAL
    private lateinit var mContext: Context
    private var mOnMonthSwitchListener: OnMonthSwitchListener? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * Every constructor calls this. The vertical LinearLayoutManager set here stays in use until
     * setOrientation replaces it.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        mContext = context

        mMinHeight = context.resources.getDimensionPixelSize(R.dimen.lib_calendar_day_height)

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * HORIZONTAL installs a paging ViewPagerLayoutManager that reports page events to this view.
     * Any other value installs a plain vertical list and clears mViewPagerLayoutManager, which
     * turns off the paging-only features.
     */
    fun setOrientation(orientation: Int) {
        mOrientation = orientation
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            val viewPagerLayoutManager = ViewPagerLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            viewPagerLayoutManager.setOnViewPagerListener(this)
            layoutManager = viewPagerLayoutManager
            viewPagerLayoutManager.currentPosition
            mViewPagerLayoutManager = viewPagerLayoutManager
        } else {
            mViewPagerLayoutManager = null
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
    }

    /**
     * Only sets the flag. Called before setCalendarPickerOptions, it sets the initial type,
     * because setDataToUi passes mViewType to the new adapter.
     */
    fun setMonthViewType() {
        mViewType = TYPE_MONTH
    }

    fun setWeekViewType() {
        mViewType = TYPE_WEEK
    }

    @Deprecated("请使用addMarkColorDatesMap")
    fun addMarkDatesColorMap(map: HashMap<List<Date>, Int>?) {
        // A null map is ignored. Otherwise its entries are added to mData and every item is
        // redrawn.
        map?.let {
            mData.addMarkDatesColorMap(it)
            mMonthListAdapter.notifyDataSetChanged()
        }
    }

    fun addMarkColorDatesMap(map: HashMap<Int, Set<Date>>?) {
        map?.let {
            mData.addMarkColorDatesMap(it)
            mMonthListAdapter.notifyDataSetChanged()
        }
    }

    @Deprecated("请使用setMarkColorDatesMap")
    fun setMarkDatesColorMap(map: HashMap<List<Date>, Int>?) {
        // Unlike the add variant, a null map is passed straight on to mData.
        mData.setMarkDatesColorMap(map)
        mMonthListAdapter.notifyDataSetChanged()
    }

    fun setMarkColorDatesMap(map: HashMap<Int, Set<Date>>?) {
        mData.setMarkColorDatesMap(map)
        mMonthListAdapter.notifyDataSetChanged()
    }

    /**
     * Runs setOrientation first so that mOrientation is set before setDataToUi builds the adapter
     * with it. A null options argument falls back to a default CalendarPickerOptions. Returns the
     * resolved UI options so the caller can style its own views to match.
     */
    fun setCalendarPickerOptions(options: CalendarPickerOptions?, orientation: Int): CalendarPickerOptions.UiOptions {
        setOrientation(orientation)
        mOptions = options ?: CalendarPickerOptions()

        mData = Data()
        mData.pickMode = mOptions.pickMode
        mOptions.selectedSingleDate?.let {
            mData.setSingleSelectDate(it)
        }

        mData.setShowDateRange(mOptions.showStartDate, mOptions.showEndDate)
        mData.setSelectableRange(mOptions.selectableStartDate, mOptions.selectableEndDate)
        mData.setMarkDatesColorMap(mOptions.markDatesColorMap)

        // Must come after the pickMode assignment, because handleSelectedDateRange reads
        // mData.pickMode.
        handleSelectedDateRange()

        val customeUiOptions = CalendarUtils.getCustomeStyle(mContext, mOptions)
        setDataToUi(customeUiOptions)
        return customeUiOptions
    }

    /**
     * Needs setCalendarPickerOptions to have run; otherwise the lateinit fields throw
     * UninitializedPropertyAccessException.
     */
    fun setSelectedSingleDate(selectedDate: Date) {
        mOptions.selectedSingleDate(selectedDate)
        mData.setSingleSelectDate(selectedDate)
        mMonthListAdapter.notifyDataSetChanged()
    }

    fun setSelectedDateRange(startDate: Date, endDate: Date?) {
        mOptions.selectedDateRange(startDate, endDate)
        handleSelectedDateRange()
        mMonthListAdapter.notifyDataSetChanged()
    }

    /**
     * A range is stored only when both ends are set and start is before end, or equal to it when
     * startCanSameAsEndDate is true. For example, start and end on the same day with the flag
     * false stores no range. In pickMode 3 the start date alone also becomes the single selection,
     * and selectedSingleDate is applied only in pickMode 1.
     */
    private fun handleSelectedDateRange() {
        mOptions.selectedStartDate?.let {
            mOptions.selectedEndDate?.let { endDate ->
                if (mOptions.startCanSameAsEndDate) {
                    if (it.compareTo(endDate) <= 0) {
                        mData.setSelectRangeDate(it, endDate)
                    }
                } else if (it.compareTo(endDate) < 0) {
                    mData.setSelectRangeDate(it, endDate)
                }
            }

            if (mData.pickMode == 3) {
                mData.setSingleSelectDate(it)
            }
        }

        mOptions.selectedSingleDate?.let {
            if (mData.pickMode == 1) {
                mData.setSingleSelectDate(it)
            }
        }
    }

    //Manual switch week month view
    fun changeViewType(viewType: Int) {
        // Nothing happens when the type is unchanged. Otherwise the current MonthView suggests a
        // date to keep visible under the new type, and the list is positioned on that date. When
        // there is no suggestion, which is always the case in vertical mode, the default
        // positioning is used. onChangeViewType then points the next drag toward the other type.
        if (mViewType != viewType) {
            mViewType = viewType
            val date = getCurrentView()?.getShowDateForSwitchViewType(viewType)
            date?.let {
                onEndChange(it)
            } ?: also {
                scrollToShowIndex()
            }
            onChangeViewType()
        }
    }

    //周月切换
    fun toggleViewType(): Int {
        // Returns the type that is in effect after the switch.
        if (mViewType == TYPE_WEEK) {
            changeViewType(TYPE_MONTH)
        } else {
            changeViewType(TYPE_WEEK)
        }
        return mViewType
    }

    /**
     * Only horizontal paging hands the drag to the current MonthView. dy is negated on the way in
     * and the amount returned is negated on the way out. Returns 0 in vertical mode or when no
     * item is laid out at the current position.
     */
    override fun onDrag(dy: Int): Int {
        mIsDragging = true
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            return -(getCurrentView()?.onDrag(-dy) ?: 0)
        }
        return 0
    }

    /**
     * Example: with mMinHeight 120 and direction UP, a drag of -150 gives |−150| ≥ 120, so the
     * type becomes TYPE_WEEK; a drag of 80 keeps the current type. If the view returns no date and
     * the type is unchanged, the list does not scroll.
     */
    override fun onDragEnd(totalDy: Int) {
        mIsDragging = false

        var type = mViewType
        if (Math.abs(totalDy) >= mMinHeight) {
            if (mDragOrientation == DragOrientation_UP) {
                type = TYPE_WEEK
            } else {
                type = TYPE_MONTH
            }
        }

        val date = getCurrentView()?.onDragEnd(type)
        val typeChanged = type != mViewType
        // Must be stored before onEndChange, which reads mViewType to choose between the week and
        // month index.
        mViewType = type
        onChangeViewType()
        date?.let {
            onEndChange(it)
        }
        if (date == null && typeChanged) scrollToShowIndex()
    }

    /**
     * After a switch, the expected drag points toward the other type: DOWN from week view, UP from
     * month view.
     */
    private fun onChangeViewType() {
        if (mViewType == TYPE_WEEK) {
            mDragOrientation = DragOrientation_DOWN
        } else {
            mDragOrientation = DragOrientation_UP
        }
    }

    override fun onDragDicChange(isUp: Boolean) {
        if (isUp) {
            mDragOrientation = DragOrientation_UP
        } else {
            mDragOrientation = DragOrientation_DOWN
        }
    }

    /**
     * Returning false while a week/month drag is in progress keeps RecyclerView from also
     * scrolling on the same touch sequence.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        return if (mIsDragging) {
            false
        } else {
            super.onTouchEvent(e)
        }
    }

    /**
     * 结束滑动，按指定日期更改视图类型并定位
     */
    private fun onEndChange(date: Date) {
        // Positions are measured from mData.showStartDate. For example, monthDiff returning 3
        // gives index 2.
        var showDataIndex = if (mViewType == TYPE_WEEK) {
            getShowDataIndexForWeek(date)
        } else {
            getShowDataIndexForMonth(date)
        }

        mMonthListAdapter.setViewType(mViewType)
        mMonthListAdapter.notifyDataSetChanged()

        // Dates before showStartDate give negative indexes and land on 0. Indexes past the end
        // land on the last item.
        showDataIndex = if (showDataIndex < 0) 0 else showDataIndex
        showDataIndex = if (showDataIndex > mMonthListAdapter.itemCount - 1) mMonthListAdapter.itemCount - 1 else showDataIndex

        scrollToPosition(showDataIndex)
    }

    /**
     * 按默认定位逻辑滚动到对应位置
     */
    private fun scrollToShowIndex() {
        // Uses the no-argument getters, which take selection and today into account. Negative
        // indexes become 0.
        var showDataIndex = if (mViewType == TYPE_WEEK) getShowDataIndexForWeek() else getShowDataIndexForMonth()
        mMonthListAdapter.setViewType(mViewType)
        mMonthListAdapter.notifyDataSetChanged()
        showDataIndex = if (showDataIndex < 0) 0 else showDataIndex
        scrollToPosition(showDataIndex)
    }

    /**
     * Works only in horizontal mode. Returns null when the layout manager's current position has
     * no laid-out holder.
     */
    private fun getCurrentView(): com.dallalix.widget.calendar.view.MonthView? {
        return mViewPagerLayoutManager?.currentPosition?.let {
            var currentView = findViewHolderForLayoutPosition(it) as MonthListAdapter.RecyclerHolder?
            currentView?.itemView as com.dallalix.widget.calendar.view.MonthView?
        }
    }

    private fun setDataToUi(customeUiOptions: CalendarPickerOptions.UiOptions) {
        // A new adapter is created on each call, replacing the previous one along with its
        // controller.
        mMonthListAdapter = MonthListAdapter(mContext, mData, customeUiOptions, mOrientation)
        mMonthListAdapter.setViewType(mViewType)

        // The controller is given this view as its listener, so taps arrive in the On*Selected
        // overrides below.
        val calendarController = CalendarController(mData.pickMode, mData.showStartDate, mOptions.startCanSameAsEndDate, this)
        mMonthListAdapter.setCalendarController(calendarController)

        adapter = mMonthListAdapter
        scrollToShowIndex()
    }

    //周视图定位逻辑：优先 单选 日历选中，再范围起始时间（包括仅选择起始日期和范围选择时）最后为当前日期
    private fun getShowDataIndexForWeek(): Int {
        // Starts with the week that contains today. A selection, if present, replaces it:
        // selectedSingleDate in pickMode 1, selectedStartDate in modes 2 and 3. pickMode is read
        // from mOptions here; setCalendarPickerOptions copies the same value into mData.
        var showDataIndex = CalendarUtils.weekDiff(mData.showStartDate, Date()) - 1

        if (mOptions.pickMode == 1) {
            mOptions.selectedSingleDate?.let {
                showDataIndex = CalendarUtils.weekDiff(mData.showStartDate, it) - 1
            }
        } else if (mOptions.pickMode == 2) {
            mOptions.selectedStartDate?.let {
                showDataIndex = CalendarUtils.weekDiff(mData.showStartDate, it) - 1
            }
        } else if (mOptions.pickMode == 3) {
            mOptions.selectedStartDate?.let {
                showDataIndex = CalendarUtils.weekDiff(mData.showStartDate, it) - 1
            }
        }

        return showDataIndex
    }

    //月视图定位逻辑：查看当前时间是不是在可选范围内
    //如果不在优先定位到最近的时间的月表，优先 单选 日历选中，再范围起始时间（包括仅选择起始日期和范围选择时）最后为当前日期
    private fun getShowDataIndexForMonth(): Int {
        var showDataIndex = CalendarUtils.monthDiff(mData.showStartDate, Date()) - 1
        // The `!!` throws if dateToDayStr returns null. Today is compared with the selectable
        // bounds as strings, so the result is only right if the day strings sort in date order.
        val currentDateStr = DatetimeUtil.dateToDayStr(Date())!!
        // If today falls outside the selectable range, the month of the nearest bound is used
        // instead.
        if (currentDateStr.compareTo(mData.selectableStartDateStr) < 0) {
            showDataIndex = CalendarUtils.monthDiff(mData.showStartDate, mData.selectableStartDate) - 1
        } else if (currentDateStr.compareTo(mData.selectableEndDateStr) > 0) {
            showDataIndex = CalendarUtils.monthDiff(mData.showStartDate, mData.selectableEndDate) - 1
        }

        // A selection overrides the month chosen from today, using the same per-mode rules as the
        // week version.
        if (mOptions.pickMode == 1) {
            mOptions.selectedSingleDate?.let {
                showDataIndex = CalendarUtils.monthDiff(mData.showStartDate, it) - 1
            }
        } else if (mOptions.pickMode == 2) {
            mOptions.selectedStartDate?.let {
                showDataIndex = CalendarUtils.monthDiff(mData.showStartDate, it) - 1
            }
        } else if (mOptions.pickMode == 3) {
            mOptions.selectedStartDate?.let {
                showDataIndex = CalendarUtils.monthDiff(mData.showStartDate, it) - 1
            }
        }

        return showDataIndex
    }

    //周视图定位到指定日期所在周
    private fun getShowDataIndexForWeek(date: Date): Int {

        // No clamping is done here; onEndChange and gotoDate clamp the result.
        return CalendarUtils.weekDiff(mData.showStartDate, date) - 1

    }

    //月视图定位到指定日期所在月
    private fun getShowDataIndexForMonth(date: Date): Int {

        return CalendarUtils.monthDiff(mData.showStartDate, date) - 1

    }

    fun setOnDateSelectedListener(onDateSelectedListener: CalendarController.OnDateSelectedListener?) {
        mOnDateSelectedListener = onDateSelectedListener
    }


    fun getStartDateForRange(): Date? {
        return mData.startDateForRange
    }

    fun getEndDateForRange(): Date? {
        return mData.endDateForRange
    }

    /**
     * pickMode 1 returns singleDate, pickMode 2 returns null, and any other value returns the
     * range start.
     */
    fun getSelectedDateForSingle(): Date? {
        return when (mOptions.pickMode) {
            1 -> {
                mData.singleDate
            }
            2 -> {
                null
            }
            else -> {
                mData.startDateForRange
            }
        }
    }

    /**
     * Each selection callback updates mData first, redraws all items, and then forwards the date
     * to the outer listener if one is set.
     */
    override fun OnRangeSelected(startDate: Date, endDate: Date) {
        mData.setSelectRangeDate(startDate, endDate)
        mMonthListAdapter.notifyDataSetChanged()
        if (mOnDateSelectedListener != null) {
            mOnDateSelectedListener!!.OnRangeSelected(startDate, endDate)
        }
    }

    override fun OnStartDateSelected(startDate: Date) {
        mData.setSelectStartDate(startDate)
        mMonthListAdapter.notifyDataSetChanged()
        if (mOnDateSelectedListener != null) {
            mOnDateSelectedListener!!.OnStartDateSelected(startDate)
        }
    }

    override fun OnSingleSelected(startDate: Date) {
        mData.setSingleSelectDate(startDate)
        mMonthListAdapter.notifyDataSetChanged()
        if (mOnDateSelectedListener != null) {
            mOnDateSelectedListener!!.OnSingleSelected(startDate)
        }
    }

    companion object {
        const val DragOrientation_UP = 1
        const val DragOrientation_DOWN = 2
        const val TYPE_MONTH = 1
        const val TYPE_WEEK = 2
        const val TYPE_Dragging = 3
    }


    override fun onInitComplete() {

    }

    /**
     * Both selecting and dragging a page report that item's year-month string.
     */
    override fun onPageSelected(position: Int, isBottom: Boolean) {
        setYearMonthString(position)
    }

    override fun onPageRelease(isNext: Boolean, position: Int) {

    }

    override fun onPageDragging(position: Int) {
        setYearMonthString(position)
    }

    /**
     * Reads weekItemData in week view and monthItemData otherwise. A missing item data object is
     * reported as an empty string.
     */
    private fun setYearMonthString(position: Int) {
        if (mViewType == TYPE_WEEK) {
            val yearMonth = mMonthListAdapter.getItem(position).weekItemData?.yearMonthString
                    ?: ""
            if (mOnMonthSwitchListener != null) {
                mOnMonthSwitchListener!!.onMonthSwitch(yearMonth)
            }
        } else {
            val yearMonth = mMonthListAdapter.getItem(position).monthItemData?.yearMonthString
                    ?: ""
            if (mOnMonthSwitchListener != null) {
                mOnMonthSwitchListener!!.onMonthSwitch(yearMonth)
            }
        }
    }

    fun isWeek(): Boolean {
        return mViewType == TYPE_WEEK
    }

    /**
     * Moves one item. The bounds check keeps the position within 0..itemCount-1, and nothing
     * happens in vertical mode. The week version uses the same step because each item is one month
     * or one week depending on the type.
     */
    fun gotoNextMonth() {
        mViewPagerLayoutManager?.let {
            val current = it.currentPosition
            if (current < it.itemCount - 1) {
                this.scrollToPosition(current + 1)
            }
        }
    }

    fun gotoPreMonth() {
        mViewPagerLayoutManager?.let {
            val current = it.currentPosition
            if (current > 0) {
                this.scrollToPosition(current - 1)
            }
        }
    }

    fun gotoNextWeek() {
        mViewPagerLayoutManager?.let {
            val current = it.currentPosition
            if (current < it.itemCount - 1) {
                this.scrollToPosition(current + 1)
            }
        }
    }

    fun gotoPreWeek() {
        mViewPagerLayoutManager?.let {
            val current = it.currentPosition
            if (current > 0) {
                this.scrollToPosition(current - 1)
            }
        }
    }

    /**
     * Positions the list the same way onEndChange does, for any date the caller supplies.
     */
    fun gotoDate(date: Date) {
        var showDataIndex = if (mViewType == TYPE_WEEK) {
            getShowDataIndexForWeek(date)
        } else {
            getShowDataIndexForMonth(date)
        }

        mMonthListAdapter.setViewType(mViewType)
        mMonthListAdapter.notifyDataSetChanged()

        showDataIndex = if (showDataIndex < 0) 0 else showDataIndex
        showDataIndex = if (showDataIndex > mMonthListAdapter.itemCount - 1) mMonthListAdapter.itemCount - 1 else showDataIndex

        scrollToPosition(showDataIndex)
    }

    /**
     * Returns null in vertical mode, or when the current item has no week data.
     */
    fun getCurrentWeekFirstDay(): Date? {
        mViewPagerLayoutManager?.currentPosition?.let {
            val item = mMonthListAdapter.getItem(it)
            return item.weekItemData?.firstWeekday
        }
        return null
    }

    /**
     * Picks the month or week step according to mViewType.
     */
    fun gotoNext() {
        if (mViewType == TYPE_MONTH) {
            gotoNextMonth()
        } else {
            gotoNextWeek()
        }
    }

    fun gotoPre() {
        if (mViewType == TYPE_MONTH) {
            gotoPreMonth()
        } else {
            gotoPreWeek()
        }
    }

    fun setOnMonthSwitchListener(onMonthSwitchListener: OnMonthSwitchListener?) {
        mOnMonthSwitchListener = onMonthSwitchListener
    }

    /**
     * Receives the year-month string whenever a page is selected or dragged.
     */
    interface OnMonthSwitchListener {
        fun onMonthSwitch(yearMonthString: String)
    }
}
