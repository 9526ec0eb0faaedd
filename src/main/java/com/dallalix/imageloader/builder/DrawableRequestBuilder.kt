/*
 * Builds a Drawable request that either shows it in an ImageView with the listener attached, or
 * blocks and returns it.
 */
package com.dallalix.imageloader.builder

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.WorkerThread
import android.util.Log
import android.widget.ImageView
import com.dallalix.imageloader.bridge.AbstractImageLoader
import com.dallalix.imageloader.bridge.ImageLoaderFactory
import com.dallalix.imageloader.callback.RequestCallback

/**
 * 显示图片
 */
open class DrawableRequestBuilder(context: Context) : DispalyRequestBuilder<DrawableRequestBuilder>(context) {

    private var listener: RequestCallback<in Drawable>? = null
    /**
     * Public, unlike the Bitmap builder's private loader.
     */
    val mAbstractImageLoader: AbstractImageLoader<Drawable> =
        ImageLoaderFactory.getImageLoaderForDrawable(context)

    override val abstractImageLoader: AbstractImageLoader<*>
        get() = mAbstractImageLoader


    fun listener(callback: RequestCallback<in Drawable>?): DrawableRequestBuilder {
        this.listener = callback
        return this
    }


    override fun into(target: ImageView) {
        super.into(target)
        mAbstractImageLoader
                .listener(listener)
                .into(target)
    }

    /**
     * 同步自动返回Drawable
     */
    @WorkerThread
    fun approachSync(): Drawable? {
        // Unlike the Bitmap builder, this call attaches no listener and runs on the calling
        // thread; failures are logged and return null.
        super.parameterized()
        super.loadSource()

        return try {
            mAbstractImageLoader.submit().get()
        } catch (e: Exception) {
            Log.e("ImageLoader", "", e)
            null
        }
    }
}
