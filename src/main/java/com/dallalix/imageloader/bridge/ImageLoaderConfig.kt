/*
 * Hands a request option straight to GlideImageLoader's configuration; this object adds no state
 * or checks of its own.
 */
package com.dallalix.imageloader.bridge

import com.dallalix.imageloader.ImageLoader
import com.dallalix.imageloader.glide.GlideImageLoader

/**
 * 图片加载配置
 */
object ImageLoaderConfig {
    @JvmStatic
    fun setConfig(requestOption: ImageLoader.RequestOption) {
        GlideImageLoader.setConfig(requestOption)
    }
}
