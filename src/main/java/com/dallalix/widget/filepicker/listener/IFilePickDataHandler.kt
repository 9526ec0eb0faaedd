/*
 * Supplies a file type icon, which may be null, for each list position, and says whether an item
 * is currently selected.
 */
package com.dallalix.widget.filepicker.listener

import android.graphics.drawable.Drawable
import com.dallalix.widget.filepicker.bean.FilePickerItem

/**
 * 列表绑定时取文件图标和选中状态
 */
interface IFilePickDataHandler {
    fun getFileTypeImageDrawable(groupPosition: Int, childPosition: Int): Drawable?

    fun isSelected(file: FilePickerItem): Boolean
}
