package com.dallalix.widget.scan.bean

import android.graphics.drawable.Drawable

/**
 * 扫描框表现形式bean
 */
open class ScanBoxViewStyleBean {
    //主题色
    var accentColor = 0
    /**
     * 扫描线动画时长
     */
    var scanLineAnimDuration: Long = 3000
    /**
     * 扫描线图片drawable
     */
    var scanLineDrawable: Drawable? = null
    /**
     * 是否显示扫描框
     */
    var borderVisible = true
    /**
     * 是否展示扫描线
     */
    var scanLineVisible = true

}
