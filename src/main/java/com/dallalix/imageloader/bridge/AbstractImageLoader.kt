/*
 * Declares the fluent contract behind every loader the builders use: each load overload picks a
 * source and returns the loader, so option calls can be chained after it. The options are scale
 * type, size, corner radius, placeholder, error image and listener. A terminal call then runs the
 * request: into shows it in an ImageView or notification, submit returns a future of T,
 * downloadOnly returns a future of the cached File, and retrieveFromCache takes an HttpRequest. T
 * is the result type, matched by the Class token given at construction.
 */
package com.dallalix.imageloader.bridge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.request.FutureTarget
import com.dallalix.imageloader.callback.RequestCallback
import com.dallalix.imageloader.source.HttpRequest
import com.dallalix.imageloader.source.HttpRequestPost
import com.dallalix.imageloader.target.NotificationTarget
import com.dallalix.imageloader.target.ScaleType
import java.io.File
import java.util.concurrent.Future

/**
 * context and type are plain constructor parameters, not properties, so this class keeps neither
 * and subclasses must hold their own copies.
 */
abstract class AbstractImageLoader<T>(context: Context, type: Class<T>) {
    /**
     * 1.加载URL
     */
    abstract fun load(url: String): AbstractImageLoader<T>

    /**
     * 1.加载Uri
     */
    abstract fun load(uri: Uri): AbstractImageLoader<T>

    /**
     * 2.加载HttpRequest
     */
    abstract fun load(httpRequest: HttpRequest): AbstractImageLoader<T>

    /**
     * 2.加载HttpRequestPost
     */
    abstract fun load(httpRequest: HttpRequestPost): AbstractImageLoader<T>

    /**
     * 3.加载File文件
     */
    abstract fun load(file: File): AbstractImageLoader<T>

    /**
     * 4.加载二进制
     */
    abstract fun load(datasource: ByteArray): AbstractImageLoader<T>

    /**
     * 5.加载Bitmap
     */
    abstract fun load(datasource: Bitmap): AbstractImageLoader<T>

    /**
     * 6.加载drawable
     */
    abstract fun load(datasource: Drawable): AbstractImageLoader<T>

    /**
     * 7.资源id
     */
    abstract fun load(@DrawableRes resourceId: Int): AbstractImageLoader<T>

    /**
     * 加载缩放类型
     */
    abstract fun scaleType(scale: ScaleType): AbstractImageLoader<T>

    /**
     * 指定宽和高
     */
    abstract fun resize(width: Int, height: Int): AbstractImageLoader<T>

    /**
     * 圆角
     */
    abstract fun roundedCorners(roundedCornersPx: Int): AbstractImageLoader<T>

    /**
     * 显示到target
     */
    abstract fun into(target: ImageView)

    /**
     * 从缓存中获取
     */
    abstract fun retrieveFromCache(httpRequest: HttpRequest)

    /**
     * 同步加载
     */
    abstract fun submit(): FutureTarget<T>

    /**
     * 占位符
     */
    abstract fun placeholder(resId: Int): AbstractImageLoader<T>

    /**
     * Drawable overload of the resource-id placeholder; both return the loader for chaining.
     */
    abstract fun placeholder(drawable: Drawable): AbstractImageLoader<T>

    /**
     * 错误显示
     */
    abstract fun error(resId: Int): AbstractImageLoader<T>

    /**
     * Drawable overload of the resource-id error image, chained the same way.
     */
    abstract fun error(drawable: Drawable): AbstractImageLoader<T>

    /**
     * 提供Request回调
     */
    abstract fun listener(callback: RequestCallback<in T>?): AbstractImageLoader<T>

    /**
     * 支持通知栏
     */
    abstract fun into(target: NotificationTarget)

    /**
     * 只下载
     */
    abstract fun downloadOnly(httpRequest: HttpRequest): Future<File>

}
