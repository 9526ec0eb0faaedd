/*
 * Static date helpers for a calendar widget, built on java.util.Calendar with the default locale
 * and time zone, plus helpers that resolve styling and mark-point colours. Dates move between
 * methods either as Date objects or as yyyyMMdd integers from formatDateToInt. The mark-point
 * lookups compare those integers against their sets. The month-grid helpers take a month's first
 * weekday (Calendar.SUNDAY = 1) and its day count, and list the leading and trailing cells taken
 * from the neighbouring months. getCustomeStyle picks display options in a fixed order: explicit
 * uiOptions, then a style resource, then resource defaults.
 */
package com.dallalix.widget.calendar.data

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.Log
import com.dallalix.util.DatetimeUtil
import com.dallalix.widget.R
import com.dallalix.widget.calendar.CalendarPickerOptions
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.jvm.JvmStatic

object CalendarUtils {
    @JvmStatic
    fun nextYear(year: Int): Date {
        val cal: Calendar = Calendar.getInstance()
        cal.time = Date()
        // Counts from the current moment rather than from a given date; a negative argument goes
        // back in time.
        cal.add(Calendar.YEAR, year)
        return cal.time
    }

    /**
     * 计算before到after之间跨越的月数（含首尾月）
     */
    @JvmStatic
    fun monthDiff(before: Date, after: Date): Int {
        val yearDiff = DatetimeUtil.getYear(after) - DatetimeUtil.getYear(before)
        if (yearDiff == 0) {
            // Within one year the count includes both end months, so the same month gives 1 and
            // months three apart give 4.
            return DatetimeUtil.getMonth(after) - DatetimeUtil.getMonth(before) + 1
        } else {
            // Months left in the first year, counting its own month; with getMonth values of 11
            // for before and 2 for after one year later, this gives 2, plus 2, plus 0 full years,
            // so 4.
            val lastMonthNumsInBeforeYear = 12 - DatetimeUtil.getMonth(before) + 1
            return lastMonthNumsInBeforeYear + DatetimeUtil.getMonth(after) + (yearDiff - 1) * 12
        }
    }

    /**
     * 计算这个日期月份偏移量monthOffset后的日期
     */
    @JvmStatic
    fun getDateByMonthOffset(startDate: Date, monthOffset: Int): Date {
        val cal: Calendar = Calendar.getInstance()
        cal.time = startDate
        cal.add(Calendar.MONTH, monthOffset)
        return cal.time
    }

    /**
     * 获取偏移WeekOffset周后那一周的起止日期
     */
    @JvmStatic
    fun getStartAndEndDateByWeekOffset(startDate: Date, WeekOffset: Int): Array<Date> {
        val cal: Calendar = Calendar.getInstance()
        cal.time = startDate
        // Moves by whole weeks, so the day of the week stays the same and only the enclosing week
        // changes.
        cal.add(Calendar.WEEK_OF_YEAR, WeekOffset)
        val newStartDate: Date = cal.time
        val weekDay = cal.get(Calendar.DAY_OF_WEEK)
        // Steps back to the Sunday of that week: a Wednesday (DAY_OF_WEEK 4) moves back 3 days.
        cal.add(Calendar.DAY_OF_YEAR, -(weekDay - 1))
        val thisWeekStartDate: Date = cal.time
        // Starts again from the shifted date, because cal now points at Sunday.
        cal.time = newStartDate
        // Moves forward to Saturday: a Wednesday moves forward 7 - 4 = 3 days.
        cal.add(Calendar.DAY_OF_YEAR, 7 - weekDay)
        val endDate: Date = cal.time
        return arrayOf(thisWeekStartDate, endDate)
    }

    /**
     * 计算某个日期后第几周
     */
    @JvmStatic
    fun afterWeekNum(date: Date, afterWeekNum: Int): Date {
        val cal: Calendar = Calendar.getInstance()
        cal.time = date
        // Shifts by whole weeks, then steps back to the Sunday of the resulting week.
        cal.add(Calendar.WEEK_OF_MONTH, afterWeekNum)
        val weekDay = cal.get(Calendar.DAY_OF_WEEK)
        cal.add(Calendar.DAY_OF_YEAR, -(weekDay - 1))
        val thisWeekStartDate: Date = cal.time
        return thisWeekStartDate
    }

    /**
     * 月表信息
     *
     * @return days,firstWeekDay,weekNum
     */
    @JvmStatic
    fun getDaysAndFirstWeekDayOfMonth(date: Date): IntArray {
        val cal: Calendar = Calendar.getInstance()
        cal.time = date
        // Gets the number of days in the month before the calendar is moved to day 1; doing it in
        // this order does not change the result, since both dates share a month.
        val days: Int = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        cal.set(Calendar.DAY_OF_MONTH, 1)
        val weekday: Int = cal.get(Calendar.DAY_OF_WEEK)
        // Counts the rows a month view needs. The result depends on the Calendar's
        // first-day-of-week and minimal-days settings, which come from the default locale.
        val weekNum: Int = cal.getActualMaximum(Calendar.WEEK_OF_MONTH)
        return intArrayOf(days, weekday, weekNum)
    }

    /**
     * 周与月两种视图互转时需要记录week偏移
     * 计算这个这个的日期，属于这个月的第几个周
     */
    @JvmStatic
    fun getWeekCountOfMonth(date: Date): Int {
        val cal: Calendar = Calendar.getInstance()
        cal.time = date
        // The week number inside the month follows the same locale settings, so the first week may
        // hold fewer than seven days.
        return cal.get(Calendar.WEEK_OF_MONTH)
    }


    @JvmStatic
    fun getWeeksCountOfYear(date: Date) {
        val cal: Calendar = Calendar.getInstance()
        cal.time = date
        val maximum: Int = cal.getActualMaximum(Calendar.WEEK_OF_YEAR)
        Log.e("CalendarUtils", "weeksNum==" + maximum)
    }

    /**
     * 计算before到after之间跨越的周数（含首尾周）
     */
    @JvmStatic
    fun weekDiff(before: Date, after: Date): Int {
        val cal: Calendar = Calendar.getInstance()
        val yearDiff = DatetimeUtil.getYear(after) - DatetimeUtil.getYear(before)
        if (yearDiff == 0) {
            // One Calendar instance is reused; each time assignment replaces the earlier date
            // before the week is read.
            cal.time = before
            val beforeWeekNum: Int = weekOfYear(cal)
            cal.time = after
            val afterWeekNum: Int = weekOfYear(cal)
            // Counts both end weeks, so weeks 10 and 12 of the same year give 3.
            return (afterWeekNum - beforeWeekNum) + 1
        } else if (yearDiff > 0) {
            var totalWeekNums = 0
            // Adds the full week count of each whole year between the two dates; this loop does
            // nothing when the years are adjacent.
            for (index in 1 until yearDiff) {
                cal.time = before
                cal.add(Calendar.YEAR, index)
                totalWeekNums += cal.getActualMaximum(Calendar.WEEK_OF_YEAR)
            }
            cal.time = before
            val beforeWeekNum: Int = weekOfYear(cal)
            val beforetotalWeeksOfYear: Int = cal.getActualMaximum(Calendar.WEEK_OF_YEAR)
            cal.time = after
            val afterWeekNum: Int = weekOfYear(cal)
            // Weeks left in the first year, counting its own week, plus the second date's week
            // number: week 50 of a 52-week year to week 3 of the next year gives 3 + 3 = 6.
            totalWeekNums += (beforetotalWeeksOfYear - beforeWeekNum) + 1 + afterWeekNum
            return totalWeekNums
        }
        // When after falls in an earlier year than before, the result is 0 rather than a negative
        // count.
        return 0
    }

    // WEEK_OF_YEAR numbers a December week that runs into January as week 1; it counts here as the
    // week after the year's last.
    private fun weekOfYear(cal: Calendar): Int {
        val week = cal.get(Calendar.WEEK_OF_YEAR)
        // For example, a late-December date that Calendar numbers as week 1, in a year whose
        // maximum is 52, counts as week 53.
        return if (week == 1 && cal.get(Calendar.MONTH) == Calendar.DECEMBER) cal.getActualMaximum(Calendar.WEEK_OF_YEAR) + 1 else week
    }

    /**
     * 计算该日期属于当年多少周
     */
    @JvmStatic
    fun getWeekOfYear(date: Date) {
        val cal: Calendar = Calendar.getInstance()
        cal.time = date
        cal.get(Calendar.WEEK_OF_YEAR)
    }


    @JvmStatic
    fun getDay(date: Date): Int {
        val cal: Calendar = Calendar.getInstance()
        cal.time = date
        val day = cal.get(Calendar.DATE)
        return day
    }

    /**
     * 把日期转换成int
     */
    @JvmStatic
    fun formatDateToInt(date: Date?): Int {
        date?.let {
            // Zero-padded yyyyMMdd reads as year*10000 + month*100 + day, so the integers sort in
            // the same order as the dates. A new formatter is made on each call, and it uses the
            // default time zone.
            val formatter: SimpleDateFormat = SimpleDateFormat("yyyyMMdd")
            val dateString: String = formatter.format(date)
            return Integer.parseInt(dateString)
        }
        // A null date gives 0, which is below any real yyyyMMdd value.
        return 0
    }

    /**
     * 把int转换成日期
     */
    @JvmStatic
    fun formatIntToDate(dateInt: Int): Date {
        val formatter: SimpleDateFormat = SimpleDateFormat("yyyyMMdd")
        // If the string cannot be turned into a date, the current moment is returned, so the
        // caller cannot tell bad input from today.
        return DatetimeUtil.stringToDate(dateInt.toString(), "yyyyMMdd") ?: Date()
    }

    /**
     * 把日期转换成int32，例如:2022/1/1-->1
     */
    @JvmStatic
    fun formatDateToDayNum(date: Date?): Int {
        date?.let {
            // The two-digit day of the month parses to 1–31; a null date gives 0.
            val formatter: SimpleDateFormat = SimpleDateFormat("dd")
            val dateString: String = formatter.format(date)
            return Integer.parseInt(dateString)
        }
        return 0
    }

    /**
     * 获取当前日期的int
     */
    @JvmStatic
    fun getToday(): Int {
        // Today's date as a yyyyMMdd integer, in the same form that the mark-point sets hold.
        return formatDateToInt(Date())
    }

    /**
     * 用户自定义属性：优先使用options.uiOptions（缺省项用默认值补齐），
     * 其次读取options.style中的样式属性，都没有时返回默认值
     */
    fun getCustomeStyle(
        context: Context,
        options: CalendarPickerOptions
    ): CalendarPickerOptions.UiOptions {
        //默认值
        val defaults = CalendarPickerOptions.UiOptions().apply {
            // The defaults come from library colour and dimension resources; the highlight shape
            // is not set here.
            colorAccent(
                ContextCompat.getColor(
                    context,
                    R.color.lib_calendar_highlight_primary
                )
            )
            colorAccentLight(
                ContextCompat.getColor(
                    context,
                    R.color.lib_calendar_highlight_light
                )
            )
            markpointGapPx(context.resources.getDimension(R.dimen.lib_calendar_markpoint_gap))
            markpointRadiusPx(context.resources.getDimension(R.dimen.lib_calendar_markpoint_radius))
        }

        val uiOptions: CalendarPickerOptions.UiOptions? = options.uiOptions
        // When the caller gave uiOptions, every null field is filled from the defaults, and the
        // caller's own object is changed and returned.
        uiOptions?.let {
            if (it.highLightLightColor == null) {
                it.colorAccentLight(defaults.highLightLightColor ?: 0)
            }
            if (it.highLightPrimaryColor == null) {
                it.colorAccent(defaults.highLightPrimaryColor ?: 0)
            }

            if (it.markpointRadius == null) {
                it.markpointRadiusPx(defaults.markpointRadius ?: 0.0f)
            }
            if (it.markpointGap == null) {
                it.markpointGapPx(defaults.markpointGap ?: 0.0f)
            }

            if (it.highlightBgShape == null) {
                // The defaults set no shape, so this falls back to 0 unless UiOptions supplies its
                // own.
                it.highlightBgShape(defaults.highlightBgShape ?: 0)
            }
            return it
        } ?: let {
            // With no uiOptions, a style resource id is read instead; with neither, the defaults
            // are returned.
            options.style?.let { styleId ->
                val result = CalendarPickerOptions.UiOptions()
                val typeArray: TypedArray =
                    context.obtainStyledAttributes(styleId, R.styleable.LibCalendar)
                var highlightPrimaryColor = typeArray.getColor(
                    R.styleable.LibCalendar_calendar_highlight_primary_color,
                    defaults.highLightPrimaryColor ?: 0
                )
                val highLightLightColor = typeArray.getColor(
                    R.styleable.LibCalendar_calendar_highlight_light_color,
                    defaults.highLightLightColor ?: 0
                )
                //calendar_accent_color / calendar_accentLight_color 覆盖上面读取的颜色
                highlightPrimaryColor = typeArray.getColor(
                    R.styleable.LibCalendar_calendar_accent_color,
                    highlightPrimaryColor
                )
                // The accentLight attribute overrides highlight_light when it is present, in the
                // same way as the accent colour above.
                val shade = typeArray.getColor(
                    R.styleable.LibCalendar_calendar_accentLight_color,
                    highLightLightColor
                )
                val markpointRadiusPx = typeArray.getDimension(
                    R.styleable.LibCalendar_calendar_markpoint_radius,
                    defaults.markpointRadius ?: 0.0f
                )
                val markpointGapPx = typeArray.getDimension(
                    R.styleable.LibCalendar_calendar_markpoint_gap,
                    defaults.markpointGap ?: 0.0f
                )
                val highlightBgShape = typeArray.getInt(
                    R.styleable.LibCalendar_calendar_highlight_bg_shape,
                    defaults.highlightBgShape ?: 0
                )
                result.colorAccent(highlightPrimaryColor).colorAccentLight(shade)
                    .markpointRadiusPx(markpointRadiusPx).markpointGapPx(markpointGapPx)
                    .highlightBgShape(highlightBgShape)
                // The TypedArray must be recycled before the early return that follows; the values
                // have already been copied into result.
                typeArray.recycle()
                return result
            } ?: let {
                return defaults
            }
        }
    }

    /**
     * 标题栏样式
     */
    fun getTitleBarStyle(context: Context, titleBarStyle: Int): TitleBarOptions {
        val typeArray: TypedArray =
            context.obtainStyledAttributes(titleBarStyle, R.styleable.ImmerseTitleBar)
        val background: Drawable? =
            typeArray.getDrawable(R.styleable.ImmerseTitleBar_titleBar_background)
        // With no theme attribute in the style, the theme falls back to 2.
        val theme: Int = typeArray.getInt(
            R.styleable.ImmerseTitleBar_titleBar_theme,
            2
        )
        typeArray.recycle()
        return TitleBarOptions(background, theme)
    }

    /**
     * 获取自定义颜色点点
     */
    @Deprecated("")
    fun getMarkPointColors(markMap: HashMap<Set<Int>, Int>?, dayInt: Int): List<Int>? {
        markMap?.let {
            // The map keys are sets of yyyyMMdd days and its values are colours. The LinkedHashSet
            // drops repeated colours but keeps the order in which they were found. A null map
            // gives null; no match gives an empty list.
            val result = linkedSetOf<Int>()
            for (entry: MutableMap.MutableEntry<Set<Int>, Int> in markMap.entries) {
                val datesKey = entry.key
                if (datesKey.contains(dayInt)) {
                    result.add(entry.value)
                }
            }
            return result.toMutableList()
        } ?: return null
    }

    /**
     * 获取自定义颜色点点
     */
    fun getMarkPointColorsNew(markMap: HashMap<Int, Set<Int>>?, dayInt: Int): List<Int>? {
        markMap?.let {
            val result = linkedSetOf<Int>()
            // The layout is reversed: each key is a colour and each value is the set of days that
            // carry it.
            for (entry: MutableMap.MutableEntry<Int, Set<Int>> in markMap.entries) {
                val datesValue = entry.value
                if (datesValue.contains(dayInt)) {
                    result.add(entry.key)
                }
            }
            return result.toMutableList()
        } ?: return null
    }

    /**
     * 取第一个包含dayInt的日期集合对应的标记颜色
     */
    fun getMarkPointData(markMap: HashMap<Set<Int>, Int>?, dayInt: Int): MarkPointData {
        var isMark: Boolean = false
        var pointColor: Int? = null
        markMap?.let { map ->
            map.entries.any {
                val keySet = it.key
                if (keySet.contains(dayInt)) {
                    isMark = true
                    pointColor = it.value
                    return@any true
                } else {
                    return@any false
                }
            }
        }
        return MarkPointData(isMark, pointColor)
    }

    /**
     * 计算当前月显示数据时，前往时间
     * 需要查找一周时间
     */
    fun calculatePreMonthDays(monthItemData: MonthItemData): List<Array<Int>> {
        val preDays = arrayListOf<Array<Int>>()
        // A month starting on Sunday (firstWeekday 1) needs no cells from the previous month.
        if (monthItemData.firstWeekday != 1) {
            val lastMonthDays =
                monthItemData.firstWeekday - 1
            // For firstWeekday 4, three cells are filled, with day offsets -3, -2 and -1 from the
            // first of the month. Each entry is [yyyyMMdd, day of month].
            for (index in 0 until lastMonthDays) {
                val thisDate =
                    DatetimeUtil.nextDay(
                        monthItemData.firstDayDate,
                        index - lastMonthDays
                    )
                preDays.add(arrayOf(formatDateToInt(thisDate), getDay(thisDate)))
            }
        }
        return preDays
    }

    /**
     * 计算当前月显示数据时，后面时间
     * 需要查找一周时间
     */
    fun calculateNextMonthDays(monthItemData: MonthItemData): List<Array<Int>> {
        val nextDays = arrayListOf<Array<Int>>()
        // Finds the weekday of the last day: firstWeekday 4 with 30 days gives (4 + 30 - 2) % 7 +
        // 1 = 5, a Thursday.
        val mLastWeekDay =
            (monthItemData.firstWeekday + monthItemData.dayNum - 2) % 7 + 1
        if (mLastWeekDay != 7) {
            // In that case 2 cells follow, at offsets 30 and 31 from the first of the month,
            // numbered day 1 and day 2 of the next month.
            val nextMonthDays = 7 - mLastWeekDay
            for (index in 0 until nextMonthDays) {
                val thisDate =
                    DatetimeUtil.nextDay(
                        monthItemData.firstDayDate,
                        monthItemData.dayNum + index
                    )
                nextDays.add(arrayOf(formatDateToInt(thisDate), index + 1))
            }
        } else {
            // A month that ends on Saturday gets no trailing cells, unless it spans only 4 weeks.
            // Then a whole extra week from the next month is added.
            if (monthItemData.weekNums == 4) {
                val nextMonthDays = 7
                for (index in 0 until nextMonthDays) {
                    val thisDate =
                        DatetimeUtil.nextDay(
                            monthItemData.firstDayDate,
                            monthItemData.dayNum + index
                        )
                    nextDays.add(arrayOf(formatDateToInt(thisDate), index + 1))
                }
            }
        }
        return nextDays
    }
}
