/*
 * Runs a full-screen gallery picker. It reads picker options from the launching intent, loads
 * media folders through one of three loaders chosen by pick mode, and shows them in a grid with a
 * folder list that slides down over it. Loader results reach the UI through a main-thread
 * MyHandler, while video durations are read on a separate looper thread whose handler posts cell
 * refreshes back to the main one. Selection changes flow through MediaGridAdapter and are mirrored
 * in the send and preview buttons, and the preview and camera screens report back through
 * onActivityResult. On completion the selected media are either returned as they are, or split
 * into videos, already-compressed images and images to compress, then merged and returned as the
 * activity result.
 */
package com.dallalix.widget.mediapicker

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.support.v4.app.DialogFragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dallalix.util.LegoLog
import com.dallalix.util.SystemUtil
import com.dallalix.util.ThreadPool
import com.dallalix.widget.R
import com.dallalix.widget.WidgetLibSetting
import com.dallalix.widget.camera.CameraActivity
import com.dallalix.widget.camera.CameraOptions
import com.dallalix.widget.camera.CameraResult
import com.dallalix.widget.common.BaseActivity
import com.dallalix.widget.common.CacheFileManager
import com.dallalix.widget.common.StatusBarUtil
import com.dallalix.widget.mediapicker.adapter.EndAnimationAdapter
import com.dallalix.widget.mediapicker.adapter.MediaFolderAdapter
import com.dallalix.widget.mediapicker.adapter.MediaGridAdapter
import com.dallalix.widget.mediapicker.bean.Folder
import com.dallalix.widget.mediapicker.bean.Media
import com.dallalix.widget.mediapicker.bean.MediaPickerOptions
import com.dallalix.widget.mediapicker.bean.MediaPickerResult
import com.dallalix.widget.mediapicker.data.DataCallback
import com.dallalix.widget.mediapicker.data.DataTransfer
import com.dallalix.widget.mediapicker.data.ImageDataLoader
import com.dallalix.widget.mediapicker.data.MediaDataLoader
import com.dallalix.widget.mediapicker.data.VideoDataLoader
import com.dallalix.widget.mediapicker.internal.CompressImageWorkerTask
import com.dallalix.widget.mediapicker.internal.SpacingDecoration

import java.lang.ref.WeakReference

/**
 * Implements DataCallback so the loaders started in getMediaData deliver their folder lists to
 * onData. The first folder of that list is treated as the all-media folder by setView,
 * refreshFolder and the refresh message.
 */
open class PhotoVideoPickerActivity : BaseActivity(), DataCallback<ArrayList<Folder>> {

    /**
     * GRID_SPAN_COUNT starts at the portrait value and is switched to the landscape one in
     * onCreate, before createAdapter builds the grid with it.
     */
    val GRID_SPAN_COUNT_LANDSCAPE = 6
    val GRID_SPAN_COUNT_PORTAIT = 4
    var GRID_SPAN_COUNT = GRID_SPAN_COUNT_PORTAIT
    /**
     * Used both as the decoration spacing and in the cell-width formula in createAdapter.
     */
    val GRID_SPACE = SystemUtil.dp2px(2f);       // 默认item的间距

    private lateinit var mCategoryIndicatorImage: ImageView
    private lateinit var mCategoryBtn: TextView
    private lateinit var mMaskView: View
    private lateinit var mFolderRecyclerView: RecyclerView
    private lateinit var mFolderAdapter: MediaFolderAdapter
    private lateinit var mGridAdapter: MediaGridAdapter
    private lateinit var mPicRecyclerView: RecyclerView
    /**
     * Flipped only when a slide animation ends, so a tap during the 300 ms animation still sees
     * the old state.
     */
    private var isSelectViewShow = false   // 文件夹选择view是否显示
    private lateinit var mSendBtn: TextView
    private lateinit var mPreviewView: TextView
    private lateinit var mFinishBtnText: String
    private lateinit var mOriginalImageView: ImageView
    /**
     * Comes from the merged options. The values 100, 101 and 102 select the image, mixed and video
     * loaders in getMediaData and the camera capture type in onTakePhoto.
     */
    private var mSelectMode: Int = 0
    var mMaxSelect = 10
    private lateinit var mMediaPickerOptions: MediaPickerOptions

    /**
     * Caller-supplied selection keyed by Uri. Its keys seed the initial selection in
     * getSelectedMediaListFromIntent. A value that differs from its key is treated by
     * getWillCompressList as an already-compressed copy.
     */
    private var mSelectedMediaPathMap: Map<Uri, Uri>? = null
    private var mColorAccent: Int = 0
    private var rotateAnim: RotateAnimation? = null
    private var inAnim: TranslateAnimation? = null
    private var outAnim: TranslateAnimation? = null
    private var mTitleBarBg: Drawable? = null
    /**
     * Rebuilt on every getWillCompressList call and appended in onCompressImage, because videos
     * are never passed to the compression task.
     */
    private val mVideoMedia = arrayListOf<Media>()  // 存储视频,在压缩的时候用到

    /**
     * Created while the activity is constructed, before onCreate. It is shown while compression
     * runs and dismissed in onCompressImage on both success and failure.
     */
    private val mLoadingDialog: DialogFragment =
        WidgetLibSetting.widgetLibUiUnified.getLoadingDialog(this)

    /**
     * Created with the activity on the main thread, so its messages run on the main looper. It
     * carries list refreshes and video-time cell updates.
     */
    private val mMainThreadHandler = MyHandler(this)
    /**
     * Set on the video-time thread once its looper is prepared. It stays null until then, and
     * getVideoTime sends nothing while it is null.
     */
    private var mChildThreadHandler: Handler? = null
    private val mHasCompressedImages = arrayListOf<Media>()  // 存储在预览 页面点击发送后已经压缩的图片，否则边界情况会 重复压缩

    /**
     * Both are cleared by fastPick. Without compression, onCompletePick returns media unchanged.
     * Without preview, the footer is hidden and tapping a selected item does nothing.
     */
    private var needCompress = true
    private var needPreview = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_photo_video_picker)

        // The fake status bar view is sized to the real status bar so content starts below the
        // immersive bar; the title bar grows by the same height further down.
        StatusBarUtil.statusBarImmersion(this)
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(this)
        findViewById<View>(R.id.fake_status_bar).layoutParams.height = statusBarHeight

        // Only the starting orientation is read here; later rotations go through
        // onConfigurationChanged.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GRID_SPAN_COUNT = GRID_SPAN_COUNT_LANDSCAPE
        }

        mPicRecyclerView = findViewById(R.id.rv_photo)
        mPreviewView = findViewById(R.id.tv_prview)
        mSendBtn = findViewById(R.id.tv_send)
        mOriginalImageView = findViewById(R.id.iv_original)
        mCategoryBtn = findViewById(R.id.tv_category)
        mCategoryIndicatorImage = findViewById(R.id.iv_category_indicator)
        mMaskView = findViewById(R.id.mask_view)
        mFolderRecyclerView = findViewById(R.id.rv_folder_list)
        val llImmerseTitleBar = findViewById<LinearLayout>(R.id.ll_immerse_title_bar)
        llImmerseTitleBar.layoutParams.height =
            resources.getDimensionPixelSize(R.dimen.lib_media_picker_titlebar_height) + statusBarHeight


        val customeOptions =
            intent.getParcelableExtra<MediaPickerOptions>(EXTRA_NAME_MEDIA_PICKER)


        // Caller options are adjusted before merging. fastPick turns off compression and preview,
        // and a positive style replaces the ui options with the result of merging in that style.
        customeOptions?.let {
            if (it.fastPick) {
                needCompress = false
                needPreview = false
            }
            var uiOptions = it.uiOptions
            // 如果用户传了合法的style那么默认就以该style的ui样式为准,精细化定制可以通过uiOptions
            val style = it.style
            if (style > 0) {
                uiOptions = Util.mergeStyleUiOptions(this, uiOptions, style)
            }
            it.setUIOptions(uiOptions)
            mSelectedMediaPathMap = it.selectedMediaMap
        }

        // customeOptions may be null here; everything below reads only the merged result.
        mMediaPickerOptions = Util.getMergeMediaPickerOptions(this, customeOptions)

        Util.handleMaxPickCount(mMediaPickerOptions)

        mSelectMode = mMediaPickerOptions.pickMode
        mMaxSelect = mMediaPickerOptions.maxPickCount
        // Falls back to the library string when the ui options give no label; setButtonText
        // appends the count to it.
        mFinishBtnText = (mMediaPickerOptions.uiOptions?.finishPickButtonText
            ?: getString(R.string.lib_mediapicker_send_message).toString())

        // 默认colerAccent:
        val defaultColor = Util.getDefaultColorAccent(this)
        mColorAccent = this.mMediaPickerOptions.uiOptions?.colorAccent ?: defaultColor
        // The drawable is handed over through DataTransfer and cleared at once, so a later picker
        // does not reuse it. It is passed on again to the preview screens. The ui options resource
        // is used only when nothing was handed over.
        mTitleBarBg = DataTransfer.getTitleBarBg()
        DataTransfer.setTitleBarBg(null)
        mTitleBarBg?.let {
            llImmerseTitleBar.background = it
        } ?: mMediaPickerOptions.uiOptions?.let {
            llImmerseTitleBar.background =
                ContextCompat.getDrawable(this, it.titleBarBgResId)
        }

        // Order matters: both adapters must exist before getMediaData, because loader results end
        // in setView and the handler, which use mGridAdapter and mFolderAdapter.
        initSelectView()
        createAdapter()
        createFolderAdapter()
        getMediaData()
        setUiOptions()

        // HAS_CLEAR_CACHE lives in the companion object, so the compressed-image cache is cleared
        // at most once per process rather than on each launch.
        if (!HAS_CLEAR_CACHE) {
            clearCompressCache()
            HAS_CLEAR_CACHE = true
        }
    }

    private fun setUiOptions() {
        // Precondition: the send button background in the layout must be a GradientDrawable, or
        // this cast throws ClassCastException.
        var bg = mSendBtn.background as GradientDrawable
        bg.setColor(mColorAccent)

        mOriginalImageView.setImageResource(
            mMediaPickerOptions.uiOptions?.notOriginIconResId ?: 0
        )
        mSendBtn.text = mFinishBtnText
        // With preview off, the footer view is hidden entirely.
        if (!needPreview) {
            findViewById<View>(R.id.footer).visibility = View.GONE
        }


    }

    private fun initSelectView() {
        // Tapping the mask hides it and slides the folder list up out of view.
        mMaskView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                mMaskView.visibility = View.GONE
                inAnimation()
            }

        })
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mFolderRecyclerView.layoutManager = mLayoutManager

    }

    /**
     * 创建MediaGridAdapter
     */
    fun createAdapter() {

        // Cell size is the screen width minus the gaps between columns, split evenly with integer
        // division. Example: 1080 px, 4 columns and a 6 px space give (1080 - 3 * 6) / 4 = 265.
        // The result is set as the item height.
        val mLayoutManager = GridLayoutManager(this, GRID_SPAN_COUNT)
        val width: Int =
            (Resources.getSystem().displayMetrics.widthPixels - (GRID_SPAN_COUNT - 1) * GRID_SPACE) / GRID_SPAN_COUNT

        // Turning off change animations lets notifyItemChanged, used here for video-duration
        // updates, redraw a cell without the default cross-fade.
        val itemAnimator = mPicRecyclerView.itemAnimator
        (itemAnimator as? SimpleItemAnimator)?.let {
            it.supportsChangeAnimations = false
        }

        mPicRecyclerView.layoutManager = mLayoutManager
        mPicRecyclerView.addItemDecoration(SpacingDecoration(GRID_SPAN_COUNT, GRID_SPACE))
        mPicRecyclerView.setHasFixedSize(true)
        val medias = ArrayList<Media>(10)
        // Optional pre-selection under the "default_list" extra; it may be null.
        val select = intent.getParcelableArrayListExtra<Media>("default_list")
        mGridAdapter = MediaGridAdapter(
            this,
            medias,
            select,
            mMaxSelect,
            mMediaPickerOptions.maxFileSize,
            mMediaPickerOptions.maxPickImageCount,
            mMediaPickerOptions.maxPickVideoCount,
            mMediaPickerOptions.videoMaxDuration
        )
        mGridAdapter.setImageResId(
            mMediaPickerOptions.uiOptions?.pickedIconResId ?: 0,
            mMediaPickerOptions.uiOptions?.unPickedIconResId ?: 0,
            mColorAccent
        )
        mGridAdapter.setItemHeight(width)
        mGridAdapter.showCamera = mMediaPickerOptions.showCamera
        mPicRecyclerView.adapter = mGridAdapter
    }

    /**
     *  创建文件夹Adapter
     */
    fun createFolderAdapter() {

        // Starts with no data and selected index 0; the folder list arrives later with the refresh
        // message.
        mFolderAdapter =
            MediaFolderAdapter(this, null, 0, mMediaPickerOptions.uiOptions?.folderSelectedIconResId?: 0)
        mFolderAdapter.setOnItemClickListener(object : MediaFolderAdapter.OnItemClickListener {
            // Choosing a folder updates the index first, so that selectMedias returns that
            // folder's media for the grid; then the panel closes.
            override fun onClick(model: Folder, position: Int) {
                mFolderAdapter.setSelectIndex(position)
                mCategoryBtn.text = mFolderAdapter.getItem(position).name
                mGridAdapter.setData(mFolderAdapter.selectMedias)
                mMaskView.visibility = View.GONE
                inAnimation()
            }

        })
        mFolderRecyclerView.adapter = mFolderAdapter
    }

    /**
     * 获取图片和视频数据
     */
    fun getMediaData() {
        // The loader id equals the mode. Any mode other than these three starts no loader, so
        // onData is never called and the grid stays empty.
        if (mSelectMode == 101) {
            LoaderManager.getInstance(this).initLoader(
                mSelectMode, null,
                MediaDataLoader(this, this)
            )
        } else if (mSelectMode == 100) {
            LoaderManager.getInstance(this).initLoader(
                mSelectMode,
                null, ImageDataLoader(this, this)
            )
        } else if (mSelectMode == 102) {
            LoaderManager.getInstance(this).initLoader(
                mSelectMode, null,
                VideoDataLoader(this, this)
            )
        }
    }

    /**
     * When videos exist, the duration thread is started first; requests made before its handler
     * exists are dropped by getVideoTime. The list is posted to the main handler, so setView runs
     * on the main looper whatever thread calls onData.
     */
    override fun onData(list: ArrayList<Folder>, hasVideo: Boolean) {
        if (hasVideo) {
            startGetVideoTimeThread()
        }


        val msg = mMainThreadHandler.obtainMessage()
        msg.what = MSG_WHAT_REFRESH_LIST
        msg.obj = list
        msg.sendToTarget()
    }

    /**
     * 清除缓存的压缩后图片
     */
    fun clearCompressCache() {
        // Clearing runs on ThreadPool, off the main thread.
        ThreadPool.execute(object : Runnable {
            override fun run() {
                CacheFileManager.clearCache(this@PhotoVideoPickerActivity.applicationContext)
            }
        })
    }

    /**
     * 获取Intent提供的选中列表,以该列表为基础获取被选的媒体列表
     */
    fun getSelectedMediaListFromIntent(list: ArrayList<Folder>): ArrayList<Media> {
        val finalList = ArrayList<Media>()
        mSelectedMediaPathMap?.let {
            // A mutable copy of the keys is consumed as matches are found. Each key matches at
            // most one Media, so a file that appears in both the all-media folder and its own
            // folder is added once.
            val intentMediaPathList: MutableList<Uri> = it.keys.toMutableList()
            if (it.size > 0) {
                for (folder in list) {
                    val medias = folder.medias
                    for (media in medias) {
                        // The scan stops once every key is matched. Example: two keys both found
                        // in the first folder end the search without visiting the others.
                        if (intentMediaPathList.size == 0) {
                            return finalList
                        }
                       // Match by Uri first, then by the path parsed as a Uri, so keys in either
                       // form are found.
                       var index= intentMediaPathList.indexOf(media.uri)
                        if(index==-1){
                            index= intentMediaPathList.indexOf(Uri.parse(media.path))
                        }
                        if (index>-1) {
                            finalList.add(media)
                            intentMediaPathList.removeAt(index)
                        }
                    }
                }
            }
        }
        return finalList
    }


    fun startGetVideoTimeThread() {
        // The thread prepares its own looper so the MyHandler created inside binds to it.
        // Looper.loop blocks until onDestroy quits that looper, after which the end log line runs.
        val getVideoTimeThread = Thread(object : Runnable {
            override fun run() {
                Looper.prepare()
                mChildThreadHandler = MyHandler(this@PhotoVideoPickerActivity)
                Looper.loop()
                LegoLog.d("Library_Widget", "GetVideoTimeThread end")
            }
        })
        getVideoTimeThread.name = "Widget-GetVideoTimeThread"
        getVideoTimeThread.start()
    }


    /**
     * Only media whose duration is still -1 are queued. The position travels in arg1 so the main
     * thread can refresh that cell afterwards.
     */
    fun getVideoTime(position: Int, media: Media) {
        var msg = mChildThreadHandler?.obtainMessage()
        if (msg != null && media.videoDurationTime == -1) {
            msg.what = MSG_WHAT_GET_VIDEO_TIME
            msg.arg1 = position
            msg.obj = media
            msg.sendToTarget()
        }
    }

    /**
     * @param list，当前目录list，第一个是所有文件，其他是按照文件夹分类的目录树
     */
    fun setView(list: ArrayList<Folder>) {
        // 处理从外部intent带来的数据
        val selectedMediaList = getSelectedMediaListFromIntent(list)
        // Selections passed in the intent are merged into the adapter's selection before the
        // all-media folder is shown and the button text is computed.
        if (selectedMediaList.size > 0) {
            mGridAdapter.selectMedias.addAll(selectedMediaList)
        }

        // list[0] is read without a size check, so the loader must deliver at least one folder.
        mGridAdapter.setData(list[0].medias)
        setButtonText()

        // The listener is set on every call; setView runs once per refresh message.
        mGridAdapter.setOnItemClickListener(object : MediaGridAdapter.OnRecyclerViewItemClickListener {
            override fun onItemSelected(data: Media, selectMedias: ArrayList<Media>) {
                setButtonText()
            }

            // Preview mode 1 gets the current folder's media through DataTransfer, plus the
            // selection and the tapped position. The outcome returns under INTENT_REQ_CODE.
            override fun onSelectItemClick(data: Media, position: Int) {
                if(!needPreview)return
                val previewIntent =
                    Intent(this@PhotoVideoPickerActivity, PhotoVideoPickerPreviewActivity::class.java)
                DataTransfer.setPhotoMediaData(mFolderAdapter.selectMedias)
                DataTransfer.setTitleBarBg(mTitleBarBg)
                previewIntent.putExtra(EXTRA_NAME_MEDIA_PICKER, mMediaPickerOptions)
                previewIntent.putExtra("pre_raw_List", mGridAdapter.selectMedias)
                previewIntent.putExtra("PREVIEW_MODE", 1)
                previewIntent.putExtra("selectPosition", position)
                startActivityForResult(previewIntent, INTENT_REQ_CODE)
            }

            override fun onTakePhoto() {
                val cameraIntent =
                    Intent(this@PhotoVideoPickerActivity, CameraActivity::class.java)
                // Caller camera options are changed in place. In both branches the accent color
                // and capture type follow this picker; a zero videoMaxDuration is replaced with 20
                // * 1000, and a new CameraOptions gets that value too.
                var cameraoptions = mMediaPickerOptions.cameraOptions
                if (cameraoptions == null) {
                    cameraoptions =
                        CameraOptions().colorAccent(mColorAccent).captureType(
                            if (mSelectMode == 100) {
                                CameraActivity.CAPTURE_PHOTO
                            } else if (mSelectMode == 102) {
                                CameraActivity.CAPTURE_VIDEO
                            } else {
                                CameraActivity.CAPTURE_BOTH
                            }
                        ).videoMaxDuration(20 * 1000)
                } else {

                    cameraoptions.colorAccent(mColorAccent).captureType(
                        if (mSelectMode == 100) {
                            CameraActivity.CAPTURE_PHOTO
                        } else if (mSelectMode == 102) {
                            CameraActivity.CAPTURE_VIDEO
                        } else {
                            CameraActivity.CAPTURE_BOTH
                        }
                    )
                    if (cameraoptions.videoMaxDuration == 0) {
                        cameraoptions.videoMaxDuration(20 * 1000)
                    }
                }
                // The options travel under the "VIDEO_SAVE_PATH" key; the capture comes back under
                // REQUEST_CODE_CAMERA.
                cameraIntent.putExtra("VIDEO_SAVE_PATH", cameraoptions)
                startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA)
            }

            override fun onGetVideoDurationTime(position: Int, media: Media) {
                getVideoTime(position, media)
            }

        })
    }

    /**
     * 设置按钮文本
     */
    fun setButtonText() {
        // Example: label "Send", three selected and mMaxSelect 10 give "Send(3/10)" at full
        // opacity, and preview shows its string plus "(3)" and is enabled. With nothing selected,
        // the button is half transparent and preview is disabled.
        if (mGridAdapter.selectMedias.isEmpty()) {
            mSendBtn.alpha = 0.5F
        } else {
            mSendBtn.alpha = 1f
        }
        mSendBtn.text =
            mFinishBtnText + "(" + mGridAdapter.selectMedias.size + "/" + mMaxSelect + ")"

        if (mGridAdapter.selectMedias.size > 0) {
            mPreviewView.text = getString(R.string.lib_mediapicker_preview).toString() + "(" + mGridAdapter.selectMedias.size + ")"
            mPreviewView.isEnabled = true
        } else {
            mPreviewView.text = getString(R.string.lib_mediapicker_preview).toString()
            mPreviewView.isEnabled = false
        }
    }

    /**
     * 原图回调
     */
    fun orginalClick(view: View) {
        // The tag holds "1" while original is on. Before the first tap it is unset, so isOrigin is
        // false and the first tap turns original on.
        val isOrigin = isOrigin()
        if (isOrigin) {
            mOriginalImageView.setImageResource(
                mMediaPickerOptions.uiOptions?.notOriginIconResId ?: 0
            )
            mOriginalImageView.setColorFilter(0)
            mOriginalImageView.tag = "0"
        } else {
            mOriginalImageView.setImageResource(
                mMediaPickerOptions.uiOptions?.originIconResId ?: 0
            )
            mOriginalImageView.setColorFilter(mColorAccent)
            mOriginalImageView.tag = "1"
        }
    }

    /**
     * 预览
     */
    fun previewClick(view: View) {
        // Preview mode 2 receives only the selected media, with no DataTransfer media list.
        val previewIntent =
            Intent(this@PhotoVideoPickerActivity, PhotoVideoPickerPreviewActivity::class.java)
        previewIntent.putExtra("pre_raw_List", mGridAdapter.selectMedias)
        previewIntent.putExtra("PREVIEW_MODE", 2)
        DataTransfer.setTitleBarBg(mTitleBarBg)
        previewIntent.putExtra(EXTRA_NAME_MEDIA_PICKER, mMediaPickerOptions)
        startActivityForResult(previewIntent, INTENT_REQ_CODE)
    }

    // 判断是否原图
    private fun isOrigin(): Boolean = "1" == mOriginalImageView.tag

    /**
     * 类别回调
     */
    fun categoryClick(view: View) {
        // The indicator turns 180 degrees on every toggle. isSelectViewShow, updated only when an
        // animation ends, decides which way the panel moves.
        rotateIndicator()
        if (isSelectViewShow) {
            mMaskView.visibility = View.GONE
            inAnimation()
        } else {
            mMaskView.visibility = View.VISIBLE
            outAnimation()
        }
    }

    /**
     * 完成
     */
    fun onCompleteClick(view: View) {
        val isOriginal = isOrigin()
        onCompletePick(isOriginal, mGridAdapter.selectMedias)
    }

    private fun inAnimation() {
        if (inAnim == null) {
            // Slides the panel up by its own height. fillAfter is off, so the end listener hides
            // the panel to keep it from snapping back into view.
            inAnim = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f
            )
            inAnim?.fillAfter = false
            inAnim?.duration = 300
            inAnim?.setAnimationListener(object : EndAnimationAdapter() {
                override fun onAnimationEnd(animation: Animation?) {
                    isSelectViewShow = false
                    mFolderRecyclerView.visibility = View.INVISIBLE
                }

            })
        }
        mFolderRecyclerView.startAnimation(inAnim)
    }

    private fun outAnimation() {
        if (outAnim == null) {
            // Moves the panel from one height above into place. At the end the animation is
            // cleared, the panel is made visible and marked as shown.
            outAnim = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f
            )
            outAnim?.duration = 300
            outAnim?.fillAfter = false
            outAnim?.setAnimationListener(object : EndAnimationAdapter() {
                override fun onAnimationEnd(animation: Animation?) {
                    isSelectViewShow = true
                    mFolderRecyclerView.clearAnimation()
                    mFolderRecyclerView.visibility = View.VISIBLE
                }
            })
        }
        mFolderRecyclerView.startAnimation(outAnim)
    }

    private fun rotateIndicator() {
        if (rotateAnim == null) {
            // Rotates around the view centre. On end, the animation is cleared and the rotation
            // property advanced by 180 modulo 360, so the next run starts from the new angle: 0
            // becomes 180, then 180 becomes 0.
            rotateAnim = RotateAnimation(
                0f, 180f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
            rotateAnim?.duration = 300
            rotateAnim?.fillAfter = true
            rotateAnim?.setAnimationListener(object : EndAnimationAdapter() {
                override fun onAnimationEnd(animation: Animation?) {
                    mCategoryIndicatorImage.clearAnimation()
                    mCategoryIndicatorImage.rotation =
                        (mCategoryIndicatorImage.rotation + 180) % 360
                }

            })
        }
        mCategoryIndicatorImage.startAnimation(rotateAnim)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            INTENT_REQ_CODE -> {
                // From either preview, result 1990 applies the returned selection to the grid
                // without finishing.
                if (resultCode == 1990) {
                    val selects =
                        data?.getParcelableArrayListExtra<Media>("select_result")
                    onCancelFromPreview(selects)
                } else if (resultCode == 122) {
                    val selectedList =
                        data?.getParcelableArrayListExtra<Media>("select_result")
                    if (selectedList != null && selectedList.isNotEmpty()) {
                        val isOriginal =
                            data!!.getBooleanExtra("isOrigin", false)
                        onCompletePick(isOriginal, selectedList)
                    } else {
                        onCancelFromPreview(selectedList)
                    }


                }
            }
            // A capture is turned into a Media, inserted at the top of the grid and prepended in
            // the folder lists; any other result code is ignored.
            REQUEST_CODE_CAMERA -> {
                if (resultCode == Activity.RESULT_OK) {
                    val result = data?.getParcelableExtra<CameraResult>("camera_result")
                    result?.let {
                        // 通知adapter刷新列表
                        val media = Media()
                        media.name = it.name
                        media.path = it.path
                        media.extension = it.extension
                        media.size = it.size
                        media.videoDurationTime = it.videoDurationTime
                        media.mediaType = if (it.isVideo) 3 else 1
                        media.uri = it.uri
                        mGridAdapter.addCameraItem(media, 0)
                        // 刷新folder
                        refreshFolder(it.path, media)
                    }
                }
            }
        }


    }

    private fun onCancelFromPreview(selects: java.util.ArrayList<Media>?) {
        // Replaces the grid selection with what preview returned and refreshes the buttons;
        // selects may be null, and that case is left to the adapter.
        mGridAdapter.updateSelectList(selects)
        setButtonText()
    }

    // 刷新folder
    fun refreshFolder(path: String, media: Media) {
        // Index 0 is the all-media folder, so each capture is prepended there and its count
        // raised. It is also prepended to the folder matching the file's parent directory when
        // hasDir finds one.
        val folders = mFolderAdapter.getData() as ArrayList<Folder>
        val dirname = Util.getParent(path)
        var index = Util.hasDir(folders, dirname)

        folders[0].medias.add(0, media)
        folders[0].count++
        if (index != -1) {
            folders[index].medias.add(0, media)
            folders[index].count++
        }
        mFolderAdapter.notifyDataSetChanged()
    }

    /**
     * With original on or fastPick set, every media is converted with flag true and returned at
     * once. Otherwise only images without a known compressed copy go to compression.
     */
    fun onCompletePick(isOrigin: Boolean, selectedList: ArrayList<Media>) {
        // 压缩
        if (isOrigin || !needCompress) {
            // 原图或外部不需要压缩的图片直接返回
            val result = ArrayList<MediaPickerResult>()
            for (media in selectedList!!) {
                result.add(Util.converMedia2MediaPickerResult(media, true))
            }
            sendPickerResult(result)
        } else {
            compressImage(getWillCompressList(selectedList))
        }
    }

    /**
     * Puts the list under EXTRA_NAME_MEDIA_PICKER_RESULT and closes the picker with RESULT_OK.
     */
    fun sendPickerResult(result: ArrayList<MediaPickerResult>) {
        val intent = Intent()
        intent.putParcelableArrayListExtra(EXTRA_NAME_MEDIA_PICKER_RESULT, result)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * getWillCompressList builds an ArrayList, which makes the cast hold. With nothing to
     * compress, onCompressImage is called directly with an empty list, so a selection of one video
     * and one pre-compressed image still returns both.
     */
    fun compressImage(list: List<Media>) {
        // compress
        if (list.size > 0) {
            var task = CompressImageWorkerTask(this)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list as ArrayList<Media>)
            WidgetLibSetting.widgetLibUiUnified.showLoadingDialog(this, mLoadingDialog, "压缩中...")
        } else {
            onCompressImage(ArrayList<Media>())
        }
    }

    /**
     * A null list counts as failure: the dialog closes, a toast shows and the activity stays open.
     * Otherwise videos and previously compressed images are appended, and everything is converted
     * with flag false.
     */
    fun onCompressImage(compressMedia: ArrayList<Media>?) {
        if (compressMedia == null) {
            mLoadingDialog.dismiss()
            WidgetLibSetting.widgetLibUiUnified.showToast(applicationContext, getString(R.string.lib_mediapicker_compress_error))
        } else {
            compressMedia.addAll(mVideoMedia)
            compressMedia.addAll(mHasCompressedImages)
            val result = ArrayList<MediaPickerResult>()
            for (media in compressMedia!!) {
                result.add(Util.converMedia2MediaPickerResult(media, false))
            }
            sendPickerResult(result)
            mLoadingDialog.dismiss()
        }
    }

    /**
     * Both exits report RESULT_CANCELED with no data.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    fun onCloseClick(view: View) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Both side lists are cleared first so repeated completes do not collect duplicates. Videos
     * bypass compression. An image counts as compressed when the map, looked up by Uri and then by
     * parsed path, holds a different Uri; compressPath is taken from that Uri's path.
     */
    private fun getWillCompressList(medias: ArrayList<Media>): List<Media> {
        val willCompressList = ArrayList<Media>()
        mVideoMedia.clear()
        mHasCompressedImages.clear()
        for (media in medias) {
            if (media.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                mVideoMedia.add(media)
                continue
            }
            var hasCompressed = false
            val originPath = media.uri
            var compressPath: Uri? = null
            mSelectedMediaPathMap?.let {
                compressPath = it[originPath]
                if(compressPath==null){
                    compressPath=it[Uri.parse(media.path)]
                }
                compressPath?.let {
                    // An entry mapping a Uri to itself is not counted, so that image is
                    // compressed.
                    if (originPath.toString() != it.toString()) {
                        media.compressPath = it.path
                        mHasCompressedImages.add(media)
                        hasCompressed = true
                    }
                }
            }
            if (!hasCompressed) {
                willCompressList.add(media)
            }
        }
        return willCompressList
    }

    companion object {
        /**
         * Intent keys shared with the preview screen and used for the caller's result.
         */
        const val EXTRA_NAME_MEDIA_PICKER = "mediaPickOptions"
        const val EXTRA_NAME_MEDIA_PICKER_RESULT = "selectMedia"

        /**
         * Refresh and update messages go to the main handler; get-video-time messages go to the
         * worker handler.
         */
        const val MSG_WHAT_REFRESH_LIST = 1
        const val MSG_WHAT_UPDATE_VIDEO_TIME = 2
        const val MSG_WHAT_GET_VIDEO_TIME = 3
        /**
         * 200 is used for both preview screens, 201 for the camera.
         */
        const val REQUEST_CODE_CAMERA = 201
        const val INTENT_REQ_CODE = 200
        var HAS_CLEAR_CACHE = false
    }

    /**
     * Handles messages for whichever looper it was created on. The WeakReference lets a queued
     * message outlive the activity without keeping it, and each branch does nothing once the
     * activity is gone.
     */
    class MyHandler(activity: PhotoVideoPickerActivity) : Handler() {

        private var mActivity: WeakReference<PhotoVideoPickerActivity> =
            WeakReference<PhotoVideoPickerActivity>(activity)

        override fun handleMessage(it: Message) {
            super.handleMessage(it)
            when (it.what) {
                // Runs on the main looper: fills the grid, titles the category button with the
                // first folder's name and gives the folder adapter the list.
                MSG_WHAT_REFRESH_LIST -> {
                    val list = it.obj as ArrayList<Folder>
                    mActivity.get()?.let {
                        it.setView(list)
                        it.mCategoryBtn.text = list[0].name
                        it.mFolderAdapter.setData(list)
                    }
                }

                MSG_WHAT_UPDATE_VIDEO_TIME -> {
                    val pos = it.arg1
                    mActivity.get()?.mGridAdapter?.notifyItemChanged(pos)
                }

                // Runs on the worker looper, so the duration is read off the main thread. The -1
                // check skips media already resolved by an earlier queued request; only a newly
                // read duration triggers a cell refresh on the main handler.
                MSG_WHAT_GET_VIDEO_TIME -> {
                    var media: Media = it.obj as Media
                    val pos = it?.arg1
                    mActivity.get()?.let {
                        if (media.videoDurationTime == -1) {
                            media.videoDurationTime =
                                Util.getMediaTime(it, media.uri)
                            val msg = it.mMainThreadHandler.obtainMessage()
                            msg.what = MSG_WHAT_UPDATE_VIDEO_TIME
                            msg.arg1 = pos!!
                            msg.sendToTarget()
                        }
                    }
                }
                else -> {

                }
            }


        }

    }

    /**
     * Drops pending duration work and quits the worker looper, which ends its thread; pending
     * main-thread messages are removed so none reaches the destroyed views.
     */
    override fun onDestroy() {
        super.onDestroy()
        mChildThreadHandler?.removeMessages(MSG_WHAT_GET_VIDEO_TIME)
        mChildThreadHandler?.looper?.quit()
        mMainThreadHandler?.let {
            it.removeMessages(MSG_WHAT_UPDATE_VIDEO_TIME)
            it.removeMessages(MSG_WHAT_REFRESH_LIST)
        }


    }
    /**
     * Only the span count of the existing GridLayoutManager is switched; orientations other than
     * landscape and portrait leave it unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        newConfig?.let {
            if(it.orientation==Configuration.ORIENTATION_LANDSCAPE){

                (mPicRecyclerView.layoutManager as GridLayoutManager?)?.let{
                    it.spanCount=GRID_SPAN_COUNT_LANDSCAPE
                }

            }else if(it.orientation==Configuration.ORIENTATION_PORTRAIT){
                (mPicRecyclerView.layoutManager as GridLayoutManager?)?.let{
                    it.spanCount=GRID_SPAN_COUNT_PORTAIT
                }
            }
        }

        super.onConfigurationChanged(newConfig)
    }
}
