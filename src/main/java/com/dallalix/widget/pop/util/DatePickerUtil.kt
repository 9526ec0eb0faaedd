/*
 * Builds the option lists for a cascading date and time picker, where each option pairs a
 * zero-padded label plus suffix with its integer value. getDateListByTopLevel takes the values
 * already chosen and passes them to the month, day, hour or minute builder for the next column.
 * Each builder applies the startDateTime bound only when the chosen prefix equals the start's
 * prefix, and the endDateTime bound only when it equals the end's prefix. Day lists flag the
 * current date with TODAY through addDay and isToday, which read the clock on every call. The
 * label fields are mutable state shared by every caller, and the string helpers format DateTime
 * values for display.
 */
package com.dallalix.widget.pop.util

import com.dallalix.util.DatetimeUtil
import com.dallalix.widget.pop.bean.DateTime
import com.dallalix.widget.pop.bean.DateTimeOption
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * 日期选择工具
 */
object DatePickerUtil {
    @JvmField
    var YEAR = "年"
    @JvmField
    var MONTH = "月"
    @JvmField
    var DAY = "日"
    /**
     * addDay passes this as the third DateTimeOption argument, only for the entry matching the
     * current date.
     */
    @JvmField
    var TODAY = "今天"
    /**
     * 获取月份选择
     */
    @JvmStatic
    fun getMonthList(monthLabel: String): List<DateTimeOption> {
        val mMonthList = ArrayList<DateTimeOption>()
        for (i in 1..12) {
            // This pads the same way as getNumStr, so i = 3 gives "03" plus the label with value
            // 3.
            if (i < 10)
                mMonthList.add(DateTimeOption("0" + i + monthLabel, i))
            else
                mMonthList.add(DateTimeOption(i.toString() + monthLabel, i))
        }
        return mMonthList
    }

    @JvmStatic
    fun getDateListByTopLevel(startDateTime: DateTime, endDateTime: DateTime, topLevel: List<Int>, dateTimeLabel: Array<String>): List<DateTimeOption> {
        // topLevel holds the values already picked, from year downward, and its size selects the
        // next column. dateTimeLabel is indexed by that size, so it needs at least size + 1
        // entries. For example, topLevel [y, 2] yields the days of February of year y with
        // dateTimeLabel[2].
        return when (topLevel.size) {
            1 -> {
                getMonthListByYear(topLevel[0], startDateTime, endDateTime, dateTimeLabel[1])
            }
            2 -> {
                getDayListByYearMonth(topLevel[0], topLevel[1], startDateTime, endDateTime, dateTimeLabel[2])
            }
            3 -> {
                getHourListByYearMonthDay(topLevel[0], topLevel[1], topLevel[2], startDateTime, endDateTime, dateTimeLabel[3])
            }
            4 -> {
                getMinuteListByYearMonthDayHour(topLevel[0], topLevel[1], topLevel[2], topLevel[3], startDateTime, endDateTime, dateTimeLabel[4])
            }
            else -> {
                // An empty topLevel, or one with more than four values, gives an empty list
                // instead of an error.
                ArrayList<DateTimeOption>()
            }
        }
    }

    @JvmStatic
    fun getMonthListByYear(year: Int, startDateTime: DateTime, endDateTime: DateTime, monthLabel: String): List<DateTimeOption> {
        when {
            // The both-bounds case must be tested first, so that a range inside one year is
            // clipped at both ends. For example, start month 3 and end month 10 give 03 through
            // 10. If the start month is after the end month, the loop adds nothing.
            year == startDateTime.year && year == endDateTime.year -> {
                val mMonthList: MutableList<DateTimeOption> = ArrayList<DateTimeOption>()
                var i: Int = startDateTime.month
                while (i < endDateTime.month + 1) {
                    mMonthList.add(DateTimeOption(getNumStr(i) + monthLabel, i))
                    i++
                }
                return mMonthList
            }
            // Only the start bound applies, so the list runs from the start month through 12.
            year == startDateTime.year -> {
                val mMonthList = ArrayList<DateTimeOption>()
                var i: Int = startDateTime.month
                while (i < 12 + 1) {
                    mMonthList.add(DateTimeOption(getNumStr(i) + monthLabel, i))
                    i++
                }
                return mMonthList
            }
            // Only the end bound applies, so the list runs from 1 through the end month.
            year == endDateTime.year -> {
                val mMonthList: MutableList<DateTimeOption> = ArrayList<DateTimeOption>()
                var i = 1
                while (i < endDateTime.month + 1) {
                    mMonthList.add(DateTimeOption(getNumStr(i) + monthLabel, i))
                    i++
                }
                return mMonthList
            }
            else -> {
                //年份在起止之间
                return getMonthList(monthLabel)
            }
        }
    }

    /**
     * 获取日期选择
     */
    @JvmStatic
    fun getDayListByYearMonth(year: Int, month: Int, startDateTime: DateTime, endDateTime: DateTime, dayLabel: String): List<DateTimeOption> {
        // dayNum bounds only the branches with no end limit. The end-limited branches stop at
        // endDateTime.day.
        val dayNum = DatetimeUtil.getDaysOfMonth(year, month)
        val dayList = ArrayList<DateTimeOption>()
        when {
            // Year and month must match both the start and the end before both day limits apply.
            // For example, start day 5 and end day 20 of the same month give 05 through 20.
            year == startDateTime.year && month == startDateTime.month && year == endDateTime.year && month == endDateTime.month -> {
                //年月份有 起始endtime限制（即本月为同一月）
                for (i: Int in startDateTime.day until endDateTime.day + 1) {
                    addDay(year, month, i, dayList, dayLabel)
                }
            }
            year == startDateTime.year && month == startDateTime.month -> {
                //年月份有 起始limit 限制
                for (i: Int in startDateTime.day until dayNum + 1) {
                    addDay(year, month, i, dayList, dayLabel)
                }
            }
            year == endDateTime.year && month == endDateTime.month -> {
                //年月份有 结束end限制
                for (i: Int in 1 until endDateTime.day + 1) {
                    addDay(year, month, i, dayList, dayLabel)
                }
            }
            else -> {
                //年月份无限制
                for (i: Int in 1 until dayNum + 1) {
                    addDay(year, month, i, dayList, dayLabel)
                }
            }
        }
        return dayList
    }

    @JvmStatic
    fun addDay(year: Int, month: Int, day: Int, dayList: MutableList<DateTimeOption>, dayLabel: String) {
        // The entry is appended to the caller's list in place, so the order of calls decides the
        // order of options.
        if (isToday(year, month, day)) {
            dayList.add(DateTimeOption(getNumStr(day) + dayLabel, day, TODAY))
        } else {
            dayList.add(DateTimeOption(getNumStr(day) + dayLabel, day))
        }
    }

    @JvmStatic
    fun isToday(year: Int, month: Int, day: Int): Boolean {
        // The year and month come from DatetimeUtil and the day of month from getDay, each read
        // when the call is made.
        return year == DatetimeUtil.getYear() && month == DatetimeUtil.getMonth() && day == getDay()
    }

    /**
     * 获取小时选择
     */
    @JvmStatic
    fun getHourListByYearMonthDay(year: Int, month: Int, day: Int, startDateTime: DateTime, endDateTime: DateTime, hourLabel: String): List<DateTimeOption> {
        val hourList = ArrayList<DateTimeOption>()
        when {
            // Only year, month and day are compared. When the start day is also the end day, the
            // last hour is capped at the end hour, so a same-day range from 9 to 17 gives 09
            // through 17.
            year == startDateTime.year && month == startDateTime.month && day == startDateTime.day -> {
                hourList.run {
                    var i: Int = startDateTime.hour
                    val lastHour = if (year == endDateTime.year && month == endDateTime.month && day == endDateTime.day) endDateTime.hour else 23
                    while (i < lastHour + 1) {
                        add(DateTimeOption(getNumStr(i) + hourLabel, i))
                        i++
                    }
                }
            }
            // Only the end limit applies here, so the list runs from hour 0 through the end hour.
            year == endDateTime.year && month == endDateTime.month && day == endDateTime.day -> {
                hourList.run {
                    var i: Int = 0
                    while (i < endDateTime.hour + 1) {
                        add(DateTimeOption(getNumStr(i) + hourLabel, i))
                        i++
                    }
                }
            }
            else -> {
                hourList.run {
                    var i = 0
                    // A day with no limit lists all hours from 00 to 23.
                    while (i < 24) {
                        add(DateTimeOption(getNumStr(i) + hourLabel, i))
                        i++
                    }
                }
            }
        }
        return hourList
    }

    /**
     * 获取分钟选择
     */
    @JvmStatic
    fun getMinuteListByYearMonthDayHour(year: Int, month: Int, day: Int, hour: Int, startDateTime: DateTime, endDateTime: DateTime, minuteLabel: String): List<DateTimeOption> {
        val minuteList = ArrayList<DateTimeOption>()
        when {
            // The hour must match as well. A range from 10:45 to 10:50 within the same hour yields
            // minutes 45 through 50, while a start hour that is not also the end hour runs to 59.
            year == startDateTime.year && month == startDateTime.month && day == startDateTime.day && hour == startDateTime.hour -> {
                var i: Int = startDateTime.minute
                val lastMinute = if (year == endDateTime.year && month == endDateTime.month && day == endDateTime.day && hour == endDateTime.hour) endDateTime.minute else 59
                while (i < lastMinute + 1) {
                    minuteList.add(DateTimeOption(getNumStr(i) + minuteLabel, i))
                    i++
                }
            }
            // Only the end limit applies here, so the list runs from minute 0 through the end
            // minute.
            year == endDateTime.year && month == endDateTime.month && day == endDateTime.day && hour == endDateTime.hour -> {
                var i: Int = 0
                while (i < endDateTime.minute + 1) {
                    minuteList.add(DateTimeOption(getNumStr(i) + minuteLabel, i))
                    i++
                }
            }
            else -> {
                var i: Int = 0
                while (i < 60) {
                    minuteList.add(DateTimeOption(getNumStr(i) + minuteLabel, i))
                    i++
                }
            }
        }
        return minuteList
    }

    /**
     * 获取小时选择，默认0-23时
     */
    fun getHourList(startHour: Int = 0, endHour: Int = 23, hourLabel: String): List<DateTimeOption> {
        val hourList = ArrayList<DateTimeOption>()
        // When startHour is after endHour the list stays empty. This function has no @JvmStatic,
        // and its defaults are usable only from Kotlin.
        if (startHour <= endHour) {
            var i: Int = startHour
            while (i < endHour + 1) {
                hourList.add(DateTimeOption(getNumStr(i) + hourLabel, i))
                i++
            }
        }
        return hourList
    }

    /**
     * 获取分钟选择，默认0-59分
     */
    fun getMinuteList(starMinute: Int = 0, endMinute: Int = 59, minuteLabel: String): List<DateTimeOption> {
        val minuteList = ArrayList<DateTimeOption>()
        // The inclusive range with zero padding means the defaults give 00 through 59, and a
        // reversed range gives an empty list.
        if (starMinute <= endMinute) {
            var i: Int = starMinute
            while (i < endMinute + 1) {
                minuteList.add(DateTimeOption(getNumStr(i) + minuteLabel, i))
                i++
            }
        }
        return minuteList
    }

    /**
     * 获取分钟选择，默认0-59分
     */
    fun getFullMinuteList(minuteLabel: String) = getMinuteList(minuteLabel = minuteLabel)

    /**
     * 获取秒选择，默认0-59秒
     */
    fun getFullSecondList(minuteLabel: String) = getSecondList(secondLabel = minuteLabel)

    /**
     * 获取秒选择，默认0-59秒
     */
    fun getSecondList(starSecond: Int = 0, endSecond: Int = 59, secondLabel: String): List<DateTimeOption> {
        val secondList = ArrayList<DateTimeOption>()
        // The logic matches getMinuteList, and getFullSecondList calls this with the default 0 to
        // 59 range.
        if (starSecond <= endSecond) {
            var i: Int = starSecond
            while (i < endSecond + 1) {
                secondList.add(DateTimeOption(getNumStr(i) + secondLabel, i))
                i++
            }
        }
        return secondList
    }

    @JvmStatic
    fun getTimeList(
            startHour: Int = 0,
            starMinute: Int = 0,
            starSecond: Int = 0,
            endHour: Int = 23,
            endMinute: Int = 59,
            endSecond: Int = 59,
            hourLabel: String,
            minuteLabel: String,
            secondLabel: String
    ): Array<List<DateTimeOption>> {
        // The three columns are built independently, so the minute and second ranges do not depend
        // on the chosen hour. A reversed range in any column gives an empty list because its loop
        // condition fails at once.
        val hourList = ArrayList<DateTimeOption>()
        if (startHour <= endHour) {
            var i: Int = startHour
            while (i < endHour + 1) {
                hourList.add(DateTimeOption(getNumStr(i) + hourLabel, i))
                i++
            }
        }
        val minuteList = ArrayList<DateTimeOption>()
        var i: Int = starMinute
        while (i < endMinute + 1) {
            minuteList.add(DateTimeOption(getNumStr(i) + minuteLabel, i))
            i++
        }
        val secondList = ArrayList<DateTimeOption>()
        var j: Int = starSecond
        while (j < endSecond + 1) {
            secondList.add(DateTimeOption(getNumStr(j) + secondLabel, j))
            j++
        }
        // The array order is hour, minute, second, matching the order of values from
        // getHourMinuteSecondArray.
        return arrayOf(hourList, minuteList, secondList)
    }

    /**
     * 获取年份选择
     */
    @JvmStatic
    fun getYearList(startYear: Int, endYear: Int, yearLabel: String): List<DateTimeOption> {
        val miniteList = ArrayList<DateTimeOption>()
        // The range includes both ends and the labels are not padded. A startYear after endYear
        // gives an empty list.
        for (i in startYear..endYear) {
            miniteList.add(DateTimeOption(i.toString() + yearLabel, i))
        }
        return miniteList
    }

    /**
     * 根据int返回2位数的String
     */
    @JvmStatic
    fun getNumStr(num: Int): String {
        // Only values below 10 get a leading zero, so values of 100 or more keep all their digits.
        // For example, 7 gives "07" and 45 gives "45".
        return if (num < 10) {
            "0$num"
        } else {
            "" + num
        }
    }

    fun getHourMinuteSecondArray(date: Date): IntArray {
        // The Calendar uses the default time zone, and HOUR_OF_DAY gives the 24-hour value, so 3
        // PM reads as 15.
        val calendar = Calendar.getInstance()
        calendar.time = date
        return intArrayOf(calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], calendar[Calendar.SECOND])
    }

    @JvmStatic
    fun getDateStr(datetime: DateTime): String {
        // The year is not padded while month and day are, so month 3 and day 7 give "year-03-07".
        return datetime.year.toString() + "-" + getNumStr(datetime.month) +
                "-" + getNumStr(datetime.day)
    }

    @JvmStatic
    fun getDateTimeStr(datetime: DateTime): String {
        // This appends the hour and minute as " HH:mm" and leaves out the seconds.
        return datetime.year.toString() + "-" + getNumStr(datetime.month) +
                "-" + getNumStr(datetime.day) + " " + getNumStr(datetime.hour) + ":" + getNumStr(datetime.minute)
    }

    @JvmStatic
    fun getTimeStr(datetime: DateTime): String {
        // Only the hour and minute are formatted, so the date fields of the DateTime are ignored.
        return getNumStr(datetime.hour) + ":" + getNumStr(datetime.minute)
    }

    @JvmStatic
    fun getDay(): Int {
        // isToday uses this day-of-month value from the default calendar when it compares day
        // values.
        return Calendar.getInstance()[Calendar.DAY_OF_MONTH]
    }
}
