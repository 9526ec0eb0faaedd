/*
 * Base for requests that fetch an image file without showing it; subclasses run the request in
 * approach and report through mCallback.
 */
package com.dallalix.imageloader.builder

import android.content.Context
import com.dallalix.imageloader.bridge.AbstractImageLoader
import com.dallalix.imageloader.bridge.ImageLoaderFactory
import com.dallalix.imageloader.callback.DownloadCallback
import java.io.File

/**
 * 请求不需要显示到ImageView
 */
abstract class ApproachRequestBuilder<T : ApproachRequestBuilder<T>>(context: Context)
    : HttpRequestBuilder<T>() {
    /**
     * Built once per builder, typed to File so downloadOnly results fit.
     */
    protected val mAbstractImageLoader: AbstractImageLoader<File> =
        ImageLoaderFactory.getImageLoaderForFile(context)
    protected var mCallback: DownloadCallback? = null

    /**
     * 调用此方法，将自动开启异步获取图片文件信息
     */
    abstract fun approach()
}
