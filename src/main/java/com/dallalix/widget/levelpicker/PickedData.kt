package com.dallalix.widget.levelpicker

/**
 * 某一级选中的数据及其在该级列表中的位置
 */
class PickedData(val data: IData, val position: Int)
