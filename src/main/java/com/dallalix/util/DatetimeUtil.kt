/*
 * Reads fields from Date values and shifts them through a Calendar in the default time zone, and
 * converts between dates and strings with a new SimpleDateFormat on each call. Months are exposed
 * as 1-12, while Calendar stores them as 0-11.
 */
package com.dallalix.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期工具, 月份为1-12
 */
object DatetimeUtil {

    private const val FORMAT_DAY = "yyyy-MM-dd"

    private fun calendarOf(date: Date): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar
    }

    @JvmStatic
    fun getYear(date: Date): Int = calendarOf(date).get(Calendar.YEAR)

    @JvmStatic
    fun getYear(): Int = getYear(Date())

    /**
     * Calendar.MONTH is zero-based, so January gives 0 + 1 = 1.
     */
    @JvmStatic
    fun getMonth(date: Date): Int = calendarOf(date).get(Calendar.MONTH) + 1

    @JvmStatic
    fun getMonth(): Int = getMonth(Date())

    @JvmStatic
    fun getDay(date: Date): Int = calendarOf(date).get(Calendar.DAY_OF_MONTH)

    @JvmStatic
    fun getDaysOfMonth(year: Int, month: Int): Int {
        val calendar = Calendar.getInstance()
        // Clearing drops the current time fields, so only the year, month and day set next count.
        calendar.clear()
        // Calendar is lenient by default, so month 13 becomes index 12 and rolls into January of
        // the next year, giving 31 days.
        calendar.set(year, month - 1, 1)
        // Returns the real last day of that month: month 2 gives 29 in a leap year and 28
        // otherwise.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /**
     * date之后第days天(负数为之前)
     */
    @JvmStatic
    fun nextDay(date: Date, days: Int): Date {
        val calendar = calendarOf(date)
        // add carries across month and year boundaries: Jan 31 plus 1 gives Feb 1, and Jan 1 minus
        // 1 gives Dec 31 of the previous year.
        calendar.add(Calendar.DAY_OF_MONTH, days)
        return calendar.time
    }

    @JvmStatic
    fun dateToString(date: Date, pattern: String): String {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe,
        // across threads; an invalid pattern throws IllegalArgumentException.
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }

    @JvmStatic
    fun dateToDayStr(date: Date?): String? {
        return if (date == null) null else dateToString(date, FORMAT_DAY)
    }

    @JvmStatic
    fun stringToDate(str: String, pattern: String): Date? {
        return try {
            // parse reads from the start of the string and can ignore trailing text, and lenient
            // parsing rolls invalid fields over, so month 13 becomes January of the next year.
            SimpleDateFormat(pattern, Locale.getDefault()).parse(str)
        } catch (e: ParseException) {
            // Only ParseException becomes null; an invalid pattern still throws.
            null
        }
    }
}
