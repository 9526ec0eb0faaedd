package com.dallalix.imageloader.glide

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * RequestListener whose default answers (false) let Glide hand the result on to the target.
 */
open class SimpleRequestListener<T> : RequestListener<T> {

    override fun onResourceReady(resource: T, model: Any?, target: Target<T>?, dataSource: DataSource?,
                                 isFirstResource: Boolean): Boolean {
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>?, isFirstResource: Boolean): Boolean {
        return false
    }
}
