/*
 * T is declared separately on each method, so the compiler does not tie the two together;
 * implementations must agree on it.
 */
package com.dallalix.widget.filepicker.listener

import android.database.Cursor

/**
 * 后台读取Cursor，结果回到主线程
 */
interface ReadCursorTaskCallback {
    fun <T> readCursorInBackground(cursor: Cursor): T

    fun <T> onPostResult(result: T)
}
