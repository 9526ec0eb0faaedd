/*
 * Plays one video full screen from an Intent, under a title bar and a bottom media controller that
 * slide off the screen. onCreate lays out the window, positions the bars clear of the system bars,
 * and hands the URI and optional HTTP headers to a VideoView. The player listeners share
 * mLoadingDialog and mPrepared: they show a loading dialog while network playback buffers, start
 * playback and resize the view once prepared, and turn failures into an alert. Each onStart slides
 * the title bar and controller away, and the lifecycle callbacks bring the loading dialog back if
 * the video has not finished preparing.
 */
package com.dallalix.widget.mediapreview

import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView
import com.dallalix.util.LegoLog
import com.dallalix.util.RefUtil
import com.dallalix.widget.R
import com.dallalix.widget.WidgetLibSetting
import com.dallalix.widget.WidgetProvider
import com.dallalix.widget.camera.util.ScreenUtils
import com.dallalix.widget.common.BaseActivity
import com.dallalix.widget.common.StatusBarUtil

import com.dallalix.widget.dialog.AlertDialog
import com.dallalix.widget.mediapicker.adapter.EndAnimationAdapter
import com.dallalix.widget.mediapreview.internal.MyMediaController
import com.dallalix.widget.util.Utils
import java.io.File
import java.lang.reflect.Method

class PlayVideoActivity : BaseActivity() {

    /**
     * Intent extra keys read in onCreate and initVideoView; the headers extra is cast to a HashMap
     * of String to String, and the accent colour falls back to 0 when absent.
     */
    companion object {
        val TAG = "PlayVideoActivity"
        val EXTRA_URI = "uri"
        val EXTRA_HTTP_HEADERS = "headers"
        val EXTRA_ACCENT_COLOR = "accentColor"
        val EXTRA_FILE_NAME = "fileName"

    }

    /**
     * Created only for URIs whose scheme starts with "http", so for local files it stays null and
     * every show or dismiss call below is skipped.
     */
    private var mLoadingDialog: DialogFragment? = null

    /**
     * Set true in onPrepared and false in onStop; onResume reads it to decide whether the loading
     * dialog is still needed.
     */
    private var mPrepared = false

    /**
     * Assigned in initView, so initView must run before anything reads this or nTitleBarLayout.
     */
    lateinit var nMediaController: MyMediaController

    lateinit var nTitleBarLayout: ViewGroup

    /**
     * Created lazily on first use and then reused for every later run; the controller animations
     * below work the same way.
     */
    private var nTilteInAnim: TranslateAnimation? = null
    private var nTilteoutAnim: TranslateAnimation? = null

    private var nMediaControllerInAnim: TranslateAnimation? = null
    private var nMediaControllerOutAnim: TranslateAnimation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val window = window
        val lp = window.attributes
        // On Android P and later, lets the window extend into the short-edge display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        setContentView(R.layout.lib_activity_playvideo)

        StatusBarUtil.statusBarImmersion(this)

        // Runs before setAccentColor because that call reads the lateinit controller field
        // assigned here.
        initView()

        val accentColor = intent.getIntExtra(EXTRA_ACCENT_COLOR, 0)

        val fileName = intent.getStringExtra(EXTRA_FILE_NAME)

        nMediaController.setAccentColor(accentColor)

        findViewById<TextView>(R.id.tv_fileName).setText(fileName)

        initVideoView()
    }


    fun initView() {
        nTitleBarLayout = findViewById<View>(R.id.ll_title_layout) as ViewGroup
        val titleLp = nTitleBarLayout.layoutParams as FrameLayout.LayoutParams
        // A top margin equal to the status bar height keeps the title bar below the immersive
        // status bar.
        titleLp.setMargins(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        StatusBarUtil.getStatusBarHeight(this)

        nMediaController = findViewById<MyMediaController>(R.id.mediacontroller)

        val conLp = nMediaController.layoutParams as FrameLayout.LayoutParams
        // A bottom margin equal to the navigation bar height keeps the controller above the
        // navigation bar.
        conLp.setMargins(0, 0, 0, ScreenUtils.getNavigationBarHeight(this))
    }

    fun initVideoView() {

        val strUri = intent.getStringExtra(EXTRA_URI)
        val headers = intent.getSerializableExtra(EXTRA_HTTP_HEADERS)

        val videoView = findViewById<VideoView>(R.id.video_preview)

        var uri = Uri.parse(strUri)
        // A file URI is turned into a URI from WidgetProvider.getUriForFile before playback; every
        // other scheme is passed through unchanged.
        if ("file" == uri.scheme) {
            uri = WidgetProvider.getUriForFile(this, File(uri.path))
        }

        val method: Method?

        if (headers != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                videoView.setVideoURI(uri, headers as HashMap<String, String>)
            } else {
                // setVideoURI(Uri, Map) is hidden before Lollipop
                method = RefUtil.getDeclaredMethod(videoView, "setVideoURI", Uri::class.java, Map::class.java)
                // If reflection finds no such method, playback still starts, but the headers are
                // not sent.
                if (method != null) {
                    method.isAccessible = true
                    method.invoke(videoView, uri, headers as HashMap<String, String>)
                } else {
                    videoView.setVideoURI(uri)
                }
            }
        } else {
            videoView.setVideoURI(uri)
        }

        val scheme = uri.scheme
        // This check reads the scheme of the URI after the file conversion above, so only network
        // sources get a loading dialog.
        if (scheme != null && scheme.startsWith("http")) {
            mLoadingDialog = WidgetLibSetting.widgetLibUiUnified.getLoadingDialog(this)
        }

        videoView.setMediaController(nMediaController)
        videoView.setOnInfoListener(object : MediaPlayer.OnInfoListener {
            override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                LegoLog.e(TAG, "=================OnInfoListener what=" + what)
                // Code 701 shows the loading dialog and code 702 dismisses it; returning false
                // leaves the event unhandled for any other handling.
                if (what == 701) {
                    if (mLoadingDialog != null) {
                        WidgetLibSetting.widgetLibUiUnified.showLoadingDialog(this@PlayVideoActivity, mLoadingDialog, "加载中...")
                    }
                }
                if (what == 702) {
                    if (mLoadingDialog != null) {
                        mLoadingDialog!!.dismiss()
                    }
                }
                return false
            }
        })

        videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer) {
                // Resizing happens here because the video dimensions are only known once the
                // player is prepared.
                calculateView(videoView, mp.videoWidth, mp.videoHeight)
                mPrepared = true
                videoView.start()
                if (mLoadingDialog != null) {
                    mLoadingDialog!!.dismiss()
                }
            }
        })

        //回调播放视频时出错
        videoView.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                if (mLoadingDialog != null) {
                    mLoadingDialog!!.dismiss()
                }
                // The message is chosen from extra, and a what of 200 replaces it; the raw codes
                // are appended so the alert shows them.
                var msg = getString(R.string.lib_mediappreview_media_error_default)
                when (extra) {
                    MediaPlayer.MEDIA_ERROR_IO ->
                        msg = getString(R.string.lib_mediappreview_media_error_io)
                    MediaPlayer.MEDIA_ERROR_TIMED_OUT ->
                        msg = getString(R.string.lib_mediappreview_media_error_timed_out)
                    MediaPlayer.MEDIA_ERROR_MALFORMED ->
                        msg = getString(R.string.lib_mediappreview_media_error_malformed)
                    MediaPlayer.MEDIA_ERROR_UNSUPPORTED ->
                        msg = getString(R.string.lib_mediappreview_media_error_unsupported)
                }
                if (what == 200) {
                    msg = getString(R.string.lib_mediappreview_media_error_text_invalid_progressive_playback)
                }
                AlertDialog.Builder().msg(msg + "extra=" + extra + ",what=" + what).build()
                    .show(this@PlayVideoActivity)
                // Returning true marks the error as handled, so the player does not go on to call
                // the completion listener.
                return true
            }
        })

        videoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
                // A timeout of 0 asks the controller to stay shown after playback ends; the base
                // MediaController does not auto-hide with 0.
                nMediaController.show(0)
            }
        })

    }


    /**
     * 计算视频控件的宽，如果需要设置可以设置其高，实现原理同下实现原理
     *
     * @param videoView
     * @param video_width
     * @param video_height
     */
    private fun calculateView(videoView: VideoView, video_width: Int, video_height: Int) {
        // Only the width is changed, to match the video's aspect ratio at the view's current
        // height. Example: a 720x1280 video in a 1080x1200 view gives rate 1280/720 ≈ 1.78 and a
        // new width of 1200/1.78 ≈ 675.
        val vw = videoView.width
        val vh = videoView.height
        // Both branches use the same formula; if the video width equals the view width, or the
        // video is shorter than the view, the layout is left as it is.
        if (video_width < vw && video_height >= vh) {
            val rate = video_height.toFloat() / video_width
            val newvideo_width = vh / rate
            reSetVideoViewWidth(videoView, newvideo_width.toInt())
        } else if (video_width > vw && video_height >= vh) {
            val rate = video_height.toFloat() / video_width
            val newvideo_width = vh / rate
            reSetVideoViewWidth(videoView, newvideo_width.toInt())
        }
    }

    /**
     * 设置视频控件的大小
     */
    private fun reSetVideoViewWidth(videoView: VideoView, newWidth: Int) {
        val lp = videoView.layoutParams
        lp.width = newWidth
        // The params are assigned back to the view so that it lays itself out again with the new
        // width.
        videoView.layoutParams = lp
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including a return from the background, so the bars are hidden
        // again each time.
        fullScreen()
    }


    override fun onResume() {
        super.onResume()
        // Shows the loading dialog again when it exists and the video has not been prepared yet.
        if (mLoadingDialog != null && !mPrepared) {
            WidgetLibSetting.widgetLibUiUnified.showLoadingDialog(this, mLoadingDialog, "加载中...")
        }
    }


    override fun onStop() {
        super.onStop()
        // VideoView releases the player with its surface and prepares it again on return.
        mPrepared = false
    }

    fun fullScreen() {
        val window = window
        val decorView = window.decorView
        // The window goes full screen first, then the title bar and controller slide out.
        Utils.fullScreen(decorView)
        startTitleInAnimation()
        startMediaControllerInAnimation()
    }

    fun notfullScreen() {
        val window = window
        val decorView = window.decorView
        // Leaves full screen and slides the title bar and controller back into view, reversing
        // fullScreen.
        Utils.notFullScreen(decorView)
        startTitleOutAnimation()
        startMediaControllerOutAnimation()
    }

    fun backClick(view: View) {
        finish()
    }

    private fun startTitleInAnimation() {
        if (nTilteInAnim == null) {
            // Moves the title bar up by its own height over 300 ms; with fillAfter false the bar
            // snaps back when the animation ends, so the listener marks it INVISIBLE.
            nTilteInAnim = TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f
            )
            nTilteInAnim?.setFillAfter(false)
            nTilteInAnim?.setDuration(300)
            nTilteInAnim?.setAnimationListener(object :EndAnimationAdapter(){
                override fun onAnimationEnd(animation: Animation?) {
                    nTitleBarLayout.visibility = View.INVISIBLE
                }
            })
        }
        nTitleBarLayout.startAnimation(nTilteInAnim)
    }

    private fun startTitleOutAnimation() {
        if (nTilteoutAnim == null) {
            // Slides the title bar down from one bar height above into place, and the listener
            // makes it visible again at the end.
            nTilteoutAnim = TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f
            )
            nTilteoutAnim?.setDuration(300)
            nTilteoutAnim?.setFillAfter(false)
            nTilteoutAnim?.setAnimationListener(object :EndAnimationAdapter(){
                override fun onAnimationEnd(animation: Animation?) {
                    nTitleBarLayout.visibility = View.VISIBLE
                }
            })
        }

        nTitleBarLayout.startAnimation(nTilteoutAnim)
    }

    private fun startMediaControllerInAnimation() {
        if(nMediaControllerInAnim == null){
            // Moves the controller down by its own height so it leaves through the bottom edge,
            // then marks it INVISIBLE for the same fillAfter reason.
            nMediaControllerInAnim = TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f
            )
            nMediaControllerInAnim?.setFillAfter(false)
            nMediaControllerInAnim?.setDuration(300)
            nMediaControllerInAnim?.setAnimationListener(object :EndAnimationAdapter(){
                override fun onAnimationEnd(animation: Animation?) {
                    nMediaController.visibility = View.INVISIBLE
                }
            })
        }

        nMediaController.startAnimation(nMediaControllerInAnim)
    }

    private fun startMediaControllerOutAnimation() {
        if(nMediaControllerOutAnim == null){
            // Brings the controller up from one controller height below into place, and marks it
            // VISIBLE when the animation ends.
            nMediaControllerOutAnim = TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f
            )
            nMediaControllerOutAnim?.setDuration(300)
            nMediaControllerOutAnim?.setFillAfter(false)
            nMediaControllerOutAnim?.setAnimationListener(object :EndAnimationAdapter(){
                override fun onAnimationEnd(animation: Animation?) {
                    nMediaController.visibility = View.VISIBLE
                }
            })
        }

        nMediaController.startAnimation(nMediaControllerOutAnim)
    }


}
