/*
 * Pairs a mark flag with an optional color for a day.
 */
package com.dallalix.widget.calendar.data

data class MarkPointData(val isMark: Boolean = false, val color: Int? = null)
