/*
 * Adds non-URL sources to the shared request state and turns the chosen one into a load call.
 * Every source setter stores its own field and overwrites sourceMode, so the last setter called
 * wins, url from the parent included. loadSource then dispatches on the runtime type of
 * sourceMode.
 */
package com.dallalix.imageloader.builder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import java.io.File

/**
 * 可显示图片
 */
abstract class DispalyRequestBuilder<T : DispalyRequestBuilder<T>>(context: Context)
    : ParameterizedTypeRequestBuilder<T>(context) {

    protected var uri: Uri? = null
    protected var file: File? = null
    protected var drawable: Drawable? = null
    protected var bitmap: Bitmap? = null
    protected var byteArray: ByteArray? = null
    protected var resourceId: Int? = null

    fun uri(uri: Uri): T {
        // Example: uri(u).file(f) leaves both fields set, but sourceMode is f, so only the file is
        // loaded.
        this.uri = uri
        sourceMode = uri
        return this as T
    }

    fun file(file: File): T {
        this.file = file
        sourceMode = file
        return this as T
    }

    fun drawable(drawable: Drawable): T {
        this.drawable = drawable
        sourceMode = drawable
        return this as T
    }

    fun bitmap(bitmap: Bitmap): T {
        this.bitmap = bitmap
        sourceMode = bitmap
        return this as T
    }

    fun byteArray(byteArray: ByteArray): T {
        this.byteArray = byteArray
        sourceMode = byteArray
        return this as T
    }

    fun resourceId(resourceId: Int): T {
        this.resourceId = resourceId
        sourceMode = resourceId
        return this as T
    }

    /**
     * note:
     *
     *
     * 这里的target只支持ImageView
     */

    override fun into(target: ImageView) {
        // The parent step runs before loadSource, so the source always lands on a loader the
        // parent has already prepared.
        super.into(target)
        loadSource()
    }

    protected fun loadSource() {
        // With no source set nothing is loaded, and the caller goes on to its terminal call
        // anyway.
        val source = sourceMode ?: return
        when (source) {
            is Bitmap -> abstractImageLoader.load(source)
            is Uri -> abstractImageLoader.load(source)
            is String -> abstractImageLoader.run {
                if (source.startsWith("http")) {
                    load(super.buildHttpRequest(source))
                } else {
                    load(source)
                }
            }
            is File -> abstractImageLoader.load(source)
            is ByteArray -> abstractImageLoader.load(source)
            is Drawable -> abstractImageLoader.load(source)
            is Int -> abstractImageLoader.load(source)
        }
    }

}
