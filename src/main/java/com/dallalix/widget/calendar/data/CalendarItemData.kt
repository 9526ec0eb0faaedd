/*
 * Holds the month and the week data for one calendar item; either may be null.
 */
package com.dallalix.widget.calendar.data

data class CalendarItemData(val monthItemData: MonthItemData?, val weekItemData: WeekItemData?)
