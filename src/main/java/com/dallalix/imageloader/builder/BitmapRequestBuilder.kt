/*
 * Builds a Bitmap request for an ImageView, a notification or a blocking call. Each path first
 * sets parameters and a source through the parent builders, then attaches the listener, then
 * starts the terminal call on its own Bitmap loader.
 */
package com.dallalix.imageloader.builder

import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import android.support.annotation.WorkerThread
import android.widget.ImageView
import com.dallalix.imageloader.bridge.AbstractImageLoader
import com.dallalix.imageloader.bridge.ImageLoaderFactory
import com.dallalix.imageloader.callback.RequestCallback
import com.dallalix.imageloader.target.NotificationTarget
import com.dallalix.imageloader.worker.WorkDispatcher
import java.util.concurrent.Callable

/**
 * 显示图片
 */
class BitmapRequestBuilder(context: Context) : DispalyRequestBuilder<BitmapRequestBuilder>(context) {

    /**
     * Readable from outside but only set through listener(), so it stays chainable.
     */
    var listener: RequestCallback<in Bitmap>? = null
        private set
    private val mAbstractImageLoader: AbstractImageLoader<Bitmap> =
        ImageLoaderFactory.getImageLoaderForBitmap(context)

    /**
     * Hands the Bitmap loader to the parent, so loadSource feeds the source into the same instance
     * that into and submit later run.
     */
    override val abstractImageLoader: AbstractImageLoader<*>
        get() = mAbstractImageLoader


    fun listener(callback: RequestCallback<in Bitmap>?): BitmapRequestBuilder {
        this.listener = callback
        return this
    }


    override fun into(target: ImageView) {
        // The parent into loads the source before the listener and target are attached here.
        super.into(target)

        mAbstractImageLoader
                .listener(listener)
                .into(target)
    }

    fun into(target: NotificationTarget) {
        // A notification has no ImageView to pass to the parent into, so parameters and source are
        // applied by hand in the same order.
        super.parameterized()
        super.loadSource()

        mAbstractImageLoader
                .listener(listener)
                .into(target)
    }

    /**
     * 同步自动返回Bitmap
     */
    @WorkerThread
    fun approachSync(): Bitmap? {
        super.parameterized()
        super.loadSource()

        mAbstractImageLoader
                .listener(listener)

        // On the main thread the Glide future is resolved inside a WorkDispatcher task, and the
        // caller waits on that task's result.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            val submit = WorkDispatcher.executorService.submit(object : Callable<Bitmap?> {
                override fun call(): Bitmap? {
                    return try {
                        // Any failure of the request becomes null, so a null return is the only
                        // error signal.
                        mAbstractImageLoader.submit().get()
                    } catch (e: Exception) {
                        null
                    }
                }
            })
            return submit.get()
        }
        return try {
            mAbstractImageLoader.submit().get()
        } catch (e: Exception) {
            null
        }
    }

}
