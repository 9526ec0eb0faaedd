/*
 * Holds a title bar's colors and drawables; reading a lateinit drawable before it is assigned
 * throws UninitializedPropertyAccessException.
 */
package com.dallalix.widget.titlebar.bean

import android.graphics.drawable.Drawable

class TitleBarUITemplate {
    var textColor: Int = 0
    var imageTintColor: Int = 0
    lateinit var background: Drawable
    var backImageSrc: Int = 0

    lateinit var microBarBg: Drawable
    lateinit var microBarLeftBg: Drawable
    lateinit var microBarRightBg: Drawable

}
