/*
 * Takes a file extension from the last path segment of a name, and formats byte counts with
 * 1024-based units.
 */
package com.dallalix.util

import java.io.File
import java.text.DecimalFormat

/**
 * 文件名与大小
 */
object FileUtil {

    /**
     * 扩展名,不带点,没有时为空串
     */
    @JvmStatic
    fun getFileExtension(file: File): String {
        return getFileExtension(file.name)
    }

    @JvmStatic
    fun getFileExtension(fileName: String): String {
        // Drops everything up to the last separator so that a dot in a directory name is not used:
        // "dir.v2/readme" gives "" and "a/photo.JPG" gives "JPG".
        val name = fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1)
        val dot = name.lastIndexOf('.')
        // The last dot wins, so ".hidden" gives "hidden", "a.tar.gz" gives "gz" and "file." gives
        // "".
        return if (dot == -1) "" else name.substring(dot + 1)
    }

    /**
     * 小写的扩展名,不会返回null
     */
    @JvmStatic
    fun getFileSuffix(path: String?): String {
        return getFileExtension(path ?: "").lowercase()
    }

    @JvmStatic
    fun formatByteSize(size: Long): String {
        // Always two decimals in 1024 steps: 1536 gives "1.50KB", 1048576 gives "1.00MB" and 512
        // gives "512B"; the decimal separator follows the default locale.
        val df = DecimalFormat("#.00")
        return when {
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> df.format(size / 1024.0) + "KB"
            // 1024 * 1024 * 1024 is 1,073,741,824, which fits in Int, so this bound does not
            // overflow before it is compared with the Long.
            size < 1024 * 1024 * 1024 -> df.format(size / (1024.0 * 1024)) + "MB"
            else -> df.format(size / (1024.0 * 1024 * 1024)) + "GB"
        }
    }
}
