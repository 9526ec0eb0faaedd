/*
 * Pools LoadInfo objects, each carrying one load event (success, error, progress or stop) for a
 * key to observers. Each obtain factory takes an instance from a synchronized singly linked free
 * list, or creates one, then fills only the fields for its state and sets state. recycle clears
 * the payload and pushes the instance back. Callers must not touch an instance after recycle,
 * since the next obtain can hand it out again.
 */
package com.dallalix.widget.fileloader.load.bean

import com.dallalix.widget.fileloader.load.data.LoadHandler
import java.io.File

/**
 * 轻量级的加载信息，用于回调观察者，通过对象池复用。
 *
 * @param bytesWritten 已经完成的写入
 * @param contentLength 文件需要写入的总大小
 */
data class LoadInfo(
        var key: String = "",
        var state: StateEnum = StateEnum.STOP,
        var bytesWritten: Long? = null,
        var contentLength: Long? = null,
        var loadHandler: LoadHandler? = null,
        var file: File? = null,
        var exception: Exception? = null,
        var netRespCode: Int = 0,
        var fromDownload: Boolean = false
) {

    /**
     * state is not reset here; every obtain factory sets it, so a reused instance never keeps its
     * old state.
     */
    fun recycle() {
        key = ""
        bytesWritten = null
        contentLength = null
        loadHandler = null
        file = null
        exception = null
        netRespCode = 0
        fromDownload = false

        loadInfoPool.offer(this)
    }

    /**
     * Links instances in the free list. Only the pool reads or writes it, and it is null while the
     * instance is in use.
     */
    var next: LoadInfo? = null

    companion object {
        private const val MAX_POOL_SIZE = 50
        private val loadInfoPool = LoadInfoPool()

        fun obtainSuccess(key: String, file: File, fromDownload: Boolean): LoadInfo {
            val loadInfo = loadInfoPool.obtain(key)
            loadInfo.state = StateEnum.SUCCESS
            loadInfo.file = file
            loadInfo.fromDownload = fromDownload
            return loadInfo
        }


        fun obtainError(key: String, netRespCode: Int, exception: Exception?): LoadInfo {
            val loadInfo = loadInfoPool.obtain(key)
            loadInfo.netRespCode = netRespCode
            loadInfo.exception = exception
            loadInfo.state = StateEnum.ERROR
            return loadInfo
        }

        fun obtainProgress(key: String, bytesWritten: Long, contentLength: Long): LoadInfo {
            val loadInfo = loadInfoPool.obtain(key)
            loadInfo.bytesWritten = bytesWritten
            loadInfo.contentLength = contentLength
            loadInfo.state = StateEnum.LOADING
            return loadInfo
        }

        fun obtainStop(key: String, bytesWritten: Long, contentLength: Long): LoadInfo {
            val loadInfo = loadInfoPool.obtain(key)
            loadInfo.bytesWritten = bytesWritten
            loadInfo.contentLength = contentLength
            loadInfo.state = StateEnum.STOP
            return loadInfo
        }

        fun clear() {
            loadInfoPool.clear()
        }
    }

    class LoadInfoPool {

        private var sPoolSize = 0
        var sPool: LoadInfo? = null
        val sPoolSync = Any()

        fun obtain(key: String): LoadInfo {
            return obtain().apply {
                this.key = key
            }
        }

        /**
         * 池为空时新建一个
         */
        fun obtain(): LoadInfo {
            synchronized(sPoolSync) {
                // When the pool is empty, a fresh LoadInfo is returned and sPoolSize stays
                // unchanged.
                val info = sPool ?: return LoadInfo()
                sPool = info.next
                info.next = null
                sPoolSize--
                return info
            }
        }

        fun offer(loadInfo: LoadInfo) {
            synchronized(sPoolSync) {
                // With 50 instances already pooled, the offered one is dropped and left to the
                // garbage collector.
                if (sPoolSize < MAX_POOL_SIZE) {
                    loadInfo.next = sPool
                    sPool = loadInfo
                    sPoolSize++
                }
            }
        }

        fun clear() {
            sPool = null
        }
    }
}
