/*
 * Deprecated helpers for building Glide requests. check tests whether a value matches its declared
 * DrawableSource, and newOptions builds base RequestOptions from placeholder and error resources.
 * The two scale-type lambdas apply a ScaleType to options or to a RequestBuilder and return the
 * object they were given.
 */
package com.dallalix.imageloader.target

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dallalix.imageloader.source.DrawableSource

import java.io.File

@Deprecated("")
object TK {
    fun check(sourceType: DrawableSource, drawable: Any): Boolean {
        // With no else branch, this when must cover every DrawableSource constant, so a new
        // constant needs a case here before the code compiles.
        return when (sourceType) {
            // ADDRESS accepts either a String or a Uri, and any other pairing returns false.
            DrawableSource.ADDRESS -> drawable is String || drawable is Uri
            DrawableSource.BITMAP -> drawable is Bitmap
            DrawableSource.BYTE_ARRAY -> drawable is ByteArray
            DrawableSource.FILE -> drawable is File
            DrawableSource.RESOURCE -> drawable is Int
            DrawableSource.DRAWABLE -> drawable is Drawable
        }
    }
    /**
     * A null scale type leaves the options unchanged, and in every case the same options object is
     * returned.
     */
    val scaleTypeOptions = { options: RequestOptions, scaleType: ScaleType? ->
        scaleType?.let {
            when (it) {
                ScaleType.FIT_CENTER -> options.fitCenter()
                ScaleType.CENTER_CROP -> options.centerCrop()
                ScaleType.CIRCLE_CROP -> options.circleCrop()
                ScaleType.CENTER_INSIDE -> options.centerInside()
                else -> ScaleType.FIT_CENTER
            }
        }
        options
    }
    /**
     * Both arguments are resource ids.
     */
    val newOptions = { placeholder: Int, error: Int ->
        RequestOptions()
                .placeholder(placeholder)
                .error(error)
                .fallback(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
    }
    /**
     * Scale types without a case here leave the builder as it was.
     */
    val scaleTypeBuilder = { builder: RequestBuilder<*>, scaleType: ScaleType ->
        when (scaleType) {
            ScaleType.CENTER_INSIDE -> builder.centerInside()
            ScaleType.CENTER_CROP -> builder.centerCrop()
            ScaleType.FIT_CENTER -> builder.fitCenter()
            ScaleType.CIRCLE_CROP -> builder.circleCrop()
            else -> {
            }
        }
        builder
    }
}
