/*
 * A FrameLayout that shows a camera preview for QR scanning and relays decoded results to the
 * host. The host activity's lifecycle drives it: on resume it starts the scan-line animation and
 * the CameraViewBridge, and on pause it stops both. The bridge calls decodeSuccess or
 * decodeFailed. A success pauses scanning, beeps and vibrates, then passes the result to the
 * external DecodeCallback after the tone. For album images, a view-less fragment launches the
 * picker and returns a Uri for the bridge to decode, and canScan stops onResume from restarting
 * the camera meanwhile.
 */
package com.dallalix.widget.scan.qrcode

import android.Manifest
import android.app.Activity
import android.app.Service
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Vibrator
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dallalix.widget.R
import com.dallalix.widget.WidgetLibSetting
import com.dallalix.widget.camera.listener.CameraPreviewGestureListener
import com.dallalix.widget.camera.view.CameraGestureFrameLayout
import com.dallalix.widget.mediapicker.PhotoVideoPickerActivity
import com.dallalix.widget.mediapicker.bean.MediaPickerOptions
import com.dallalix.widget.mediapicker.bean.MediaPickerResult
import com.dallalix.widget.scan.qrcode.Utils.BeepManager
import com.dallalix.widget.scan.qrcode.Utils.CameraViewBridge
import com.dallalix.widget.scan.qrcode.camera.open.OpenCameraInterface
import com.dallalix.widget.scan.qrcode.decode.InnerDecodeCallback
import com.dallalix.widget.scan.qrcode.decode.Result
import com.dallalix.widget.scan.utils.Util.getScanLineAnimation

/**
 * The context passed in is cast to both LifecycleOwner and AppCompatActivity during init, so any
 * other context type throws ClassCastException.
 */
class ScanView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), LifecycleObserver,
    InnerDecodeCallback, CameraPreviewGestureListener {
    private val TAG = ScanView::class.java.simpleName
    private lateinit var nContext: Context
    private lateinit var nSurfaceView: SurfaceView
    /**
     * Stays true until the first dark brightness report. That first report blinks the torch icon,
     * and later ones only re-show the torch layout.
     */
    private var firstDark = true
    private lateinit var nScanline: ImageView
    private lateinit var beepManager: BeepManager
    private lateinit var nCameraViewBridge: CameraViewBridge
    private lateinit var noResultLayout: View
    private lateinit var nResultLocView: ResultLocView
    /**
     * Read from the scvScanLineVisible XML attribute. When false, the scan line is hidden at init
     * and is never animated or re-shown.
     */
    var scvScanLineVisible = true
    /**
     * Added to the activity without a view, only so it can receive the picker's onActivityResult.
     */
    var nHiddenFragment = MyFragment()
    private val mLoadingDialog = WidgetLibSetting.widgetLibUiUnified.getLoadingDialog(context)
    /**
     * Set to false by chooseImage and while an album image decodes. Set back to true by
     * decodeSuccess and reStartScanInner. onResume restarts the camera only while it is true.
     */
    var canScan: Boolean = true

    init {
        init(context, attrs)
    }


    /**
     * Attributes are read before inflation, so the hide step further down sees the final
     * scvScanLineVisible value.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.ScanView)
            scvScanLineVisible = ta.getBoolean(R.styleable.ScanView_scvScanLineVisible, scvScanLineVisible)
            ta.recycle()
        }
        nContext = context
        val rootView = LayoutInflater.from(context).inflate(R.layout.lib_capture_view, this)
        nSurfaceView = rootView.findViewById(R.id.preview_view)
        nScanline = rootView.findViewById(R.id.scan_line)
        nCameraViewBridge = CameraViewBridge(context, nSurfaceView.getHolder())
        nResultLocView = rootView.findViewById(R.id.myView)
        noResultLayout = rootView.findViewById(R.id.noResult_layout)
        val cameraPreview: CameraGestureFrameLayout = rootView.findViewById(R.id.cameraGestureFrameLayout)
        cameraPreview.setCameraPreviewTouchEventListener(this)
        (context as LifecycleOwner).lifecycle.addObserver(this)
        nCameraViewBridge.setDecodeCallback(this)
        findViewById<ImageView>(R.id.iv_torch).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // This switches the torch and updates the icon and label to match its state.
                nCameraViewBridge.toggleTorch(!nCameraViewBridge.getTorchState())
                changeTorchView(nCameraViewBridge.getTorchState())
            }
        })
        beepManager = BeepManager(context)
        if (!scvScanLineVisible) nScanline.visibility = View.GONE

        // commit() schedules the add, so the fragment attaches to the activity asynchronously
        // rather than immediately.
        val fragmentTransaction = (context as AppCompatActivity).supportFragmentManager.beginTransaction()
        fragmentTransaction.add(nHiddenFragment, "lib_widget_hide")
        fragmentTransaction.commit()

        // A non-null Uri blocks camera restarts, decodes the image and shows the loading dialog. A
        // null Uri (cancelled or empty pick) calls reStartScanInner, which finds canScan false
        // from chooseImage and resumes the camera.
        nHiddenFragment.setChooseImageCallback {
            if (it != null) {
                canScan = false
                nCameraViewBridge.decodeImage(it)
                WidgetLibSetting.widgetLibUiUnified.showLoadingDialog(nContext as AppCompatActivity, mLoadingDialog, "识别中...")
            } else {
                reStartScanInner()
            }
        }
        setListener()
        setHighlightColor(WidgetLibSetting.primaryColor)
    }

    private fun setListener() {
        noResultLayout.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                reStartScanInner()
                noResultLayout.visibility = View.GONE
            }
        })
        findViewById<View>(R.id.tv_chooseAlbum).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                chooseImage()
            }
        })
    }

    private var decodeCallback: DecodeCallback? = null

    /**
     * 识别结果回调
     */
    fun setDecodeCallback(decodeCallback: DecodeCallback?) {
        this.decodeCallback = decodeCallback
    }

    fun setImageSavePath(path: String?) {
        nCameraViewBridge.setImageSavePath(path)
    }

    /**
     * imageTintList exists only from API 21. On older devices the scan line keeps its drawable
     * colour, while the result-location view is still recoloured.
     */
    fun setHighlightColor(highlightColor: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nScanline.imageTintList = ColorStateList.valueOf(highlightColor)
        }
        nResultLocView.setHighlightColor(highlightColor)
    }

    /**
     * Request code 1 is not handled anywhere in this view.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        /**
         * 震动验证
         */
        val permission_vibrate: Boolean = context.getPackageManager().checkPermission(Manifest.permission.VIBRATE, getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED
        if (!permission_vibrate) {
            ActivityCompat.requestPermissions(getContext() as Activity, arrayOf<String>(Manifest.permission.VIBRATE), 1)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Clears any result marker left from the previous decode before scanning again.
        nResultLocView.setQrcodeLoc(null)
        if (canScan) {
            if (scvScanLineVisible) {
                nScanline.startAnimation(getScanLineAnimation(nScanline))
            }
            nCameraViewBridge.onResume()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        if (scvScanLineVisible) {
            nScanline.clearAnimation()
        }
        nCameraViewBridge.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestory() {
        // Releases the beep resource and the camera bridge when the activity is destroyed.
        beepManager.releaseRing()
        nCameraViewBridge.onDestroy()
    }

    private fun vibrate() {
        val vib = nContext.getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
        vib.vibrate(200)
    }

    override fun decodeSuccess(result: Result) {
        // Result points are drawn only for camera-frame results, not for images decoded from the
        // album.
        if (!result.isFromImage()) {
            nResultLocView.setQrcodeLoc(result.getResultPoints())
        }

        // Resetting canScan lets a later resume restart the camera. The onPause() call below also
        // clears the scan-line animation and pauses the bridge a second time.
        canScan = true
        mLoadingDialog.dismiss()
        nCameraViewBridge.onPause()
        nScanline.visibility = View.GONE
        onPause()

        beepManager.startRing()
        vibrate()
        /**
         * 提示音时长之后再回调识别结果
         */
        postDelayed(object : Runnable {
            override fun run() {
                if (decodeCallback != null) {
                    decodeCallback!!.decodeSuccess(result)
                }
            }
        }, beepManager.getTimeDuration())
    }

    /**
     * Failures on camera frames are ignored. An image failure shows the no-result layout, and
     * tapping that layout restarts scanning through reStartScanInner.
     */
    override fun decodeFailed(isFromImage: Boolean) {
        if (isFromImage) {
            mLoadingDialog.dismiss()
            noResultLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Unlike reStartScanInner, this never changes canScan. It resumes only when both canScan and
     * handleResume are true.
     */
    @Deprecated(message = "不需要再调用了")
    @JvmOverloads
    fun reStartScan(handleResume: Boolean = false) {
        nResultLocView.setQrcodeLoc(null)
        if (scvScanLineVisible) {
            nScanline.visibility = View.VISIBLE
        }
        if (canScan){
            if (handleResume) onResume()
        }
    }

    /**
     * After an album pick (canScan false), it sets canScan back to true and always resumes.
     * Otherwise it resumes only when handleResume is true. For example, cancelling the picker
     * gives a null Uri, so canScan goes false to true and onResume restarts the camera.
     */
    private fun reStartScanInner(handleResume: Boolean = false){
        nResultLocView.setQrcodeLoc(null)
        if (scvScanLineVisible) {
            nScanline.visibility = View.VISIBLE
        }
        if (!canScan) {
            canScan = true
            onResume()
        } else {
            if (handleResume) onResume()
        }
    }

    /**
     * Dark with the torch layout hidden shows the layout, whose icon matches the torch state.
     * Bright with the torch off hides it. Bright with the torch on keeps it and corrects the icon
     * if its tag still says "off".
     */
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        if (isDark) {
            if (firstDark) {
                firstDark = false
                changeTorchView(nCameraViewBridge.getTorchState())
                // Fades 1 to 0 over 500 ms, and repeatCount 1 plays it twice, about one second of
                // blinking.
                val al = AlphaAnimation(1.0f, 0.0f)
                val flashWarnLayout = findViewById(R.id.torch_layout) as LinearLayout
                flashWarnLayout.visibility = View.VISIBLE
                al.duration = 500
                al.repeatCount = 1
                findViewById<ImageView>(R.id.iv_torch).startAnimation(al)
            } else {
                val flashWarnLayout = findViewById(R.id.torch_layout) as LinearLayout
                if (flashWarnLayout.visibility == View.GONE) {
                    changeTorchView(nCameraViewBridge.getTorchState())
                    (findViewById(R.id.torch_layout) as LinearLayout).visibility = View.VISIBLE
                }
            }
        } else {
            if (nCameraViewBridge.getTorchState()) {
                // The tag mirrors the icon state written by changeTorchView, so it can differ from
                // the real torch state.
                val flashTag = findViewById<ImageView>(R.id.iv_torch).tag as String
                if ("off" == flashTag) {
                    changeTorchView(true)
                }
            } else {
                val flashWarnLayout = findViewById(R.id.torch_layout) as LinearLayout
                flashWarnLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Updates the icon, label and tag together. The "on"/"off" tag is what the brightness handler
     * compares against.
     */
    private fun changeTorchView(state: Boolean) {
        if (state) {
            findViewById<ImageView>(R.id.iv_torch).setImageResource(R.mipmap.lib_torch_on)
            findViewById<TextView>(R.id.tv_torch).setText(R.string.lib_scan_torch_on)
            findViewById<ImageView>(R.id.iv_torch).tag = "on"
        } else {
            findViewById<ImageView>(R.id.iv_torch).setImageResource(R.mipmap.lib_torch_off)
            findViewById<TextView>(R.id.tv_torch).setText(R.string.lib_scan_torch_off)
            findViewById<ImageView>(R.id.iv_torch).tag = "off"
        }
    }

    /**
     * Single taps on the preview are intentionally ignored.
     */
    override fun onCameraPreviewSingleTouch(x: Float, y: Float) {

    }

    override fun onCameraPreviewZoomChange(zoom: Int) {
        // The gesture layout's zoom level is passed straight to the bridge, and getMaxZoom below
        // reports the bridge's limit back to it.
        nCameraViewBridge.setZoom(zoom);
    }

    override fun getMaxZoom(): Int {
        return nCameraViewBridge.getMaxZoom()
    }

    /**
     * 手电筒按钮向下平移指定距离
     */
    fun moveDownTorchView(distancePx: Int) {
        // Adds to the existing top margin, so calls accumulate. Two calls with 20 move the button
        // 40 px.
        val lp = findViewById<ImageView>(R.id.iv_torch).layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin += distancePx
    }

    /**
     * 设置相机固定方向
     */
    fun setCameraFixedOrientation(orientation: Int) {
        // Forwarded to OpenCameraInterface rather than to this view's bridge.
        OpenCameraInterface.setCameraFixedOrientation(orientation)
    }

    fun chooseImage() {
        val intent = Intent(context, PhotoVideoPickerActivity::class.java)
        // Picker options: mode 100, at most one item, fast pick.
        val mediaPickerOptions = MediaPickerOptions().setPickMode(100).setMaxPickerCount(1).setFastPick(true)
        intent.putExtra("mediaPickOptions", mediaPickerOptions)
        // Starting from the hidden fragment routes the result to its onActivityResult, where 0xf1
        // is matched. Clearing canScan keeps the resume on return from the picker from restarting
        // the camera.
        nHiddenFragment.startActivityForResult(intent, 0xf1)
        canScan = false
    }

    /**
     * Carries the picker result back to ScanView through nCallback.
     */
    class MyFragment : Fragment() {

        var nCallback: ((Uri?) -> Unit)? = null

        fun setChooseImageCallback(callback: ((Uri?) -> Unit)) {
            nCallback = callback
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Results for other request codes are ignored and the callback is not invoked.
            if (requestCode == 0xf1) {
                if (resultCode == Activity.RESULT_OK) {
                    val selectMedia = data?.getParcelableArrayListExtra<MediaPickerResult>("selectMedia")
                    // Only the first selected item is used. A cancel, a missing list or an empty
                    // list all fall through to invoke the callback with null.
                    if (selectMedia != null && selectMedia.size > 0) {
                        nCallback?.invoke(selectMedia[0].uri)
                        return
                    }
                }
                nCallback?.invoke(null)
            }
        }
    }
}
