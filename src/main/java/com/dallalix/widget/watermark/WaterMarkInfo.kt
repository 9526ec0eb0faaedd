/*
 * Holds the watermark settings that WaterMarkDrawable is built from. Because the constructor is
 * private, Builder.build() is the only way to create one. Builder defaults are a white background,
 * heading size 19, subheading size 16, a 45 degree angle, subheading off and empty content. Every
 * setter returns the same Builder, so calls can be chained. At construction the info copies each
 * value out of the Builder, so later Builder changes do not reach an info that was already built.
 */
package com.dallalix.widget.watermark

import android.graphics.Color
import android.support.annotation.ColorInt
import com.dallalix.drawable.WaterMarkDrawable

/**
 * 通过Builder构建水印信息。
 * @see [com.dallalix.drawable.WaterMarkDrawable]
 */
open class WaterMarkInfo private constructor(builder: Builder) {

    // 背景色
    val markBackgroundColor: Int

    // 正文字体颜色
    val markHeadingColor: Int

    // 副文字体颜色
    val markSubheadingColor: Int

    // 正文字体大小
    val markHeadingSize: Int

    // 副文字体大小
    val markSubheadingSize: Int

    // 水印内容
    val markContent: MutableList<String>  = ArrayList()

    // 旋转角度
    val markDegree: Int

    // 是否使用副文字内容
    val useSubheading: Boolean

    /**
     * The values are read through the Builder getters. The content is added into this instance's
     * own ArrayList, which is a copy and not the Builder's list.
     */
    init {
        markBackgroundColor = builder.getMarkBackgroundColor()
        markHeadingColor = builder.getMarkHeadingColor()
        markSubheadingColor = builder.getMarkSubheadingColor()
        markHeadingSize = builder.getMarkHeadingSize()
        markSubheadingSize = builder.getMarkSubheadingSize()
        markContent.addAll(builder.getMarkContent())
        markDegree = builder.getMarkDegree()
        useSubheading = builder.getUseSubheading()
    }

    class Builder {

        private var markBackgroundColor: Int = Color.WHITE
        private var markHeadingColor: Int = WaterMarkDrawable.MARK_DEFAULT_COLOR
        private var markHeadingSize: Int = 19
        private var markSubheadingColor: Int = WaterMarkDrawable.MARK_DEFAULT_COLOR
        private var markSubheadingSize: Int = 16
        /**
         * The Builder keeps this single list for its whole life. The content setters clear it and
         * refill it, and never replace the reference.
         */
        private var markContent: MutableList<String> = ArrayList()
        private var markDegree: Int = 45

        /**
         * 是否使用副文内容，默认不使用（false）
         */
        private var useSubheading: Boolean = false

        fun getMarkBackgroundColor(): Int = markBackgroundColor

        fun getMarkHeadingColor(): Int = markHeadingColor

        fun getMarkSubheadingColor(): Int = markSubheadingColor

        fun getMarkHeadingSize(): Int = markHeadingSize

        fun getMarkSubheadingSize(): Int = markSubheadingSize

        /**
         * This returns the Builder's live list, not a copy. The WaterMarkInfo constructor makes
         * the copy when build() is called.
         */
        fun getMarkContent(): List<String> = markContent

        fun getMarkDegree(): Int = markDegree

        fun getUseSubheading(): Boolean = useSubheading

        /**
         * 设置背景色
         */
        fun setMarkBackgroundColor(@ColorInt color: Int): Builder {
            this.markBackgroundColor = color
            return this
        }

        /**
         * 设置正文字体颜色
         */
        fun setMarkHeadingColor(@ColorInt color: Int): Builder {
            this.markHeadingColor = color
            return this
        }

        /**
         * 设置副文字体颜色
         */
        fun setMarkSubheadingColor(@ColorInt color: Int): Builder {
            this.markSubheadingColor = color
            return this
        }

        /**
         * 设置主文字体大小
         */
        fun setMarkHeadingSize(size: Int): Builder {
            this.markHeadingSize = size
            return this
        }

        /**
         * 设置副文字体大小
         */
        fun setMarkSubheadingSize(size: Int): Builder {
            this.markSubheadingSize = size
            return this
        }

        /**
         * 设置水印内容列表
         */
        fun setMarkContent(labels: List<String>?): Builder {
            // A null list leaves the content empty. Because clear() runs before addAll(), passing
            // this Builder's own getMarkContent() list would also leave the content empty.
            markContent.clear()
            markContent.addAll(labels ?: ArrayList())
            return this
        }

        /**
         * 设置水印内容
         */
        fun setMarkContent(labels: String?): Builder {
            markContent.clear()
            // A null String is stored as one empty-string entry, so the content size is 1, not 0.
            markContent.addAll(arrayListOf(labels ?: ""))
            return this
        }

        /**
         * 旋转角度
         */
        fun setMarkDegree(degree: Int): Builder {
            this.markDegree = degree
            return this
        }

        /**
         * 是否使用副标题
         */
        fun setUseSubheading(yes: Boolean = false): Builder {
            // The default argument is false, so setUseSubheading() with no argument turns the
            // subheading off.
            this.useSubheading = yes
            return this
        }

        // 构建
        fun build(): WaterMarkInfo {
            // build() can be called more than once. Each call returns a separate WaterMarkInfo
            // with its own copy of the content.
            return WaterMarkInfo(this)
        }
    }
}
