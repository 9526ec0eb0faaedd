/*
 * Exposes Glide's memory and disk cache clearing as static methods that Java can call.
 */
package com.dallalix.imageloader.glide

import android.content.Context

import com.bumptech.glide.Glide

/**
 * Description: Glide缓存管理器
 */
class GlideCacheManager {
    companion object {

        /**
         * 手动清除内存缓存 注意:必须放在主线程中进行操作
         */
        @JvmStatic
        fun clearMemoryCache(context: Context) {
            // Glide.get sets up Glide's shared instance from the context if it is not set up yet.
            Glide.get(context).clearMemory()
        }

        /**
         * 手动清除磁盘缓存     注意:必须放在子线程中进行操作
         */
        @JvmStatic
        fun clearDiskCache(context: Context) {
            Glide.get(context).clearDiskCache()
        }
    }
}
