/*
 * Holds one options picker's look: selected and unselected text colours and sizes, item height,
 * selected background and two gravity ints.
 */
package com.dallalix.widget.picker.bean

import android.graphics.drawable.Drawable

class OptionsPickerAttrBean {

    var selectedTextColor : Int = 0
    var unSelectedTextColor : Int = 0
    var selectedTextSize : Float = 0F
    var unSelectedTextSize : Float = 0F
    var optionHeight : Float = 0F
    var optionSelectedBg: Drawable? = null
    var optionTextGravity : Int = 0
    var optionLayoutGravity : Int = 0
}
