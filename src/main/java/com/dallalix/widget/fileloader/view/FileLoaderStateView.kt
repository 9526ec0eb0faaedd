/*
 * Shows one file load request as a file-type icon with a circular progress ring over it, and turns
 * taps into starting, stopping, retrying or opening that file. setRequest binds a Request and
 * registers loadCallbackImpl. The callbacks, filtered by the current key, drive the ring's state,
 * its click listener and the mask over the icon. The view is its own LifecycleOwner, fed by
 * attach, visibility and detach events. It also observes a host lifecycle, whose resume and pause
 * decide whether a finished download is opened automatically.
 */
package com.dallalix.widget.fileloader.view

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.NonNull
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import com.dallalix.util.LegoLog
import com.dallalix.widget.R
import com.dallalix.widget.ToastUtil
import com.dallalix.widget.fileloader.FileLoader
import com.dallalix.widget.fileloader.load.LoadCallback
import com.dallalix.widget.fileloader.load.Request
import com.dallalix.widget.fileloader.load.http.HttpRequest
import com.dallalix.widget.util.FileTypeUtil
import com.dallalix.widget.util.Utils

import java.io.File

/**
 * 管理一个加载器的所有的状态展示逻辑。当一个加载器被绑定到当前视图后，视图负责展示该加载器所有的加载状态。
 */

class FileLoaderStateView : FrameLayout, LifecycleOwner, LifecycleObserver {

    lateinit var nImageView: ImageView
    lateinit var nProgressView: CircularProgressView
    /**
     * Values for nCurrentState. In ORIGIN nothing is loaded yet, so a tap starts a load. In
     * SUCCESS nFile holds the result and a tap opens it.
     */
    val STATE_ORIGIN = 1
    val STATE_SUCCESS = 2
    private var nCurrentState = STATE_ORIGIN
    /**
     * The view's own lifecycle, passed as the owner to request.listen and startLoad. It is driven
     * by onAttachedToWindow, onVisibilityChanged and onDetachedFromWindow.
     */
    var nLifecycleRegistry = LifecycleRegistry(this)
    /**
     * Host whose resume and pause this view observes to fill lifeState. init takes it from the
     * context when the context is a LifecycleOwner.
     */
    var nHostLifecycleOwner: LifecycleOwner? = null
    /**
     * Key of the bound request. Every callback compares its key against this one and ignores any
     * other, so events from an earlier request are dropped once setRequest replaces it.
     */
    var nKey: String? = null
    var nFile: File? = null
    var nfileName: String? = null

    /**
     * Created only below API 23, where the icon's foreground cannot carry the mask; it stays null
     * otherwise.
     */
    var nMaskImageView: ImageView? = null
    var nFileTypeImageMaskDrawable: Drawable? = null
    var nFileTypeImageResId: Int? = null
    var nAutoOpen: Boolean = true

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        if (context is LifecycleOwner) {
            nHostLifecycleOwner = context
        }

        // Loaded before addMaskImageView, which puts this drawable into the overlay view.
        nFileTypeImageMaskDrawable =
            ContextCompat.getDrawable(context, R.mipmap.lib_file_type_mask)
        // Children are added in this order, so the progress ring draws above the mask, and the
        // mask draws above the icon.
        addImageView(context)
        addMaskImageView(context)
        hideMaskImageView()
        addProgressView(context, attrs)
    }

    private fun addImageView(context: Context) {
        nImageView = android.support.v7.widget.AppCompatImageView(context)
        var lp = LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER
        addView(nImageView, lp)
        nImageView.setImageResource(R.mipmap.download_word)
    }

    private fun addMaskImageView(context: Context) {

        if (Build.VERSION.SDK_INT < 23) {
            nMaskImageView = android.support.v7.widget.AppCompatImageView(context)
            var lp = LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.gravity = Gravity.CENTER
            nMaskImageView?.setImageDrawable(nFileTypeImageMaskDrawable)
            addView(nMaskImageView, lp)
        }
    }

    private fun showMaskImageView() {

        // On API 23 and later the mask is set as the icon's foreground; older versions show or
        // hide the separate overlay view instead.
        if (Build.VERSION.SDK_INT >= 23) {
            nImageView.foreground = nFileTypeImageMaskDrawable
        } else {
            nMaskImageView?.visibility = View.VISIBLE
        }
    }

    internal fun hideMaskImageView() {

        if (Build.VERSION.SDK_INT >= 23) {
            nImageView.foreground = null
        } else {
            nMaskImageView?.visibility = View.GONE
        }
    }

    private fun addProgressView(context: Context, attrs: AttributeSet?) {
        nProgressView = CircularProgressView(context, attrs)
        nProgressView.setProgColor(Color.WHITE)
        nProgressView.setBackColor(R.color.lib_fileloader_progress_bg)
        var lp = LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER
        addView(nProgressView, lp)
    }

    fun setHostLifecycleOwner(hostLifecycleOwner: LifecycleOwner) {
        // Unregisters from the previous host first, so the view is never left observing two hosts.
        nHostLifecycleOwner?.lifecycle?.removeObserver(this)
        nHostLifecycleOwner = hostLifecycleOwner
        nHostLifecycleOwner?.lifecycle?.addObserver(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun measureChildWithMargins(
        child: View,
        parentWidthMeasureSpec: Int,
        widthUsed: Int,
        parentHeightMeasureSpec: Int,
        heightUsed: Int
    ) {
        // FrameLayout measures children in the order they were added, so nImageView already has
        // its measured size here. The ring is bounded to two thirds of the icon's width and the
        // icon's full height: a 90x120 icon gives exact specs of 60x120, which a WRAP_CONTENT
        // child receives as AT_MOST limits.
        if (child is CircularProgressView) {

            val imageWith = nImageView.measuredWidth * 2 / 3
            val imageHeight = nImageView.measuredHeight
            val newParentWidthMeasureSpec =
                MeasureSpec.makeMeasureSpec(imageWith, MeasureSpec.EXACTLY)
            val newParentHeightMeasureSpec =
                MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY)

            super.measureChildWithMargins(
                child,
                newParentWidthMeasureSpec,
                widthUsed,
                newParentHeightMeasureSpec,
                heightUsed
            )
        } else {
            super.measureChildWithMargins(
                child,
                parentWidthMeasureSpec,
                widthUsed,
                parentHeightMeasureSpec,
                heightUsed
            )
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // A visibility change of this view or of any ancestor becomes resume or pause on the
        // view's own lifecycle.
        if (visibility == View.VISIBLE) {
            nLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        } else {
            nLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        nLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // Registers with the host again on every attach, undoing the removal done in
        // onDetachedFromWindow.
        nHostLifecycleOwner?.lifecycle?.removeObserver(this)
        nHostLifecycleOwner?.lifecycle?.addObserver(this)
        Log.e("jdoe", "onAttachedToWindow")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        nLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        nHostLifecycleOwner?.lifecycle?.removeObserver(this)
    }

    var nRequest: Request? = null

    /**
     * Resets to ORIGIN and clears any earlier file before listening, then picks the icon from the
     * file name's type. autoOpen decides whether a file that arrives by download is opened at
     * once.
     */
    fun setRequest(request: Request, fileName: String, autoOpen: Boolean = true) {
        nKey = request.key
        nCurrentState = STATE_ORIGIN
        nFile = null
        request.listen(
            this,
            loadCallbackImpl
        )
        nRequest = request
        nfileName = fileName
        val imageId: Int = FileTypeUtil.getFileTypeImageRes(fileName)
        nImageView.setImageResource(imageId)
        nFileTypeImageResId = imageId
        nAutoOpen = autoOpen

    }

    override fun getLifecycle(): Lifecycle {
        return nLifecycleRegistry
    }

    fun showProgress() {
        if (nProgressView.visibility != View.VISIBLE) {
            nProgressView.visibility = VISIBLE
        }
        showMaskImageView()
    }

    /**
     * While the ring is visible, the tap goes to its click listener, which the callbacks switch
     * between a no-op, stop and retry. Otherwise a tap starts the load in ORIGIN, or opens the
     * loaded file in any other state.
     */
    override fun performClick(): Boolean {
        if (nProgressView.visibility == VISIBLE) {
            nProgressView.performClick()
        } else {
            when (nCurrentState) {
                STATE_ORIGIN -> {
                    nRequest?.startLoad(this, loadCallbackImpl)
                    nProgressView.switchState(CircularProgressView.STATE_LOADING)
                }
                else -> nFile?.let { Utils.openFile(it, nfileName!!) }
            }
        }
        return true
    }

    var loadCallbackImpl: LoadCallback = object : LoadCallback {

        // While waiting, the ring shows loading with an empty listener, so taps on it do nothing.
        override fun onNeedWait(@NonNull key: String) {
            LegoLog.d("Library_Widget", "$key: onNeedWait")
            if (key != nKey) {
                return
            }
            this@FileLoaderStateView.showProgress()
            nProgressView.switchState(CircularProgressView.STATE_LOADING)
            nProgressView.setOnClickListener { }
        }

        override fun onLoadProgress(@NonNull key: String, bytesWritten: Long, contentLength: Long) {
            LegoLog.v("Library_Widget", "$key: onLoadProgress:$bytesWritten -- $contentLength")
            if (key != nKey) {
                return
            }
            // Whole percent from the byte counts: 512 of 2048 bytes gives 25.
            val percent = (bytesWritten / contentLength.toDouble() * 100).toInt()
            nProgressView.switchState(CircularProgressView.STATE_PROGRESS)
            nProgressView.setProgress(percent)
            this@FileLoaderStateView.showProgress()
            // While bytes are arriving, a tap on the ring stops this key's load.
            nProgressView.setOnClickListener { FileLoader.stopLoad(key) }
        }

        override fun onLoadSuccess(key: String, @NonNull file: File, fromDownload: Boolean) {
            LegoLog.d("Library_Widget", "$key: onLoadSuccess")
            if (key != nKey) {
                return
            }
            // The ring and the mask are hidden and only the icon remains; from now on a tap opens
            // nFile.
            nCurrentState = STATE_SUCCESS
            nFile = file
            nProgressView.switchState(CircularProgressView.STATE_STOP)
            nProgressView.visibility = View.INVISIBLE
            hideMaskImageView()
            // A file is opened automatically only if it came from a download, autoOpen is on and
            // the host is resumed. A file reported with fromDownload false just becomes available
            // for a tap.
            if (fromDownload && nAutoOpen) {
                if (isHostActive()) {
                    Utils.openFile(file, nfileName!!)
                } else {
                    Log.e("jdoe", "!isHostActive====")
                }
            }
        }


        override fun onLoadFail(key: String, netRespCode: Int, e: Throwable?) {
            if (key != nKey) {
                return
            }
            LegoLog.e("Library_Widget", "$nfileName 下载失败,netRespCode=$netRespCode,errorMsg:${e?.message}")
            // The request URL is added to the message only when the request is an HttpRequest.
            val msg =
                if (nRequest is HttpRequest) {
                    "$nfileName 下载失败,url=${(nRequest as HttpRequest?)?.url ?: ""},netRespCode=$netRespCode,errorMsg:${e?.message}"
                } else {
                    "$nfileName 下载失败,netRespCode=$netRespCode,errorMsg:${e?.message}"
                }
            ToastUtil.showFilteredDefaultToast(msg, Toast.LENGTH_SHORT, 2)
            nProgressView.switchState(CircularProgressView.STATE_STOP)
            // A tap on the stopped ring retries the same request with this callback and shows
            // loading at once.
            nProgressView.setOnClickListener {
                nRequest?.startLoad(this@FileLoaderStateView, this)
                nProgressView.switchState(CircularProgressView.STATE_LOADING)
            }
            this@FileLoaderStateView.showProgress()
        }

        override fun onLoadStop(key: String, bytesWritten: Long, contentLength: Long) {
            LegoLog.d("Library_Widget", "$key: onLoadStop:$bytesWritten -- $contentLength")
            if (key != nKey) {
                return
            }
            // If nothing was written, the view returns to the plain icon and to ORIGIN, so the
            // next tap starts over through performClick.
            if (bytesWritten == 0L) {
                nProgressView.switchState(CircularProgressView.STATE_STOP)
                nProgressView.visibility = View.INVISIBLE
                hideMaskImageView()
                nCurrentState = STATE_ORIGIN
            } else {
                // If data was partly written, the ring stays visible at the reached percent, and a
                // tap on it restarts the load.
                val percent = (bytesWritten / contentLength.toDouble() * 100).toInt()
                nProgressView.switchState(CircularProgressView.STATE_STOP)
                nProgressView.setProgress(percent)
                nProgressView.setOnClickListener {
                    nRequest?.startLoad(this@FileLoaderStateView, this)
                    nProgressView.switchState(CircularProgressView.STATE_LOADING)
                }
                this@FileLoaderStateView.showProgress()
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Invoked by the host's lifecycle, where setHostLifecycleOwner and onAttachedToWindow
        // register this view as an observer.
        lifeState = Lifecycle.Event.ON_RESUME
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        lifeState = Lifecycle.Event.ON_PAUSE
    }

    /**
     * Read by onLoadSuccess to decide whether a downloaded file is opened automatically.
     */
    internal fun isHostActive(): Boolean {
        if (lifeState == Lifecycle.Event.ON_RESUME)
            return true
        else {
            return false
        }
    }

    /**
     * Starts as ON_RESUME, so the host counts as active until the first pause arrives.
     */
    var lifeState: Lifecycle.Event = Lifecycle.Event.ON_RESUME
}
