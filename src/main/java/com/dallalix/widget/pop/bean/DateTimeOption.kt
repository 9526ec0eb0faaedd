/*
 * Picker entry that gives the picker view its text and an optional mark. It is identified by num
 * alone, because equals and hashCode look only at num. Two options with different text but the
 * same num count as equal.
 */
package com.dallalix.widget.pop.bean

import com.dallalix.widget.picker.interfaces.IPickerViewData

open class DateTimeOption : IPickerViewData {
    lateinit var text: String
    var num: Int = 0
    var mark: String? = null

    /**
     * This constructor leaves the lateinit text unset, so calling getPickerViewText then throws
     * UninitializedPropertyAccessException.
     */
    constructor(num: Int) {
        this.num = num
    }

    constructor(text: String, num: Int) : this(num) {
        this.text = text
    }

    constructor(text: String, num: Int, mark: String) : this(text, num) {
        this.mark = mark
    }

    override fun getPickerViewText(): String {
        return text
    }

    override fun getPickerViewMark(): String? {
        return mark
    }

    override fun equals(other: Any?): Boolean {
        return if (other == null) {
            false
        } else other is DateTimeOption && other.num == num
    }

    override fun hashCode(): Int {
        return num
    }
}
