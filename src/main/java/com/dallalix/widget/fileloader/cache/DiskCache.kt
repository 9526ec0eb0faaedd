/*
 * Contract for a file cache keyed by Key: put drives a Writer to fill a cache file, get returns a
 * finished file, and the dirty-file methods expose partial downloads.
 */
package com.dallalix.widget.fileloader.cache

import java.io.File

/**
 * 下载文件的磁盘缓存：完整文件可[get]，未完成的下载留在dirty文件中以便断点续传
 */
interface DiskCache {

    /**
     * 把数据写入缓存文件
     */
    interface Writer {
        fun write(file: File): Boolean

        fun close()

        fun getContentLength(): Long
    }

    fun getKey(key: Key): String

    fun get(key: Key): File?

    fun put(key: Key, writer: Writer): Boolean

    fun getDirtyFile(key: Key): File?

    fun getDirtyFileContentLength(key: String): Long

    fun clear()
}
