/*
 * Callback that receives the picked date and time as one Date.
 */
package com.dallalix.widget.pop.listener

import java.util.Date

interface OnDateTimePickListener {
    fun onDateTimePick(date: Date)
}
