/*
 * Plain mutable holder of title bar style options with no logic of its own; every property starts
 * at a default, titleAlign takes the TITLE_ALIGN_* constants and mode takes the MODE_* constants
 * from the companion.
 */
package com.dallalix.widget.titlebar.bean

import android.graphics.drawable.Drawable

class TitleBarStyleSetting {

    /**
     * Starts at -1 rather than 0.
     */
    var tlbHeight = -1

    /**
     * 标题对齐方式,默认居中
     */
    var titleAlign = TITLE_ALIGN_CENTER
    var backImage: Drawable? = null
    var backImageVisible = true
    var title = ""
    var titleTextSize = 0
    var subtitleTextSize = 0
    var titleImage: Drawable? = null
    var titleImageMarginLeft = 0
    var leftTextVisible = false
    var leftText = ""
    var leftTextColor: Int = 0
    var paddingRight: Int = 0
    var theme = 1
    var mode = MODE_NORMAL

    var titleTexBold = true

    var subtitleTexBold = true


    companion object {
        const val TITLE_ALIGN_CENTER = 0
        const val TITLE_ALIGN_LEFT = 1

        const val MODE_NORMAL = 0
        const val MODE_MICRO = 1
    }
}
