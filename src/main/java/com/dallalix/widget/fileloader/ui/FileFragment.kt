/*
 * Shows one file's name, type icon and size, builds a download request for it and switches its
 * views between waiting, progress, stopped and finished states as the loader reports through
 * loadCallbackImpl. newInstance stores the FileRequestInfo in the arguments and onCreate reads it
 * back, so the fragment must be created through newInstance. onViewCreated fills and tints the
 * views and then calls buildListen, which builds the request and registers the callback. The
 * callback's click handlers call request.startLoad again to retry. While the view exists the
 * status bar mode is changed, and onDestroyView restores the recorded one.
 */
package com.dallalix.widget.fileloader.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.dallalix.util.FileUtil
import com.dallalix.util.LegoLog
import com.dallalix.widget.R
import com.dallalix.widget.ToastUtil
import com.dallalix.widget.WidgetLibSetting
import com.dallalix.widget.common.StatusBarUtil
import com.dallalix.widget.fileloader.FileLoader
import com.dallalix.widget.fileloader.load.LoadCallback
import com.dallalix.widget.fileloader.load.Request
import com.dallalix.widget.fileloader.load.bean.FileRequestInfo
import com.dallalix.widget.fileloader.view.CircularProgressView
import com.dallalix.widget.util.FileTypeUtil
import com.dallalix.widget.util.Utils

import kotlinx.android.synthetic.main.lib_fragment_fileloader.*

import java.io.File

class FileFragment : Fragment(),View.OnTouchListener{
    /**
     * Assigned in onCreate from the arguments; if the arguments lack the parcel, the non-null
     * assertion throws there.
     */
    lateinit var fileRequestInfo:FileRequestInfo
    /**
     * Null means the status bar was never changed, so onDestroyView has nothing to restore.
     */
    var activityStatusBarMode:Boolean?=null
    var isDebug = false
    /**
     * Assigned only in buildListen, and only when fileRequestInfo.url is non-null; the retry
     * handlers in the callback read it.
     */
    lateinit var request: Request

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let{
            fileRequestInfo = it.getParcelable<FileRequestInfo>(FILE_REQUEST)!!
        }
    }
    companion object {
        /**
         * Shared by every instance and read in onViewCreated, so a change only affects fragments
         * whose views are created afterwards.
         */
        var ACCENT_COLOR=WidgetLibSetting.primaryColor
        private const val FILE_REQUEST = "fileRequest"

        @JvmStatic
        fun newInstance(fileRequestInfo: FileRequestInfo): FileFragment = FileFragment().apply {
            arguments = Bundle().apply {
                putParcelable(FILE_REQUEST, fileRequestInfo)
            }
        }

        /**
         * Keeps the RGB channels and sets alpha to 0, giving a fully transparent version of the
         * colour, e.g. 0xFF3366CC becomes 0x003366CC; it serves as the start of the progress
         * gradient.
         */
        fun getStartColor(color: Int): Int {
            val red: Int = Color.red(color)
            val green: Int = Color.green(color)
            val blue: Int = Color.blue(color)
            return Color.argb(0, red, green, blue)
        }
    }


    /**
     * Each callback rebinds click listeners; setOnClickListener replaces the previous one, so only
     * the handler for the latest state stays active.
     */
    var loadCallbackImpl: LoadCallback =object : LoadCallback {
        /**
         * 下载进入等待时的回调
         *
         * @param key  下载key
         */
        override fun onNeedWait(key: String) {
            if (isDebug) {
                LegoLog.d("Library_Widget","fragment onNeedWait")
            }
            tv_cancle.setOnClickListener {
                FileLoader.stopLoad(key)
            }
            changeViewOnWaiting()
        }

        /**
         * @param key           下载key
         * @param bytesWritten  已下载字节数
         * @param contentLength 总字节数
         */
        override fun onLoadProgress(key:String,bytesWritten: Long, contentLength: Long) {
            if (isDebug) {
                LegoLog.d("Library_Widget","fragment onLoadProgress:$bytesWritten -- $contentLength")
            }
            // Example: 512 of 2048 bytes gives 0.25 × 100 = 25.
            val percent = (bytesWritten.toDouble() / contentLength.toDouble() * 100).toInt()
            changeViewOnProgress(percent)
            // Rebound on every progress update so tapping the ring stops the load with this key.
            progress.setOnClickListener {
                FileLoader.stopLoad(key)
            }
            setFileSize(contentLength)
        }


        /**
         * @param key        下载key
         * @param file       下载保存的文件对象
         */
        override fun onLoadSuccess(key:String,file: File, fromDownload: Boolean) {
            if(isDebug){
                LegoLog.d("Library_Widget","fragment onLoadSuccess")
            }
            changeViewOnLoadSuccess()
            setFileSize(file.length())
            tv_start.setOnClickListener {
                // Opens the saved file; the file name is asserted non-null here.
                Utils.openFile(file,fileRequestInfo.fileName!!)
            }
        }

        /**
         * @param e       异常
         */
        override fun onLoadFail(key:String,netRespCode: Int, e: Throwable?) {
            if (isDebug) {
                LegoLog.d("Library_Widget","fragment onLoadFail")
            }
            changeViewOnStopLoad()
            tv_start.setOnClickListener {
                // Passes this same callback again so the retry reports into these handlers;
                // changeViewOnWaiting shows the waiting state at once instead of waiting for the
                // first callback.
                request.startLoad(this@FileFragment,this)
                changeViewOnWaiting()
            }
            ToastUtil.showCommonToast("下载失败:netcode:${netRespCode},msg:${e?.message}")
        }

        /**
         * @param bytesWritten  已下载字节数
         * @param contentLength 总字节数
         */
        override fun onLoadStop(key:String,bytesWritten: Long, contentLength: Long) {
            if(isDebug){
                LegoLog.d("Library_Widget","onLoadStop:$bytesWritten -- $contentLength")
            }
            changeViewOnStopLoad()
            tv_start.setOnClickListener {
                request.startLoad(this@FileFragment,this)
                changeViewOnWaiting()
            }
            setFileSize(contentLength)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.lib_fragment_fileloader, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onTouch returns true, so touches on the fragment's root are consumed and don't reach
        // views below it.
        view.setOnTouchListener(this)
        // Only in immersive mode: the fake bar is sized to the status bar height, and the current
        // light mode is recorded before statusBarMode changes it.
        if (StatusBarUtil.isStatusBarImmersion(activity)) {
            fake_status_bar.layoutParams.height = StatusBarUtil.getStatusBarHeight(context)
            fake_status_bar.requestLayout()
            activityStatusBarMode=StatusBarUtil.isStatusBarLightMode(activity)
            StatusBarUtil.statusBarMode(activity,true)
        }
        tv_file_name.text=fileRequestInfo.fileName
        iv_file_type.setImageResource(FileTypeUtil.getFileTypeImageRes(fileRequestInfo.fileName))
        setFileSize(fileRequestInfo.fileSize)
        iv_back.setOnClickListener {
            onBackClick()
        }

        progress.setProgColor(ACCENT_COLOR)
        // The ring gets a gradient from the transparent accent to the full accent colour.
        progress.setProgColor(intArrayOf(getStartColor(ACCENT_COLOR), ACCENT_COLOR))

        // The cast requires the start button's background to be a GradientDrawable, otherwise it
        // throws.
        val sendBg = tv_start.background as GradientDrawable
        sendBg.setColor(ACCENT_COLOR)

        // Runs after the views are filled, since the callbacks update those views.
        buildListen()

    }


    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Restores the mode recorded in onViewCreated, if any.
        activityStatusBarMode?.let {
            StatusBarUtil.statusBarMode(activity,it)
        }
    }

    /**
     * Pops the top entry of the activity's fragment back stack.
     */
    fun onBackClick(){activity?.supportFragmentManager?.popBackStack()}


    /**
     * 开始监听
     */
    private fun buildListen() {
        // Without a url no request is built and no callback is registered.
        fileRequestInfo.url?.let {
            val builder = FileLoader.loadFile()
                    .url(it)
                    .headers(fileRequestInfo.headers)

            // A body switches the request to a POST with that body.
            fileRequestInfo.body?.let {
                builder.post(it)
            }

            request = builder.build()
            request.listen(this@FileFragment, loadCallbackImpl)

        }
    }

    /**
     * Stopped state: only the start button stays visible, and the ring is switched to its stop
     * state.
     */
    private fun changeViewOnStopLoad() {
        tv_downloading.visibility = View.GONE
        progress.visibility = View.GONE
        tv_cancle.visibility = View.GONE
        progress.switchState(CircularProgressView.STATE_STOP)
        tv_start.visibility = View.VISIBLE
    }

    /**
     * Clearing the ring's listener means a tap while waiting does nothing; cancelling goes through
     * tv_cancle instead.
     */
    private fun changeViewOnWaiting() {
        tv_downloading.visibility = View.VISIBLE
        progress.visibility = View.VISIBLE
        tv_cancle.visibility = View.VISIBLE
        progress.switchState(CircularProgressView.STATE_LOADING)
        progress.setOnClickListener(null)
        tv_start.visibility = View.GONE
    }

    /**
     * Cancel is INVISIBLE rather than GONE, so it keeps its space and the layout doesn't shift
     * during progress.
     */
    private fun changeViewOnProgress(progress: Int) {
        tv_downloading.visibility = View.VISIBLE
        this.progress.visibility = View.VISIBLE
        tv_cancle.visibility = View.INVISIBLE
        tv_start.visibility = View.GONE
        this.progress.requestLayout()
        this.progress.switchState(CircularProgressView.STATE_PROGRESS)
        this.progress.setProgress(progress)
    }

    /**
     * Reuses the stopped layout, then relabels the start button "open with another app" because
     * onLoadSuccess binds it to opening the file.
     */
    private fun changeViewOnLoadSuccess() {
        changeViewOnStopLoad()
        tv_start.text="用其他应用打开"
        progress.switchState(CircularProgressView.STATE_STOP)

    }

    /**
     * A null, zero or negative size shows "unknown"; only the known-size branch makes the size
     * view visible.
     */
    private fun setFileSize(size: Long?) {
        if (size == null || size <= 0) {
            tv_file_size.text = getString(R.string.lib_fileloader_fileSize).format("未知")
        } else {
            tv_file_size.visibility=View.VISIBLE
            val fileSize = FileUtil.formatByteSize(size)
            tv_file_size.text = getString(R.string.lib_fileloader_fileSize).format(fileSize)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
