/*
 * Builds the options used by the media preview by filling gaps in caller-supplied values with
 * defaults. Whole options are merged with defaults built in code, and UI options are merged with
 * values read from a theme style. In both merges a colorAccent of 0 or a titleBarBgResId of 0 or
 * less counts as unset and is replaced. The caller's objects are changed in place and returned, so
 * the result is the caller's own instance whenever one was passed.
 */
package com.dallalix.widget.mediapreview.internal

import android.content.Context

import com.dallalix.widget.R
import com.dallalix.widget.mediapreview.MediaPreviewOptions
import com.dallalix.widget.mediapreview.MediaPreviewOptions.UIOptions

/**
 * @desc : 预览工具类【内部使用】
 */
internal object Util {

    /**
     * 获取合并后的之后[MediaPreviewOptions]
     *
     * @param userOptions 用户设置的参数
     *
     * @return 合并后的[MediaPreviewOptions]
     */
    fun getMergeMediaPreviewOptions(
        context: Context,
        userOptions: MediaPreviewOptions?
    ): MediaPreviewOptions {
        // A new default object is built on every call, so merging never changes a shared default.
        val defaultMediaPreviewOptions = getDefaultMediaPreviewOptions(context)
        return mergeMediaPreviewOptions(defaultMediaPreviewOptions, userOptions)
    }

    /**
     * 获取合并主题的[MediaPreviewOptions.UIOptions]
     * @param context 上下文
     * @param mergeUiOptions 合并UI
     * @param mergeStyleId 主题样式id
     * @return 获取合并之后的[MediaPreviewOptions.UIOptions]
     */
    fun mergeStyleUiOptions(
        context: Context,
        mergeUiOptions: MediaPreviewOptions.UIOptions?,
        mergeStyleId: Int
    ): MediaPreviewOptions.UIOptions {
        // The style is parsed again on each call; nothing is cached between calls.
        val styleUiOptions = parseStyle(context, mergeStyleId)
        return mergeStyleUiOptions(mergeUiOptions, styleUiOptions)
    }

    /**
     * 将用户设置的[MediaPreviewOptions] 与默认设置的[MediaPreviewOptions] 进行合并
     *
     * @param basicMediaPreviewOptions 默认的[MediaPreviewOptions]
     * @param mergeMediaPreviewOptions  用户[MediaPreviewOptions]
     *
     * @return  返回合并后的[MediaPreviewOptions]
     */
    private fun mergeMediaPreviewOptions(
        basicMediaPreviewOptions: MediaPreviewOptions,
        mergeMediaPreviewOptions: MediaPreviewOptions?
    ): MediaPreviewOptions {
        // With no caller options there is nothing to merge, and the defaults come back unchanged.
        if (null == mergeMediaPreviewOptions) {
            return basicMediaPreviewOptions
        }
        // The caller's UIOptions is changed in place rather than copied.
        val mergeUIOptions = mergeMediaPreviewOptions.uiOptions
        if (null != mergeUIOptions) {
            // Zero counts as unset here, so an accent whose int value is 0 cannot be kept; it
            // always takes the default accent.
            if (mergeUIOptions.colorAccent == 0) {
                mergeUIOptions.colorAccent = basicMediaPreviewOptions.uiOptions?.colorAccent ?: 0
            }
            //判断是否满足 先前条件,不满足则取默认值
            if (mergeUIOptions.titleBarBgResId <= 0) {
                // Example: a caller value of 0 or -1 becomes the default color resource id, while
                // any positive id is kept.
                mergeUIOptions.titleBarBgResId =
                    basicMediaPreviewOptions.uiOptions?.titleBarBgResId ?: 0
            }
        }
        // A caller without UIOptions gets the default object itself, so later changes to one show
        // up in the other.
        if (null == mergeMediaPreviewOptions.uiOptions) {
            mergeMediaPreviewOptions.setUIOptions(basicMediaPreviewOptions.uiOptions)
        }
        return mergeMediaPreviewOptions
    }

    /**
     * 获取默认的[MediaPreviewOptions]
     *
     * @param context 上下文
     *
     * @return [MediaPreviewOptions]
     */
    private fun getDefaultMediaPreviewOptions(context: Context): MediaPreviewOptions {
        // Both fields below are set after setUIOptions, which works because the same UIOptions
        // instance is changed.
        val defaultMediaPreviewOptions = MediaPreviewOptions()
        val uiOptions = UIOptions()
        defaultMediaPreviewOptions.setUIOptions(uiOptions)
        uiOptions.colorAccent = com.dallalix.widget.mediapicker.Util.getDefaultColorAccent(context)
        uiOptions.titleBarBgResId = R.color.lib_media_picker_horizantal_preview_bg
        return defaultMediaPreviewOptions
    }

    /**
     * 解析主题styler属性
     *
     * @param context 上下文
     * @param themeStyleId 主题样式Id
     */
    private fun parseStyle(context: Context, themeStyleId: Int): UIOptions {
        val styleUiOptions = UIOptions()
        // The attributes come from the given style resource, not from the current theme or a view.
        val typedArray = context.obtainStyledAttributes(themeStyleId, R.styleable.MediaPicker)
        // An attribute missing from the style falls back to the library's default accent.
        styleUiOptions.colorAccent = typedArray.getColor(
            R.styleable.MediaPicker_mp_colorAccent,
            com.dallalix.widget.mediapicker.Util.getDefaultColorAccent(context)
        )
        // A missing title bar attribute gives 0, which the merge then treats as unset.
        styleUiOptions.titleBarBgResId =
            typedArray.getResourceId(R.styleable.MediaPicker_mp_titleBarBg, 0)
        // The TypedArray is released before returning; it must not be read after this.
        typedArray.recycle()
        return styleUiOptions

    }


    /**
     * 合并ui属性
     * @param uiOptions UI参数
     * @param styleUIOptions 主题样式解析出来的UI参数
     * @return 合并之后的[UIOptions]
     */
    private fun mergeStyleUiOptions(
        uiOptions: UIOptions?,
        styleUIOptions: UIOptions
    ): UIOptions {
        // Example: the caller has accent 0 and the style has a non-zero accent, so the style's
        // accent is used; a caller title bar id of 7 stays 7.
        if (uiOptions != null) {
            if (uiOptions.colorAccent == 0) {
                uiOptions.colorAccent = styleUIOptions.colorAccent
            }
            if (uiOptions.titleBarBgResId <= 0) {
                uiOptions.titleBarBgResId = styleUIOptions.titleBarBgResId
            }
            return uiOptions
        }
        // With no caller UI options, the parsed style object is returned as it is.
        return styleUIOptions

    }
}
