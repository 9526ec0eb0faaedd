/*
 * Maps a requested result class to the matching Glide RequestManager entry point.
 */
package com.dallalix.imageloader.glide

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import java.io.File

object Util {
    /**
     * Compares Class objects for exact equality, so a subclass such as a specific Drawable type
     * falls to else and gets asDrawable. The casts are unchecked because of erasure.
     */
    fun <T> newRequestBuilderByType(requestMgr: RequestManager, type: Class<T>): RequestBuilder<T> {
        return when (type) {
            Drawable::class.java -> requestMgr.asDrawable() as RequestBuilder<T>
            Bitmap::class.java -> requestMgr.asBitmap() as RequestBuilder<T>
            File::class.java -> requestMgr.asFile() as RequestBuilder<T>
            else -> requestMgr.asDrawable() as RequestBuilder<T>
        }
    }
}
