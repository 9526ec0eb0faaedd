/*
 * Callbacks for picking and unpicking a file along with its type, plus the current picked list and
 * whether the selection limit is reached.
 */
package com.dallalix.widget.filepicker.listener

import com.dallalix.widget.filepicker.bean.FilePickerItem

/**
 * 各tab选择文件时通知选择器
 */
interface IFilePickListener {
    fun onFilePicked(file: FilePickerItem, fileType: Int)

    fun onFileUnPicked(file: FilePickerItem, fileType: Int)

    fun getPickedFileList(): ArrayList<FilePickerItem>

    fun reachMaxSelectCount(): Boolean
}
