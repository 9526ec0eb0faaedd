/*
 * Builds style settings for the bottom pop dialog and the picker group. Defaults are read from
 * library resources into a bean. obtainStyleForBottomPopDialog then reads a style's
 * BottomPopDialog attributes and uses the default bean's value for each attribute the style leaves
 * unset. The default bean must therefore be filled first with makeDefaultBottomPopDialogAttrBean.
 * mergeUiConfig separately uses reflection to copy default values into the null public fields of a
 * custom config.
 */
package com.dallalix.widget.pop.util

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.support.annotation.StyleRes

import com.dallalix.widget.R
import com.dallalix.widget.picker.bean.OptionsPickerGroupAttrBean
import com.dallalix.widget.pop.bean.BottomPopDialogAttrBean

import kotlin.jvm.JvmStatic

object AttrUtil {
    @JvmStatic
    fun makeDefaultBottomPopDialogAttrBean(bean: BottomPopDialogAttrBean, resources: Resources) {
        bean.leftTextColor = resources.getColor(R.color.lib_bottomPopDialog_left_title_text_color)
        bean.leftTextSize = resources.getDimension(R.dimen.lib_bottomPopDialog_left_title_text)
        bean.rightTextColor = resources.getColor(R.color.lib_bottomPopDialog_right_title_text)
        // The right text has no size resource of its own and reuses the left size.
        bean.rightTextSize = bean.leftTextSize
        bean.titleBarBg = resources.getDrawable(R.drawable.lib_bottom_pop_title_bg)
        bean.titleBarHeight = resources.getDimension(R.dimen.lib_bottomPopDialog_title_bar_height)
        bean.titleColor = resources.getColor(R.color.lib_bottomPopDialog_title_text)
        bean.titleSize = resources.getDimension(R.dimen.lib_bottomPopDialog_title_text)
        // A colour resource is loaded through getDrawable, which gives a colour drawable.
        bean.contentBg = resources.getDrawable(R.color.lib_bottomPopDialog_content_bg)
    }

    @JvmStatic
    fun obtainAttrsForBottomPopDialog(ta: TypedArray, bean: BottomPopDialogAttrBean, defaultBean: BottomPopDialogAttrBean) {
        // Each getColor and getDimension call returns the default bean's value when the attribute
        // is not in the TypedArray.
        bean.leftTextColor = ta.getColor(R.styleable.BottomPopDialog_bp_left_title_text_color, defaultBean.leftTextColor)
        bean.leftTextSize = ta.getDimension(R.styleable.BottomPopDialog_bp_left_title_text_size, defaultBean.leftTextSize)
        bean.rightTextColor = ta.getColor(R.styleable.BottomPopDialog_bp_right_title_text_color, defaultBean.rightTextColor)
        bean.rightTextSize = ta.getDimension(R.styleable.BottomPopDialog_bp_right_title_text_size, defaultBean.rightTextSize)
        // getDrawable takes no default value, so a null result is replaced with the default bean's
        // drawable afterwards.
        bean.titleBarBg = ta.getDrawable(R.styleable.BottomPopDialog_bp_title_bar_bg)
        if (bean.titleBarBg == null) {
            bean.titleBarBg = defaultBean.titleBarBg
        }
        bean.titleBarHeight = ta.getDimension(R.styleable.BottomPopDialog_bp_title_bar_height, defaultBean.titleBarHeight)
        bean.titleColor = ta.getColor(R.styleable.BottomPopDialog_bp_title_color, defaultBean.titleColor)
        bean.titleSize = ta.getDimension(R.styleable.BottomPopDialog_bp_title_size, defaultBean.titleSize)
        bean.contentBg = ta.getDrawable(R.styleable.BottomPopDialog_bp_content_bg)
        if (bean.contentBg == null) {
            bean.contentBg = defaultBean.contentBg
        }
    }

    @JvmStatic
    fun obtainStyleForBottomPopDialog(context: Context, @StyleRes style: Int, defaultBean: BottomPopDialogAttrBean): BottomPopDialogAttrBean {
        // Reads the BottomPopDialog attributes directly from the given style resource, not from a
        // layout.
        val ta = context.obtainStyledAttributes(style, R.styleable.BottomPopDialog)
        val styleBean = BottomPopDialogAttrBean()
        obtainAttrsForBottomPopDialog(ta, styleBean, defaultBean)
        // The TypedArray is recycled once all values are copied out and must not be read after
        // this.
        ta.recycle()
        return styleBean
    }

    @JvmStatic
    fun makeDefaultOptionsPickerGroupAttrBean(bean: OptionsPickerGroupAttrBean, resources: Resources) {
        // Only optionSelectedBg is set, and the bean's other fields are left as they are.
        bean.optionSelectedBg = resources.getDrawable(R.drawable.lib_picker_selected_bg)
    }

    /**
     * Fills the null public fields of the custom config with the values of the default config.
     */
    @JvmStatic
    fun mergeUiConfig(configClass: Class<*>, defaultConfig: Any, customUiConfig: Any?): Any {
        // With no custom config the default object itself is returned, not a copy.
        if (customUiConfig == null) {
            return defaultConfig
        }
        // getFields lists only public fields, inherited ones included.
        val fields = configClass.fields
        try {
            for (field in fields) {
                val config = field.type
                // getSuperclass is null for primitives, interfaces and Object, so fields of those
                // types are skipped. Primitive fields could never be null anyway.
                val supperClass = config.superclass
                if (supperClass != null) {
                    val customObj = field.get(customUiConfig)
                    val defaultObj = field.get(defaultConfig)
                    if (customObj == null) {
                        // The default's reference is copied, so both configs share that object
                        // from then on.
                        field.set(customUiConfig, defaultObj)
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalAccessException) {
        }
        // The custom config is changed in place and also returned.
        return customUiConfig
    }
}
