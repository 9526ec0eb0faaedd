package com.dallalix.widget.calendar.data

import java.util.Date
import java.util.HashMap

/**
 * 用户所能修改的日历属性数据，该类的全部属性均可set，get
 */
class UserSettingData {
    /**
     * 可选择的起始日期
     */
    var selectableStartDateInt: Int = 0

    /**
     * 终止可选择日期
     */
    var selectableEndDateInt: Int = 0

    /**
     * 范围选择时的第一个日期
     */
    var startDateForRange: Date? = null

    /**
     * 加 For或Int 表明是Date型或int型
     * 范围选择时的第二个日期
     */
    var endDateForRange: Date? = null

    /**
     * 单独选择时的日期
     */
    var singleDate: Date? = null

    /**
     * 范围选择时的第一个日期（int型）
     */
    var startDateIntForRange: Int = 0

    /**
     * 范围选择时的第二个日期（int型）
     */
    var endDateIntForRange: Int = 0

    /**
     * 单独选择时的日期（int型）
     */
    var singleDateInt: Int = 0

    /**
     * 选择的日期模式
     */
    var pickMode: Int = 1

    /**
     * 自定义标记集合-指定颜色，
     *  key:颜色，value:标记日期集合
     */
    var markColorDatesMap: HashMap<Int, Set<Int>>? = null

    /**
     * 已废弃，key:标记日期集合，value:颜色
     */
    @Deprecated("请使用markColorDatesMap")
    var markDatesColorMap: HashMap<Set<Int>, Int>? = null

}
