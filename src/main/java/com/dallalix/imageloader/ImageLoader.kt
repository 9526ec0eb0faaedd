/*
 * ImageLoader is a static entry point over Glide. It hands out request builders for display,
 * download and cache retrieval, clears caches through ImageLoaderCacheManager, and keeps
 * deprecated displayImage and downloadImage overloads. The displayImage overloads funnel into two
 * full versions. Each of these first cancels the view's pending callback request, then shows the
 * placeholder for a null or blank source. Otherwise it builds a Glide drawable request, which
 * either loads straight into the ImageView or, when a callback is given, is submitted as a
 * FutureTarget whose listener posts the result to the view. The weak map pendingTargets links each
 * view to its latest submitted request so that stale results are dropped.
 */
package com.dallalix.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.target.Target
import com.dallalix.imageloader.bridge.ImageLoaderCacheManager
import com.dallalix.imageloader.bridge.ImageLoaderConfig
import com.dallalix.imageloader.builder.DisplayRequestManager
import com.dallalix.imageloader.builder.DownloadRequestBuilder
import com.dallalix.imageloader.builder.RetrieveRequestBuilder
import com.dallalix.imageloader.glide.SimpleRequestListener
import com.dallalix.imageloader.glide.TK
import com.dallalix.imageloader.source.DrawableSource
import com.dallalix.imageloader.target.DownloadCallback
import com.dallalix.imageloader.target.ImageCallback
import com.dallalix.imageloader.target.ScaleType
import com.dallalix.imageloader.target.Size
import java.io.File

/**
 * 描述 图片加载接口
 */
class ImageLoader private constructor() {

    /**
     * Fluent holder for connect and read timeouts, both defaulting to 30. The setters are private,
     * so values change only through the chained methods below, and the object is handed to
     * applyConfig.
     */
    class RequestOption {
        var connectTimeOut = 30
            private set
        var readTimeOut = 30
            private set

        /**
         * Returns this so calls can be chained. There is no validation, so zero or negative values
         * are stored as given.
         */
        fun connectTimeOut(connectTimeOut: Int): RequestOption {
            this.connectTimeOut = connectTimeOut
            return this
        }

        fun readTimeOut(readTimeOut: Int): RequestOption {
            this.readTimeOut = readTimeOut
            return this
        }
    }

    companion object {

        /**
         * Maps a view to the FutureTarget last submitted for it in callback mode. Only callback
         * requests are recorded; into(target) requests are tracked by Glide on the view itself.
         * Keys are weak, so the map does not keep a view alive.
         */
        private val pendingTargets = java.util.WeakHashMap<ImageView, FutureTarget<Drawable>?>()

        /**
         * Removes the view's entry and clears that future through Glide. Any listener of the old
         * request still posting afterwards then finds no matching entry. When no entry exists,
         * nothing happens.
         */
        private fun cancelPending(context: Context, view: ImageView) {
            pendingTargets.remove(view)?.let { Glide.with(context).clear(it) }
        }

        // True, and the view's entry cleared, only while future is still the view's latest request.
        private fun takePending(view: ImageView, future: FutureTarget<Drawable>?): Boolean {
            // Identity comparison: view A gets future F1, then a second call cancels F1 and stores
            // F2. F1's posted block compares F1 with F2, returns false, and neither sets the
            // drawable nor calls back.
            if (pendingTargets[view] !== future) return false
            pendingTargets.remove(view)
            return true
        }

        /**
         * 应用配置
         */
        @JvmStatic
        fun applyConfig(requestOption: RequestOption) {
            ImageLoaderConfig.setConfig(requestOption)
        }

        /**
         * 展示图片
         */
        @JvmStatic
        fun display(context: Context): DisplayRequestManager {
            return DisplayRequestManager(context)
        }

        /**
         * 仅下载图片文件
         */
        @JvmStatic
        fun downloadOnly(context: Context): DownloadRequestBuilder {
            return DownloadRequestBuilder(context)
        }

        /**
         * 从缓存获取图片文件
         */
        @JvmStatic
        fun retrieveFromCache(context: Context): RetrieveRequestBuilder {
            return RetrieveRequestBuilder(context)
        }

        /**
         * clear memory from RAM
         */
        @JvmStatic
        fun clearMemoryCache(context: Context) {
            ImageLoaderCacheManager.clearMemoryCache(context)
        }

        /**
         * clear image from storage
         */
        @JvmStatic
        fun clearDiskCache(context: Context) {
            ImageLoaderCacheManager.clearDiskCache(context)
        }

        /**
         * clear memory from RAM and storage
         */
        @JvmStatic
        fun clearAll(context: Context) {
            ImageLoaderCacheManager.clearMemoryCache(context)
            ImageLoaderCacheManager.clearDiskCache(context)
        }

        /**
         * 请使用display函数
         * 展现图片
         */
        @Deprecated("请使用#{display(context: Context)}调用")
        @JvmStatic
        @Synchronized
        fun displayImage(context: Context, url: String?, placeholder: Int = 0, error: Int = 0, target: ImageView) {
            // A null scaleType and a null callback send the load straight into the view through
            // into(target).
            displayImage(context, url, placeholder, error, null, target, null)
        }


        /**
         * 请使用display函数去展示
         * 展现图片
         */
        @Deprecated("请使用display的链式调用,如  ImageLoader.display(mContext).asDrawable().uri(media.uri).scaleType(ScaleType.FIT_CENTER)\n" +
                "                    .into( holder.mediaImageView)")
        @JvmStatic
        @Synchronized
        fun displayImage(context: Context, url: String?, placeholder: Int = 0, error: Int = 0, scaleType: ScaleType?, target: ImageView) {
            // With no callback, this takes the into(target) path, and no size override is applied.
            displayImage(context, url, placeholder, error, scaleType, target, null)
        }

        /**
         * 请使用display函数去展示
         * 展现图片
         */
        @Deprecated("请使用display的链式调用,如  ImageLoader.display(mContext).asDrawable().uri(media.uri).scaleType(ScaleType.FIT_CENTER)\n" +
                "                    .into( holder.mediaImageView)")
        @JvmStatic
        @Synchronized
        fun displayImage(context: Context, url: String?, placeholder: Int = 0, error: Int = 0, scaleType: ScaleType?, target: ImageView, callback: ImageCallback?) {
            // With targetSize null, the callback path calls submit() without dimensions.
            displayImage(context, url, placeholder, error, scaleType, target, null, callback)
        }


        /**
         * 请使用display函数去展示
         * 展现图片
         */
        @Deprecated("请使用display的链式调用,如  ImageLoader.display(mContext).asDrawable().uri(media.uri).scaleType(ScaleType.FIT_CENTER)\n" +
                "                    .into( holder.mediaImageView)")
        @JvmStatic
        @Synchronized
        fun displayImage(context: Context, url: String?, placeholder: Int = 0, error: Int = 0, scaleType: ScaleType?, target: ImageView, targetSize: Size?, callback: ImageCallback?) {
            // Cancelling comes before the blank check so that an earlier callback request cannot
            // later overwrite the placeholder set below.
            cancelPending(context, target)
            // A null, empty or whitespace-only url shows the placeholder and returns. The callback
            // is not invoked on this path, neither onSuccess nor onFail.
            if (url == null || url.trim().equals("")) {
                target.setImageResource(placeholder)
                return
            }
            val requestOptions = TK.newOptions(placeholder, error)
            val realOptions = TK.scaleTypeOptions(requestOptions, scaleType)

            val requestBuilder: RequestBuilder<Drawable> = Glide.with(context)
                    .asDrawable()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .apply(realOptions)
                    .load(url)
            // With a callback the request goes through submit() rather than into(target), so the
            // listener shows the image itself inside target.post. Glide never binds the request to
            // the view; pendingTargets does, so a later call for the view cancels it.
            callback?.let {
                // future is read only inside target.post. When display is called from the view's
                // thread, that post runs after this method has stored the submitted future, so
                // takePending compares against the same object.
                var future: FutureTarget<Drawable>? = null
                requestBuilder.listener(object : SimpleRequestListener<Drawable>() {
                    override fun onResourceReady(resource: Drawable, model: Any?, target2: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // CIRCLE_CROP leaves the view's scaleType untouched. FIT_CENTER,
                        // CENTER_CROP and CENTER_INSIDE map to their ImageView counterparts, and
                        // null or any other value falls back to CENTER_INSIDE.
                        if(scaleType != ScaleType.CIRCLE_CROP){
                        target.scaleType = when(scaleType){
                            ScaleType.FIT_CENTER-> android.widget.ImageView.ScaleType.FIT_CENTER
                            ScaleType.CENTER_CROP-> android.widget.ImageView.ScaleType.CENTER_CROP
                            ScaleType.CENTER_INSIDE-> android.widget.ImageView.ScaleType.CENTER_INSIDE
                            else ->android.widget.ImageView.ScaleType.CENTER_INSIDE
                        }}
                        // Display and callback run on the view's thread, and only if this request
                        // is still the view's latest.
                        target.post {
                            if (!takePending(target, future)) return@post
                            target.setImageDrawable(resource)
                            it.onSuccess(resource)

                        }
                        // Returning true tells Glide the listener handled the resource, so it is
                        // not passed on to the future target.
                        return model != null
                    }

                    // Failures go through the same stale check. When Glide gives no exception, the
                    // message falls back to a fixed text.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target2: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        target.post {
                            if (!takePending(target, future)) return@post
                            val me = e?.message ?: "fail to load image"
                            it.onFail(me)
                        }
                        // Returning true keeps Glide from calling the target's own onLoadFailed.
                        return true
                    }
                })
                // Without a size, submit() asks for the original image dimensions.
                if (targetSize!=null){
                    future = requestBuilder.submit(targetSize.width, targetSize.height)
                }else{
                    future = requestBuilder.submit()
                }
                // Registered after submit, so the next call for this view can cancel it through
                // cancelPending.
                pendingTargets[target] = future
            }
            // Without a callback, Glide binds the request to the view and replaces any earlier
            // into() request on it.
            if (callback == null) {
                targetSize?.let {
                    requestBuilder.override(targetSize.width, targetSize.height)
                }
                requestBuilder.into(target)
            }
        }

        /**
         * 请使用display函数去展示
         * 支持 String, Uri, File, Bitmap, Drawable, resId, byte[]
         * 展现图片
         */
        @Deprecated("请使用display的链式调用,如  ImageLoader.display(mContext).asDrawable().uri(media.uri).scaleType(ScaleType.FIT_CENTER)\n" +
                "                    .into( holder.mediaImageView)")
        @JvmStatic
        fun displayImage(context: Context,
                         sourceType: DrawableSource,
                         drawable: Any?,
                         placeholder: Int = 0,
                         error: Int = 0,
                         scaleType: ScaleType?,
                         target: ImageView,
                         targetSize: Size?,
                         callback: ImageCallback?) {

            cancelPending(context, target)
            // Only a null or a blank String counts as empty. Other values, such as an empty
            // ByteArray, go on to loading.
            if (drawable == null || (drawable is String&&drawable.trim().equals(""))) {
                target.setImageResource(placeholder)
                return
            }
            // Throws IllegalArgumentException when check rejects the pairing of sourceType and
            // drawable.
            if (!com.dallalix.imageloader.target.TK.check(sourceType, drawable))
                throw IllegalArgumentException("图片地址与sourceType不匹配")
            val requestOptions = TK.newOptions(placeholder, error)
            val realOptions = TK.scaleTypeOptions(requestOptions, scaleType)

            val mRequestManager = Glide.with(context)
            // The branches look the same, but each smart cast makes Kotlin pick a different load
            // overload (String, Int, Uri, File, ByteArray, Bitmap, Drawable). Any other type
            // throws.
            val requestBuilder: RequestBuilder<Drawable> = when (drawable) {
                is String -> {
                    mRequestManager
                            .asDrawable()
                            .load(drawable)
                }
                is Int -> {
                    mRequestManager
                            .asDrawable()
                            .load(drawable)
                }
                is Uri -> {
                    mRequestManager
                            .asDrawable()
                            .load(drawable)
                }
                is File -> {
                    mRequestManager
                            .asDrawable()
                            .load(drawable)
                }
                is ByteArray -> {
                    mRequestManager
                            .asDrawable()
                            .load(drawable)
                }
                is Bitmap -> {
                    mRequestManager
                            .asDrawable()
                            .load(drawable)
                }
                is Drawable -> {
                    mRequestManager
                            .asDrawable()
                            .load(drawable)
                }
                else -> throw IllegalArgumentException("图片无法加载")
            }
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .apply(realOptions)


            // Same callback mechanism as the url overload: the request is submitted, the result is
            // posted to the view, and the request is tracked in pendingTargets.
            callback?.let {
                var future: FutureTarget<Drawable>? = null
                requestBuilder
                        .listener(object : SimpleRequestListener<Drawable>() {
                    override fun onResourceReady(resource: Drawable, model: Any?, target2: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // CIRCLE_CROP keeps the view's scaleType, and null or an unmatched value
                        // becomes CENTER_INSIDE.
                        if(scaleType != ScaleType.CIRCLE_CROP){
                            target.scaleType = when(scaleType){
                                ScaleType.FIT_CENTER-> android.widget.ImageView.ScaleType.FIT_CENTER
                                ScaleType.CENTER_CROP-> android.widget.ImageView.ScaleType.CENTER_CROP
                                ScaleType.CENTER_INSIDE-> android.widget.ImageView.ScaleType.CENTER_INSIDE
                                else ->android.widget.ImageView.ScaleType.CENTER_INSIDE
                            }}
                        target.post {
                            if (!takePending(target, future)) return@post
                            target.setImageDrawable(resource)
                            it.onSuccess(resource)
                        }
                        // true keeps Glide from handing the resource to the future target.
                        return model != null
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target2: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        target.post {
                            // A stale request's failure is dropped without calling onFail.
                            if (!takePending(target, future)) return@post
                            val me = e?.message ?: "fail to load image"
                            it.onFail(me)
                        }
                        return true
                    }
                })
                // Sizes are given to submit here, while the into path below uses override instead.
                if (targetSize != null) {
                    future = requestBuilder.submit(targetSize.width, targetSize.height)
                } else {
                    future = requestBuilder.submit()
                }
                pendingTargets[target] = future
            }
            // Without a callback, Glide manages the view binding itself.
            if (callback == null) {
                targetSize?.let {
                    requestBuilder.override(targetSize.width, targetSize.height)
                }
                requestBuilder
                        .into(target)
            }
        }


        /**
         * 同步下载图片文件，请使用 downloadOnly
         */
        @JvmStatic
        @Deprecated("在新版本后不再更新", ReplaceWith("ImageLoader.downloadOnly(context: Context)"))
        fun downloadImage(context: Context, url: String?): File? {
            // Passes a null callback on to the listener.
            return downloadImage(context, url, null)
        }

        /**
         * 同步下载图片文件，url 为空时抛出 IllegalArgumentException
         */
        @JvmStatic
        @Deprecated("在新版本后不再更新", ReplaceWith("ImageLoader.downloadOnly(context: Context))"))
        fun downloadImage(context: Context, url: String?, callback: DownloadCallback?): File? {

            // TextUtils.isEmpty is true only for null or length 0, so a whitespace-only url such
            // as "  " passes here. displayImage, by contrast, trims.
            if (TextUtils.isEmpty(url)) throw IllegalArgumentException("url cannot be empty or null!")
            // url is non-null at this point, so let always runs. The inner return exits
            // downloadImage with the File from approachSync.
            return url?.let {
               return downloadOnly(context).url(it).listener(callback).approachSync()

            }
        }
    }
}
