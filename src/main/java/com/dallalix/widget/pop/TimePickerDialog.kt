/*
 * Shows a time-of-day picker as a bottom options dialog with five wheel columns: hour, ":",
 * minute, ":", second. The nested Builder collects the bounds, the initial selection, the labels
 * and which columns can be picked, then build() creates the dialog and hands itself over. onAttach
 * turns those settings into option lists and selected indices, and initView pushes them onto the
 * wheels. After that, the selection listener narrows or restores the minute and second lists
 * whenever the hour or minute lands on a start or end boundary. pickTime reads the result from the
 * same shared arrays, so build() must run before the dialog is attached.
 */
package com.dallalix.widget.pop

import android.content.Context
import android.view.View
import com.dallalix.widget.picker.listener.OnOptionsViewSelectListener
import com.dallalix.widget.pop.bean.DateTimeOption
import com.dallalix.widget.pop.bean.Time
import com.dallalix.widget.pop.listener.OnTimePickListener
import com.dallalix.widget.pop.util.DatePickerUtil
import java.util.Date

open class TimePickerDialog : OptionsPickerDialog() {

    /**
     * Set only by Builder.build; initDataTimeDate reads bounds, selection and labels from it
     * during onAttach, so the chained setters below take effect only if called before the dialog
     * is attached.
     */
    private var mDateTimeBuilder: Builder? = null

    // 当前日期
    private var mCurrentDateTime: Time = Time()

    // 选择的日期
    private var mSelectedTime: Time = Time()

    // 可选时间起始和结束时间
    private var mStartTime: Time = Time(Time.FIRST_TIME)
    /**
     * Replaced by the builder's bounds in initDataTimeDate; the minute and second lists are
     * narrowed only when the chosen hour, or hour and minute, equals one of these two times.
     */
    private var mEndTime: Time = Time(Time.END_TIME)

    // 真实被选中的 时 分 秒 索引（与 Option 列索引不同）
    private var mRealSelectedIndexArray = arrayOf(0, 0, 0, 0, 0)

    // 时 分 秒 对应的数据列表
    private var mOptionsDataArray: Array<List<DateTimeOption>> =
        arrayOf(
            ArrayList<DateTimeOption>(),
            ArrayList<DateTimeOption>(),
            ArrayList<DateTimeOption>(),
            ArrayList<DateTimeOption>(),
            ArrayList<DateTimeOption>()
        )

    // 将 OptionsViewIndex 映射到 时分秒的索引  -1：说明此位置的 View为非数据选择列
    private var mOptionsViewIndexToTimeIndex = intArrayOf(0, -1, 1, -1, 2)

    // 全分钟列表
    private var mFullMinuteList: List<DateTimeOption> = ArrayList<DateTimeOption>()

    // 全秒列表
    private var mFullSecondList: List<DateTimeOption> = ArrayList<DateTimeOption>()

    // 分钟/秒列不可选时使用的占位列表
    private var mPlaceHolderMinuteList: List<DateTimeOption> = mutableListOf(DateTimeOption("00", 0))
    /**
     * One-entry lists with value 0 that stand in for a hidden minute or second column, so pickTime
     * still finds an option at index 0 and reports 0 for that part.
     */
    private var mPlaceHolderSecondList: List<DateTimeOption> = mutableListOf(DateTimeOption("00", 0))

    // 分钟、秒所在的 Option 列索引
    private var mMinuteOptionViewIndex = 2
    /**
     * Must agree with mOptionsViewIndexToTimeIndex, where view column 2 maps to time slot 1 and
     * view column 4 maps to time slot 2.
     */
    private var mSecondOptionViewIndex = 4

    // 是否显示小时，分钟，秒 列 [小时配置 ，分钟配置，秒配置]
    private var mTimeShowConfig: IntArray = intArrayOf(1, 1, 1)

    /*
    [刷新基本原则]
    // 选小时时，刷新 分,秒
    // 选分钟时，刷新 秒
     */
    var onOptionsSelectListener: OnOptionsViewSelectListener = object : OnOptionsViewSelectListener {
        // Receives the wheel column index, not the time slot, and maps it first; the two separator
        // columns map to -1 and are ignored.
        override fun onOptionSelect(optionsViewIndex: Int, optionsSelectedIndex: Int) {
            val selectedTimeIndex: Int = mOptionsViewIndexToTimeIndex[optionsViewIndex]
            // -1 表示非数据选择列
            if (selectedTimeIndex > -1) {
                // Stored before any refresh, so later reads such as pickTime or the minute
                // branch's hour lookup see the new position.
                mRealSelectedIndexArray[selectedTimeIndex] = optionsSelectedIndex
                when (selectedTimeIndex) {
                    0 -> {
                        // 当没有分钟选择器时，不刷新分、秒
                        if (!isMinuteSelectable()) {
                            // Returning here also skips the second refresh, since with minutes
                            // hidden the minute slot holds only the placeholder.
                            return
                        }

                        //  刷新分列表
                        val selectedHour: Int = mOptionsDataArray[0][optionsSelectedIndex].num
                        // For hours strictly between the bounds this is the shared full list, so
                        // the equality check below is false when moving between two such hours and
                        // the minute wheel is left alone.
                        val minuteList: List<DateTimeOption> = getMinuteListByHour(selectedHour)
                        // 列表不同时需要刷新
                        if (minuteList != mOptionsDataArray[1]) {

                            // Step 1 列表修正
                            val lastSelectedMinute: DateTimeOption = mOptionsDataArray[1][mRealSelectedIndexArray[1]]
                            // 重要的约束逻辑：分钟列表刷新时，应首先确定上次选择的 分钟 是否在 新列表中。 如果没有则设为0
                            val currentIndex = minuteList.indexOf(lastSelectedMinute)
                            // Example: minute 10 was selected, and the new hour is a start hour
                            // whose start minute is 30; 10 is not in the new list, so the index
                            // falls back to 0, the first allowed minute.
                            if (currentIndex < 0) {
                                mRealSelectedIndexArray[1] = 0
                            } else {
                                mRealSelectedIndexArray[1] = currentIndex
                            }

                            // 分列表约束矫正后应立刻刷新
                            mOptionsDataArray[1] = minuteList
                            // The data goes in before the index because the corrected index refers
                            // to the new list, not the old one.
                            setOptionsData(mMinuteOptionViewIndex, mOptionsDataArray[1])
                            setOptionsSelectedIndex(mMinuteOptionViewIndex, mRealSelectedIndexArray[1])
                        }

                        // 当没有秒钟选择器时，刷新秒列表逻辑不会发生
                        if (!isSecondSelectable()) {
                            // With seconds hidden, slot 2 keeps its placeholder and is never
                            // recomputed.
                            return
                        }

                        // Step 2 :兼容不足60 长度列表
                        val selectedMinute = mOptionsDataArray[1][mRealSelectedIndexArray[1]].num
                        // The seconds are narrowed here only when the new hour and the kept
                        // minute sit exactly on the start or end boundary; otherwise the full
                        // second list is restored. Example: with start 08:30:15, choosing hour 8
                        // while minute 30 stays selected narrows the seconds to 15..59.
                        if (selectedHour == mStartTime.hour && selectedMinute == mStartTime.minute || selectedHour == mEndTime.hour && selectedMinute == mEndTime.minute) {
                            // 处于起止时分时，按起止秒重新计算秒列表
                            val secondList: List<DateTimeOption> = getSecondListByHourMinute(selectedHour, selectedMinute)
                            refreshSecondsOptionView(secondList)
                        } else {
                            // refreshSecondsOptionView does nothing if the full list is already
                            // shown; otherwise it keeps the previous second's position when that
                            // second exists in the full list.
                            refreshSecondsOptionView(mFullSecondList)
                        }
                    }
                    // Only the minute changed here, so the hour comes from the stored index while
                    // the minute comes from the event's index, which was just stored into slot 1
                    // as well.
                    1 -> {
                        // 当没有秒钟选择器时，刷新秒列表逻辑不会发生
                        if (!isSecondSelectable()) {
                            return
                        }
                        //  刷新秒列表
                        val selectedHour: Int = mOptionsDataArray[0][mRealSelectedIndexArray[0]].num
                        val selectedMinute: Int = mOptionsDataArray[1][optionsSelectedIndex].num
                        val secondList: List<DateTimeOption> = getSecondListByHourMinute(selectedHour, selectedMinute)

                        refreshSecondsOptionView(secondList)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * The lists must exist before initView runs, because initView only copies the arrays prepared
     * here onto the wheels.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // initView 前进行初始化 Data  默认选中
        initDataTimeDate()
        // 设置默认行为  触碰Dialog外部区域可关闭
        setCanceledOnTouchOutside(true)
    }

    /**
     * 初始化 Date Time 数据
     */
    fun initDataTimeDate() {
        // Label slot 1 belongs to minutes and slot 2 to seconds, matching the order used by
        // TimePickerBuilder.timeLabel.
        mFullMinuteList = DatePickerUtil.getFullMinuteList(mDateTimeBuilder!!.timeLabel[1])
        mFullSecondList = DatePickerUtil.getFullSecondList(mDateTimeBuilder!!.timeLabel[2])
        // The current wall-clock time, used only as the fallback selection when the builder has
        // none.
        mCurrentDateTime.setDate(Date())

        if (mDateTimeBuilder != null) {
            mDateTimeBuilder?.startTime?.let {
                mStartTime.setTime(it)
            }
            mDateTimeBuilder?.endTime?.let {
                mEndTime.setTime(it)
            }
            // selectedTime缺失时，以当前时间为默认时间
            mDateTimeBuilder?.selectedTime?.let {
                mSelectedTime.setTime(it)
            } ?: run {
                mSelectedTime.setTime(mCurrentDateTime)

            }

            // 需要保证 mStartTime <= mSelectedTime <= mEndTime
            val selectedTimeStr = mSelectedTime.toString()
            val startTimeStr = mStartTime.toString()
            val endTimeStr = mEndTime.toString()
            // The check compares the toString results as strings. A selection outside the range is
            // not clamped to the nearer bound: a selection later than the end time also becomes
            // the start time.
            if (selectedTimeStr < startTimeStr || selectedTimeStr > endTimeStr) {
                mSelectedTime.setTime(mStartTime)
            }
        }

        // 初始化时间选择器的数据与索引
        mOptionsDataArray[0] =
            DatePickerUtil.getHourList(mStartTime.hour, mEndTime.hour, mDateTimeBuilder?.timeLabel!![0])
        // The one-argument DateTimeOption is built only to be matched by indexOf against the
        // list's entries; the same lookup is repeated for minutes and seconds below.
        mRealSelectedIndexArray[0] = mOptionsDataArray[0].indexOf(DateTimeOption(mSelectedTime.hour))
        if (isMinuteSelectable()) {
            mOptionsDataArray[1] = getMinuteListByHour(mSelectedTime.hour)
            mRealSelectedIndexArray[1] = mOptionsDataArray[1].indexOf(DateTimeOption(mSelectedTime.minute))
        } else {
            // A hidden minute column gets the placeholder at index 0, so pickTime returns minute 0
            // whatever the bounds are.
            mOptionsDataArray[1] = mPlaceHolderMinuteList
            mRealSelectedIndexArray[1] = 0
        }
        if (isSecondSelectable()) {
            mOptionsDataArray[2] = getSecondListByHourMinute(mSelectedTime.hour, mSelectedTime.minute)
            mRealSelectedIndexArray[2] = mOptionsDataArray[2].indexOf(DateTimeOption(mSelectedTime.second))
        } else {
            mOptionsDataArray[2] = mPlaceHolderSecondList
            mRealSelectedIndexArray[2] = 0
        }
    }

    private fun isMinuteSelectable(): Boolean {
        return mTimeShowConfig[1] == 1
    }

    private fun isSecondSelectable(): Boolean {
        return mTimeShowConfig[2] == 1
    }

    /**
     * The three time slots go to view columns 0, 2 and 4, matching mOptionsViewIndexToTimeIndex,
     * while columns 1 and 3 each get a fixed single ":" entry.
     */
    override fun initView(view: View) {
        super.initView(view)
        // 设置左右留白
        mOptionsGroupView?.setPadding(200, 0, 200, 0)

        //  Option 0
        setOptionsData(0, (mOptionsDataArray[0]))
        setOptionsSelectedIndex(0, (mRealSelectedIndexArray[0]))
        //  Option 1  常量显示
        setOptionsData(1, (arrayListOf(":")))
        setOptionsSelectedIndex(1, (0))
        //  Option 2
        setOptionsData(2, (mOptionsDataArray[1]))
        setOptionsSelectedIndex(2, (mRealSelectedIndexArray[1]))
        //  Option 3  常量显示
        setOptionsData(3, (arrayListOf(":")))
        setOptionsSelectedIndex(3, 0)
        //  Option 4
        setOptionsData(4, (mOptionsDataArray[2]))
        setOptionsSelectedIndex(4, (mRealSelectedIndexArray[2]))
    }

    /**
     * Each element is the num of the option at the stored real index for hour, minute and second,
     * so a hidden minute or second column contributes 0 through its placeholder list.
     */
    val pickTime: IntArray
        /**
         * 请使用此方式获取当前选择时间
         *  建议：外界自身不需要建立属性来维护选择的时间，直接使用此方法获得最新时间
         */
        get() = intArrayOf(
            mOptionsDataArray[0][mRealSelectedIndexArray[0]].num,
            mOptionsDataArray[1][mRealSelectedIndexArray[1]].num,
            mOptionsDataArray[2][mRealSelectedIndexArray[2]].num
        )

    /**
     * Example with start 08:30 and end 17:45: hour 8 gives minutes from 30 to 59, hour 17 gives
     * minutes from 0 to 45, and hour 12 gives the shared full list. With start 09:10 and end
     * 09:50, hour 9 gives minutes from 10 to 50.
     */
    private fun getMinuteListByHour(selectedHour: Int): List<DateTimeOption> {
        return if (selectedHour == mStartTime.hour && selectedHour == mEndTime.hour) {
            // 当为共同小时时刷新分
            DatePickerUtil.getMinuteList(mStartTime.minute, mEndTime.minute, mDateTimeBuilder!!.timeLabel[1])
        } else if (selectedHour == mStartTime.hour) {
            // 当在起始小时上时刷新分
            DatePickerUtil.getMinuteList(mStartTime.minute, 59, mDateTimeBuilder!!.timeLabel[1])
        } else if (selectedHour == mEndTime.hour) {
            // 当在结束小时上时刷新分
            DatePickerUtil.getMinuteList(0, mEndTime.minute, mDateTimeBuilder!!.timeLabel[1])
        } else {
            mFullMinuteList
        }
    }

    /**
     * Same four-way choice as for minutes, but keyed on the hour and minute together. Example with
     * start 08:30:15: at 08:30 the seconds run from 15 to 59, and at 08:31 the full list is
     * returned.
     */
    private fun getSecondListByHourMinute(selectedHour: Int, selectedMinute: Int): List<DateTimeOption> {
        return if (selectedHour == mStartTime.hour && selectedHour == mEndTime.hour && selectedMinute == mStartTime.minute && selectedMinute == mEndTime.minute) {
            DatePickerUtil.getSecondList(
                mStartTime.second,
                mEndTime.second,
                mDateTimeBuilder!!.timeLabel[2]
            )
        } else if (selectedHour == mStartTime.hour && selectedMinute == mStartTime.minute) {
            DatePickerUtil.getSecondList(
                mStartTime.second,
                59,
                mDateTimeBuilder!!.timeLabel[2]
            )
        } else if (selectedHour == mEndTime.hour && selectedMinute == mEndTime.minute) {
            DatePickerUtil.getSecondList(0, mEndTime.second, mDateTimeBuilder!!.timeLabel[2])
        } else {
            mFullSecondList
        }
    }

    /**
     * Does nothing when the list equals the one already shown. Otherwise it keeps the previously
     * chosen second if it is in the new list, else selects index 0, and only then replaces the
     * wheel data and index.
     */
    private fun refreshSecondsOptionView(secondList: List<DateTimeOption>) {
        if (secondList != mOptionsDataArray[2]) {
            // Step 1 列表修正
            val lastSelectedSecond: DateTimeOption = mOptionsDataArray[2][mRealSelectedIndexArray[2]]
            // 重要的约束逻辑：秒列表刷新时，应首先确定上次选择的 秒 是否在 新列表中。 如果没有则设为0
            val currentIndex = secondList.indexOf(lastSelectedSecond)
            if (currentIndex < 0) {
                mRealSelectedIndexArray[2] = 0
            } else {
                mRealSelectedIndexArray[2] = currentIndex
            }
            // 秒列表约束矫正后应立刻刷新
            mOptionsDataArray[2] = secondList
            setOptionsData(mSecondOptionViewIndex, (mOptionsDataArray[2]))
            setOptionsSelectedIndex(mSecondOptionViewIndex, (mRealSelectedIndexArray[2]))
        }
    }

    /**
     * 设置起始时间
     * @param startTime 起始时间
     */
    fun setStartTime(startTime: Time?): TimePickerDialog {
        // Forwards to the builder with a safe call, so it has no effect on a dialog not created by
        // Builder.build, and no visible effect after onAttach has built the lists.
        mDateTimeBuilder?.startTime(startTime)
        return this
    }

    /**
     * 设置结束时间
     * @param endTime 结束时间
     */
    fun setEndTime(endTime: Time?): TimePickerDialog {
        mDateTimeBuilder?.endTime(endTime)
        return this
    }

    fun setSelectedTime(selectedTime: Time): TimePickerDialog {
        mDateTimeBuilder?.selectedTime(selectedTime)
        return this
    }

    fun setOnTimePickListener(onTimePickListener: OnTimePickListener): TimePickerDialog {
        mDateTimeBuilder?.onTimePickListener(onTimePickListener)
        return this
    }

    open class Builder : TimePickerBuilder<Builder>() {
        /**
         * The dialog is created first so that the default confirm handler can capture it and read
         * its pickTime when clicked.
         */
        open fun build(): TimePickerDialog {
            val dialog = TimePickerDialog()
            optionsViewCount(5) //  5 个 Position
            // Equal weights for the five columns are applied only when the caller has not set
            // weights of their own.
            if (optionsViewWeight == null) {
                optionsViewWeights(floatArrayOf(1f, 1f, 1f, 1f, 1f)) // 5 个 Position
            }
            // The default right-title action reports hour, minute and second to the pick listener,
            // if one is set, and then dismisses; a caller-supplied handler replaces all of this.
            if (rightTitleOnClickListener == null) {
                rightTitleOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val time = dialog.pickTime
                        onTimePickListener?.onTimePick(time[0],time[1], time[2])
                        dialog.dismiss()
                    }
                })
            }
            maxOptionVisibleItemCount(4)
            // The same IntArray object is assigned, not a copy, so later
            // hourMinuteSecondShowConfig calls on this builder also change what the dialog treats
            // as selectable.
            dialog.mTimeShowConfig = this.timeShowConfig
            dialog.setBuilder(this as BaseBuilder<BottomPopDialog.Builder>)
            //  持有引用 目前用于初始化数据
            dialog.mDateTimeBuilder = this
            //  此处做一个 onOptionsSelectListener 切换
            onOptionsViewSelectListener(dialog.onOptionsSelectListener)
            // Before returning, the builder's view-select listener is replaced with the dialog's
            // own listener, so wheel changes drive the minute and second refresh logic.
            return dialog
        }
    }

    /**
     * Self-typed so that each chained setter returns the concrete builder type; the private
     * setters mean values change only through these methods.
     */
    abstract class TimePickerBuilder<T : TimePickerBuilder<T>> : OptionsPickerBuilder<T>() {
        // 可选起始时间
        var startTime: Time? = null
            private set

        // 可选结束时间
        var endTime: Time? = null
            private set

        var selectedTime: Time? = null
            private set
        var onTimePickListener: OnTimePickListener? = null
            private set

        // 是否显示小时，分钟，秒 列 [小时配置 ，分钟配置，秒配置]
        var timeShowConfig = intArrayOf(1, 1, 1)
            /**
             * 1 means shown; the dialog tests slots 1 and 2 for exactly 1 to decide whether
             * minutes and seconds get real lists or placeholders.
             */
            private set

        // 时间标签
        var timeLabel = arrayOf("", "", "")
            /**
             * Slot 0 labels hours, 1 minutes and 2 seconds; each is passed to the DatePickerUtil
             * list builders for that unit.
             */
            private set

        open fun startTime(startTime: Time?): T {
            this.startTime = startTime
            return this as T
        }

        open fun endTime(endTime: Time?): T {
            this.endTime = endTime
            return this as T
        }

        open fun hourMinuteSecondShowConfig(
            isShowHour: Boolean,
            isShowMinute: Boolean,
            isShowSecond: Boolean
        ): T {
            this.timeShowConfig[0] = if (isShowHour) 1 else 0
            this.timeShowConfig[1] = if (isShowMinute) 1 else 0
            this.timeShowConfig[2] = if (isShowSecond) 1 else 0
            return this as T
        }

        /**
         * 设置时、分、秒的标签文本
         */
        open fun timeLabel(labelHours: String, labelMins: String, labelSeconds: String): T {
            // Writes into the existing array rather than replacing it, so all three labels are set
            // together by one call.
            timeLabel[0] = labelHours
            timeLabel[1] = labelMins
            timeLabel[2] = labelSeconds
            return this as T
        }

        open fun selectedTime(selectedTime: Time): T {
            this.selectedTime = selectedTime
            return this as T
        }

        open fun onTimePickListener(onTimePickListener: OnTimePickListener): T {
            this.onTimePickListener = onTimePickListener
            return this as T
        }
    }
}
