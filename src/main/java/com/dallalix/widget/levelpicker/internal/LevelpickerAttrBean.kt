package com.dallalix.widget.levelpicker.internal

import android.graphics.drawable.Drawable

/**
 * Plain ARGB color ints; each stays 0, fully transparent, until AttrUtil fills it.
 */
class LevelpickerAttrBean {
    var accentColor: Int = 0
    var background: Drawable? = null
    var backgroundColor: Int = 0
    var dividerColor: Int = 0
    var labelColor: Int = 0
    var normalColor: Int = 0
    var titleColor: Int = 0
}
