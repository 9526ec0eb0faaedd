/*
 * A playback control bar that extends the platform MediaController, inflates its own
 * lib_media_controller layout into itself, and shows or hides itself by switching its own
 * visibility. The constructors inflate the layout and wire the buttons. setMediaPlayer supplies
 * the MediaPlayerControl that every control reads or drives, and setAnchorView must be called
 * before show or hide do anything. Showing and hiding flip mShowing and call notfullScreen or
 * fullScreen on the hosting PlayVideoActivity. While the bar is shown and playing, the
 * mShowProgress runnable refreshes the seek bar and time labels about once per playback second.
 * The seek bar works on a 0–1000 scale and is tinted with an accent color.
 */
package com.dallalix.widget.mediapreview.internal

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import com.dallalix.widget.R
import com.dallalix.widget.mediapicker.Util
import com.dallalix.widget.mediapreview.PlayVideoActivity

import java.util.Formatter
import java.util.Locale

class MyMediaController : MediaController {

    /**
     * Must be a PlayVideoActivity, because show and hide cast it to call notfullScreen and
     * fullScreen.
     */
    private lateinit var mContext: Context
    /**
     * While this is null, show and hide return without doing anything.
     */
    private var mAnchor: View? = null
    private var mRoot: View? = null
    /**
     * Null until setMediaPlayer is called. Key handling, seeking, fast forward, rewind and the
     * progress runnable dereference it with !!, so a player must be set before any of them run.
     */
    internal var mPlayer: MediaController.MediaPlayerControl? = null

    /**
     * Only the (context, useFastForward) constructor clears this flag. Only then do the
     * fast-forward and rewind buttons follow mUseFastForward; otherwise the visibility from the
     * layout stands.
     */
    private var mFromXml = true
    private var mUseFastForward: Boolean = false
    private lateinit var mPauseButton: ImageView
    private lateinit var mFfwdButton: ImageView
    private lateinit var mRewButton: ImageView

    private lateinit var mProgress: ProgressBar
    private lateinit var mEndTime: TextView
    internal lateinit var mCurrentTime: TextView
    /**
     * True while the user drags the seek bar. While it is set, setProgress returns 0 without
     * touching any views, and mShowProgress stops rescheduling itself.
     */
    internal var mDragging: Boolean = false

    internal var mShowing = false
    internal val sDefaultTimeout = 3000

    /**
     * Backing buffer of mFormatter. stringForTime clears it before each format, so each returned
     * string holds a single time.
     */
    private var mFormatBuilder: StringBuilder? = null
    private var mFormatter: Formatter? = null

    /**
     * 0 means no color has been chosen yet. In that case customProgressBar stores
     * Util.getDefaultColorAccent(context) here and uses it.
     */
    var nAccentColor = 0

    /**
     * Each constructor sets mContext and inflates the layout.
     */
    constructor(context: Context) : super(context) {
        mContext = context
        makeControllerNewView()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        makeControllerNewView()
    }

    /**
     * Both fields are set before makeControllerNewView runs, because initControllerView reads them
     * to decide the fast-forward and rewind visibility.
     */
    constructor(context: Context, useFastForward: Boolean) : super(context, useFastForward) {
        mContext = context
        mUseFastForward = useFastForward
        mFromXml = false
        makeControllerNewView()
    }

    override fun setAnchorView(view: View) {
        mAnchor = view
    }

    override fun setMediaPlayer(player: MediaController.MediaPlayerControl) {
        mPlayer = player
        // Makes the play/pause icon match the new player's current state.
        updatePausePlay()
    }

    // ----------------------------------------------------------------------
    // Initialization
    // ----------------------------------------------------------------------

    override fun onFinishInflate() {
        super.onFinishInflate()
        // When the controller comes from XML, the constructor has already inflated the layout and
        // set mProgress, so the tint can be applied here.
        customProgressBar()
    }

    override fun show() {
        show(sDefaultTimeout)
    }


    override fun addView(child: View?) {
        super.addView(child)
    }



    /**
     * The first call while hidden refreshes the progress, focuses the pause button, disables what
     * the player can't do, becomes visible and leaves full screen. Calls made while already shown
     * only refresh the icon and post the runnable.
     */
    override fun show(timeout: Int) {
        if (!mShowing && mAnchor != null) {
            setProgress()
            if (mPauseButton != null) {
                mPauseButton.requestFocus()
            }
            // Dereferences mPlayer, so setMediaPlayer must come before the first show with an
            // anchor set.
            disableUnsupportedButtons()
            visibility = View.VISIBLE
            mShowing = true
            (mContext as PlayVideoActivity).notfullScreen()
        }
        updatePausePlay()

        // Starts the refresh loop in mShowProgress, which keeps reposting itself while playing.
        post(mShowProgress)
    }

    override fun hide() {
        if (mAnchor == null) {
            return
        }
        if (mShowing) {
            try {
                // Stops the refresh loop before the view is hidden.
                removeCallbacks(mShowProgress)
                visibility = View.GONE
                (mContext as PlayVideoActivity).fullScreen()
            } catch (ex: IllegalArgumentException) {
                Log.w("MediaController", "already removed")
            }

            // Cleared even when the catch branch runs.
            mShowing = false
        }
    }


    fun setAccentColor(accentColor: Int) {
        nAccentColor = accentColor
        // Reapplies the tint immediately with the new color.
        customProgressBar()
    }

    override fun isShowing(): Boolean {
        return mShowing
    }

    protected fun makeControllerNewView(): View {
        val inflate = mContext.
                getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot true, the layout becomes a child of this controller and inflate
        // returns this controller itself as the root.
        mRoot = inflate.inflate(R.layout.lib_media_controller, this, true)

        initControllerView(mRoot!!)

        return mRoot!!
    }

    protected fun initControllerView(view: View) {

        mPauseButton = view.findViewById(R.id.pause)
        if (mPauseButton != null) {
            mPauseButton.requestFocus()
            // A tap toggles play or pause, then shows the bar again.
            mPauseButton.setOnClickListener {
                doPauseResume()
                show(sDefaultTimeout)
            }
        }

        mFfwdButton = view.findViewById(R.id.ffwd)
        if (mFfwdButton != null) {
            mFfwdButton.setOnClickListener {
                onFfwdClick()
            }
            if (!mFromXml) {
                mFfwdButton.setVisibility(if (mUseFastForward) View.VISIBLE else View.GONE)
            }
        }

        mRewButton = view.findViewById(R.id.rew)
        if (mRewButton != null) {
            mRewButton.setOnClickListener {
                onRewClick()
            }
            if (!mFromXml) {
                mRewButton.setVisibility(if (mUseFastForward) View.VISIBLE else View.GONE)
            }
        }

        mProgress = view.findViewById(R.id.mediacontroller_progress)
        if (mProgress != null) {
            if (mProgress is SeekBar) {
                val seeker = mProgress as SeekBar
                seeker.setOnSeekBarChangeListener(mSeekListener)
            }
            // Progress is in thousandths: setProgress writes 1000*position/duration, and the seek
            // listener maps back with duration*progress/1000.
            mProgress.max = 1000
        }

        mEndTime = view.findViewById(R.id.time)
        mCurrentTime = view.findViewById(R.id.time_current)
        mFormatBuilder = StringBuilder()
        mFormatter = Formatter(mFormatBuilder, Locale.getDefault())
    }


    /**
     * 拖动进度条时跳转播放位置
     */
    private val mSeekListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(bar: SeekBar) {
            // Passes a one-hour timeout (3,600,000 ms) while the user drags.
            show(3600000)

            mDragging = true

            // Stop the periodic progress updates while the user is dragging.
            removeCallbacks(mShowProgress)
        }

        override fun onProgressChanged(bar: SeekBar, progress: Int, fromuser: Boolean) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return
            }

            val duration = mPlayer!!.duration.toLong()
            // Long arithmetic keeps the product in range: a three-hour file (10,800,000 ms) times
            // 1000 exceeds the Int maximum. Example: duration 120000 ms with progress 250 gives
            // 30000 ms.
            val newposition = duration * progress / 1000L
            // Seeks on every user move, not only when the thumb is released.
            mPlayer?.seekTo(newposition.toInt())
            if (mCurrentTime != null)
                mCurrentTime.setText(stringForTime(newposition.toInt()))
        }

        override fun onStopTrackingTouch(bar: SeekBar) {
            mDragging = false
            setProgress()
            updatePausePlay()
            show(sDefaultTimeout)

            // Ensure that progress is properly updated in the future,
            // the call to show() does not guarantee this because it is a
            // no-op if we are already showing.
            post(mShowProgress)
        }

    }

    /**
     * 实时更新进度条
     */
    internal val mShowProgress = object : Runnable {
        override fun run() {
            // setProgress returns the current position in ms.
            val pos = setProgress()
            if (!mDragging && mShowing) {
                if (mPlayer!!.isPlaying()) {
                    // Aligns the next refresh to the next whole second. At pos 12345 the delay is
                    // 655 ms, so the label ticks at 13000. The loop ends when the player pauses,
                    // the user drags or the bar hides; show and onStopTrackingTouch restart it.
                    postDelayed(this, (1000 - pos % 1000).toLong())
                }
            }
        }
    }

    /**
     * Loads a fresh progress LayerDrawable and thumb, then tints both with SRC_IN so the accent
     * color replaces theirs while keeping their alpha. The cast requires mediacontroller_progress
     * to be a SeekBar.
     */
    fun customProgressBar() {

        val layerDrawable = context.resources
                .getDrawable(R.drawable.lib_video_preview_progress_bg) as LayerDrawable

        if (nAccentColor == 0) {
            nAccentColor = Util.getDefaultColorAccent(context)
        }

        layerDrawable.setColorFilter(
                PorterDuffColorFilter(
                        nAccentColor, PorterDuff.Mode.SRC_IN))

        mProgress.progressDrawable = layerDrawable


        val seekBarThumb = ContextCompat
                .getDrawable(this.getContext(), R.drawable.lib_video_preview_seek_bar_thumb)

        if (seekBarThumb != null)
            seekBarThumb.setColorFilter(
                    PorterDuffColorFilter(
                            nAccentColor, PorterDuff.Mode.SRC_IN))

        (mProgress as SeekBar).thumb = seekBarThumb
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.getKeyCode()
        // Only the first ACTION_DOWN, with no repeats, triggers an action, so holding a key or
        // releasing it does not toggle playback again.
        val uniqueDown = (event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN)
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                doPauseResume()
                show(sDefaultTimeout)
                if (mPauseButton != null) {
                    mPauseButton.requestFocus()
                }
            }
            // Returns true for both down and up, so these keys are consumed here.
            return true
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !mPlayer!!.isPlaying()) {
                mPlayer!!.start()
                updatePausePlay()
                show(sDefaultTimeout)
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mPlayer!!.isPlaying()) {
                mPlayer!!.pause()
                updatePausePlay()
                show(sDefaultTimeout)
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Volume and camera keys pass through without showing the bar.
            return super.dispatchKeyEvent(event)
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU) {
            // Back and menu hide the bar, and the event is consumed by returning true.
            if (uniqueDown) {
                hide()
            }
            return true
        }

        // Any other key shows the bar, then gets normal dispatch.
        show(sDefaultTimeout)
        return super.dispatchKeyEvent(event)
    }

    private fun doPauseResume() {

        val mediaPlayerControl = mPlayer
        if (mediaPlayerControl != null) {
            if (mediaPlayerControl.isPlaying()) {
                mediaPlayerControl.pause()
                mediaPlayerControl.pause()
            } else {

                mediaPlayerControl.start()//点击的时候，会从暂停的地方开始播放
            }
        }
        // Refreshes the icon after the toggle.
        updatePausePlay()
    }

    internal fun updatePausePlay() {
        // Returns early if the layout has not been inflated yet. Otherwise the button shows the
        // pause icon while playing and the play icon while paused.
        if (mRoot == null) {
            return
        }
        mPauseButton?.run {
            if (mPlayer!!.isPlaying()) {
                setImageResource(android.R.drawable.ic_media_pause)
            } else {
                setImageResource(android.R.drawable.ic_media_play)
            }
        }
    }

    private fun onFfwdClick() {
        //单击快进按钮，快进15秒
        var pos = mPlayer!!.currentPosition
        pos += 15000// milliseconds
        // The target is passed to seekTo as is, without clamping to the duration.
        mPlayer?.seekTo(pos)
        setProgress()

        show(sDefaultTimeout)
    }


    private fun onRewClick() {
        var pos = mPlayer!!.currentPosition
        // Steps back 5 s, unlike the 15 s forward step. The target is not clamped: from a position
        // of 3000 ms, seekTo receives -2000.
        pos -= 5000// milliseconds
        mPlayer?.seekTo(pos)
        setProgress()

        show(sDefaultTimeout)
    }

    /**
     * Buttons are only ever disabled here; nothing in this class enables them again.
     */
    private fun disableUnsupportedButtons() {
        try {
            if (mPauseButton != null && !mPlayer!!.canPause()) {
                mPauseButton.setEnabled(false)
            }
            if (mRewButton != null && !mPlayer!!.canSeekBackward()) {
                mRewButton.setEnabled(false)
            }
            if (mFfwdButton != null && !mPlayer!!.canSeekForward()) {
                mFfwdButton.setEnabled(false)
            }
            // The bar is disabled only when the player can seek in neither direction.
            if (mProgress != null && !mPlayer!!.canSeekBackward() && !mPlayer!!.canSeekForward()) {
                mProgress.setEnabled(false)
            }
        } catch (ex: IncompatibleClassChangeError) {
            // We were given an old version of the interface, that doesn't have
            // the canPause/canSeekXYZ methods. This is OK, it just means we
            // assume the media can be paused and seeked, and so we don't disable
            // the buttons.
        }

    }


    internal fun setProgress(): Int {
        // Returns 0 and leaves the views untouched when there is no player or the user is
        // dragging.
        if (mPlayer == null || mDragging) {
            return 0
        }
        //获取当前位置
        var position = mPlayer!!.currentPosition
        //获取当前媒体文件总长度
        val duration = mPlayer!!.duration
        if (mProgress != null) {
            // Skips the bar update when the duration is not positive, which avoids dividing by
            // zero. Example: position 45000 of 180000 gives 250.
            if (duration > 0) {
//                获取当前进度的千分比
                val pos = 1000L * position / duration
//                将进度赋值给SeekBar
                mProgress.progress = pos.toInt()
            }
            //设置缓冲进度
            val percent = mPlayer!!.bufferPercentage
            // The buffer percentage (0–100) is scaled to the 0–1000 range: 40% becomes 400.
            mProgress.secondaryProgress = percent * 10
        }
        //更新左右侧的显示时间
        if (mEndTime != null)
            mEndTime.setText(stringForTime(duration))
        if (mCurrentTime != null)
            mCurrentTime.setText(stringForTime(position))

        // mShowProgress uses this position to time its next run.
        return position
    }


    /**
     * Consumes every touch. Down shows the bar, up shows it with the default timeout, and cancel
     * hides it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.getAction()
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                show(0)
            }
            MotionEvent.ACTION_UP  -> {
                show(sDefaultTimeout)
            }
            MotionEvent.ACTION_CANCEL -> hide()
        }
        return true
    }

    internal fun stringForTime(timeMs: Int): String {
        // Integer division drops milliseconds. Example: 3725000 ms is 3725 s, which formats as
        // 1:02:05; 65000 ms formats as 01:05, with no hours field.
        val totalSeconds = timeMs / 1000

        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600

        // The Formatter appends to the shared builder, so it is cleared first; otherwise earlier
        // times would prefix the result.
        mFormatBuilder!!.setLength(0)
        return if (hours > 0) {
            mFormatter!!.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            mFormatter!!.format("%02d:%02d", minutes, seconds).toString()
        }
    }


}
