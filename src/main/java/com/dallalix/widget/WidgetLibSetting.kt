/*
 * Keeps library-wide UI settings in one mutable singleton: the UI unified hook, the title view
 * class for the bottom pop dialog, an optional picker style id and the primary color. Each setter
 * stores its value and returns the object, so calls can be chained. Because every field is
 * @JvmField, Java code can also read and write the fields directly, skipping the setters. init
 * only clears cached files.
 */
package com.dallalix.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import com.dallalix.widget.common.CacheFileManager
import com.dallalix.widget.pop.BottomPopDialogTitleView

/**
 * widget全局设置管理类
 */
object WidgetLibSetting {
    /**
     * Defaults to an instance of DefaultWidgetLibUiUnified, which adds nothing to its parent type.
     */
    @JvmField
    var widgetLibUiUnified: WidgetLibUiUnifiedInterface = DefaultWidgetLibUiUnified()

    /**
     * 全局设置bottomPopDialog的titleView的class,
     * 这样按需求做新的样式即可,例如添加额外的控件什么的
     */
    @JvmField
    var bottomPopDialogTitleViewClass: Class<*> = BottomPopDialogTitleView::class.java

    /**
     * Null means no style id was given; the setter takes a non-null Int, so only a direct field
     * write can set it back to null.
     */
    @JvmField
    var pickerViewStyleId: Int? = null

    /**
     * 默认主题色
     */
    @JvmField
    var primaryColor: Int = Color.parseColor("#1677ff")

    /**
     * 设置[com.dallalix.widget.WidgetProvider]使用的FileProvider authority后缀
     */
    @JvmStatic
    fun setFileProviderAuthority(authority:String){
        // Writes into WidgetProvider's static field, so the last call wins.
        WidgetProvider.PLUGIN_HOST_PROVIDER_AUTHORITY_SUFFIX = authority
    }


    /**
     * 初始化,清理缓存文件
     */
    @JvmStatic
    fun init(context: Context) {
        // Clearing cached files through CacheFileManager is all init does.
        CacheFileManager.clearCache(context)
    }

    @JvmStatic
    fun setWidgetUiUnified(widgetLibUiUnified: WidgetLibUiUnifiedInterface):WidgetLibSetting {
        this.widgetLibUiUnified = widgetLibUiUnified
        return this
    }

    /**
     * 设置bottomPopDialog的titleView的class
     */
    @JvmStatic
    fun <T :BottomPopDialogTitleView>setBottomPopDialogTitleView(bottomPopDialogTitleViewClass: Class<T>):WidgetLibSetting {
        // The bound on T lets this setter accept only BottomPopDialogTitleView subclasses, while a
        // direct write to the Class<*> field accepts any class.
        this.bottomPopDialogTitleViewClass = bottomPopDialogTitleViewClass
        return this
    }

    @JvmStatic
    fun setPickerViewStyleId(pickerViewStyleId:Int):WidgetLibSetting{
        this.pickerViewStyleId = pickerViewStyleId
        return this
    }

    @JvmStatic
    fun setPrimaryColor(primaryColor: Int):WidgetLibSetting{
        this.primaryColor = primaryColor
        return this
    }

    @JvmStatic
    fun getWidgetUiUnified(): WidgetLibUiUnifiedInterface {
        return widgetLibUiUnified
    }


    /**
     * 用到的颜色
     */
    class ColorConfig {
        /**
         * 主题色
         */
        public var primaryColor:Int = Color.parseColor("#1598FF")

        /**
         * 标题栏背景
         */
        public var titleBarBackground = ColorDrawable(primaryColor)


    }

    class DefaultWidgetLibUiUnified : WidgetLibUiUnifiedInterface()


}
