/*
 * Sets a WaterMarkDrawable as the background of a View, or of an Activity's content view. The map
 * overload copies matched property entries into a WaterMarkInfo.Builder, builds the info and hands
 * it to the info overload. The info overload resolves the target view and picks one of two
 * drawable constructors. Map keys with no matching branch are ignored, so any property they would
 * set keeps its Builder default.
 */
package com.dallalix.widget.watermark

import android.app.Activity
import android.util.Log
import android.view.View
import com.dallalix.drawable.WaterMarkDrawable
import com.dallalix.widget.watermark.WaterMarkProperty.*

/**
 * 手动添加页面水印
 */
object WaterMarkHelper {

    /**
     * 手动添加水印
     * @param target Activity 或 View
     */
    @JvmStatic
    fun <T> addWaterMark(target: T, info: WaterMarkInfo) {
        // Resolving comes first, so a null or unsupported target throws IllegalArgumentException
        // before any drawable is built.
        val tarView: View = resolveTarget(target)

        // When useSubheading is false, the subheading size and color are never passed on, so
        // whatever info holds for them has no effect.
        val waterMarkDrawable = if (info.useSubheading) {
            Log.v("Library_Widget", "Has subheading ...")

            WaterMarkDrawable(
                tarView.context, info.markContent,
                // 水印内容参数
                info.markHeadingSize, info.markHeadingColor,       // 正文字体大小和颜色
                info.markSubheadingSize, info.markSubheadingColor,  // 副文字体大小和颜色
                info.markBackgroundColor, info.markDegree// 背景颜色，旋转角度
            )
        } else {
            // 未指定副文内容
            Log.v("Library_Widget", "No subheading ...")
            WaterMarkDrawable(
                tarView.context, info.markContent,
                // 水印内容参数
                info.markHeadingSize, info.markHeadingColor,       // 正文字体大小和颜色
                info.markBackgroundColor,    // 背景颜色，
                info.markDegree// 旋转角度
            )
        }

        // 启用背景水印
        tarView.background = waterMarkDrawable
    }

    /**
     * 手动添加水印
     * @param target Activity 或 View
     */
    @JvmStatic
    fun <T> addWaterMark(target: T, infoMap: Map<WaterMarkProperty, *>) {

        val builder = WaterMarkInfo.Builder()
        // Each value is cast with as, so a wrong type fails with an exception at that entry, for
        // example HEADING_SIZE mapped to "19" rather than 19.
        infoMap.forEach { (property, value) ->
            // 手动添加相关属性
            when (property) {
                HEADING_COLOR -> {
                    builder.setMarkHeadingColor(value as Int)
                }
                HEADING_SIZE -> {
                    builder.setMarkHeadingSize(value as Int)
                }
                MARK_CONTENT -> {
                    // MARK_CONTENT accepts a String or a List. From a List only String elements
                    // are kept, so listOf("a", 1, "b") gives ["a", "b"]. A value of any other type
                    // leaves the content unchanged.
                    if (value is String) {
                        builder.setMarkContent(value)
                    }
                    // 列表中只保留字符串内容
                    if (value is List<*>) {
                        builder.setMarkContent(value.filterIsInstance<String>())
                    }
                }
                MARK_DEGREE -> {
                    builder.setMarkDegree(value as Int)
                }
                SUBHEADING_COLOR -> {
                    builder.setMarkSubheadingColor(value as Int)
                }
                SUBHEADING_SIZE -> {
                    builder.setMarkSubheadingSize(value as Int)
                }
                USE_SUBHEADING -> {
                    builder.setUseSubheading(value as Boolean)
                }
                else -> {
                }
            }
        }

        // The build runs only after every entry is applied, and map keys are unique, so iteration
        // order cannot change the result.
        val info: WaterMarkInfo = builder.build()
        addWaterMark(target, info)
    }


    private fun <T> resolveTarget(target: T): View {
        if (target == null) {
            throw IllegalArgumentException("$target is not supported!!!")
        } else {
            // For an Activity, the android.R.id.content container gets the background, so the
            // watermark is drawn beneath that container's child views.
            return when (target) {
                is Activity -> target.window.decorView.findViewById<View>(android.R.id.content)
                is View -> target
                else -> throw IllegalArgumentException("$target is not supported!!! ")
            }
        }
    }
}
