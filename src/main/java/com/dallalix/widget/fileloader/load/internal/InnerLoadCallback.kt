/*
 * Events a download reports back to the loader: progress, failure with response code,
 * cancellation, and success with the file.
 */
package com.dallalix.widget.fileloader.load.internal

import java.io.File

internal interface InnerLoadCallback {

    fun onProgress(bytesWritten: Long, contentLength: Long, downloadSpeed: Float, done: Boolean)
    /**
     * 加载失败
     */
    fun onLoadFail(netRespCode: Int, e: Exception?)
    /**
     * 取消加载
     */
    fun onLoadCancel()
    /**
     * 加载成功
     */
    fun onLoadSuccess(file: File, fromDownload: Boolean)


}
