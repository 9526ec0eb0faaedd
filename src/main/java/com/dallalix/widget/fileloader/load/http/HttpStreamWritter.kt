/*
 * Copies a BreakpointInputStream into a cache file. When the server supports ranges, it resumes at
 * startPos; otherwise it truncates the file and starts from zero. write reads 64 KB chunks, writes
 * them through a RandomAccessFile and reports progress, cancel and failure to the
 * InnerLoadCallback. IO errors become callbacks, while other throwables are rethrown after both
 * streams are closed.
 */
package com.dallalix.widget.fileloader.load.http

import com.dallalix.widget.fileloader.cache.DiskCache
import com.dallalix.widget.fileloader.load.data.BreakpointInputStream
import com.dallalix.widget.fileloader.load.internal.InnerLoadCallback

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

import okhttp3.internal.http2.StreamResetException

internal class HttpStreamWritter(
        var breakpointInputStream: BreakpointInputStream,
        var startPos: Long,
        var loadCallback: InnerLoadCallback?
) : DiskCache.Writer {

    override fun write(file: File): Boolean {
        var osw: RandomAccessFile? = null
        var nread = 0
        val buf = ByteArray(1024 * 64)

        var completed = false
        var finished = false
        var startTime: Long = 0
        var totalSize: Long = 0
        var currentProgress: Long = 0
        var throwable : Throwable? = null
        var ioexception: IOException? = null

        try {
            val contentLength = breakpointInputStream.contentlength
            // "rwd" mode writes each chunk's content to the storage device synchronously before
            // write returns.
            osw = RandomAccessFile(file, "rwd")
            if (breakpointInputStream.serverSupportBreakpoint) {
                osw.seek(startPos)
            } else {
                // No range support: restart the download from an empty file
                if (file.length() > 0) {
                    osw.setLength(0)
                }
                startPos = 0
                osw.seek(0)
            }
            // contentlength counts only the bytes still to come, so the total adds the resume
            // offset: startPos 1000 and contentlength 4000 give 5000.
            totalSize = startPos + contentLength
            loadCallback?.onProgress(startPos, totalSize, 0f, startPos == totalSize)

            var mTickStart = System.currentTimeMillis()
            startTime = System.currentTimeMillis()
            currentProgress = startPos
            while (true) {
                nread = breakpointInputStream.read(buf)
                if (nread == -1) {
                    break
                }
                osw.write(buf, 0, nread)
                currentProgress += nread
                val nowTick = System.currentTimeMillis()
                // Report progress at most once per second
                if (nowTick - mTickStart < 1000) {
                    continue
                }
                // Speed is averaged over the whole session, not the last second: 500000 bytes
                // after 2000 ms give 250000 bytes per second.
                val averageSize = currentProgress - startPos
                val elapsedTime = System.currentTimeMillis() - startTime
                val speed = getDownloadSpeed(averageSize, elapsedTime)
                mTickStart = nowTick
                finished = currentProgress == totalSize
                loadCallback?.onProgress(currentProgress, totalSize, speed, finished)
            }
            // The loop reports only after a full second, so a last report covers the tail bytes
            // unless the final tick already reached the total.
            if (!finished) {
                val averageSize = currentProgress - startPos
                val elapsedTime = System.currentTimeMillis() - startTime
                val speed = getDownloadSpeed(averageSize, elapsedTime)
                loadCallback?.onProgress(currentProgress, totalSize, speed, currentProgress == totalSize)
            }
            // End of stream before the total means the body was cut short, either by a cancelled
            // call or by a failure.
            if (nread == -1 && currentProgress < totalSize) {
                if (breakpointInputStream.isCanceled()) {
                    loadCallback?.onLoadCancel()
                } else {
                    loadCallback?.onLoadFail(0, Exception("bytesRead = -1"))
                }
            }
            // Set even when a cancel or fail callback was sent above; it stays false only when an
            // exception left the try.
            completed = true
        }catch (io: IOException){
            ioexception = io
        }catch (e : Throwable){
            throwable = e
        }
        try {
            // IOExceptions become callbacks: a cancelled call reports cancel, and anything else
            // reports failure with code 0.
            if (throwable == null && ioexception != null){
                if (breakpointInputStream.isCanceled()){
                    loadCallback?.onLoadCancel()
                }else if (ioexception is StreamResetException){
                    if (breakpointInputStream.isCanceled()){
                        loadCallback?.onLoadCancel()
                    }else{
                        loadCallback?.onLoadFail(0, ioexception)
                    }
                }else{
                    loadCallback?.onLoadFail(0, ioexception)
                }
            }
        }catch (e : Throwable){
            throwable = e
        }
        try {
            breakpointInputStream.close()
            osw?.close()
        } catch (e: IOException) {
        }
        // Non-IO throwables, whether from the read loop or from a callback, are rethrown only
        // after the streams are closed; IO failures return false instead.
        if (throwable != null)
            throw throwable
        return completed
    }

    override fun close() {
        try {
            breakpointInputStream.close()
        } catch (e2: Exception) {
        }
    }

    override fun getContentLength(): Long {
        return totalFileSize;
    }

    /**
     * Without range support, write resets startPos to 0, so the size is just contentlength.
     */
    val totalFileSize: Long get() = if (breakpointInputStream.serverSupportBreakpoint)startPos + breakpointInputStream.contentlength else breakpointInputStream.contentlength

    fun getDownloadSpeed(downloadStep: Long, timeStep: Long): Float = downloadStep / timeStep.toFloat() * 1000
}
