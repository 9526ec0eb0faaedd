/*
 * Callback that receives only the chosen index when selection changes.
 */
package com.dallalix.widget.picker.listener

/**
 * 单列选项选中
 */
interface OnOptionSelectListener {
    fun onOptionSelect(index: Int)
}
