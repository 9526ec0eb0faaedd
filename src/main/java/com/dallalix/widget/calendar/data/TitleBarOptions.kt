package com.dallalix.widget.calendar.data

import android.graphics.drawable.Drawable

/**
 *
 * 标题栏样式
 * @property background Drawable? 标题栏背景
 * @property theme Int 主题，默认为2
 */
data class TitleBarOptions(val background: Drawable? = null, val theme: Int = 2)
