/*
 * Holds a calendar widget's shown date span, selectable bounds, current selection and colored date
 * marks, and builds per-page model objects from them. Pages are addressed by an index counted from
 * the shown start date: type 1 means months and any other type means weeks, so getItemCount and
 * getCalendarItemData must be given the same type. Each built MonthItemData or WeekItemData gets a
 * UserSettingData snapshot from makeUserSettingData, so later setters only reach items built
 * afterwards, except in-place merges into an existing mark map. Mark maps hold dates as ints from
 * CalendarUtils.formatDateToInt, so per-day checks compare ints.
 */
package com.dallalix.widget.calendar.data

import com.dallalix.util.DatetimeUtil
import java.util.Calendar
import java.util.Date

class Data {
	private var mStartDate = CalendarUtils.nextYear(-10)
	private var mEndDate = CalendarUtils.nextYear(10)
	/**
	 * Selectable bounds start equal to the shown span and change only through setSelectableRange;
	 * setShowDateRange never moves them.
	 */
	private var mSelectableStartDate = mStartDate
	private var mSelectableEndDate = mEndDate
	/**
	 * Int forms are cached so every built item compares day ints without reformatting; they must
	 * change together with the Date fields, as setSelectableRange does.
	 */
	private var mSelectableStartDateInt: Int =
		CalendarUtils.formatDateToInt(mStartDate)
	private var mSelectableEndDateInt: Int = CalendarUtils.formatDateToInt(mEndDate)
	private var mSingleDate: Date? = null
	private var mStartDateForRange: Date? = null
	private var mEndDateForRange: Date? = null
	/**
	 * 1 selects single-date mode; isSelectedDate treats every other value as range mode.
	 */
	var pickMode = 1

	/**
	 * A null argument keeps the current bound; monthNum and weekNum read these fields, so page
	 * counts change after this call.
	 */
	fun setShowDateRange(startDate: Date?, endDate: Date?) {
		if (startDate != null) {
			mStartDate = startDate
		}
		if (endDate != null) {
			mEndDate = endDate
		}
	}

	/**
	 * 设置可选择的开始、结束日期
	 *
	 * @param startDate
	 * 开始日期
	 * @param endDate
	 * 结束日期
	 */
	fun setSelectableRange(startDate: Date?, endDate: Date?) {
		if (startDate != null) {
			mSelectableStartDate = startDate
			mSelectableStartDateInt = CalendarUtils.formatDateToInt(mSelectableStartDate)
		}
		if (endDate != null) {
			mSelectableEndDate = endDate
			mSelectableEndDateInt = CalendarUtils.formatDateToInt(mSelectableEndDate)
		}
	}

	val showStartDate: Date
		get() = mStartDate

	val selectableStartDate: Date
		get() = mSelectableStartDate

	val selectableEndDate: Date
		get() = mSelectableEndDate

	val selectableStartDateStr: String
		get() {
			// The !! throws if dateToDayStr returns null for this date.
			return DatetimeUtil.dateToDayStr(mSelectableStartDate)!!
		}

	val selectableEndDateStr: String
		get() {
			return DatetimeUtil.dateToDayStr(mSelectableEndDate)!!
		}

	/**
	 * 设置为单选模式，单选日期
	 */
	fun setSingleSelectDate(singleDate: Date) {
		mSingleDate = singleDate
	}

	/**
	 * 设置为选择区间模式，设置开始日期，还未确定结束日期
	 */
	fun setSelectStartDate(startDateForRange: Date) {
		mStartDateForRange = startDateForRange
		// Clearing the end means isSelectedDate marks only the start day until setSelectRangeDate
		// supplies both ends.
		mEndDateForRange = null
	}

	/**
	 * 设置为选择区间模式，设置开始日期、结束日期均已确定
	 */
	fun setSelectRangeDate(startDateForRange: Date, endDateForRange: Date) {
		mStartDateForRange = startDateForRange
		mEndDateForRange = endDateForRange
	}

	/**
	 * 设置某些日期标记不同颜色
	 *
	 * @param markDatesColorMap
	 * key：日期的集合 List<Date> , value：颜色 @ColorInt
	 */
	@Deprecated("")
	fun setMarkDatesColorMap(markDatesColorMap: HashMap<List<Date>, Int>?) {
		// A null map clears the deprecated marks; otherwise the dates are converted to day ints
		// and replace all earlier marks.
		if (markDatesColorMap != null) {
			mMarkDatesColorMap = transform(markDatesColorMap)
		} else {
			mMarkDatesColorMap = null
		}

	}

	/**
	 * 设置某些日期标记不同颜色
	 *
	 * @param markColorDatesMap
	 * key：颜色 @ColorInt  , value：日期的集合 Set<Date>
	 */
	fun setMarkColorDatesMap(markColorDatesMap: HashMap<Int, Set<Date>>?) {
		if (markColorDatesMap != null) {
			mMarkColorDatesMap = transformNew(markColorDatesMap)
		} else {
			mMarkColorDatesMap = null
		}

	}

	/**
	 * 添加: 某些日期标记不同颜色
	 *
	 * @param map
	 * key：颜色 @ColorInt  , value：日期的集合 Set<Date>
	 */

	fun addMarkColorDatesMap(map: HashMap<Int, Set<Date>>) {
		val newMarkDatesColorMap = transformNew(map)
		val allMap = mMarkColorDatesMap
		if (allMap != null) {
			// For each color, the new day ints are merged into the existing set for that color, or
			// the converted set is stored as is; this mutates the same map that items built
			// earlier already hold.
			for ((newColor,newDates) in newMarkDatesColorMap) {
				var oldDates:MutableSet<Int>? = allMap[newColor]
				if(oldDates!=null){
					oldDates.addAll(newDates)
				}else {
					allMap[newColor] = newDates
				}
			}

		} else {
			mMarkColorDatesMap = newMarkDatesColorMap
		}
	}

	/**
	 * 添加: 某些日期标记不同颜色
	 *
	 * @param map
	 * key：日期的集合 List<Date> , value：颜色 @ColorInt
	 */
	@Deprecated("")
	fun addMarkDatesColorMap(map: HashMap<List<Date>, Int>) {

		val newMarkDatesColorMap = transform(map)

		val allMap = mMarkDatesColorMap
		if (allMap != null) {

			for ((newDates,newColor) in newMarkDatesColorMap) {
				// Collects every existing key already marked with this color, e.g. adding [d3] in
				// red while {d1} is red ends with the single key {d1, d3}.
				val sameColorDates = allMap.filterValues { it == newColor }.keys.toList()
				if (sameColorDates.isEmpty()) {
					allMap[newDates] = newColor
				}
				for (allDates in sameColorDates) {
					// The key is a mutable set, so it is removed before addAll changes its hash
					// and then put back; mutating it while stored would leave an entry that
					// lookups can no longer find.
					allMap.remove(allDates)
					allDates.addAll(newDates)
					allMap[allDates] = newColor
				}

			}
		} else {

			mMarkDatesColorMap = newMarkDatesColorMap
		}

	}

	@Deprecated("")
	fun transform(markDatesColorMap: HashMap<List<Date>, Int>): HashMap<MutableSet<Int>, Int> {

		val map = HashMap<MutableSet<Int>, Int>(markDatesColorMap.size)

		// Dates that format to the same day int collapse within one set, and two lists giving
		// equal sets become one key holding whichever color is written last.
		for ((dates,color) in markDatesColorMap) {

			val set = linkedSetOf<Int>()

			for (date in dates) {
				set.add(CalendarUtils.formatDateToInt(date))
			}

			map[set] = color

		}

		return map
	}

	fun transformNew(markDatesColorMap: HashMap<Int, Set<Date>>): HashMap<Int, MutableSet<Int>> {

		val map = HashMap<Int, MutableSet<Int>>(markDatesColorMap.size)

		for ((color, dates) in markDatesColorMap) {

			val set = linkedSetOf<Int>()

			for (date in dates) {
				set.add(CalendarUtils.formatDateToInt(date))
			}

			map[color] = set

		}

		return map
	}

	@Deprecated("mMarkDatesColorMap")
	private var mMarkDatesColorMap: HashMap<MutableSet<Int>, Int>? = null
	private var mMarkColorDatesMap: HashMap<Int, MutableSet<Int>>? = null

	val singleDate: Date?
		get() = mSingleDate

	val startDateForRange: Date?
		get() = mStartDateForRange

	val endDateForRange: Date?
		get() = mEndDateForRange

	val monthNum: Int
		get() = CalendarUtils.monthDiff(mStartDate, mEndDate)

	val weekNum: Int
		get() = CalendarUtils.weekDiff(mStartDate, mEndDate)

	/**
	 * Type 1 counts months and any other type counts weeks, both over the shown span.
	 */
	fun getItemCount(type: Int): Int {
		return if (type == 1) {
			monthNum
		} else {
			weekNum
		}
	}

	fun getCalendarItemData(pos: Int, type: Int): CalendarItemData {
		return if (type == 1) {
			CalendarItemData(getMonthItem(pos), null)
		} else {
			CalendarItemData(null, getWeekDataItem(pos))
		}
	}

	fun getWeekDataItem(index: Int): WeekItemData {
		// Element 0 is the first day of the week at this offset and is walked forward seven days;
		// element 1 only supplies the default year-month label.
		val dateArray = CalendarUtils.getStartAndEndDateByWeekOffset(mStartDate, index)
		val arr = arrayOf("", "", "", "", "", "", "")
		var firstDate: Date? = null
		//一周从周日到周六
		val daysIntArr = arrayOf(0, 0, 0, 0, 0, 0, 0)
		val setting = UserSettingData()
		makeUserSettingData(setting)
		for (i in 0..6) {
			val d = DatetimeUtil.nextDay(dateArray[0], i)
			arr[i] = CalendarUtils.formatDateToDayNum(d).toString()
			daysIntArr[i] = CalendarUtils.formatDateToInt(d)
			// Keeps the earliest selected day of the week: if the range start falls on the fourth
			// day, the label and firstDayDate follow that day's month instead of the default.
			if (firstDate == null) {
				// 如果没有选中记录，并且当前为选中日期，则将其设为第一个选中日期
				val isSelect = isSelectedDate(d, setting)
				if (isSelect) {
					firstDate = d
				}
			}
		}
		var yearMonthString = DatetimeUtil.dateToString(dateArray[1], Data.FORMAT_YEAR_MONTH)
		var firstDayDate = dateArray[1]
		if (firstDate != null) {
			//以第一个选中日期推算年月
			yearMonthString = DatetimeUtil.dateToString(firstDate, Data.FORMAT_YEAR_MONTH)
			firstDayDate = firstDate
		}

		val weekData = WeekItemData(dateArray[0], yearMonthString, arr, pickMode, firstDayDate, daysIntArr)
		weekData.userSettingData = setting
		return weekData
	}

	fun getYearMonthStringForWeekType(weekPosition: Int): String {
		// Uses only the default label date, so it can differ from getWeekDataItem's label when a
		// selected day of that week lies in another month.
		val dateArray = CalendarUtils.getStartAndEndDateByWeekOffset(mStartDate, weekPosition)
		return DatetimeUtil.dateToString(dateArray[1], Data.FORMAT_YEAR_MONTH)
	}

	private fun isSelectedDate(thisDate: Date, setting: UserSettingData): Boolean {
		var isSelect = false
		val singleDateInt = setting.singleDateInt

		val thisDateInt = CalendarUtils.formatDateToInt(thisDate)

		// Only endpoints match: in range mode the days between start and end are not reported
		// here, and with no range start the single date still counts.
		if (setting.pickMode == 1) {
			if (setting.singleDate != null && singleDateInt == thisDateInt) {
				isSelect = true
			}
		} else {
			if (setting.startDateForRange != null) {
				if (setting.startDateIntForRange == thisDateInt) {
					isSelect = true
				}
				if (setting.endDateForRange != null && setting.endDateIntForRange == thisDateInt) {
					isSelect = true
				}
			}

			if (setting.startDateForRange == null && setting.singleDate != null && singleDateInt == thisDateInt) {
				isSelect = true
			}

		}

		return isSelect
	}

	fun getYearMonthStringForMonthType(position: Int): String {
		return DatetimeUtil.dateToString(
			CalendarUtils.getDateByMonthOffset(mStartDate, position),
			Data.FORMAT_YEAR_MONTH
		)
	}

	fun getMonthItem(position: Int): MonthItemData {
		val date = CalendarUtils.getDateByMonthOffset(mStartDate, position)
		return getMonthItemOfDate(date)
	}

	fun getMonthItemOfDate(date: Date): MonthItemData {
		val yearMonthString = DatetimeUtil.dateToString(date, Data.FORMAT_YEAR_MONTH)
		// Element 0 is the day count, element 1 the first weekday and element 2 is passed on as
		// weekNums.
		val dayNumArray = CalendarUtils.getDaysAndFirstWeekDayOfMonth(date)
		val dayNum = dayNumArray[0]
		val firstWeekday = dayNumArray[1]
		val cal = Calendar.getInstance()
		cal.time = date
		// Set to day 1 so firstDayDate is the month's first day whatever day the caller passed.
		cal.set(Calendar.DAY_OF_MONTH, 1)
		val monthData = MonthItemData(
			dayNum,
			firstWeekday,
			yearMonthString,
			dayNumArray[2],
			cal.time,
			pickMode
		)
		makeUserSettingData(monthData.userSettingData)
		// Padding days for neighbouring months are computed from the finished item, so they are
		// set after the constructor and the settings.
		monthData.mPreMonthDays = CalendarUtils.calculatePreMonthDays(monthData)
		monthData.mNextMonthDays = CalendarUtils.calculateNextMonthDays(monthData)
		return monthData
	}


	/**
	 * Dates are copied by reference and their ints recomputed; the mark maps are assigned, not
	 * copied, so in-place merges stay visible to this item.
	 */
	private fun makeUserSettingData(userSetting: UserSettingData) {
		userSetting.singleDate = mSingleDate
		userSetting.startDateForRange = mStartDateForRange
		userSetting.endDateForRange = mEndDateForRange
		userSetting.singleDateInt = CalendarUtils.formatDateToInt(mSingleDate)
		userSetting.startDateIntForRange = CalendarUtils.formatDateToInt(mStartDateForRange)
		userSetting.endDateIntForRange = CalendarUtils.formatDateToInt(mEndDateForRange)
		userSetting.selectableStartDateInt = mSelectableStartDateInt
		userSetting.selectableEndDateInt = mSelectableEndDateInt
		userSetting.markDatesColorMap = mMarkDatesColorMap as HashMap<Set<Int>, Int>?
		userSetting.markColorDatesMap = mMarkColorDatesMap as HashMap<Int, Set<Int>>?
		userSetting.pickMode = pickMode
	}

	companion object {
		/**
		 * Pattern for every year-month label, matching the format documented on
		 * MonthItemData.yearMonthString.
		 */
		const val FORMAT_YEAR_MONTH = "yyyy-MM"
	}

}
