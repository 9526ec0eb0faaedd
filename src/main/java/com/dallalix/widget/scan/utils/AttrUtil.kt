/*
 * Builds scan box styling. mergeUiConfig fills unset fields of a custom config object from a
 * default one by reflection. makeDefaultScanBoxViewStyle seeds a ScanBoxViewStyleBean with
 * built-in values, and obtainAttrsForScanBoxView then lays XML attributes over that bean. The two
 * bean methods are meant to run in that order, because each attribute read falls back to the value
 * already in the bean.
 */
package com.dallalix.widget.scan.utils

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

import com.dallalix.widget.R
import com.dallalix.widget.WidgetLibSetting
import com.dallalix.widget.scan.bean.ScanBoxViewStyleBean

object AttrUtil {
    /**
     * Fills every null public field of [customUiConfig] whose type has a superclass
     * with the value from [defaultConfig].
     */
    @JvmStatic
    fun mergeUiConfig(configClass: Class<*>, defaultConfig: Any, customUiConfig: Any?): Any {
        // A null custom config yields the default object itself, not a copy of it.
        if (customUiConfig == null) {
            return defaultConfig
        }

        val fields = configClass.fields
        try {
            for (field in fields) {
                val type = field.type
                // Primitive and interface field types have no superclass, so an int field is never
                // filled, while a String or Drawable field (superclass Object) is.
                val superclass = type.superclass
                if (superclass != null) {
                    val customValue = field.get(customUiConfig)
                    val defaultValue = field.get(defaultConfig)
                    if (customValue == null) {
                        field.set(customUiConfig, defaultValue)
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalAccessException) {
        }

        return customUiConfig
    }

    /**
     * Sets fixed starting values. scanLineAnimDuration is not touched here, so it keeps whatever
     * the bean already holds.
     */
    @JvmStatic
    fun makeDefaultScanBoxViewStyle(bean: ScanBoxViewStyleBean, context: Context) {
        bean.accentColor = WidgetLibSetting.primaryColor
        bean.borderVisible = true
        bean.scanLineDrawable = ContextCompat.getDrawable(context, R.mipmap.lib_qrcode_line)
        bean.scanLineVisible = true
    }

    @JvmStatic
    fun obtainAttrsForScanBoxView(ta: TypedArray, defaultBean: ScanBoxViewStyleBean) {
        // A missing drawable attribute returns null, so the line image from the defaults is
        // replaced only when the layout sets one.
        val scanLineDrawable: Drawable? = ta.getDrawable(R.styleable.ScanBoxView_scvScanLineDrawable)
        if (scanLineDrawable != null) {
            defaultBean.scanLineDrawable = scanLineDrawable
        }
        defaultBean.accentColor = ta.getColor(R.styleable.ScanBoxView_scvAccentColor, defaultBean.accentColor)
        defaultBean.scanLineVisible = ta.getBoolean(R.styleable.ScanBoxView_scvScanLineVisible, defaultBean.scanLineVisible)
        defaultBean.borderVisible = ta.getBoolean(R.styleable.ScanBoxView_scvBorderVisible, defaultBean.borderVisible)
        // The duration goes through Int because it is read with getInteger, and the bean's current
        // value is the fallback. The caller keeps ownership of ta, which is not recycled here.
        defaultBean.scanLineAnimDuration = ta.getInteger(R.styleable.ScanBoxView_scvScanLineAnimDuration, defaultBean.scanLineAnimDuration.toInt()).toLong()
    }

}
