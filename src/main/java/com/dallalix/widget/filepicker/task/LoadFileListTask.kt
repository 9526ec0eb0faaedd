/*
 * Lists the directory passed to execute() on a background thread and hands the result to the
 * callback on the main thread. Each entry that BrowserFileFilter accepts becomes a FileItem, and
 * the list is sorted with FileUtil.SortByName. doInBackground stores the directory in
 * nCurrentFile, and onPostExecute reads it back to report the path along with the list.
 */
package com.dallalix.widget.filepicker.task

import android.os.AsyncTask
import com.dallalix.widget.filepicker.bean.FileItem
import com.dallalix.widget.filepicker.listener.LoadFileListTaskCallback
import com.dallalix.widget.filepicker.util.BrowserFileFilter
import com.dallalix.widget.filepicker.util.FilePickerUtil
import com.dallalix.widget.filepicker.util.FileTypeConstance
import com.dallalix.widget.filepicker.util.FileUtil
import java.io.File
import java.util.Collections

/**
 * 加载文件列表任务
 * @property callback LoadFileListTaskCallback
 * @property fileType ArrayList<String>?
 * @property nCurrentFile File?
 * @constructor
 */
class LoadFileListTask(
    var callback: LoadFileListTaskCallback,
    var fileType: ArrayList<String>?) : AsyncTask<File, Unit, ArrayList<FileItem>>() {

    /**
     * Written in doInBackground and read in onPostExecute, which reports an empty path if it was
     * never set.
     */
    var nCurrentFile: File? = null

    override fun doInBackground(vararg params: File): ArrayList<FileItem> {

        nCurrentFile = params[0]
        val fileFilter = BrowserFileFilter(fileType)

        val arrayList: ArrayList<FileItem> = ArrayList()
        var fileItem: FileItem? = null
        // listFiles returns null for an unreadable directory or a non-directory, so the task
        // returns an empty list.
        params[0].listFiles(fileFilter)?.forEach { file ->
            fileItem = if (file.isFile) {
                FileItem(file.name, 0, FileTypeConstance.FILE_TYPE_FILE, file, FilePickerUtil.getFileDate(file.lastModified()), file.length())
            } else {
                // Counts only the children that the same filter accepts: hidden entries are left
                // out, every subfolder counts, and only files with matching suffixes count.
                val nContentLength = file.listFiles(fileFilter)?.size ?: 0
                FileItem(file.name, nContentLength, FileTypeConstance.FILE_TYPE_FOLDER, file, FilePickerUtil.getFileDate(file.lastModified()), 0)
            }

            arrayList.add(fileItem!!)
        }

        //对list进行排序
        Collections.sort(arrayList, FileUtil.SortByName())

        return arrayList
    }

    override fun onPostExecute(result: ArrayList<FileItem>) {
        callback.onLoadFileList(nCurrentFile?.absolutePath ?: "", result)
    }

}
