/*
 * A deprecated static entry point that forwards to the image loading code. Each request method
 * builds a fresh builder from the given context, going through DisplayRequestManager for bitmap or
 * drawable display, and the two cache methods pass straight to ImageLoaderCacheManager. The
 * private constructor leaves the companion as the only way to use it.
 */
package com.dallalix.imageloader

import android.content.Context

import com.dallalix.imageloader.bridge.ImageLoaderCacheManager
import com.dallalix.imageloader.builder.BitmapRequestBuilder
import com.dallalix.imageloader.builder.DisplayRequestManager
import com.dallalix.imageloader.builder.DownloadRequestBuilder
import com.dallalix.imageloader.builder.DrawableRequestBuilder
import com.dallalix.imageloader.builder.RetrieveRequestBuilder

import kotlin.jvm.JvmStatic

@Deprecated("请使用ImageLoader")
class ImageSniffer private constructor() {

    /**
     * JvmStatic exposes each member as a static method to Java callers, matching how Kotlin calls
     * them on the class.
     */
    companion object {

        /**
         * 请使用 {[ImageLoader.display]}
         */
        @Deprecated("请使用ImageLoader.display(context)")
        @JvmStatic
        fun resolveBitmap(context: Context): BitmapRequestBuilder = DisplayRequestManager(context).asBitmap()

        /**
         * 请使用 {[ImageLoader.display]}
         */
        @Deprecated("请使用ImageLoader.display(context)")
        @JvmStatic
        fun resolveDrawable(context: Context): DrawableRequestBuilder = DisplayRequestManager(context).asDrawable()

        /**
         * 请使用 {[ImageLoader.downloadOnly]}
         */
        @Deprecated("请使用ImageLoader.downloadOnly(context)")
        @JvmStatic fun downloadOnly(context: Context) = DownloadRequestBuilder(context)

        /**
         * 请使用 {[ImageLoader.retrieveFromCache]}
         */
        @Deprecated("请使用ImageLoader.retrieveFromCache(context)")
        @JvmStatic
        fun retrieve(context: Context) = RetrieveRequestBuilder(context)

        /**
         * These cache helpers carry no deprecation, unlike the request methods above them.
         */
        @JvmStatic fun clearMemoryCache(context: Context) = ImageLoaderCacheManager.clearMemoryCache(context)
        @JvmStatic fun clearDiskCache(context: Context) = ImageLoaderCacheManager.clearDiskCache(context)

    }
}
