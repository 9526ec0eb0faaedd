/*
 * Decides which entries a directory listing keeps. Hidden entries are never kept and directories
 * always are. A file is kept only when its name ends with one of the given suffixes, compared
 * case-insensitively, and a null or empty suffix list keeps every visible file.
 */
package com.dallalix.widget.filepicker.util

import java.io.File
import java.io.FileFilter

class BrowserFileFilter(private var mTypes: ArrayList<String>?) : FileFilter {

    /**
     * 过滤文件结果
     * @param file File
     * @return Boolean
     */
    override fun accept(file: File): Boolean {
        if (file.isHidden) {
            return false
        }
        if (file.isDirectory) {
            return true
        }
        if (mTypes == null) {
            return true
        }
        if (mTypes!!.isEmpty()) {
            return true
        }

        // For example, "Report.PDF" matches the suffix ".pdf".
        mTypes!!.forEach { type ->
            if (file.name.lowercase().endsWith(type.lowercase()) && !file.isHidden) {
                return true
            }
        }

        return false
    }

}
