/*
 * Builds the color and background settings for the level picker dialog. A default set comes from
 * the library setting and color resources, and a style's LevelPickerDialog attributes are then
 * read over it. obtainStyleForLevelPickerDialog opens a TypedArray for the given style, fills the
 * caller's bean through obtainAttrsForLevelPickerDialog, recycles the array and returns that same
 * bean. When a color attribute is absent, it takes the matching field of defaultBean.
 */
package com.dallalix.widget.levelpicker.internal

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.support.annotation.StyleRes
import android.support.v4.content.ContextCompat
import com.dallalix.widget.R
import com.dallalix.widget.WidgetLibSetting

object AttrUtil {

    @JvmStatic
    fun obtainStyleForLevelPickerDialog(
        context: Context,
        @StyleRes
        style: Int,
        bean: LevelpickerAttrBean,
        defaultBean: LevelpickerAttrBean
    ): LevelpickerAttrBean {
        // The array is recycled as soon as apply has filled the bean, so it must not be kept or
        // read afterwards.
        context.obtainStyledAttributes(
            style,
            R.styleable.LevelPickerDialog
        ).apply {
            obtainAttrsForLevelPickerDialog(
                this,
                bean,
                defaultBean
            )
        }.recycle()

        // Returns the same bean object that was passed in, now filled, not a new one.
        return bean
    }

    @JvmStatic
    fun obtainAttrsForLevelPickerDialog(
        ta: TypedArray,
        bean: LevelpickerAttrBean,
        defaultBean: LevelpickerAttrBean
    ) {
        ta.run {
            bean.accentColor = getColor(
                R.styleable.LevelPickerDialog_lib_levelpicker_accentColor,
                defaultBean.accentColor
            )
            // Unlike the colors, a missing drawable keeps bean.background as it was instead of
            // taking defaultBean's value.
            bean.background = getDrawable(R.styleable.LevelPickerDialog_lib_levelpicker_bg)
                ?: bean.background
            bean.backgroundColor = getColor(
                R.styleable.LevelPickerDialog_lib_levelpicker_bg_color,
                defaultBean.backgroundColor
            )
            bean.dividerColor = getColor(
                R.styleable.LevelPickerDialog_lib_levelpicker_divider_color,
                defaultBean.dividerColor
            )
            bean.labelColor = getColor(
                R.styleable.LevelPickerDialog_lib_levelpicker_label_textColor,
                defaultBean.labelColor
            )
            bean.normalColor = getColor(
                R.styleable.LevelPickerDialog_lib_levelpicker_normal_textColor,
                defaultBean.normalColor
            )
            bean.titleColor = getColor(
                R.styleable.LevelPickerDialog_lib_levelpicker_dialog_title_textColor,
                defaultBean.titleColor
            )
        }
    }

    @JvmStatic
    fun makeDefaultLevelpickerAttrBean(context: Context): LevelpickerAttrBean {
        return LevelpickerAttrBean().apply {
            // The library setting is read when this runs, so later changes to it do not reach
            // beans already made.
            accentColor = WidgetLibSetting.primaryColor
            // background starts as null, and obtainAttrsForLevelPickerDialog only replaces it when
            // the style supplies a drawable.
            background = null
            backgroundColor = Color.WHITE
            dividerColor = ContextCompat.getColor(context, R.color.lib_levelpicker_line)
            labelColor = ContextCompat.getColor(context, R.color.lib_levelpicker_tip)
            normalColor = ContextCompat.getColor(context, R.color.lib_levelpicker_name)
            titleColor = ContextCompat.getColor(context, R.color.lib_levelpicker_title)
        }
    }
}
