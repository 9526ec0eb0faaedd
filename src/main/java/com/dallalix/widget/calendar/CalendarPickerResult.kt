/*
 * Carries a calendar pick back to the caller as a Serializable: single picks fill singlePickDate,
 * and range picks fill startDate and possibly endDate.
 */
package com.dallalix.widget.calendar

import java.io.Serializable
import java.util.Date

/**
 * description: 日期选择结果回调数据对象
 *
 */
data class CalendarPickerResult(
    //单日选择时选中的某天
    var singlePickDate: Date? = null,
    var startDate: Date? = null,
    var endDate: Date? = null
) : Serializable {
    companion object {
        private const val serialVersionUID = 5990939387657237756L

    }
}
