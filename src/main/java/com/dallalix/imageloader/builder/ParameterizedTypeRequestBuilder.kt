/*
 * Collects image display options through chained setters, and each setter stores its value and
 * returns the builder as its concrete subtype T. parameterized() then copies the stored options
 * onto the loader that the subclass supplies through abstractImageLoader. into() runs that copy,
 * so options must be set before into() is called.
 */
package com.dallalix.imageloader.builder

import android.content.Context
import android.widget.ImageView

import com.dallalix.imageloader.bridge.AbstractImageLoader
import com.dallalix.imageloader.target.ScaleType

/**
 * Description: 参数化请求参数配置器
 */
abstract class ParameterizedTypeRequestBuilder<T : ParameterizedTypeRequestBuilder<T>>(context: Context) :
    HttpRequestBuilder<T>() {

    var errorId: Int = 0
        private set

    var placeholderId: Int = 0
        private set

    var roundedCorners: Int? = null
        private set

    var scaleType: ScaleType? = null
        private set

    /**
     * Both resize fields start at -1 and are passed to the loader unchanged when resize() is never
     * called.
     */
    var resizeHeight: Int = -1
        private set

    var resizeWidth: Int = -1
        private set

    /**
     * 配置错误图
     */
    fun error(resId: Int): T {
        errorId = resId
        // The unchecked cast holds only when a subclass declares itself as T.
        return this as T
    }

    /**
     * 配置占位图
     */
    fun placeholder(resId: Int): T {
        placeholderId = resId
        return this as T
    }

    /**
     * 配置缩放
     */
    fun resize(width: Int, height: Int): T {
        resizeWidth = width
        resizeHeight = height
        return this as T
    }

    /**
     * 配置圆角
     */
    fun roundedCornersPx(roundedCornersPx: Int): T {
        roundedCorners = roundedCornersPx
        return this as T
    }


    /**
     * 配置缩放类型
     */
    fun scaleType(scale: ScaleType): T {
        scaleType = scale
        return this as T
    }

    protected fun parameterized() {
        val loader = abstractImageLoader
        // Error, placeholder and resize values are always passed, so the defaults of 0 and -1
        // reach the loader when they were not set.
        loader
            .error(errorId)
            .placeholder(placeholderId)
            .resize(resizeWidth, resizeHeight)
        // Scale type and rounded corners are applied only when they were set.
        scaleType?.let {
            loader.scaleType(it)
        }
        roundedCorners?.let {
            abstractImageLoader.roundedCorners(it)
        }
    }

    internal abstract val abstractImageLoader: AbstractImageLoader<*>

    open fun into(target: ImageView) {
        parameterized()
    }
}
