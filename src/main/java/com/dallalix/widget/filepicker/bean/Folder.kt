/*
 * A named group of file picker items, kept in the order they were added.
 */
package com.dallalix.widget.filepicker.bean

/**
 * 一组文件：文档类型名或所在目录名
 */
class Folder(@JvmField val name: String) {

    val filePickerItems = ArrayList<FilePickerItem>()

    fun addFilePickerItem(item: FilePickerItem) {
        filePickerItems.add(item)
    }
}
