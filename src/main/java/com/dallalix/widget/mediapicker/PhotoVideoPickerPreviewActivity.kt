/*
 * Shows a full-screen horizontal pager of media with a thumbnail strip of the picked items, lets
 * the user pick or unpick the shown item and toggle sending originals, then returns the picked
 * list as the activity result. onCreate reads the picker options and a one-shot title bar
 * background, then runs initView, initData and setData in that order, because the mode-specific
 * data setup fills the lists that the adapters, indicator and send button read. mSelects backs the
 * pager and mPreRawList holds the picked items behind the strip. In mode 1 the two lists differ,
 * so positions are translated by convertToHorizonViewIndex and convertToViewPagerIndex. The pick
 * state of the shown item and the originals toggle are both kept as "1"/"0" tags on their image
 * views.
 */
package com.dallalix.widget.mediapicker

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dallalix.widget.R
import com.dallalix.widget.WidgetLibSetting
import com.dallalix.widget.common.BaseActivity
import com.dallalix.widget.common.OnViewPagerListener
import com.dallalix.widget.common.StatusBarUtil
import com.dallalix.widget.common.ViewPagerLayoutManager
import com.dallalix.widget.mediapicker.adapter.PreviewAdapter
import com.dallalix.widget.mediapicker.bean.Media
import com.dallalix.widget.mediapicker.bean.MediaPickerOptions
import com.dallalix.widget.mediapicker.commonpreview.FullScreenableInterface
import com.dallalix.widget.mediapicker.commonpreview.RecyclePagerAdapter
import com.dallalix.widget.mediapicker.data.DataTransfer

class PhotoVideoPickerPreviewActivity : BaseActivity(), OnViewPagerListener, FullScreenableInterface {

    private lateinit var mSendBtn: TextView
    private lateinit var mSelectImage: ImageView
    /**
     * Items paged through: in mode 1 the list taken from DataTransfer, otherwise a copy of the
     * incoming picked list.
     */
    private lateinit var mSelects: ArrayList<Media>
    /**
     * Currently picked items, seeded from the "pre_raw_List" extra; backs the thumbnail strip and
     * is the list returned as the result.
     */
    private lateinit var mPreRawList: ArrayList<Media>
    private lateinit var mMediaPickerOptions: MediaPickerOptions
    private lateinit var mNumIndicator: TextView
    private var viewPagerLayoutManager: ViewPagerLayoutManager? = null
    private lateinit var mRecyclerPager: RecyclerView
    private lateinit var mSmallPreviewRecyclerView: RecyclerView
    private lateinit var mOriginalImageView: ImageView
    private lateinit var mHorizontalAdapter: PreviewAdapter
    private var mViewPagerSelectPosition: Int = 0
    var mMaxSelectCount = 10
    /**
     * 1 previews all media; any other value previews only the picked items.
     */
    private var mPreviewMode = 1
    /**
     * Strip row currently flagged isFocused, or -1 when no row is.
     */
    private var mHorizontalViewFocusIndex = -1
    private lateinit var mFinishBtnText: String
    private var mCheckedDrawable: Drawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.lib_preview_media)
        StatusBarUtil.statusBarImmersion(this)
        findViewById<View>(R.id.fake_status_bar).layoutParams.height =
            StatusBarUtil.getStatusBarHeight(this)

        mMediaPickerOptions = intent.getParcelableExtra("mediaPickOptions")

        val titleBar = findViewById<LinearLayout>(R.id.ll_immerse_title_bar)
        titleBar.layoutParams.height = StatusBarUtil.getStatusBarHeight(this) + resources.getDimensionPixelSize(R.dimen.lib_media_picker_titlebar_height)
        val titleBarBg = DataTransfer.getTitleBarBg()
        // Cleared right after reading, so the background is applied to this screen only once.
        DataTransfer.setTitleBarBg(null)

        if(null != titleBarBg){
            titleBar.background = titleBarBg
        }else {
            mMediaPickerOptions.uiOptions ?.let {
                titleBar.background = ContextCompat.getDrawable(this, it.titleBarBgResId)
            }
        }
        // Built once here and reused by setSelectImageState and selectLayoutClick whenever the
        // shown item is picked.
        mCheckedDrawable = Util.getCheckedDrawable(this, mMediaPickerOptions.uiOptions?.previewPickedIconResId ?: 0
                , getColorAccent())
        initView()
        initData()
        setData()
    }

    private fun getColorAccent(): Int = mMediaPickerOptions.uiOptions?.colorAccent ?: WidgetLibSetting.primaryColor

    fun initView() {
        mNumIndicator = findViewById<View>(R.id.tv_num_indicator) as TextView
        mRecyclerPager = findViewById<View>(R.id.rv_preview) as RecyclerView
        mSmallPreviewRecyclerView = findViewById<View>(R.id.horizontal_view) as RecyclerView
        mSelectImage = findViewById<View>(R.id.iv_select) as ImageView
        mOriginalImageView = findViewById<View>(R.id.iv_original) as ImageView
        mSendBtn = findViewById<View>(R.id.tv_send) as TextView
        // Tag "0" means originals are off; isOrigin reads this tag rather than any separate field.
        mOriginalImageView.tag = "0"
    }

    fun initData() {
        mPreviewMode = intent.getIntExtra("PREVIEW_MODE", 1)
        mPreRawList = intent.getParcelableArrayListExtra("pre_raw_List")
        mMaxSelectCount = mMediaPickerOptions.maxPickCount
        // Uses the options' finish button text when set, otherwise the string resource.
        mFinishBtnText = if (mMediaPickerOptions.uiOptions ?.finishPickButtonText != null) {
            mMediaPickerOptions.uiOptions!!.finishPickButtonText!!
        } else {
            getString(R.string.lib_mediapicker_send_message).toString()
        }

        // The mode-specific init must run before both adapters are built, since it fills mSelects
        // and sets the starting positions they use.
        if (mPreviewMode == 1) {
            initDataForPreviewAll()
        } else {
            initDataForPreviewSelected()
        }
        initHorizontalAdapter()
        initViewPagerForPreviewSelected()
    }

    fun initDataForPreviewAll() {
        mViewPagerSelectPosition = intent.getIntExtra("selectPosition", 0)
        mSelects = DataTransfer.getPhotoMediaData()
        DataTransfer.setPhotoMediaData(null)
        // Maps the pager position to the strip, e.g. if pager item 3 is the second picked item the
        // focus index is 1; it is -1 when nothing is picked.
        mHorizontalViewFocusIndex = convertToHorizonViewIndex(mViewPagerSelectPosition)
    }

    fun initDataForPreviewSelected() {
        // In this mode pager and strip positions match, so both start at 0.
        mViewPagerSelectPosition = 0 //显示横滑 已选中的媒体列表 viewPager 焦点始终在0
        mHorizontalViewFocusIndex = 0
        mSelects = ArrayList()
        mPreRawList?.let {
            mSelects.addAll(it)
            mSelects[mViewPagerSelectPosition].isFocused = true
        }
        if (mPreRawList == null) {
            mPreRawList = ArrayList()
        }
    }

    fun setData() {
        setDoneView(mPreRawList.size)
        // onPageSelected rewrites this indicator as pages change.
        mNumIndicator.text = "1/" + mSelects.size
        setSelectImageState(mViewPagerSelectPosition)
        mOriginalImageView.setImageResource(mMediaPickerOptions.uiOptions?.notOriginIconResId ?: 0)
    }

    private fun initViewPagerForPreviewSelected() {
        val recyclePagerAdapter = RecyclePagerAdapter(this, mSelects)
        recyclePagerAdapter.setAccentColor(mMediaPickerOptions.uiOptions?.colorAccent ?: 0)
        mRecyclerPager.adapter = recyclePagerAdapter
        viewPagerLayoutManager = ViewPagerLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerPager.layoutManager = viewPagerLayoutManager
        viewPagerLayoutManager?.setOnViewPagerListener(this@PhotoVideoPickerPreviewActivity)
        // Jumps straight to the starting page without animating.
        mRecyclerPager.scrollToPosition(mViewPagerSelectPosition)
    }

    private fun initHorizontalAdapter() {
        // The strip shows the picked items, with the accent colour falling back to 0.
        mHorizontalAdapter = PreviewAdapter(this, mPreRawList
            , mMediaPickerOptions.uiOptions?.colorAccent?:0)
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mSmallPreviewRecyclerView.layoutManager = linearLayoutManager
        mSmallPreviewRecyclerView.adapter = mHorizontalAdapter

        mHorizontalAdapter.setOnItemClickListener(object : PreviewAdapter.OnItemClickListener {
            // A tap moves the focus flag, then sends the pager to the matching item, translated
            // because pager positions differ from strip positions in mode 1.
            override fun onClick(position: Int) {
                freshHorizontalViewData(position)
                mViewPagerSelectPosition = position
                mRecyclerPager.scrollToPosition(convertToViewPagerIndex(position))
                mSmallPreviewRecyclerView.scrollToPosition(position)
            }
        })
        // Hidden while nothing is picked; selectLayoutClick shows it again after the first pick.
        if (mPreRawList.size == 0) {
            mSmallPreviewRecyclerView.visibility = View.INVISIBLE
        }
    }

    /**
     * Clears the old focus flag before setting the new one; passing -1 only clears it.
     */
    fun freshHorizontalViewData(position: Int) {
        if (mHorizontalViewFocusIndex > -1) {
            mHorizontalAdapter.getDataList()[mHorizontalViewFocusIndex].isFocused = false
            mHorizontalAdapter.notifyItemChanged(mHorizontalViewFocusIndex)
        }
        mHorizontalViewFocusIndex = position
        if (mHorizontalViewFocusIndex > -1) {
            mHorizontalAdapter.getDataList()[mHorizontalViewFocusIndex].isFocused = true
            mHorizontalAdapter.notifyItemChanged(mHorizontalViewFocusIndex)
        }
    }

    fun backClick(view: View) {
        // Returns the current picked list with result code 1990.
        done(mPreRawList, 1990)
    }

    override fun onBackPressed() {
        done(mPreRawList, 1990)
        super.onBackPressed()
    }

    fun done(list: ArrayList<Media>, code: Int) {
        val intent = Intent()
        intent.putParcelableArrayListExtra("select_result", list)
        setResult(code, intent)
        finish()
    }

    fun setSelectImageState(viewPagerPosition: Int) {
        // Picked state is matched by uri through isSelect, so a different object with the same uri
        // counts as picked.
        val media = mSelects[viewPagerPosition]
        val isSelect = isSelect(media, mPreRawList)
        if (isSelect) {
            // With no checked drawable the icon is left as it was.
            if (mCheckedDrawable != null) {
                mSelectImage.setImageDrawable(mCheckedDrawable)
            }
        } else {
            mSelectImage.setImageResource(mMediaPickerOptions.uiOptions?.previewUnPickedIconResId ?: 0)
        }
        mSelectImage.setTag(if (isSelect) "1" else "0")
    }

    fun selectLayoutClick(view: View) {
        // Reads the page from the layout manager, falling back to 0 when there is none.
        val media = mSelects[viewPagerLayoutManager?.currentPosition ?: 0]
        // Unpicking needs no checks; picking first checks the count limit, then file size and
        // video duration, and returns with icon and lists unchanged if either fails.
        if (mSelectImage.getTag() == "1") {
            mSelectImage.setImageResource(mMediaPickerOptions.uiOptions?.previewUnPickedIconResId ?: 0)
            mSelectImage.setTag("0")
        } else {
            if (!Util.limitMaxSelectCount(this, mPreRawList.size, mMaxSelectCount)) {
                return
            }
            if (!Util.limitSelectMedia(this, media, mMediaPickerOptions.maxFileSize
                    , mMediaPickerOptions.videoMaxDuration)
            ) {
                return
            }
            mSelectImage.setImageDrawable(mCheckedDrawable)
            mSelectImage.setTag("1")
        }
        val result = mSelectImage.getTag()
        // In mode 1 the strip holds only picked items, so it grows or shrinks: with 2 picked, a
        // new pick makes size 3 and focus index 2, while an unpick sets focus to -1 because that
        // row is gone.
        if (mPreviewMode == 1) {
            if (result == "1") {
                media.isFocused = true
                mPreRawList.add(media)
                mHorizontalAdapter.addItem(media)
                mHorizontalViewFocusIndex = mPreRawList.size - 1
            } else {
                mHorizontalViewFocusIndex = -1
                mPreRawList.remove(media)
                mHorizontalAdapter.removeItem(media)
            }
        } else {
            // In other modes the item is flagged with isRemoved and its row is redrawn at its
            // index in mSelects.
            if (result == "1") {
                media.isRemoved = false
                mPreRawList.add(media)
                mHorizontalAdapter.notifyItemChanged(mSelects.indexOf(media))
            } else {
                media.isRemoved = true
                mPreRawList.remove(media)
                mHorizontalAdapter.notifyItemChanged(mSelects.indexOf(media))
            }
        }
        // Keeps strip visibility in step with whether anything is picked, then refreshes the count
        // on the send button.
        if (mPreRawList.size == 0) {
            mSmallPreviewRecyclerView.visibility = View.INVISIBLE
        } else {
            if (mSmallPreviewRecyclerView.visibility == View.INVISIBLE) {
                mSmallPreviewRecyclerView.visibility = View.VISIBLE
            }
        }
        setDoneView(mPreRawList.size)
    }

    fun orginalClick(view: View) {
        // Flips the originals flag, swapping the icon and tinting it with the accent colour only
        // while on.
        if (isOrigin()) {
            mOriginalImageView.setImageResource(mMediaPickerOptions.uiOptions ?.notOriginIconResId ?: 0)
            mOriginalImageView.tag = "0"
            mOriginalImageView.setColorFilter(0)
        } else {
            mOriginalImageView.setImageResource(mMediaPickerOptions.uiOptions ?.originIconResId ?: 0)
            mOriginalImageView.setColorFilter(getColorAccent())
            mOriginalImageView.tag = "1"
        }
    }

    /**
     * Returns the picked list plus the originals flag with result code 122.
     */
    fun onCompleteClick(view: View) {
        val intent = Intent()
        intent.putParcelableArrayListExtra("select_result", mPreRawList)
        intent.putExtra("isOrigin", isOrigin())
        setResult(122, intent)
        finish()
    }

    /**
     * Interface callback with nothing to do here.
     */
    override fun onInitComplete() {

    }

    /**
     * Interface callback with nothing to do here.
     */
    override fun onPageRelease(isNext: Boolean, position: Int) {

    }

    override fun onPageSelected(position: Int, isBottom: Boolean) {
        // Positions are zero-based, so page 0 of 5 reads "1/5".
        mNumIndicator.text = (position + 1).toString() + "/" + mSelects.size
        // In mode 1 an unpicked page maps to -1, which only clears the strip focus.
        freshHorizontalViewData(convertToHorizonViewIndex(position))
        setSelectImageState(position)
    }

    /**
     * Toggles the operation layout and the status bar together, so they are shown or hidden as a
     * pair.
     */
    override fun fullScreenPreview() {
        val operLayout = findViewById<FrameLayout>(R.id.fl_operation_layout)
        if (operLayout.visibility == View.VISIBLE) {
            operLayout.visibility = View.GONE
            StatusBarUtil.hideStatusBar(this)
        } else {
            operLayout.visibility = View.VISIBLE
            StatusBarUtil.showStatusBar(this)
        }
    }

    private fun isOrigin(): Boolean = mOriginalImageView.getTag() == "1"

    fun setDoneView(selectedSize: Int) {
        // With 3 picked and a maximum of 10 this shows the finish text followed by "(3/10)".
        mSendBtn.text = "$mFinishBtnText($selectedSize/$mMaxSelectCount)"
    }

    fun isSelect(media: Media, selectList: ArrayList<Media>): Boolean {
        // An empty list never matches.
        if (selectList.size <= 0) {
            return false
        }
        for (selectMedia in selectList) {
            if (selectMedia.uri.equals(media.uri)) {
                return true
            }
        }
        return false
    }

    /**
     * preview All mode 时 ViewPager中坐标 和 小尺寸recycleView中坐标 不一样
     */
    private fun convertToHorizonViewIndex(viewPagerPosition: Int): Int = if (mPreviewMode == 1) {
        // indexOf yields -1 when the shown item is not among the picked ones.
        val media = mSelects[viewPagerPosition]
        if(mPreRawList.size > 0) mPreRawList.indexOf(media) else -1
    } else {
        viewPagerPosition
    }

    private fun convertToViewPagerIndex(horizonViewIndex: Int): Int = if (mPreviewMode == 1) {
        // Mode 1 path: strip index to picked item, then that item's position in mSelects.
        val media = mPreRawList[horizonViewIndex]
        mSelects.indexOf(media)
    } else {
        horizonViewIndex
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
    }
}
