/*
 * Looks up an image file in the loader's cache for the configured url when approach() runs. The
 * result or failure message is passed to the RetrieveCallback given to listener(), so listener()
 * must be called before approach().
 */
package com.dallalix.imageloader.builder

import android.content.Context

import com.dallalix.imageloader.callback.RequestCallback
import com.dallalix.imageloader.callback.RetrieveCallback

import java.io.File

/**
 * Description: 图片检索请求配置器
 */
class RetrieveRequestBuilder(context: Context) :
    ApproachRequestBuilder<RetrieveRequestBuilder>(context) {

    override fun approach() {
        retrieve()
    }

    /**
     * 设置回调
     */
    fun listener(callback: RetrieveCallback?): RetrieveRequestBuilder {
        mCallback = callback
        return this
    }

    /**
     * 检索资源
     */
    private fun retrieve() {
        // A null, empty or whitespace-only url throws before the loader is used.
        if (url.isNullOrBlank()) {
            throw IllegalArgumentException("url cannot be empty or null!")
        }

        mAbstractImageLoader
            .listener(object : RequestCallback<File> {
                override fun onSuccess(result: File?) {
                    // With no callback set, the result is dropped.
                    mCallback?.onSuccess(result)
                }

                override fun onFail(detailMessage: String) {
                    mCallback?.onFail(detailMessage)
                }
            })
            .retrieveFromCache(buildHttpRequest(url ?: ""))
    }
}
