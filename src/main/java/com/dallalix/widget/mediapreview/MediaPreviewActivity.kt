/*
 * Shows a swipeable full-screen pager of media items with a page counter and a horizontal
 * thumbnail strip, keeping the two in step. onCreate reads MediaPreviewOptions from the intent and
 * takes the item list and an optional title bar background from DataTransfer, clearing both there.
 * It then binds views, loads data, builds the strip adapter and the pager, and sets the counter,
 * in that order. Swiping the pager calls onPageSelected, which updates the counter and moves
 * thumbnail focus. Tapping a thumbnail moves focus and scrolls both lists. Focus is stored in each
 * MediaItem's isFocused flag.
 */
package com.dallalix.widget.mediapreview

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
import com.dallalix.widget.common.BaseActivity
import com.dallalix.widget.common.OnViewPagerListener
import com.dallalix.widget.common.StatusBarUtil
import com.dallalix.widget.common.ViewPagerLayoutManager
import com.dallalix.widget.mediapicker.commonpreview.FullScreenableInterface
import com.dallalix.widget.mediapicker.commonpreview.RecyclePagerAdapter
import com.dallalix.widget.mediapicker.data.DataTransfer
import com.dallalix.widget.mediapreview.internal.SmallListPreviewAdapter
import com.dallalix.widget.mediapreview.internal.Util

class MediaPreviewActivity : BaseActivity(), OnViewPagerListener, FullScreenableInterface {
    private lateinit var mNumIndicator: TextView //页码指示
    private var mSelectImage: ImageView? = null
    private lateinit var mRecyclerPager: RecyclerView
    private lateinit var mDataList: List<MediaItem> //当前预览资源集合
    private lateinit var mPreRawList: List<MediaItem> //预览资源集合
    private var mViewPagerSelectPosition: Int = 0
    private var viewPagerLayoutManager: ViewPagerLayoutManager?=null
    private lateinit var mHorizontalAdapter: SmallListPreviewAdapter
    private lateinit var mSmallPreviewRecyclerView: RecyclerView
    //获取焦点的index。这里的焦点指旧的焦点
    private var mHorizontalViewFocusIndex = -1
    /**
     * Merged once in onCreate and read by every init step, so it must be set before initData runs.
     */
    lateinit var mMediaPreviewOptions: MediaPreviewOptions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_activity_media_preview)
        StatusBarUtil.statusBarImmersion(this)
        val mStatusBar = this.findViewById<View>(R.id.fake_status_bar)
        val layoutParams = mStatusBar.layoutParams
        // Sizes the placeholder view to the real status bar height so the layout leaves room for
        // it.
        layoutParams.height = StatusBarUtil.getStatusBarHeight(this)
        val options = intent.getParcelableExtra<MediaPreviewOptions>(EXTRA_MEDIA_PREVIEW)
        options?.apply {
            var uiOptions = this.uiOptions
            // A positive style merges that style's values into uiOptions before they are stored
            // back. With a style of 0 or less, the given uiOptions stay as they are.
            if (this.style>0) {
                uiOptions = Util.mergeStyleUiOptions(this@MediaPreviewActivity, uiOptions, this.style)
            }
            this.setUIOptions(uiOptions)
        }

        val titleBar = findViewById<LinearLayout>(R.id.ll_immerse_title_bar)
        // The title bar's height is the status bar height plus the fixed title bar dimension, so
        // its content sits below the status bar.
        titleBar.layoutParams.height = StatusBarUtil.getStatusBarHeight(this) + resources.getDimensionPixelSize(R.dimen.lib_media_picker_titlebar_height)
        val titleBarBg = DataTransfer.getTitleBarBg()
        // DataTransfer is cleared right after the read, so the background applies to this launch
        // only.
        DataTransfer.setTitleBarBg(null)
        mMediaPreviewOptions = Util.getMergeMediaPreviewOptions(this, options)
        // A passed-in background wins. Otherwise the title bar uses the uiOptions resource, and it
        // keeps its layout background when uiOptions is null.
        if (titleBarBg != null) {
            titleBar.background = titleBarBg
        } else {
            val uiOptions = mMediaPreviewOptions.uiOptions
            if (uiOptions != null) {
                titleBar.background = ContextCompat.getDrawable(this, uiOptions.titleBarBgResId)
            }
        }
        // The order matters. The adapters need the bound views and the lists from initData, and
        // the pager scroll and counter use the start index.
        initView()
        initData()
        initHorizontalAdapter()
        initViewPagerForPreviewSelected()
        updataUi()
    }

    fun initView() {
        mNumIndicator = findViewById(R.id.tv_num_indicator)
        mRecyclerPager = findViewById(R.id.rv_preview)
        mSmallPreviewRecyclerView = findViewById(R.id.horizontal_view)
    }

    fun initData() {
        initDataForPreviewAll()
    }

    fun initDataForPreviewAll(){
        mViewPagerSelectPosition = mMediaPreviewOptions.currentPreviewIndex
        // Pager and strip share one index space. With currentPreviewIndex 2, both start on item 2
        // and the focus index is 2.
        mHorizontalViewFocusIndex = convertToHorizonViewIndex(mViewPagerSelectPosition)
        mDataList = DataTransfer.getPreviewMediaList()
        DataTransfer.setPreviewMediaList(null)
        // Both fields point to the same list, so pager and strip show the same items and share
        // each item's isFocused flag.
        mPreRawList = mDataList
    }

    fun backClick(view: View) {
        finish()
    }

    private fun initViewPagerForPreviewSelected() {
        val recyclePagerAdapter = RecyclePagerAdapter(this, mDataList)
        val uiOptions = mMediaPreviewOptions.uiOptions
        if (uiOptions != null) {
            recyclePagerAdapter.setAccentColor(uiOptions.colorAccent)
        }
        mRecyclerPager.setAdapter(recyclePagerAdapter)
        viewPagerLayoutManager = ViewPagerLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mRecyclerPager.setLayoutManager(viewPagerLayoutManager)
        viewPagerLayoutManager?.setOnViewPagerListener(this)
        mRecyclerPager.scrollToPosition(mViewPagerSelectPosition)
    }

    private fun initHorizontalAdapter() {
        val uiOptions = mMediaPreviewOptions.uiOptions
        // When there are no uiOptions, the accent color falls back to 0.
        val i = if(uiOptions!=null) uiOptions.colorAccent else 0
        mHorizontalAdapter = SmallListPreviewAdapter(this, mPreRawList, i)
        val hlm = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mSmallPreviewRecyclerView.setLayoutManager(hlm)
        mSmallPreviewRecyclerView.setAdapter(mHorizontalAdapter)
        mHorizontalAdapter.setOnItemClickListener(object : SmallListPreviewAdapter.OnItemClickListener {
            override fun onClick(position: Int) {
                // Focus moves first, then the stored position updates and both lists jump to the
                // tapped index. The counter is not changed here.
                freshHorizontalViewData(position)
                mViewPagerSelectPosition = position
                mRecyclerPager.scrollToPosition(convertToViewPagerIndex(position))
                mSmallPreviewRecyclerView.scrollToPosition(position)
            }
        })
        // INVISIBLE hides an empty strip but keeps its space in the layout.
        if (mPreRawList.size == 0) {
            mSmallPreviewRecyclerView.visibility = View.INVISIBLE
        }
    }

    private fun updataUi() {
        // The counter is 1-based, so start index 0 with 5 items shows "1/5".
        mNumIndicator.text = (mMediaPreviewOptions.currentPreviewIndex + 1).toString() + "/" + mDataList.size
    }

    override fun fullScreenPreview() {
        val operLayout: FrameLayout = findViewById(R.id.fl_operation_layout)
        // Toggles between full screen (controls and status bar hidden) and normal view.
        if (operLayout.getVisibility() == View.VISIBLE) {
            operLayout.setVisibility(View.GONE)
            StatusBarUtil.hideStatusBar(this)
        } else {
            operLayout.setVisibility(View.VISIBLE)
            StatusBarUtil.showStatusBar(this)
        }
    }

    //TODO 注意后续统一处理mediaItem.focused
    //mediaitem选择
    private fun convertToHorizonViewIndex(viewPagerPosition:Int):Int{
        return viewPagerPosition
    }
    //mediaitem选择
    private fun convertToViewPagerIndex(position:Int):Int{
        return position
    }

    override fun onInitComplete() {

    }

    override fun onPageSelected(position: Int, isBottom: Boolean) {
        // For example, position 3 in a list of 10 shows "4/10".
        mNumIndicator.text = """${(position + 1)}/${mDataList.size}"""
        freshHorizontalViewData(convertToHorizonViewIndex(position))


    }

    override fun onPageRelease(isNext: Boolean, position: Int) {

    }

    private fun freshHorizontalViewData(position: Int) {
        // Clears the old focused item, then marks the new one, redrawing only those two rows.
        // Passing -1 clears focus without setting any new focus. Any other position must lie
        // within dataList.
        if (mHorizontalViewFocusIndex > -1) {
            mHorizontalAdapter.dataList[mHorizontalViewFocusIndex].isFocused =false
            mHorizontalAdapter.notifyItemChanged(mHorizontalViewFocusIndex)
        }
        mHorizontalViewFocusIndex = position
        if (mHorizontalViewFocusIndex > -1) {
            mHorizontalAdapter.dataList[mHorizontalViewFocusIndex].isFocused = true
            mHorizontalAdapter.notifyItemChanged(mHorizontalViewFocusIndex)
        }
    }

    companion object {
        /**
         * Intent extra key that callers use to pass MediaPreviewOptions.
         */
        const val EXTRA_MEDIA_PREVIEW = "MediaPreviewOptions"
    }
}
