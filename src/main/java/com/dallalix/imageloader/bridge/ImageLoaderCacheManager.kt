/*
 * Static cache-clearing entry points that delegate to GlideCacheManager; the disk clear is moved
 * off the main thread through the WorkDispatcher executor.
 */
package com.dallalix.imageloader.bridge

import android.content.Context
import android.os.Looper
import com.dallalix.imageloader.glide.GlideCacheManager
import com.dallalix.imageloader.worker.WorkDispatcher

class ImageLoaderCacheManager {
    companion object {
        @JvmStatic
        fun clearMemoryCache(context: Context) {
            GlideCacheManager.clearMemoryCache(context)
        }

        /**
         * 主线程调用时转到后台线程清除磁盘缓存
         */
        @JvmStatic
        fun clearDiskCache(context: Context) {
            // On the main thread the clear is queued and the method returns at once, so the caller
            // cannot tell when the disk cache is empty.
            if (Looper.getMainLooper().thread == Thread.currentThread()) {
                WorkDispatcher.executorService.execute(Runnable {
                    GlideCacheManager.clearDiskCache(context)
                })
                return
            }
            GlideCacheManager.clearDiskCache(context)
        }

    }
}
