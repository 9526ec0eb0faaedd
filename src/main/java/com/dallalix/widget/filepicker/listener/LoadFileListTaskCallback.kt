/*
 * Receives the files loaded for a path, along with the path that was queried.
 */
package com.dallalix.widget.filepicker.listener

import com.dallalix.widget.filepicker.bean.FileItem

interface LoadFileListTaskCallback {
    fun onLoadFileList(queryPath: String, list: ArrayList<FileItem>)
}
