/*
 * Reads a cursor on a background thread through the callback's readCursorInBackground, then passes
 * the folder list it returns to onPostResult on the main thread.
 */
package com.dallalix.widget.filepicker.task

import android.database.Cursor
import android.os.AsyncTask
import com.dallalix.widget.filepicker.listener.ReadCursorTaskCallback
import com.dallalix.widget.mediapicker.bean.Folder
import kotlin.Unit

/**
 * 读取数据库任务
 * @property readCursorTask ReadCursorTaskCallback
 * @constructor
 */
class ReadCursorTask(var readCursorTask: ReadCursorTaskCallback) : AsyncTask<Cursor, Unit, ArrayList<Folder>>() {

    override fun doInBackground(vararg params: Cursor): ArrayList<Folder> {
        // Only the first cursor passed to execute() is used, so at least one is required.
        return readCursorTask.readCursorInBackground(params[0])
    }

    override fun onPostExecute(result: ArrayList<Folder>) {
        readCursorTask.onPostResult(result)
    }
}
