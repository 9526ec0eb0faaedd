/*
 * Callback that receives a picked time as separate hour, minute and second values.
 */
package com.dallalix.widget.pop.listener

interface OnTimePickListener {
    fun onTimePick(hour: Int, minute: Int, second: Int)
}
