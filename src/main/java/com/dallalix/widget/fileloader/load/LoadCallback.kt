/*
 * Declares the callbacks a load reports to, each tagged with the request key: waiting, success
 * with the file, progress, stop and failure.
 */
package com.dallalix.widget.fileloader.load

import java.io.File

interface LoadCallback {

    fun onNeedWait(key: String)

    fun onLoadSuccess(key: String, file: File, fromDownload: Boolean)

    fun onLoadProgress(key: String, bytesWritten: Long, contentLength: Long)

    fun onLoadStop(key: String, bytesWritten: Long, contentLength: Long)

    fun onLoadFail(key: String, netRespCode: Int, e: Throwable?)
}
