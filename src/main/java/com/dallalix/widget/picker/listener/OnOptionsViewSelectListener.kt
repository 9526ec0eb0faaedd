/*
 * The callback gets both which column changed and its new index.
 */
package com.dallalix.widget.picker.listener

/**
 * 多列选项中某一列选中
 */
interface OnOptionsViewSelectListener {
    fun onOptionSelect(optionsViewIndex: Int, optionsSelectedIndex: Int)
}
