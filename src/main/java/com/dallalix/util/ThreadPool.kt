/*
 * Runs library background tasks on a shared cached pool, which starts threads as needed and reuses
 * idle ones; tasks can run at the same time and finish in any order.
 */
package com.dallalix.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 库内后台任务线程池
 */
object ThreadPool {

    private val executor: ExecutorService = Executors.newCachedThreadPool()

    @JvmStatic
    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }
}
