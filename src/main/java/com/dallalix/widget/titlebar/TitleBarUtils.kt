/*
 * Builds title bar styling. obtainStyle copies ImmerseTitleBar attributes into a
 * TitleBarStyleSetting and uses each current field as the fallback, so whatever the setting held
 * before acts as the default. getUiConfigFromAttr seeds a fresh setting with dimension resources
 * and then applies layout attributes. mergeStyleId applies a style resource on top of an existing
 * setting, so calling it after the layout read lets the style win for each attribute it defines.
 * The dark and light factories fill a TitleBarUITemplate with matching colors, a back icon and the
 * micro bar backgrounds that MicroBar.set consumes.
 */
package com.dallalix.widget.titlebar

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.ColorDrawable
import android.support.annotation.StyleRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet

import com.dallalix.widget.R
import com.dallalix.widget.titlebar.bean.TitleBarStyleSetting
import com.dallalix.widget.titlebar.bean.TitleBarUITemplate
import com.dallalix.widget.util.Utils

object TitleBarUtils {

    /**
     * Reads the ImmerseTitleBar attributes into [setting], keeping its values as defaults,
     * and recycles [ta].
     */
    fun obtainStyle(ta: TypedArray, setting: TitleBarStyleSetting) {
        setting.theme = ta.getInt(R.styleable.ImmerseTitleBar_tlb_theme, setting.theme)
        // getString gives null for an unset attribute, so the elvis operator keeps the existing
        // title; the left text below works the same way.
        setting.title = ta.getString(R.styleable.ImmerseTitleBar_tlb_title)
                ?: setting.title
        setting.titleAlign = ta.getInt(R.styleable.ImmerseTitleBar_tlb_titleAlign, setting.titleAlign)
        setting.backImageVisible = ta.getBoolean(R.styleable.ImmerseTitleBar_tlb_backImageVisible, setting.backImageVisible)
        setting.leftTextVisible = ta.getBoolean(R.styleable.ImmerseTitleBar_tlb_leftTextVisible, setting.leftTextVisible)
        setting.leftText = ta.getString(R.styleable.ImmerseTitleBar_tlb_leftText)
                ?: setting.leftText
        setting.mode = ta.getInt(R.styleable.ImmerseTitleBar_tlb_mode, setting.mode)
        setting.leftTextColor = ta.getColor(R.styleable.ImmerseTitleBar_tlb_leftTextColor, setting.leftTextColor)
        setting.titleTexBold = ta.getBoolean(R.styleable.ImmerseTitleBar_tlb_title_text_bold, setting.titleTexBold)
        setting.subtitleTexBold = ta.getBoolean(R.styleable.ImmerseTitleBar_tlb_subtitle_text_bold, setting.subtitleTexBold)

        // Drawables are replaced only when the attribute resolves to one, so a missing image never
        // clears an earlier default.
        val titleImage = ta.getDrawable(R.styleable.ImmerseTitleBar_tlb_title_image)
        if (titleImage != null) {
            setting.titleImage = titleImage
        }
        val backImage = ta.getDrawable(R.styleable.ImmerseTitleBar_tlb_back_image)
        if (backImage != null) {
            setting.backImage = backImage
        }

        // Dimension attributes are converted to whole pixels for the current display; the existing
        // field is returned when the attribute is absent.
        setting.titleImageMarginLeft = ta.getDimensionPixelSize(R.styleable.ImmerseTitleBar_tlb_title_image_marginLeft, setting.titleImageMarginLeft)
        setting.paddingRight = ta.getDimensionPixelSize(R.styleable.ImmerseTitleBar_tlb_paddingRight, setting.paddingRight)
        setting.subtitleTextSize = ta.getDimensionPixelSize(R.styleable.ImmerseTitleBar_tlb_subtitle_text_size, setting.subtitleTextSize)
        setting.titleTextSize = ta.getDimensionPixelSize(R.styleable.ImmerseTitleBar_tlb_title_text_size, setting.titleTextSize)
        setting.tlbHeight = ta.getDimensionPixelSize(R.styleable.ImmerseTitleBar_tlb_height, setting.tlbHeight)


        // Recycling here means ta must not be read after this call, and both callers obtain a
        // fresh TypedArray for each use.
        ta.recycle()
    }

    fun getUiConfigFromAttr(context: Context, attrs: AttributeSet): TitleBarStyleSetting {
        // Attributes come only from attrs, with no default style attribute or style resource
        // passed.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ImmerseTitleBar)
        val titleBarStyle = TitleBarStyleSetting()
        // These resource values are set before obtainStyle so they serve as fallbacks when the
        // layout leaves an attribute out. tlbHeight gets no resource default here and keeps the
        // setting's initial value.
        titleBarStyle.titleImageMarginLeft = context.resources.getDimensionPixelSize(R.dimen.lib_tb_title_image_marginLeft)
        titleBarStyle.paddingRight = context.resources.getDimensionPixelSize(R.dimen.lib_tb_rightLayout_paddingRight)
        titleBarStyle.titleTextSize = context.resources.getDimensionPixelSize(R.dimen.lib_tb_title_text_size)
        titleBarStyle.subtitleTextSize = context.resources.getDimensionPixelSize(R.dimen.lib_tb_subtitle_text_size)
        obtainStyle(ta, titleBarStyle)
        return titleBarStyle
    }

    /**
     * Differs from the light template only in the resource ids. MicroBar.set tints its icons only
     * when the resolved imageTintColor is not 0.
     */
    fun makeDarkTitleBarUITemplate(context: Context): TitleBarUITemplate {
        val titleBarUIModel = TitleBarUITemplate()
        titleBarUIModel.textColor = ContextCompat.getColor(context, R.color.lib_titlebar_dark_title_textColor)
        titleBarUIModel.background = ColorDrawable(ContextCompat.getColor(context, R.color.lib_tb_dark_background))
        titleBarUIModel.backImageSrc = R.mipmap.lib_dark_back
        titleBarUIModel.microBarBg = Utils.getDrawable(context, R.drawable.lib_micro_bg_dark)
        titleBarUIModel.microBarLeftBg = Utils.getDrawable(context, R.drawable.lib_micro_left_bg_selector_dark)
        titleBarUIModel.microBarRightBg = Utils.getDrawable(context, R.drawable.lib_micro_right_bg_selector_dark)
        titleBarUIModel.imageTintColor = ContextCompat.getColor(context, R.color.lib_tb_dark_tint)
        return titleBarUIModel
    }

    fun makeLightTitleBarUITemplate(context: Context): TitleBarUITemplate {
        val titleBarUIModel = TitleBarUITemplate()
        titleBarUIModel.textColor = ContextCompat.getColor(context, R.color.lib_titlebar_light_title_textColor)
        titleBarUIModel.background = ColorDrawable(ContextCompat.getColor(context, R.color.lib_tb_light_background))
        titleBarUIModel.backImageSrc = R.mipmap.lib_light_back
        titleBarUIModel.microBarBg = Utils.getDrawable(context, R.drawable.lib_micro_bg_light)
        titleBarUIModel.microBarLeftBg = Utils.getDrawable(context, R.drawable.lib_micro_left_bg_selector_light)
        titleBarUIModel.microBarRightBg = Utils.getDrawable(context, R.drawable.lib_micro_right_bg_selector_light)
        titleBarUIModel.imageTintColor = ContextCompat.getColor(context, R.color.lib_tb_light_tint)
        return titleBarUIModel
    }

    fun mergeStyleId(context: Context, @StyleRes styleId: Int, setting: TitleBarStyleSetting) {
        // Reads the style resource directly, so only the attributes that style defines overwrite
        // setting; obtainStyle recycles ta.
        val ta = context.obtainStyledAttributes(styleId, R.styleable.ImmerseTitleBar)
        obtainStyle(ta, setting)
    }
}
