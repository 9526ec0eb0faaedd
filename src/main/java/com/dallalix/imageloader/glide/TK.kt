/*
 * Builds Glide request settings and checks loadable inputs. It creates the default request
 * options, applies a ScaleType to either request options or a request builder, and checks whether
 * an object's runtime type matches a DrawableSource kind. Each member is independent, so callers
 * can use them in any order.
 */
package com.dallalix.imageloader.glide

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dallalix.imageloader.source.DrawableSource
import com.dallalix.imageloader.target.ScaleType
import java.io.File

object TK {
    /**
     * The placeholder id also serves as the fallback, so a null model shows the same image as a
     * load in progress. DiskCacheStrategy.ALL caches both the fetched source data and the
     * transformed result.
     */
    val newOptions: (Int, Int) -> RequestOptions =
            fun(placeholder: Int, error: Int): RequestOptions {
                return RequestOptions().placeholder(placeholder)
                        .error(error)
                        .fallback(placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
            }

    // Applies the scale type to the options in place; a null or unknown type leaves them unchanged.
    val scaleTypeOptions: (RequestOptions, ScaleType?) -> RequestOptions =
            fun(options: RequestOptions, scaleType: ScaleType?): RequestOptions {
                when (scaleType) {
                    ScaleType.FIT_CENTER -> options.fitCenter()
                    ScaleType.CIRCLE_CROP -> options.circleCrop()
                    ScaleType.CENTER_CROP -> options.centerCrop()
                    ScaleType.CENTER_INSIDE -> options.centerInside()
                    else -> {
                    }
                }
                return options
            }

    /**
     * This builder version takes a non-null ScaleType and calls the matching transform on the
     * builder. It returns the same builder reference it was given.
     */
    val scaleTypeBuilder: (RequestBuilder<*>, ScaleType) -> RequestBuilder<*> =
            fun(builder: RequestBuilder<*>, scaleType: ScaleType): RequestBuilder<*> {
                when (scaleType) {
                    ScaleType.FIT_CENTER -> builder.fitCenter()
                    ScaleType.CIRCLE_CROP -> builder.circleCrop()
                    ScaleType.CENTER_CROP -> builder.centerCrop()
                    ScaleType.CENTER_INSIDE -> builder.centerInside()
                }
                return builder
            }

    /**
     * Returns true only when the runtime type of drawable matches the declared source kind. For
     * example, ADDRESS accepts a String such as a URL or an android Uri, and RESOURCE needs a
     * boxed Int resource id. A File given with BITMAP returns false.
     */
    fun check(sourceType: DrawableSource, drawable: Any): Boolean {
        return when (sourceType) {
            DrawableSource.ADDRESS -> drawable is String || drawable is Uri
            DrawableSource.FILE -> drawable is File
            DrawableSource.RESOURCE -> drawable is Int
            DrawableSource.BYTE_ARRAY -> drawable is ByteArray
            DrawableSource.BITMAP -> drawable is Bitmap
            DrawableSource.DRAWABLE -> drawable is Drawable
        }
    }

}
