/*
 * Holds the colours, text sizes, title-bar background and height, and content background that
 * AttrUtil fills in for a bottom pop dialog.
 */
package com.dallalix.widget.pop.bean

import android.graphics.drawable.Drawable

class BottomPopDialogAttrBean {
    var leftTextColor: Int = 0
    var leftTextSize: Float = 0f
    var rightTextColor: Int = 0
    var rightTextSize: Float = 0f
    var titleBarBg: Drawable? = null
    var titleBarHeight: Float = 0f
    var titleColor: Int = 0
    var titleSize: Float = 0f
    var contentBg: Drawable? = null
}
