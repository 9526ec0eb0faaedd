/*
 * Ties a SurfaceHolder to a CameraManager and opens the camera only when a surface exists and the
 * owner is not paused. The two flags, hasSurface (set by surface callbacks) and stopPreview (set
 * by onResume and onPause), decide whether surfaceCreated or onResume opens the camera. The owner
 * must forward onResume, onPause and onDestroy. initCamera creates the CaptureHandler, which does
 * the decoding, once and reuses it; it resumes it on each open. If the camera cannot be opened, a
 * dialog appears. The context must be an Activity, since it is cast to one here and when that
 * dialog is built.
 */
package com.dallalix.widget.scan.qrcode.Utils

import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.SurfaceHolder

import com.dallalix.util.LegoLog
import com.dallalix.widget.R
import com.dallalix.widget.scan.qrcode.camera.CameraManager
import com.dallalix.widget.scan.qrcode.decode.CaptureHandler
import com.dallalix.widget.scan.qrcode.decode.InnerDecodeCallback

import java.io.IOException

/**
 *相机显示
 *
 */
open class CameraViewBridge(context: Context, surfaceHolder: SurfaceHolder) : SurfaceHolder.Callback{
    private val TAG = CameraViewBridge::class.java.getSimpleName()
    private lateinit var cameraManager: CameraManager
    private var hasSurface: Boolean = false
    private var decodeCallback: InnerDecodeCallback? = null
    private lateinit var inactivityTimer: InactivityTimer
    private lateinit var nContext : Context
    private var captureHandler: CaptureHandler? = null
    /**
     * True between onPause and onResume; it stops a late surfaceCreated from reopening a camera
     * the owner has released.
     */
    private var stopPreview = false//是否已经释放摄像头
    private lateinit var surfaceHolder: SurfaceHolder
    private var imageSavePath: String? = null

    init {
        cameraManager = CameraManager(context.getApplicationContext())
        nContext  = context
        this.surfaceHolder = surfaceHolder
        this.surfaceHolder.addCallback(this)
        inactivityTimer = InactivityTimer(context as Activity)
    }

    /**
     * If the handler does not exist yet, the callback is kept and handed to it when initCamera
     * creates it.
     */
    fun setDecodeCallback(decodeCallback: InnerDecodeCallback?) {
        this.decodeCallback = decodeCallback
        if (captureHandler != null) {
            captureHandler!!.setDecodeCallback(decodeCallback)
        }
    }

    /**
     * Read only when the handler is created, so a path set after the first successful initCamera
     * does not reach the existing handler.
     */
    fun setImageSavePath(path: String?) {
        this.imageSavePath = path
    }
    /**
     * 解码图片
     *
     * @param uri
     */
    fun decodeImage(uri: Uri) {
        // Before the camera has opened once there is no handler, and the request is dropped.
        if (captureHandler != null) {
            captureHandler!!.decodeImage(uri)
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Ignores a repeat surfaceCreated while a surface is already recorded.
        if (!hasSurface) {
            hasSurface = true
            if (!stopPreview) {
                initCamera(holder)
            }
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {

    }

    /**
     * The camera is not closed here; onPause closes the driver.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        hasSurface = false
    }

    open fun onResume() {
        Log.e("camdebug", "$this onResume")
        stopPreview = false
        inactivityTimer.onResume()
        // If the surface survived the pause, the camera opens at once; otherwise opening waits for
        // surfaceCreated, which is why the callback is re-added.
        if (hasSurface) {
            initCamera(surfaceHolder)
        } else {
            surfaceHolder.addCallback(this)
        }
    }

    open fun onPause() {
        Log.e("camdebug", "$this onPause")
        // Set before anything else so a surface callback during the pause will not open the
        // camera.
        stopPreview = true
        if (captureHandler != null) {
            // The handler is paused before the driver is closed.
            captureHandler!!.onPause()
        }
        inactivityTimer.onPause()
        cameraManager.closeDriver()
        // The callback stays registered while a surface exists, so surfaceDestroyed can still
        // clear hasSurface.
        if (!hasSurface) {
            surfaceHolder.removeCallback(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroy() {
        if (captureHandler != null) {
            // Stops the handler for good; a later onResume still finds it non-null and does not
            // create a new one.
            captureHandler!!.quitSynchronously()
        }
    }

    private fun initCamera(surfaceHolder: SurfaceHolder?) {
        if (surfaceHolder == null) {
            throw IllegalStateException("No SurfaceHolder provided")
        }
        // Both onResume and surfaceCreated can reach this method, and the second call returns
        // without opening the camera again.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?")
            return
        }
        try {
            cameraManager.openDriver(surfaceHolder)
            if (captureHandler == null) {
                // Built once with the callback and save path current at that moment; each later
                // open only calls onResume on it.
                captureHandler = CaptureHandler(nContext, decodeCallback, cameraManager, imageSavePath)
            }
            captureHandler?.onResume()
        } catch (ioe: IOException) {
            LegoLog.w(TAG, ioe)
            displayFrameworkBugMessageAndExit()
        } catch (e: RuntimeException) {
            Log.w(TAG, "Unexpected error initializing camera", e)
            displayFrameworkBugMessageAndExit()
        }

    }

    /**
     * 照相失败
     */
    private fun displayFrameworkBugMessageAndExit() {
        val builder = AlertDialog.Builder(nContext)
        builder.setTitle(nContext.getString(R.string.lib_scan_msg_title))
        builder.setMessage(nContext.getString(R.string.lib_scan_msg_camera_framework_bug))
        // The same FinishListener handles both the OK button and a cancel.
        builder.setPositiveButton(R.string.lib_scan_button_ok, FinishListener(nContext as Activity))
        builder.setOnCancelListener(FinishListener(nContext as Activity))
        builder.show()
    }

    open fun toggleTorch(state: Boolean) {
        // Torch and zoom are passed straight to CameraManager; here they do not check whether the
        // camera is open.
        cameraManager.setTorch(state)
    }

    open fun getTorchState(): Boolean {
        return cameraManager.getTorchState()
    }

    open fun getMaxZoom(): Int {
        return cameraManager.getMaxZoom()
    }

    open fun setZoom(zoom: Int) {
        cameraManager.setZoom(zoom)
    }
}
