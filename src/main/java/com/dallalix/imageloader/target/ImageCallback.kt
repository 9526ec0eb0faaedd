/*
 * Older display callback that gives a non-null Drawable on success or a message on failure; its
 * deprecation points to RequestCallback.
 */
package com.dallalix.imageloader.target

import android.graphics.drawable.Drawable

/**
 * 图片展示回调
 */
@Deprecated("请使用com.dallalix.imageloader.callback.RequestCallback")
interface ImageCallback {
    fun onSuccess(drawable: Drawable)

    fun onFail(detailMessage: String)
}
