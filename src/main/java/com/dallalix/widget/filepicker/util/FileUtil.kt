/*
 * Helpers for browsing storage in the file picker: getAllSdPaths asks StorageManager for the
 * storage volume paths, getAllSdCardFileList turns those paths into storage-root FileItems, and
 * SortByName orders listed entries with folders ahead of files. apkInfo loads the icon of an apk
 * archive, and getFileNameWithExtension cuts out the last path segment. No state is kept between
 * calls.
 */
package com.dallalix.widget.filepicker.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.storage.StorageManager
import com.dallalix.widget.filepicker.bean.FileItem
import com.dallalix.widget.filepicker.util.FileTypeConstance.FILE_TYPE_FILE
import com.dallalix.widget.filepicker.util.FileTypeConstance.FILE_TYPE_FOLDER
import com.dallalix.widget.filepicker.util.FileTypeConstance.FILE_TYPE_SDCARD
import java.io.File

object FileUtil {
    /** Retrieves the application icon from an apk package  */
    @JvmStatic
    fun apkInfo(absPath: String, context: Context): Drawable? {
        var pm = context.packageManager;
        var info = pm.getPackageArchiveInfo(absPath, 16384);
        // getPackageArchiveInfo gives null when the file cannot be parsed as a package, and then
        // null is returned.
        if (info != null) {
            var appInfo = info.applicationInfo;
            // Archive info is not tied to an installed app, so both source paths point at the file
            // for getApplicationIcon to read the icon from it.
            appInfo.sourceDir = absPath;
            appInfo.publicSourceDir = absPath;
            return pm.getApplicationIcon(appInfo);
        }
        return null

    }

    /**
     * 取得所有sd卡路径
     */
    fun getAllSdPaths(context: Context): List<String> {
        var paths: Array<String>? = null
        val mStorageManager =
            context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        try {
            // getVolumePaths is hidden from the public API, so it is called by reflection; any
            // failure, including a missing method or a failed cast, is caught and leads to an
            // empty list.
            val mMethodGetPaths = mStorageManager.javaClass.getMethod("getVolumePaths")
            val o = mMethodGetPaths.invoke(mStorageManager)
            paths = o as Array<String>
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (paths != null)
            // The array is copied before wrapping, so the list does not share storage with the
            // array from StorageManager.
            return paths.copyOf().asList()
        return arrayListOf()
    }


    /**
     * 将sd卡路径转换为文件项列表
     */
    fun getAllSdCardFileList(sdCardList: List<String>): ArrayList<FileItem> {
        val resultList = ArrayList<FileItem>()
        // Labels depend only on position: for paths [a, b, c], a gets the internal-storage label
        // and b, c get labels ending in 1 and 2.
        sdCardList.forEachIndexed { index, s ->
            when (index) {
                0 -> {
                    resultList.add(
                        FileItem(
                            "内部存储设备",
                            0,
                            FILE_TYPE_SDCARD,
                            File(s),
                            "",
                            0L
                        )
                    )

                    // Leaves only this lambda call and continues with the next index.
                    return@forEachIndexed
                }
                else -> {
                    resultList.add(
                        FileItem(
                            "SD卡$index",
                            0,
                            FILE_TYPE_SDCARD,
                            File(s),
                            "",
                            0L
                        )
                    )

                }

            }
        }
        return resultList
    }

    /**
     * 取文件名.后缀
     */
    fun getFileNameWithExtension(filePath: String): String {
        // lastIndexOf gives -1 when there is no separator, so the whole string is returned;
        // "/sdcard/a.txt" gives "a.txt", and a path ending in a separator gives "".
        return filePath.substring(filePath.lastIndexOf(File.separator) + 1)
    }

    /**
     * 排序,文件夹或文件名
     */
    class SortByName(private var caseSensitive: Boolean = false) : Comparator<FileItem> {

        /**
         * A folder sorts before a file in either argument order, e.g. folder "b" against file "a"
         * gives -1.
         */
        override fun compare(f1: FileItem, f2: FileItem): Int {
            var result = 1
            if (f1.type == FILE_TYPE_FOLDER && f2.type == FILE_TYPE_FILE)
                result = -1
            else if (f1.type == FILE_TYPE_FILE && f2.type == FILE_TYPE_FOLDER)
                result = 1
            else {
                // Reached for two folders, two files, or any pair with another type such as a
                // storage root, which are ordered by name alone; case-insensitive mode puts
                // "apple" before "Banana".
                val s1 = f1.name
                val s2 = f2.name
                result = if (caseSensitive)
                    s1.compareTo(s2)
                else
                    s1.compareTo(s2, true)
            }
            return result
        }
    }
}
