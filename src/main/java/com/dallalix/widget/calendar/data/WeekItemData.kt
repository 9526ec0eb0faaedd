package com.dallalix.widget.calendar.data

import java.util.Date

/**
 * @param firstWeekday 本星期的首个日期
 * @param yearMonthString 该星期所属的年月
 * @param daysArray 每天的显示字符串
 * @param pickMode 该星期的选择模式
 * @param baseDayOfMonth 每月的1号，用来标记每月
 * @param daysIntArray 每天的int型日期
 */
data class WeekItemData(
    val firstWeekday: Date,
    var yearMonthString: String,
    var daysArray: Array<String>,
    var pickMode: Int,
    var baseDayOfMonth: Date,//每月的1号，用来标记每月
    var daysIntArray: Array<Int>
) {
    /**
     * 用户设置的日历属性数据
     */
    var userSettingData: UserSettingData = UserSettingData()

}
