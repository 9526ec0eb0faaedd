/*
 * Picks the result type of a display request; each call returns a new builder that shares this
 * context.
 */
package com.dallalix.imageloader.builder

import android.content.Context

/**
 * 选择展示的图片类型
 */
class DisplayRequestManager(private val context: Context) {

    fun asBitmap(): BitmapRequestBuilder = BitmapRequestBuilder(context)

    fun asDrawable(): DrawableRequestBuilder = DrawableRequestBuilder(context)
}
