/*
 * Downloads an image file to the loader's cache without showing it, either in the background with
 * a DownloadCallback or blocking for the File.
 */
package com.dallalix.imageloader.builder

import android.content.Context
import android.support.annotation.WorkerThread
import android.text.TextUtils
import android.util.Log
import com.dallalix.imageloader.callback.DownloadCallback
import com.dallalix.imageloader.callback.RequestCallback
import java.io.File
import java.util.concurrent.Future

class DownloadRequestBuilder(context: Context) : ApproachRequestBuilder<DownloadRequestBuilder>(context) {

    /**
     * 只下载
     * 用于提前下载操作
     */
    override fun approach() {
        // The Future is dropped, so results reach the caller only through mCallback.
        downloadAsync()
    }

    /**
     * 设置回调监听器
     */
    fun listener(callback: DownloadCallback?): DownloadRequestBuilder {
        mCallback = callback
        return this
    }

    /**
     * 返回图片本地文件
     * file
     */
    @WorkerThread
    fun approachSync(): File? {
        // Blocks until the download ends; any failure, including the empty-URL check, is logged
        // and returned as null.
        return try {
            val future = downloadAsync()
            future.get()
        } catch (e: Exception) {
            Log.e("ImageLoader", "", e)
            null
        }
    }

    private fun downloadAsync(): Future<File> {
        // isEmpty catches null and "", and the trim check catches blanks: "  " trims to "" and
        // throws, which escapes from approach but not from approachSync.
        if (TextUtils.isEmpty(url) || TextUtils.equals("", url?.trim())) {
            throw IllegalArgumentException("请求地址不能是null或者\"\"")
        }

        /*
         *不加放回值接口回调
         *加返回值通过get回调
         */
        val into = mAbstractImageLoader
                .listener(object : RequestCallback<File> {
                    override fun onSuccess(result: File?) {
                        mCallback?.onSuccess(result)
                    }

                    override fun onFail(detailMessage: String) {
                        mCallback?.onFail(detailMessage)
                    }

                }).downloadOnly(buildHttpRequest(url ?: ""))

        return into
    }

}
