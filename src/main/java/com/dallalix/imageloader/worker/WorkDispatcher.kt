/*
 * Holds one shared cached thread pool for background image work; threads are created on demand and
 * reused when idle.
 */
package com.dallalix.imageloader.worker

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 图片加载的后台线程
 */
object WorkDispatcher {
    @JvmStatic
    val executorService: ExecutorService = Executors.newCachedThreadPool()
}
