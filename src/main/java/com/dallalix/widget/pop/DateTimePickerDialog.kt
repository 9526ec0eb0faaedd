/*
 * Shows a bottom dialog with up to five linked wheels for year, month, day, hour and minute, each
 * limited to a start and end range. Builder.build records which columns are shown in
 * mOptionsViewIndexMapData, copies each shown column's default weight and style, and stores itself
 * on the dialog. onAttach then builds every column's option list, and initView pushes the shown
 * columns into the picker views. Each wheel selection runs onOptionsSelectListener, which rebuilds
 * the lower columns one level at a time. The confirm button reads pickDate from all five columns,
 * hidden ones included.
 */
package com.dallalix.widget.pop

import android.content.Context
import android.view.View
import com.dallalix.util.DatetimeUtil
import com.dallalix.widget.R
import com.dallalix.widget.picker.listener.OnOptionsViewSelectListener
import com.dallalix.widget.pop.bean.DateTime
import com.dallalix.widget.pop.bean.DateTimeOption
import com.dallalix.widget.pop.listener.OnDateTimePickListener
import com.dallalix.widget.pop.util.DatePickerUtil
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * The five data columns are always kept and indexed 0 to 4 (year to minute); hidden columns still
 * hold data and still feed pickDate.
 */
class DateTimePickerDialog : OptionsPickerDialog() {

    open class Builder : DateTimePickerBuilder<Builder>() {

        /**
         * The builder must be fully configured before build, because the visible columns, weights
         * and styles are fixed here. Initial dates are read later, in onAttach, through
         * mDateTimeBuilder.
         */
        open fun build(): DateTimePickerDialog {

            val dateTimePickerDialog = DateTimePickerDialog()
            // Each config entry is 0 or 1, so the sum is the number of shown columns. For example,
            // the config [1,1,1,0,0] gives a count of 3 and the view-to-data map [0,1,2].
            var optionsViewCount = 0
            dateTimeShowConfig.forEachIndexed {
                index, i ->
                optionsViewCount += i
                if (dateTimeShowConfig[index] == 1){
                    dateTimePickerDialog.mOptionsViewIndexMapData.add(index)
                }
            }
            super.optionsViewCount(optionsViewCount)

            // Weights and styles set by the caller win. Otherwise each shown column takes the
            // dialog's default for its data index, so the map [0,1,2] gives the weights
            // [2.5,1.5,2.5].
            optionsViewWeight ?: super.optionsViewWeights(
                    dateTimePickerDialog.mOptionsViewIndexMapData.mapIndexed { index, i ->
                        dateTimePickerDialog.mOptionsViewWeight[i]
                    }
                            .toFloatArray())
            optionsViewStyle ?: optionsViewStyles(
                    dateTimePickerDialog.mOptionsViewIndexMapData.mapIndexed { index, i ->
                        dateTimePickerDialog.mOptionsViewStyle[i]
                    }
                            .toIntArray())

            // The default confirm action reads the builder's listener at click time, so a listener
            // set later through setOnDateTimePickListener is still called.
            if (rightTitleOnClickListener == null) {
                rightTitleOnClickListener(View.OnClickListener {
                    var date = dateTimePickerDialog.pickDate
                    onDateTimePickListener?.onDateTimePick(date)
                    dateTimePickerDialog.dismiss()
                })
            }
            maxOptionVisibleItemCount(4)
            dateTimePickerDialog.setBuilder(this as BaseBuilder<BottomPopDialog.Builder>)
            dateTimePickerDialog.mDateTimeBuilder = this
            // This hooks the dialog's cascade logic to the wheels; without it, changing the year
            // or month would not update the day, hour and minute lists.
            onOptionsViewSelectListener(dateTimePickerDialog.onOptionsSelectListener)
            return dateTimePickerDialog
        }
    }


    /**
     * 泛型 T 为具体子类类型,链式调用返回子类
     */
    abstract class DateTimePickerBuilder<T : DateTimePickerBuilder<T>> : OptionsPickerDialog.OptionsPickerBuilder<T>() {

        var startDate: Date? = null
            private set
        var endDate: Date? = null
            private set
        var onDateTimePickListener: OnDateTimePickListener? =
                null
            private set
        /**
         * Holds one 0/1 flag per column in year, month, day, hour, minute order. Its length must
         * stay 5, because build and the dialog index it by data column.
         */
        var dateTimeShowConfig: IntArray =
                IntArray(5, { i -> 1 })
            private set
        /**
         * Labels are passed to the list builders per column; the hour and minute labels are empty
         * unless dateTimeLabel is called.
         */
        var dateTimeLabel: Array<String> =
                arrayOf(DatePickerUtil.YEAR, DatePickerUtil.MONTH, DatePickerUtil.DAY, "", "")
            private set
        var selectedDate: Date? = null
        open fun startDate(startDate: Date?): T {
            this.startDate = startDate
            return this as T
        }

        open fun endDate(endDate: Date?): T {
            this.endDate = endDate
            return this as T
        }

        /**
         * 格式 年月日时分
         */
        open fun optionsViewShowConfig(showYear: Boolean, showMonth: Boolean, showDay: Boolean, showHour: Boolean, showMinute: Boolean): T {
            this.dateTimeShowConfig[0] = if (showYear) 1 else 0
            this.dateTimeShowConfig[1] = if (showMonth) 1 else 0
            this.dateTimeShowConfig[2] = if (showDay) 1 else 0
            this.dateTimeShowConfig[3] = if (showHour) 1 else 0
            this.dateTimeShowConfig[4] = if (showMinute) 1 else 0
            return this as T
        }


        open fun dateTimeLabel(labelYear: String, labelMonth: String, labelDay: String, labelHours: String, labelMins: String): T {
            this.dateTimeLabel[0] = labelYear
            this.dateTimeLabel[1] = labelMonth
            this.dateTimeLabel[2] = labelDay
            this.dateTimeLabel[3] = labelHours
            this.dateTimeLabel[4] = labelMins
            return this as T
        }

        open fun onDateTimePickListener(onDateTimePickListener: OnDateTimePickListener): T {
            this.onDateTimePickListener = onDateTimePickListener
            return this as T
        }

        open fun selectedDate(selectedDate: Date): T {
            this.selectedDate = selectedDate
            return this as T
        }

    }

    /**
     * The option lists are built here, before initView, which reads mOptionsDataArray and
     * mRealSelectedIndexArray.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        initDataTimeDate();
    }

    /**
     * Here index is the wheel position and i is the data column it shows.
     */
    override fun initView(view: View) {
        super.initView(view)
        mOptionsViewIndexMapData.forEachIndexed { index, i ->
            setOptionsData(index, mOptionsDataArray.get(i))
            // Data column 2 (day) gets a sample option so its wheel width is measured from a
            // two-digit value.
            if (i == 2) {
                val pickerViewByIndex = getPickerViewByIndex(index)
                pickerViewByIndex?.setFixedWidthStandardData(DateTimeOption("30", 30, DatePickerUtil.TODAY))
            }
            setOptionsSelectedIndex(index, mRealSelectedIndexArray.get(i))
        }
    }


    /**
     * These are the default range and selection, replaced in initDataTimeDate by any dates set on
     * the builder.
     */
    private var mStartDateTime: DateTime = DateTime(DatetimeUtil.getYear() - 10)
    private var mEndDateTime: DateTime = DateTime(DatetimeUtil.getYear() + 10, 12, 31, 23, 59)
    private var mCurrentDateTime: DateTime = DateTime()
    private var mSelectedDateTime: DateTime = DateTime()

    /**
     * Holds the selected position within each data column's list, indexed by data column and not
     * by wheel.
     */
    private var mRealSelectedIndexArray: Array<Int> = arrayOf(0, 0, 0, 0, 0)
    private var mOptionsDataArray: Array<List<DateTimeOption>> = arrayOf(ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList())
    /**
     * Maps wheel position to data column, filled in ascending order by Builder.build.
     */
    private var mOptionsViewIndexMapData: MutableList<Int> = mutableListOf()
    private var mDateTimeBuilder: DateTimePickerDialog.Builder? = null
    /**
     * Default weights and styles are indexed by data column; build picks only the entries for
     * shown columns.
     */
    private var mOptionsViewWeight: Array<Float> = arrayOf(2.5f, 1.5f, 2.5f, 1.5f, 1.0f)
    private var mOptionsViewStyle: Array<Int> = arrayOf(-1, -1, R.style.LibDatePickerDay, -1, R.style.LibDatePickerTime)


    /**
     * Requires mDateTimeBuilder to be set, which Builder.build does. The selection fills the lists
     * top-down, because each lower list depends on the values chosen above it.
     */
    fun initDataTimeDate() {
        mCurrentDateTime.setDate(Date())

        mDateTimeBuilder?.run {
            this.startDate?.run {
                mStartDateTime.setDate(this)
            }
            this.endDate?.run {
                mEndDateTime.setDate(this)
            }
            this.selectedDate?.run {
                mSelectedDateTime.setDate(this)
            }
            // With no selected date, the selection refers to the same object as the current time
            // instead of a copy.
            if (this.selectedDate == null) {
                mSelectedDateTime = mCurrentDateTime
            }

        }

        mOptionsDataArray[0] = DatePickerUtil.getYearList(mStartDateTime.year, mEndDateTime.year,mDateTimeBuilder!!.dateTimeLabel[0])
        // The selection is used only if its dateTimeStr falls between the start and end strings;
        // otherwise the lists start from the start date.
        if (mSelectedDateTime.dateTimeStr.compareTo(mEndDateTime.dateTimeStr) <= 0 &&
                mSelectedDateTime.dateTimeStr.compareTo(mStartDateTime.dateTimeStr) >= 0) {
            // Positions are found by value, so a year equal to the selected year maps to its index
            // in the start-to-end year list.
            mRealSelectedIndexArray[0] = mOptionsDataArray[0].indexOf(DateTimeOption(mSelectedDateTime.year))
            mOptionsDataArray[1] = DatePickerUtil.getMonthListByYear(mSelectedDateTime.year, mStartDateTime, mEndDateTime,mDateTimeBuilder!!.dateTimeLabel[1])
            mRealSelectedIndexArray[1] = mOptionsDataArray[1].indexOf(DateTimeOption(mSelectedDateTime.month))

            mOptionsDataArray[2] = DatePickerUtil.getDayListByYearMonth(mSelectedDateTime.year, mSelectedDateTime.month, mStartDateTime, mEndDateTime,mDateTimeBuilder!!.dateTimeLabel[2])
            mRealSelectedIndexArray[2] = mOptionsDataArray[2].indexOf(DateTimeOption(mSelectedDateTime.day))
            mOptionsDataArray[3] = DatePickerUtil.getHourListByYearMonthDay(mSelectedDateTime.year, mSelectedDateTime.month, mSelectedDateTime.day, mStartDateTime, mEndDateTime,mDateTimeBuilder!!.dateTimeLabel[3])
            mRealSelectedIndexArray[3] = mOptionsDataArray[3].indexOf(DateTimeOption(mSelectedDateTime.hour))
            mOptionsDataArray[4] = DatePickerUtil.getMinuteListByYearMonthDayHour(mSelectedDateTime.year, mSelectedDateTime.month, mSelectedDateTime.day, mSelectedDateTime.hour, mStartDateTime, mEndDateTime,mDateTimeBuilder!!.dateTimeLabel[4])
            mRealSelectedIndexArray[4] = mOptionsDataArray[4].indexOf(DateTimeOption(mSelectedDateTime.minute))
        } else {
            // In this branch the selected indices stay 0, so every column shows the first entry,
            // which is the start year's earliest allowed month, day, hour and minute.
            mOptionsDataArray[1] = DatePickerUtil.getMonthListByYear(mStartDateTime.year, mStartDateTime, mEndDateTime,mDateTimeBuilder!!.dateTimeLabel[1])
            mOptionsDataArray[2] = DatePickerUtil.getDayListByYearMonth(mStartDateTime.year, mStartDateTime.month, mStartDateTime, mEndDateTime,mDateTimeBuilder!!.dateTimeLabel[2])
            mOptionsDataArray[3] = DatePickerUtil.getHourListByYearMonthDay(mStartDateTime.year, mStartDateTime.month, mStartDateTime.day, mStartDateTime, mEndDateTime,mDateTimeBuilder!!.dateTimeLabel[3])
            mOptionsDataArray[4] = DatePickerUtil.getMinuteListByYearMonthDayHour(mStartDateTime.year, mStartDateTime.month, mStartDateTime.day, mStartDateTime.hour, mStartDateTime, mEndDateTime,mDateTimeBuilder!!.dateTimeLabel[4])
        }


    }

    /**
     * The value is built from the selected entry of every column. The month is reduced by 1
     * because Calendar months start at 0. Seconds and milliseconds are left from
     * Calendar.getInstance().
     */
    val pickDate: Date
        get() {

            val calendar = Calendar.getInstance()

            calendar.set(mOptionsDataArray.get(0).get(mRealSelectedIndexArray[0]).num, mOptionsDataArray.get(1).get(mRealSelectedIndexArray[1]).num - 1,
                    mOptionsDataArray.get(2).get(mRealSelectedIndexArray[2]).num, mOptionsDataArray.get(3).get(mRealSelectedIndexArray[3]).num, mOptionsDataArray.get(4).get(mRealSelectedIndexArray[4]).num)

            return calendar.time
        }


    /**
     * Changing data column d refreshes columns d+1 through 4 in turn. Each step passes the values
     * of columns 0..i so that the next list respects the start and end limits. A change to the
     * minute column refreshes nothing, because the range 4..3 is empty.
     */
    var onOptionsSelectListener: OnOptionsViewSelectListener = object : OnOptionsViewSelectListener {
        override fun onOptionSelect(optionsViewIndex: Int, optionsSelectedIndex: Int) {

            // The wheel index is turned into a data column, because the hidden columns are left
            // out of the wheel numbering.
            val dataIndex = mOptionsViewIndexMapData[optionsViewIndex]
            mRealSelectedIndexArray[dataIndex] = optionsSelectedIndex //第一次点击不一定发生变化

            (dataIndex..3).forEach { i ->
                var paramList = ArrayList<Int>()
                (0..i).forEach { n ->
                    paramList.add(mOptionsDataArray[n]!![mRealSelectedIndexArray[n]].num)
                }
                // Each pass reads mRealSelectedIndexArray after the previous pass has updated it,
                // so an adjusted month feeds the day list.
                val refreshList = DatePickerUtil.getDateListByTopLevel(mStartDateTime, mEndDateTime, paramList,mDateTimeBuilder!!.dateTimeLabel)
                val refreshResult = RefreshResult()

                // Two parameters means the year and month are known and the day list is being
                // built; that refresh is forced past the size and endpoint check.
                if (paramList.size == 2) {
                    refreshOptionList(refreshList, mOptionsDataArray[i + 1]!!, mRealSelectedIndexArray[i + 1], refreshResult, true)
                } else {
                    refreshOptionList(refreshList, mOptionsDataArray[i + 1]!!, mRealSelectedIndexArray[i + 1], refreshResult)
                }
                if (refreshResult.changed) {
                    mOptionsDataArray[i + 1] = refreshList
                    mRealSelectedIndexArray[i + 1] = refreshResult.newSelectedIndex
                    // A hidden column has its data and index updated but has no wheel to redraw.
                    val optionViewIndex = mOptionsViewIndexMapData.indexOf(i + 1)
                    if (optionViewIndex > -1) {
                        // 选项组个数变化,则选中位置也会变
                        setOptionsData(optionViewIndex, mOptionsDataArray[i + 1])
                        setOptionsSelectedIndex(optionViewIndex, mRealSelectedIndexArray[i + 1])
                    }
                }
            }
        }
    }
   /**
    * The result is written into refreshResult; changed stays false when nothing needs redrawing.
    * The old selection keeps its value when the new range contains it, and is clamped to the
    * nearer end otherwise. For example, day 31 against a new list of 1..30 gives index 29.
    */
   fun refreshOptionList(newList: List<DateTimeOption>, oldList: List<DateTimeOption>,
                                 oldSelectedIndex: Int, refreshResult: RefreshResult, forceRefresh: Boolean = false) {
        if (oldList.size == newList.size && newList.size == 0) {
            // 如果新旧选择项列表都为空则不刷新
            return
        }

        // Equal size and equal first and last values count as the same list, since these lists are
        // consecutive ranges.
        if (oldList.size == newList.size
                && oldList[0].num == newList[0].num
                && oldList[oldList.size - 1].num == newList[newList.size - 1].num
                && !forceRefresh) {
            // 如果选择项列表大小不变并且首尾都相同则不刷新
            return
        }

        // 有需要刷新的变化
        refreshResult.changed = true
        // 旧数据已选择的值为num
        val oldSelectedOptionDataNum = oldList[oldSelectedIndex].num
        val newSelecetdIndex: Int
        // For example, an old month of 1 against a new list of 3..12 lies below the range, so the
        // selection moves to index 0.
        if (oldSelectedOptionDataNum <= newList[newList.size - 1].num &&
                oldSelectedOptionDataNum >= newList[0].num) {
            newSelecetdIndex = newList.indexOf(DateTimeOption(oldSelectedOptionDataNum))
        } else if (oldSelectedOptionDataNum < newList[0].num) {
            newSelecetdIndex = 0
        } else {
            newSelecetdIndex = newList.size - 1
        }
        refreshResult.newSelectedIndex = newSelecetdIndex
    }

    /**
     * Acts as an out-parameter so refreshOptionList can return both the changed flag and the new
     * index.
     */
    class RefreshResult {
        var changed: Boolean = false
        var newSelectedIndex: Int = 0
    }

    /**
     * The date setters only change the builder. Start, end and selected dates take effect at the
     * next onAttach, and they do nothing when the dialog was not made by Builder.
     */
    fun setStartDate(startDate: Date?): DateTimePickerDialog {
        
      val builder =  mDateTimeBuilder?.startDate(startDate)
        return this
    }

    fun setEndDate(endDate: Date?): DateTimePickerDialog {
        val builder =  mDateTimeBuilder?.endDate(endDate)
        return this
    }
    fun setSelectedDate(selectedDate: Date): DateTimePickerDialog {
        mDateTimeBuilder?.selectedDate(selectedDate)
        return this
    }

    fun setOnDateTimePickListener(onDateTimePickListener: OnDateTimePickListener): DateTimePickerDialog {
         mDateTimeBuilder?.onDateTimePickListener(onDateTimePickListener)
        return this
    }

}
