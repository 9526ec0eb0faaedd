/*
 * Holds the settings a caller builds for the calendar picker and carries them inside an Intent as
 * a Parcelable. Each fluent method assigns fields and returns this so that calls can chain. The
 * property setters are private, so outside code changes values only through these methods.
 * writeToParcel and the Parcel constructor share one field order: dates go as Serializable, style
 * as a nullable value, UiOptions as a nested Parcelable, the map with writeMap, and the flag as 0
 * or 1. The nested UiOptions class carries colors and mark point sizes the same way.
 */
package com.dallalix.widget.calendar

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.ColorInt
import android.support.annotation.StyleRes
import java.util.Date
import kotlin.jvm.JvmField

/**
 * description: 日期选择选项配置类
 *
 */
class CalendarPickerOptions() : Parcelable {
    //选择的模式，范围选择和单日选择
    var pickMode: Int = 1
        /**
         * Defaults to 1 when pickMode() is never called.
         */
        private set
    //用户可以选择的开始日期，即早于这个日期的日历按钮不可用
    var selectableStartDate: Date? = null
        private set
    //用户可以选择的结束日期，即晚于这个日期的日历按钮不可用
    var selectableEndDate: Date? = null
        private set
    //展示年月的开始时间，即早于这个时间的年月不会被显示在显示范围内
    var showStartDate: Date? = null
        private set
    //展示年月的结束时间，即晚于这个时间的年月不会被显示在显示范围内
    var showEndDate: Date? = null
        private set
    //默认选中的开始日期
    var selectedStartDate: Date? = null
        private set
    //默认选中的结束日期
    var selectedEndDate: Date? = null
        private set
    //单日选择时默认选中的日期
    var selectedSingleDate: Date? = null
        private set
    //样式风格，可选项：THEME_LIGHT；THEME_DARK
    var style: Int? = null
        private set
    var uiOptions: UiOptions? = null
        private set
    /**
     * Each key is a list of dates that share one color int, the value.
     */
    var markDatesColorMap: HashMap<List<Date>, Int>? = null
        private set
    //是否可以选择同一天
    var startCanSameAsEndDate: Boolean = false
        private set

    fun pickMode(pickMode: Int): CalendarPickerOptions {
        this.pickMode = pickMode
        return this
    }

    /**
     * Either bound may be null, and unlike showDateRange no ordering check is made here.
     */
    fun selectableDateRange(startDate: Date?, endDate: Date?): CalendarPickerOptions {
        this.selectableStartDate = startDate
        this.selectableEndDate = endDate
        return this
    }

    fun showDateRange(startDate: Date, endDate: Date): CalendarPickerOptions {
        // Values are stored only when start is strictly before end; equal or reversed dates keep
        // the earlier values (null by default), and the builder is still returned.
        if (startDate < endDate) {
            this.showStartDate = startDate
            this.showEndDate = endDate
        }
        return this
    }

    /**
     * endDate may be null, leaving only a start date preselected.
     */
    fun selectedDateRange(startDate: Date, endDate: Date?): CalendarPickerOptions {
        this.selectedStartDate = startDate
        this.selectedEndDate = endDate
        return this
    }

    fun selectedSingleDate(selectedDate: Date): CalendarPickerOptions {
        this.selectedSingleDate = selectedDate
        return this
    }

    fun markDatesColorMap(markDatesColorMap: HashMap<List<Date>, Int>): CalendarPickerOptions {
        this.markDatesColorMap = markDatesColorMap
        return this
    }

    fun startCanSameAsEndDate(startCanSameAsEndDate: Boolean): CalendarPickerOptions {
        this.startCanSameAsEndDate = startCanSameAsEndDate
        return this
    }

    fun style(@StyleRes style: Int): CalendarPickerOptions {
        this.style = style
        return this
    }

    /**
     * This method shares its name with the nested class; a call with a UiOptions argument resolves
     * to this setter.
     */
    fun UiOptions(uiOptions: UiOptions): CalendarPickerOptions {
        this.uiOptions = uiOptions
        return this
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    public constructor(source: Parcel) : this() {
        pickMode = source.readInt()
        selectableStartDate = source.readSerializable() as Date?
        selectableEndDate = source.readSerializable() as Date?
        showStartDate = source.readSerializable() as Date?
        showEndDate = source.readSerializable() as Date?
        selectedStartDate = source.readSerializable() as Date?
        selectedEndDate = source.readSerializable() as Date?
        selectedSingleDate = source.readSerializable() as Date?
        style = source.readValue(Int::class.java.classLoader) as Int?
        uiOptions = source.readParcelable(UiOptions::class.java.classLoader) as UiOptions?
        markDatesColorMap = source.readHashMap(HashMap::class.java.classLoader) as HashMap<List<Date>, Int>?
        startCanSameAsEndDate = source.readInt() == 1
    }

    override fun describeContents() = 0

    /**
     * The order of writes here defines the parcel layout that the Parcel constructor reads.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(pickMode)
        writeSerializable(selectableStartDate)
        writeSerializable(selectableEndDate)
        writeSerializable(showStartDate)
        writeSerializable(showEndDate)
        writeSerializable(selectedStartDate)
        writeSerializable(selectedEndDate)
        writeSerializable(selectedSingleDate)
        // writeValue is used instead of writeInt so that a null style survives the trip.
        writeValue(style)
        // A null uiOptions is written as a null parcelable and comes back as null.
        writeParcelable(uiOptions, 0)
        writeMap(markDatesColorMap)
        writeInt(if (startCanSameAsEndDate) 1 else 0)
        // with returns its last expression, so Unit matches the Unit return type of writeToParcel.
        Unit
    }

    companion object {
        private const val serialVersionUID = 5990939387657237756L

        @JvmField
        val CREATOR: Parcelable.Creator<com.dallalix.widget.calendar.CalendarPickerOptions> = object : Parcelable.Creator<com.dallalix.widget.calendar.CalendarPickerOptions> {
            override fun createFromParcel(source: Parcel): com.dallalix.widget.calendar.CalendarPickerOptions = com.dallalix.widget.calendar.CalendarPickerOptions(source)
            override fun newArray(size: Int): Array<com.dallalix.widget.calendar.CalendarPickerOptions?> = arrayOfNulls(size)
        }
    }

    /**
     * Holds optional drawing settings; a null field means no value was set here.
     */
    class UiOptions() : Parcelable {
        //主要的高亮颜色，比如选中的日期的背景
        var highLightPrimaryColor: Int? = null
            private set
        //次要的高亮颜色，比如区间选择时，在中间的日期的背景
        var highLightLightColor: Int? = null
            private set
        var markpointRadius: Float? = null
            private set
        var markpointGap: Float? = null
            private set
        //高亮日期背景的形状，已不再生效
        var highlightBgShape: Int? = 0
            private set

        @Deprecated("请使用fun colorAccent(@ColorInt colorAccent:Int)")
        fun highLightPrimaryColor(@ColorInt highLightPrimaryColor: Int): UiOptions {
            this.highLightPrimaryColor = highLightPrimaryColor
            return this
        }

        @Deprecated("请使用fun colorAccentLight(@ColorInt colorAccentLight:Int)")
        fun highLightLightColor(@ColorInt highLightLightColor: Int): UiOptions {
            this.highLightLightColor = highLightLightColor
            return this
        }

        fun colorAccent(@ColorInt colorAccent: Int): UiOptions {
            highLightPrimaryColor = colorAccent
            return this
        }

        fun colorAccentLight(@ColorInt colorAccentLight: Int): UiOptions {
            highLightLightColor = colorAccentLight
            return this
        }

        /**
         * The value is stored as given, in pixels, with no conversion.
         */
        fun markpointRadiusPx(markpointRadiusPx: Float): UiOptions {
            markpointRadius = markpointRadiusPx
            return this
        }

        fun markpointGapPx(markpointGapPx: Float): UiOptions {
            markpointGap = markpointGapPx
            return this
        }
        @Deprecated("选中日期背景形状固定为圆形，此方法已经无效")
        fun highlightBgShape(highlightBgShape: Int): UiOptions {
            this.highlightBgShape = highlightBgShape
            return this
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            // Five values in this order; the Parcel constructor reads them back in the same order.
            writeValue(highLightPrimaryColor)
            writeValue(highLightLightColor)
            writeValue(markpointRadius)
            writeValue(markpointGap)
            writeValue(highlightBgShape)
            Unit
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UiOptions> = object : Parcelable.Creator<UiOptions> {
                override fun createFromParcel(source: Parcel): UiOptions = UiOptions(source)
                override fun newArray(size: Int): Array<UiOptions?> = arrayOfNulls(size)
            }
        }

        /**
         * Must mirror writeToParcel's order: primary color, light color, radius, gap, shape.
         */
        public constructor(source: Parcel) : this() {
            highLightPrimaryColor = source.readValue(Int::class.java.classLoader) as Int?
            highLightLightColor = source.readValue(Int::class.java.classLoader) as Int?
            markpointRadius = source.readValue(Float::class.java.classLoader) as Float?
            markpointGap = source.readValue(Float::class.java.classLoader) as Float?
            highlightBgShape = source.readValue(Float::class.java.classLoader) as Int?
        }
    }
}
