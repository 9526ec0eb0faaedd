package com.dallalix.widget.common

/**
 * ViewPagerLayoutManager 的翻页回调
 */
interface OnViewPagerListener {
    /**
     * 第一页显示出来
     */
    fun onInitComplete()

    /**
     * 页面离开屏幕
     */
    fun onPageRelease(isNext: Boolean, position: Int)

    /**
     * 翻页停止后选中的页，isBottom 为最后一页
     */
    fun onPageSelected(position: Int, isBottom: Boolean)

    /**
     * 拖动中当前所在的页
     */
    fun onPageDragging(position: Int) {
    }
}
