/*
 * Exposes one shared single-thread executor, so disk tasks submitted to it run one at a time in
 * the order they were submitted.
 */
package com.dallalix.util.executor

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * 库内共用的线程池
 */
object KdExecutorsFactory {

    private val diskio: Executor = Executors.newSingleThreadExecutor()

    /**
     * 磁盘读写, 单线程顺序执行
     */
    @JvmStatic
    fun diskioExecutor(): Executor = diskio
}
