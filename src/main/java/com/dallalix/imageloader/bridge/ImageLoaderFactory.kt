/*
 * Gives each result type its own loader; every call builds a new GlideImageLoader with the Class
 * token that fixes what submit and the listener produce.
 */
package com.dallalix.imageloader.bridge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.dallalix.imageloader.glide.GlideImageLoader
import java.io.File

object ImageLoaderFactory {

    /**
     * 根据不同类型 得到ImageLoader
     */

    fun getImageLoaderForBitmap(context: Context): AbstractImageLoader<Bitmap> {
        return GlideImageLoader(context, Bitmap::class.java)
    }


    fun getImageLoaderForDrawable(context: Context): AbstractImageLoader<Drawable> {
        return GlideImageLoader(context, Drawable::class.java)
    }


    fun getImageLoaderForFile(context: Context): AbstractImageLoader<File> {
        return GlideImageLoader(context, File::class.java)
    }

}
