/*
 * Holds an hour, minute and second, set from a Date through DatePickerUtil or copied from another
 * Time. toString prints the three values through DatePickerUtil.getNumStr, joined by colons. The
 * setters are private, so the values change only through the constructors, setDate and setTime.
 */
package com.dallalix.widget.pop.bean

import com.dallalix.widget.pop.util.DatePickerUtil

import java.util.Date

class Time() {

    companion object {

        /**
         * These are single shared instances, and setDate and setTime change an instance in place,
         * so calling them on either one changes it for every user.
         */
        val FIRST_TIME = Time(0, 0, 0)
        val END_TIME = Time(23, 59, 59)
    }

    var hour: Int = 0
        private set
    var minute: Int = 0
        private set
    var second: Int = 0
        private set

    constructor(date: Date) : this() {
        this.setDate(date)
    }

    constructor(time: Time) : this() {
        this.hour = time.hour
        this.minute = time.minute
        this.second = time.second
    }

    /**
     * second defaults to 0, so Time(9, 30) holds 9, 30 and 0.
     */
    constructor(hour: Int, minute: Int, second: Int = 0) : this() {
        this.hour = hour
        this.minute = minute
        this.second = second
    }

    fun setDate(date: Date) {
        val arr = DatePickerUtil.getHourMinuteSecondArray(date)
        this.hour = arr[0]
        this.minute = arr[1]
        this.second = arr[2]
    }

    fun setTime(time: Time) {
        this.hour = time.hour
        this.minute = time.minute
        this.second = time.second
    }

    override fun toString(): String {
        return DatePickerUtil.getNumStr(hour) + ":" + DatePickerUtil.getNumStr(minute) + ":" + DatePickerUtil.getNumStr(second)
    }

}
