/*
 * Fills picker attribute beans from library resources and styled attributes, and merges config
 * objects by reflection. A bean filled by a make-default method is passed as defaultBean to the
 * obtain methods. Those methods read each attribute from a TypedArray and fall back to the default
 * when it is unset. Only obtainStyleForOptionsPicker recycles its array; the other obtain methods
 * leave that to the caller.
 */
package com.dallalix.widget.picker.util

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.support.annotation.StyleRes
import com.dallalix.widget.R
import com.dallalix.widget.picker.PickerView
import com.dallalix.widget.picker.bean.OptionsPickerAttrBean
import com.dallalix.widget.picker.bean.OptionsPickerGroupAttrBean

object AttrUtil {

    @JvmStatic
    fun makeDefaultOptionsPickerAttrBean(bean : OptionsPickerAttrBean, resources: Resources){
        bean.optionHeight = resources.getDimension(R.dimen.lib_wheelview_item_height)
        bean.optionSelectedBg = resources.getDrawable(R.drawable.lib_picker_selected_bg)
        bean.selectedTextColor = resources.getColor(R.color.lib_wheelview_textcolor_selected)
        bean.unSelectedTextColor = resources.getColor(R.color.lib_wheelview_textcolor_unselected)
        bean.selectedTextSize = resources.getDimension(R.dimen.lib_wheelview_text_selected)
        bean.unSelectedTextSize = resources.getDimension(R.dimen.lib_wheelview_text_unselected)
        // Both gravities are stored as the ordinal of the CENTER constant, which is the same int
        // form that getInt reads in obtainAttrsForOptionsPicker.
        bean.optionTextGravity = PickerView.EnumOptionTextGravity.CENTER.ordinal
        bean.optionLayoutGravity = PickerView.EnumOptionTextGravity.CENTER.ordinal
    }

    @JvmStatic
    fun obtainAttrsForOptionsPicker(ta: TypedArray, bean: OptionsPickerAttrBean, defaultBean: OptionsPickerAttrBean) {
        bean.optionHeight = ta.getDimension(R.styleable.OptionsPicker_option_height, defaultBean.optionHeight)
        // getDrawable takes no default argument and returns null when the attribute is unset, so
        // the fallback below is explicit.
        bean.optionSelectedBg = ta.getDrawable(R.styleable.OptionsPicker_option_selected_bg)
        if (bean.optionSelectedBg == null) {
            bean.optionSelectedBg = defaultBean.optionSelectedBg
        }
        bean.selectedTextColor = ta.getColor(R.styleable.OptionsPicker_option_selected_textColor,defaultBean.selectedTextColor)
        bean.unSelectedTextColor = ta.getColor(R.styleable.OptionsPicker_option_unselected_textColor, defaultBean.unSelectedTextColor)
        bean.selectedTextSize = ta.getDimension(R.styleable.OptionsPicker_option_selected_textSize,defaultBean.selectedTextSize)
        bean.unSelectedTextSize = ta.getDimension(R.styleable.OptionsPicker_option_unselected_textSize,defaultBean.unSelectedTextSize)
        bean.optionTextGravity = ta.getInt(R.styleable.OptionsPicker_option_text_gravity,defaultBean.optionTextGravity)
        bean.optionLayoutGravity = ta.getInt(R.styleable.OptionsPicker_option_layout_gravity,defaultBean.optionLayoutGravity)
    }

    @JvmStatic
    fun obtainStyleForOptionsPicker(context: Context, @StyleRes style : Int, defaultBean: OptionsPickerAttrBean) : OptionsPickerAttrBean {
        // The array must not be recycled until obtainAttrsForOptionsPicker has read it; recycle
        // then returns it to the pool.
        val ta = context.obtainStyledAttributes(style,R.styleable.OptionsPicker)
        val bean = OptionsPickerAttrBean()
        obtainAttrsForOptionsPicker(ta,bean,defaultBean)
        ta.recycle()
        return bean
    }
    
    /**
     * Only the background is set here, so optionsViewCount keeps the bean's initial 1, which
     * becomes the fallback when options_view_count is unset.
     */
    @JvmStatic
    fun makeDefaultOptionsPickerGroupAttrBean(bean : OptionsPickerGroupAttrBean, resources: Resources){
        bean.optionSelectedBg = resources.getDrawable(R.drawable.lib_picker_selected_bg)
    }

    @JvmStatic
    fun obtainAttrsForOptionsPickerGroup(ta: TypedArray, bean: OptionsPickerGroupAttrBean, defaultBean: OptionsPickerGroupAttrBean) {
        bean.optionSelectedBg = ta.getDrawable(R.styleable.OptionPickerGroup_option_selected_bg)
        bean.optionsViewCount = ta.getInt(R.styleable.OptionPickerGroup_options_view_count,defaultBean.optionsViewCount)
        // A null drawable means the style left out option_selected_bg, so the default bean's
        // drawable reference is shared.
        if (bean.optionSelectedBg == null) {
            bean.optionSelectedBg = defaultBean.optionSelectedBg
        }
    }

    // Fills null public fields of customUiConfig with the values from defaultConfig
    @JvmStatic
    fun mergeUiConfig(configClass: Class<*>, defaultConfig: Any, customUiConfig: Any?) : Any {
        // A null custom config returns the default instance itself, so later changes to the result
        // also change defaultConfig.
        customUiConfig ?: return defaultConfig

        try {
            // fields lists only public fields, inherited ones included, and values are written
            // into customUiConfig in place.
            configClass.fields.forEach { field ->
                val fieldType = field.type
                val superFieldType = fieldType.superclass
                // Primitive, interface and Object-typed fields have no superclass and are skipped.
                // For example, an Integer field (superclass Number) left null takes the default,
                // while an int field is never touched.
                if (null != superFieldType) {
                    val customValue = field.get(customUiConfig)
                    val defaultValue = field.get(defaultConfig)
                    if (null == customValue) {
                        field.set(customUiConfig, defaultValue)
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalAccessException) {
        }
        // If get or set throws, the loop stops and customUiConfig is returned with only the fields
        // merged so far.
        return customUiConfig
    }
}
