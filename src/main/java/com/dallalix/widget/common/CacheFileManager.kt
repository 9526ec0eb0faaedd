/*
 * Keeps one subfolder of the app cache directory for files the library writes:
 * getCompressImageFolderPath creates it on demand and returns its absolute path, and clearCache
 * empties it.
 */
package com.dallalix.widget.common

import android.content.Context
import java.io.File

/**
 * 库产生的缓存文件(如压缩图片)的目录管理
 */
object CacheFileManager {

    private const val COMPRESS_IMAGE_FOLDER = "lib_widget_compress"

    @JvmStatic
    fun getCompressImageFolderPath(context: Context): String {
        val folder = File(context.cacheDir, COMPRESS_IMAGE_FOLDER)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return folder.absolutePath
    }

    /**
     * 清理库产生的缓存文件
     */
    @JvmStatic
    fun clearCache(context: Context) {
        // listFiles gives null when the folder does not exist, so nothing runs; only direct
        // entries are deleted and the folder itself stays.
        File(context.cacheDir, COMPRESS_IMAGE_FOLDER).listFiles()?.forEach {
            it.delete()
        }
    }
}
