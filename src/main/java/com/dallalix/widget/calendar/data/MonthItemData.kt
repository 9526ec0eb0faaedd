/*
 * Carries one month page's layout numbers, selection snapshot and neighbouring-month padding days,
 * all filled by Data.getMonthItemOfDate.
 */
package com.dallalix.widget.calendar.data

import java.util.Date

/**
 * data（左右滑页面，每页传一个数据过去即可）
 */
data class MonthItemData(
	val dayNum: Int = 0,//多少天
	val firstWeekday: Int = 0,//从0表示周日，1表示周一开始...到6表示周六。
	var yearMonthString: String,//年月String, 格式 yyyy-MM
	var weekNums: Int = 0,
	var firstDayDate: Date, // 当前月第一天的日期
	var pickMode: Int // 显示模式，单选，区间选择的一些记录
) {
	/**
	 * Filled by Data before the padding days are computed.
	 */
	var userSettingData = UserSettingData()

	//右划月需要的处理一个数据
	var mPreMonthDays: List<Array<Int>> = ArrayList()
	var mNextMonthDays: List<Array<Int>> = ArrayList()

}
