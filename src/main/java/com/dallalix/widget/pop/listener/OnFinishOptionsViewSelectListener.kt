/*
 * Callback that receives the selected positions as one IntArray.
 */
package com.dallalix.widget.pop.listener

/**
 * 完成选择, result为各列选中的位置
 */
interface OnFinishOptionsViewSelectListener {
    fun onOptionsViewSelect(result: IntArray)
}
