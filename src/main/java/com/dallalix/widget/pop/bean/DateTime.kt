/*
 * Holds a date and time as separate numeric fields plus three cached strings for the date, the
 * time and both together. Each constructor and setDate first assigns the numeric fields and then
 * asks DatePickerUtil to build the strings from this object. The strings therefore match the
 * numbers only as they were at that moment. monthStr and dayStr are instead worked out again
 * through DatePickerUtil.getNumStr each time they are read.
 */
package com.dallalix.widget.pop.bean

import com.dallalix.util.DatetimeUtil
import com.dallalix.widget.pop.util.DatePickerUtil

import java.util.Calendar
import java.util.Date

class DateTime constructor() {
    var dateStr = ""
        private set
    var timeStr = ""
    var dateTimeStr = ""
    var year: Int = 0
        private set
    var month = 1
        private set
    var day = 1
        private set
    val monthStr: String
        get() = DatePickerUtil.getNumStr(month)
    val dayStr: String
        get() = DatePickerUtil.getNumStr(day)
    var hour: Int = 0
        private set
    var minute: Int = 0
        private set
    var second: Int = 0
        private set

    constructor(date: Date) : this() {
        setDate(date)
    }

    /**
     * Only the year is given, so month and day keep their default of 1, and hour, minute and
     * second stay 0 when the strings are built.
     */
    constructor(year: Int) : this() {
        this.year = year
        this.dateStr = DatePickerUtil.getDateStr(this)
        this.timeStr = DatePickerUtil.getTimeStr(this)
        this.dateTimeStr = DatePickerUtil.getDateTimeStr(this)
    }

    /**
     * second is not a parameter and stays 0, so DateTime(2000, 5, 6, 7, 8) gives 7:08 with second
     * 0.
     */
    constructor(year: Int, month: Int, day: Int, hour: Int, minute: Int) : this() {
        this.year = year
        this.month = month
        this.day = day
        this.hour = hour
        this.minute = minute
        this.dateStr = DatePickerUtil.getDateStr(this)
        this.timeStr = DatePickerUtil.getTimeStr(this)
        this.dateTimeStr = DatePickerUtil.getDateTimeStr(this)
    }

    /**
     * Every numeric field is assigned before the strings are built, because DatePickerUtil reads
     * those fields from this object.
     */
    fun setDate(date: Date) {
        this.day = DatetimeUtil.getDay(date)
        this.month = DatetimeUtil.getMonth(date)
        this.year = DatetimeUtil.getYear(date)
        val arr = DatePickerUtil.getHourMinuteSecondArray(date)
        this.hour = arr[0]
        this.minute = arr[1]
        this.second = arr[2]
        this.dateStr = DatePickerUtil.getDateStr(this)
        this.timeStr = DatePickerUtil.getTimeStr(this)
        this.dateTimeStr = DatePickerUtil.getDateTimeStr(this)
        val calendar = Calendar.getInstance()
        calendar.time = date
    }

}
