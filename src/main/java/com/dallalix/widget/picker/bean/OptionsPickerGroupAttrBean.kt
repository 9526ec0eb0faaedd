/*
 * Holds a picker group's selected background and its option view count, which starts at one.
 */
package com.dallalix.widget.picker.bean

import android.graphics.drawable.Drawable

class OptionsPickerGroupAttrBean {

    var optionSelectedBg: Drawable? = null
    var optionsViewCount : Int = 1
}
