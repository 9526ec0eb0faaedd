/*
 * Data class for one listed file; equals, hashCode and copy use all seven constructor properties.
 */
package com.dallalix.widget.filepicker.bean

import java.io.File

data class FileItem(
        var name: String,
        var childCount: Int = 0,
        var type: Int = 0,
        var file: File,
        var date: String,
        var size: Long,
        var selected: Boolean = false
)
