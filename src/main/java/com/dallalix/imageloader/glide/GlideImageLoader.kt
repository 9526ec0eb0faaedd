/*
 * Adapts the fluent AbstractImageLoader API onto Glide. Each load call only records a source,
 * while error, placeholder, resize and scale calls write straight into one RequestBuilder owned by
 * the instance. A terminal call (either into, submit, retrieveFromCache) attaches a listener,
 * gives the builder the source and starts the request; downloadOnly builds its own request from
 * the RequestManager instead. Glide results reach the stored RequestCallback through onSuccess or
 * onFail. Callers must configure and load before the terminal call, because the source and rounded
 * corners are read only at that point.
 */
package com.dallalix.imageloader.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.annotation.DrawableRes
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.dallalix.imageloader.ImageLoader
import com.dallalix.imageloader.bridge.AbstractImageLoader
import com.dallalix.imageloader.callback.RequestCallback
import com.dallalix.imageloader.glide.module.HttpRequestWrapper
import com.dallalix.imageloader.glide.module.OkHttpUrlLoader
import com.dallalix.imageloader.source.HttpRequest
import com.dallalix.imageloader.source.HttpRequestPost
import com.dallalix.imageloader.target.NotificationTarget
import com.dallalix.imageloader.target.ScaleType
import java.io.File
import java.io.InputStream

class GlideImageLoader<T>(context: Context, type: Class<T>) : AbstractImageLoader<T>(context, type) {

    /**
     * Glide RequestManager for the constructor's context; besides creating mRequestBuilder it
     * backs downloadOnly, which needs a request separate from the configured builder.
     */
    private val mRequestMgr: RequestManager

    /**
     * Declared with in T so a callback for a supertype of T can be passed; it is read back through
     * getListener.
     */
    private var listener: RequestCallback<in T>? = null

    //包装来源
    private var sourceMode: Any? = null

    //属性
    private val mRequestOptions: RequestOptions
    /**
     * Becomes true once scaleType is called and is never reset, so the into methods skip the
     * CENTER_INSIDE default after that.
     */
    private var isSetScaleType: Boolean = false

    /**
     * One builder per loader instance, so every setting accumulates across calls; a second
     * terminal call on the same instance reuses everything set before it.
     */
    private val mRequestBuilder: RequestBuilder<T>

    /**
     * Kept because T is erased at runtime; the NotificationTarget path checks it against Bitmap
     * and downloadOnly uses it to test and cast the File result.
     */
    private val mType: Class<T> = type

    //加载功能的扩展属性
    private var roundedCornersPx: Int? = null

    init {
        // ARGB_8888 decoding and automatic disk caching are the base options applied to the
        // builder below.
        mRequestOptions = RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        // The static glide field doubles as a once-per-process flag, so the registry replacement
        // runs only for the first loader constructed.
        if (glide == null) {
            glide = Glide.get(context)

            // Maps HttpRequestWrapper models to InputStream through OkHttpUrlLoader, which is how
            // sources given to load(HttpRequest) and load(HttpRequestPost) are fetched.
            Glide.get(context)
                    .registry
                    .replace(HttpRequestWrapper::class.java, InputStream::class.java, OkHttpUrlLoader.Factory())
        }
        mRequestMgr = Glide.with(context)
        // The builder's resource type follows the Class passed in, which is why it is typed
        // RequestBuilder<T>.
        this.mRequestBuilder = Util.newRequestBuilderByType<T>(mRequestMgr, type)
        mRequestBuilder.apply(mRequestOptions)
    }

    /**
     * Narrows the stored RequestCallback<in T> to RequestCallback<T> so the Glide listeners can
     * hand it a T; a callback accepting a supertype of T also accepts T.
     */
    @Suppress("UNCHECKED_CAST")
    fun getListener(): RequestCallback<T>? {
        return listener as RequestCallback<T>?
    }

    /**
     * Replaces any earlier callback; passing null stops notifications for later results.
     */
    override fun listener(callback: RequestCallback<in T>?): AbstractImageLoader<T> {
        listener = callback
        return this
    }

    /**
     * Like every load overload, this only stores the model; a later load call replaces it, and
     * nothing is requested until a terminal call.
     */
    override fun load(uri: Uri): AbstractImageLoader<T> {
        sourceMode = uri
        return this
    }

    override fun load(url: String): AbstractImageLoader<T> {
        sourceMode = url
        return this
    }

    override fun load(file: File): AbstractImageLoader<T> {
        sourceMode = file
        return this
    }

    override fun load(datasource: ByteArray): AbstractImageLoader<T> {
        sourceMode = datasource
        return this
    }

    override fun load(datasource: Drawable): AbstractImageLoader<T> {
        sourceMode = datasource
        return this
    }

    override fun load(@DrawableRes resourceId: Int): AbstractImageLoader<T> {
        sourceMode = resourceId
        return this
    }

    override fun load(datasource: Bitmap): AbstractImageLoader<T> {
        sourceMode = datasource
        return this
    }

    override fun load(httpRequest: HttpRequest): AbstractImageLoader<T> {
        // Wrapping lets Glide pick the OkHttp loader registered for HttpRequestWrapper in init.
        sourceMode = HttpRequestWrapper(httpRequest)
        return this
    }

    override fun load(httpRequest: HttpRequestPost): AbstractImageLoader<T> {
        sourceMode = HttpRequestWrapper(httpRequest)
        return this
    }

    override fun error(resId: Int): AbstractImageLoader<T> {
        mRequestBuilder.error(resId)
        return this
    }

    override fun error(drawable: Drawable): AbstractImageLoader<T> {
        mRequestBuilder.error(drawable)
        return this
    }

    override fun placeholder(resId: Int): AbstractImageLoader<T> {
        mRequestBuilder.placeholder(resId)
        return this
    }

    override fun placeholder(drawable: Drawable): AbstractImageLoader<T> {
        mRequestBuilder.placeholder(drawable)
        return this
    }

    override fun resize(width: Int, height: Int): AbstractImageLoader<T> {
        mRequestBuilder.override(width, height)
        return this
    }

    override fun scaleType(scale: ScaleType): AbstractImageLoader<T> {
        TK.scaleTypeBuilder(mRequestBuilder, scale)
        // Recorded so the terminal calls do not apply the default scale type over the caller's
        // choice.
        isSetScaleType = true
        return this
    }

    override fun roundedCorners(roundedCornersPx: Int): AbstractImageLoader<T> {
        // Only stored here; into(ImageView) is the only terminal call that applies it, so submit
        // and NotificationTarget loads get no corners.
        this.roundedCornersPx = roundedCornersPx
        return this
    }

    override fun into(target: ImageView) {

        val source = sourceMode

        // Without a caller choice, CENTER_INSIDE is applied at load time.
        if (!isSetScaleType) {
            TK.scaleTypeBuilder(mRequestBuilder, DEFAULT_IMAGEVIEW_ScaleType)
        }

        // Any Bitmap transformation already on the builder is kept by passing both to transform,
        // which runs them in the given order; with roundedCornersPx 16, the existing
        // transformation runs first and then the 16 px corners are cut.
        if (roundedCornersPx != null) {
            val cornerRadius = roundedCornersPx!!
            @Suppress("UNCHECKED_CAST")
            val transformation = mRequestBuilder.transformations[Bitmap::class.java] as Transformation<Bitmap>
            // 保留已有的位图变换，再叠加圆角
            if (transformation != null) {
                mRequestBuilder.transform(transformation, RoundedCorners(cornerRadius))
            } else {
                mRequestBuilder.transform(RoundedCorners(cornerRadius))
            }
        }

        // Setting a listener replaces any earlier one on the shared builder. Glide treats a true
        // return from these callbacks as handled and then skips updating the target, so the return
        // value is left to SimpleRequestListener.
        mRequestBuilder.listener(object : SimpleRequestListener<T>() {
            override fun onResourceReady(resource: T, model: Any?, target: Target<T>?, dataSource: DataSource?,
                                         isFirstResource: Boolean): Boolean {

                val listener = getListener()
                if (listener != null) {
                    listener.onSuccess(resource)
                }
                return super.onResourceReady(resource, model, target, dataSource, isFirstResource)
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>?,
                                      isFirstResource: Boolean): Boolean {

                val listener = getListener()
                if (listener != null) {
                    // Falls back to a fixed message when the exception or its message is null, so
                    // onFail always gets a non-null String.
                    listener.onFail(if (e?.message != null) e.message!! else "Drawable: 未知异常导致图片加载失败")
                }
                return super.onLoadFailed(e, model, target, isFirstResource)
            }
        }).load(source).into(target)
    }

    /**
     * Glide's NotificationTarget needs a Bitmap request, so the builder is cast. The generic
     * argument is erased at runtime, so the loader's type is checked before the cast. The caller's
     * target is copied field by field into Glide's own NotificationTarget.
     */
    @Suppress("UNCHECKED_CAST")
    override fun into(target: NotificationTarget) {

        // If mType is not Bitmap, takeIf yields null and the whole safe-call chain is skipped: no
        // request starts and neither callback runs.
        val source = sourceMode

        if (!isSetScaleType) {
            TK.scaleTypeBuilder(mRequestBuilder, DEFAULT_IMAGEVIEW_ScaleType)
        }

        (mRequestBuilder.takeIf { mType == Bitmap::class.java } as RequestBuilder<Bitmap>?)?.listener(object : SimpleRequestListener<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?,
                                         isFirstResource: Boolean): Boolean {

                val listener = getListener()
                if (listener != null) {
                    // The cast back to T holds here because the chain only runs when T is Bitmap.
                    listener.onSuccess(resource as T)
                }
                return super.onResourceReady(resource, model, target, dataSource, isFirstResource)
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?,
                                      isFirstResource: Boolean): Boolean {

                val listener = getListener()
                if (listener != null) {
                    listener.onFail(if (e?.message != null) e.message!! else "Drawable: 未知异常导致图片加载失败")
                }
                return super.onLoadFailed(e, model, target, isFirstResource)
            }
        })?.load(source)
                ?.into(com.bumptech.glide.request.target.NotificationTarget(target.context, target.width, target.height,
                        target.viewId, target.remoteViews, target.notification, target.notificationId, target.notificationTag))
    }


    /**
     * Unlike into, no default scale type and no rounded corners are applied; the returned
     * FutureTarget's get blocks, so it is meant to be read off the main thread.
     */
    override fun submit(): FutureTarget<T> {
        val source = sourceMode

        return mRequestBuilder.listener(object : SimpleRequestListener<T>() {
            override fun onResourceReady(resource: T, model: Any?, target: Target<T>?, dataSource: DataSource?,
                                         isFirstResource: Boolean): Boolean {

                val listener = getListener()
                if (listener != null) {
                    listener.onSuccess(resource)
                }
                return super.onResourceReady(resource, model, target, dataSource, isFirstResource)
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>?,
                                      isFirstResource: Boolean): Boolean {

                val listener = getListener()
                if (listener != null) {
                    listener.onFail(if (e?.message != null) e.message!! else "Drawable: 未知异常导致图片加载失败")
                }
                return super.onLoadFailed(e, model, target, isFirstResource)
            }
        }).load(source).submit()
    }


    @Suppress("UNCHECKED_CAST")
    override fun downloadOnly(httpRequest: HttpRequest): FutureTarget<File> {
        // Built from mRequestMgr, not mRequestBuilder, so placeholder, scale and corner settings
        // do not apply. The result is a File, and onSuccess receives it only when T accepts a File.
        return mRequestMgr.downloadOnly()
                .load(HttpRequestWrapper(httpRequest))
                .listener(object : SimpleRequestListener<File>() {
                    override fun onResourceReady(resource: File, model: Any?, target: Target<File>?,
                                                 dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // Logs every successful download, whether or not a callback is set or T
                        // matches File.
                        Log.i("ImageLoader", "图片下载成功")
                        val listener = getListener()
                        if (listener != null && mType.isInstance(resource)) {
                            listener.onSuccess(mType.cast(resource))
                        }
                        // Returns true whenever Glide supplies a model, which Glide reads as the
                        // result being handled by the listener.
                        return model!=null
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?,
                                              isFirstResource: Boolean): Boolean {

                        val listener = getListener()
                        if (listener != null) {
                            listener.onFail(if (e?.message != null) e.message!! else "图片下载失败")
                        }
                        return super.onLoadFailed(e, model, target, isFirstResource)
                    }
                }).submit()
    }

    /**
     * 仅从缓存加载
     */
    override fun retrieveFromCache(httpRequest: HttpRequest) {
        // onlyRetrieveFromCache makes Glide fail instead of fetching when the image is in neither
        // memory nor disk cache, so a cache miss reaches onFail. The flag stays on the shared
        // builder for later requests on this instance, and the returned FutureTarget is dropped,
        // so results arrive only through the callback.
        mRequestBuilder.load(HttpRequestWrapper(httpRequest))
                .onlyRetrieveFromCache(true)
                .listener(object : SimpleRequestListener<T>() {
                    override fun onResourceReady(resource: T, model: Any?, target: Target<T>?,
                                                 dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        Log.i("ImageLoader", "图片下载成功")
                        val listener = getListener()
                        if (listener != null) {
                            listener.onSuccess(resource)
                        }
                        // Same rule as downloadOnly: true whenever a model is present.
                        return model!=null
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>?,
                                              isFirstResource: Boolean): Boolean {

                        val listener = getListener()
                        if (listener != null) {
                            listener.onFail(if (e?.message != null) e.message!! else "图片下载失败")
                        }
                        return super.onLoadFailed(e, model, target, isFirstResource)
                    }
                }).submit()
    }

    /**
     * State here is shared by every loader instance in the process.
     */
    companion object {

        @JvmStatic
        private var glide: Glide? = null

        /**
         * Applied by into only when scaleType was never called.
         */
        private val DEFAULT_IMAGEVIEW_ScaleType = ScaleType.CENTER_INSIDE

        /**
         * Timeout settings go to OkHttpUrlLoader, so they affect HttpRequest and HttpRequestPost
         * sources, not the other load overloads.
         */
        fun setConfig(requestOption: ImageLoader.RequestOption) {
            OkHttpUrlLoader.connectTimeout(requestOption.connectTimeOut)
            OkHttpUrlLoader.readTimeout(requestOption.readTimeOut)
        }

    }

}
