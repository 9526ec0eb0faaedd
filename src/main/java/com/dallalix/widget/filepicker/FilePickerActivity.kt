/*
 * Shows a tabbed file picker and returns the files the user chose to the calling activity. The
 * options are built from defaults merged with any passed in the launch intent. One fragment is
 * built per distinct visible tab, and each reports picks back through the listener callbacks.
 * Those callbacks keep nSelectedList in step with the bottom bar, and the send button returns that
 * list. onCreate must resolve the options before the views are set up, because every init step
 * reads them.
 */
package com.dallalix.widget.filepicker

import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.dallalix.widget.FragmentViewPagerTabLayout
import com.dallalix.widget.R
import com.dallalix.widget.WidgetLibSetting
import com.dallalix.widget.common.BaseActivity
import com.dallalix.widget.filepicker.bean.FilePickerItem
import com.dallalix.widget.filepicker.bean.FilePickerOptions
import com.dallalix.widget.filepicker.bean.TabTypeEnum
import com.dallalix.widget.filepicker.fragment.BaseFileFragment
import com.dallalix.widget.filepicker.fragment.DocListFragment
import com.dallalix.widget.filepicker.fragment.FileListBrowserFragment
import com.dallalix.widget.filepicker.listener.IFilePickListener
import com.dallalix.widget.filepicker.util.FilePickerUtil
import com.dallalix.widget.mediapicker.data.DataTransfer
import com.dallalix.widget.titlebar.ImmerseTitleBar

/**
 * Function: 文件选择器
 */
class FilePickerActivity : BaseActivity(), IFilePickListener {
    /**
     * Starts at 1 and is replaced in onCreate by the options' maxPickCount; reachMaxSelectCount
     * compares against it.
     */
    var MAX_PICKED_FILE_COUNT = 1
    /**
     * This is the single selection list: the pick callbacks change it, the bottom bar reads it,
     * the result carries it, and getPickedFileList hands out this same instance.
     */
    private val nSelectedList = ArrayList<FilePickerItem>()
    private var mTitleBarBg: Drawable? = null
    private lateinit var nSelectedSizeTextView: TextView
    private lateinit var nSendBtn: TextView
    private lateinit var nFilePickerOptions: FilePickerOptions
    companion object {
        /**用于startActivityForResult调用*/
        const val EXTRA_NAME_FILEPICKER = "filePickerOptions"
        /**
         * Result key under which onSendClick stores the picked list.
         */
        const val EXTRA_NAME_FILEPICKER_RESULT = "filePickerResult"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run first, since nFilePickerOptions is lateinit and is read by the next line
        // and by every init step.
        handleCustomOption()
        MAX_PICKED_FILE_COUNT = nFilePickerOptions.maxPickCount
        setContentView(R.layout.lib_activity_filepicker)
        initTitleBar()
        initTabLayout()
        initBottomLayout()
    }

    /**
     * 处理自定义选项
     */
    private fun handleCustomOption() {
        // Defaults are loaded first, so the activity still has complete options when the intent
        // carries none.
        nFilePickerOptions = FilePickerUtil.getDefaultFilePickerOptions(this)
        val customFilePickerOptions = intent.getParcelableExtra<FilePickerOptions>(EXTRA_NAME_FILEPICKER)
        if (customFilePickerOptions != null) {
            nFilePickerOptions = FilePickerUtil.mergeFilePickerOptions(customFilePickerOptions, nFilePickerOptions)
        }
    }

    /**
     * 初始化TitleBar
     */
    private fun initTitleBar() {
        val immerseTitleBar = findViewById<ImmerseTitleBar>(R.id.titleBar)
        val cancelTextView = ImmerseTitleBar.SimpleRightViewItem("取消", View.OnClickListener { onCancelClick() })
        immerseTitleBar.addRightViewItems(cancelTextView)
        //设置TitleBar的主题
        if (nFilePickerOptions.getTitleBarTheme() > 0) {
            immerseTitleBar.setTheme(nFilePickerOptions.getTitleBarTheme())
        }
        // The transferred drawable is read and then cleared, so it applies only to this launch.
        mTitleBarBg = DataTransfer.getTitleBarBg()
        DataTransfer.setTitleBarBg(null)
        // A transferred drawable wins; the resource id from the options is used only when there is
        // none and the id is positive.
        if (mTitleBarBg != null) {
            immerseTitleBar.background = mTitleBarBg
        } else {
            if (nFilePickerOptions.getTitleBarBgResId() > 0) {
                immerseTitleBar.background = ContextCompat.getDrawable(this, nFilePickerOptions.getTitleBarBgResId())
            }
        }
    }

    /**
     * 初始化fragment容器和Tab
     */
    private fun initTabLayout() {
        val fragmentViewPagerTabLayout = findViewById<FragmentViewPagerTabLayout>(R.id.fragment_viewpager)
        fragmentViewPagerTabLayout.setFragmentManager(supportFragmentManager)
        fragmentViewPagerTabLayout
            .setTextSelectColor(nFilePickerOptions.getColorAccent()) //使用主题色accent
            .setTextUnSelectColor(ContextCompat.getColor(this, R.color.lib_text_color_secondary))
            .setCanSroll(true)

        // Tabs must be added before build(), which creates the fragments that the loop below reads
        // by index.
        val tabNum = dynamicAddTab(fragmentViewPagerTabLayout)

        fragmentViewPagerTabLayout.build() // 必须要build()
        for (i in 0 until tabNum) {
            // Every tab fragment is cast to BaseFileFragment so that it can report picks to this
            // activity.
            val fragment = fragmentViewPagerTabLayout.getFragmentByIndex(i) as BaseFileFragment
            fragment.setFilePickListener(this) //为tab中的fragments设置来访IFilePickListener
        }
        // With only one tab, the tab strip is hidden and just its page shows.
        if (tabNum == 1) {
            fragmentViewPagerTabLayout.slidingTabLayout.apply {
                visibility = View.GONE
            }
        }
        fragmentViewPagerTabLayout.slidingTabLayout.apply {
            setIndicatorColor(nFilePickerOptions.getColorAccent()) //设置主题色accent
        }
        // With at most five tabs, any page is within four of every other, so no tab fragment is
        // destroyed while swiping.
        fragmentViewPagerTabLayout.viewPager.offscreenPageLimit = 4 // 设置预加载和注销界面
    }

    /**
     * 根据可见的tab添加TabItem
     */
    fun dynamicAddTab(fragmentViewPagerTabLayout: FragmentViewPagerTabLayout): Int {
        val fragmentMap = initTabFragmentInfoMap()
        // The HashSet drops repeated tab types, and sorting by index fixes the order; for example,
        // [b(index 2), a(index 1), b] gives two tabs, a then b. If visibleTabs is null, no tab is
        // added and 0 is returned.
        val tabSet = HashSet<TabTypeEnum>()
        nFilePickerOptions.visibleTabs?.forEach {
            tabSet.add(it)
        }
        val tabList = tabSet.sortedBy {
            it.index
        }

        tabList.forEach {
            // Each tab's fragment info is looked up by its fileType in the map from
            // initTabFragmentInfoMap.
            fragmentViewPagerTabLayout.addTabItem(fragmentMap[it.fileType])
        }

        return tabList.size
    }

    /**
     *  构建传给fragment的fileType参数
     */
    fun getFragmentArgs(fileType: Int): Bundle{
        // Int form of the "fileType" argument, used by the category tabs.
        val args = Bundle()
        args.putInt("fileType", fileType)
        return args
    }

    /**
     *  构建传给fragment的fileType参数
     */
    fun getFragmentArgs(fileType: ArrayList<String>?): Bundle{
        // String-list form of the same "fileType" key, used by the storage browser tab.
        val args = Bundle()
        args.putStringArrayList("fileType", fileType)
        return args
    }

    /**
     * 初始化底部Layout
     */
    private fun initBottomLayout() {
        nSelectedSizeTextView = findViewById(R.id.tv_selected_size)
        nSendBtn = findViewById(R.id.tv_send)
        // 设置主题色：圆角
        val myGrad: GradientDrawable = nSendBtn.background as GradientDrawable
        myGrad.setColor(nFilePickerOptions.getColorAccent())

        nSendBtn.setOnClickListener { onSendClick() }
        // Nothing is selected yet, so the bar starts in its disabled "(0)" state.
        disableBottomLayout()
    }

    /**
     * 文件已选数量变化回调
     */
    private fun onFilePickedNumChange(fileNum: Int) {
        // A count of zero disables sending, and any other count enables it and shows the count.
        if (fileNum == 0) disableBottomLayout()
        else enableBottomLayout(fileNum)
    }

    /**
     * 不可用状态
     */
    private fun disableBottomLayout() {
        nSendBtn.isEnabled = false
        nSendBtn.alpha = 0.5f
        // The label is the finish text plus the count, for example "发送(0)" when the text is "发送".
        nSendBtn.text = "${nFilePickerOptions.getFinishPickButtonText()}(0)"
        nSelectedSizeTextView.visibility = View.INVISIBLE
    }

    /**
     * 可用状态
     */
    private fun enableBottomLayout(fileNum: Int) {
        nSendBtn.isEnabled = true
        nSendBtn.alpha = 1f
        nSendBtn.text = "${nFilePickerOptions.getFinishPickButtonText()}($fileNum)"
        nSelectedSizeTextView.visibility = View.VISIBLE
        // The size label sums the sizes of all files in nSelectedList, so it must run after the
        // list is updated.
        nSelectedSizeTextView.text = "已选${FilePickerUtil.getSelectedSumFormatSize(nSelectedList)}"
    }

    /**
     * 获取已选文件的回调
     */
    override fun onFilePicked(file: FilePickerItem, fileType: Int) {
        // The new item is added first, so the count passed on already includes it; for example, a
        // second pick passes 2 and the label becomes "text(2)".
        nSelectedList.add(file)
        onFilePickedNumChange(nSelectedList.size)
    }

    /**
     * 去掉已选文件的回调
     */
    override fun onFileUnPicked(file: FilePickerItem, fileType: Int) {
        // remove takes out the first equal element; the count passed on is the size after removal.
        nSelectedList.remove(file)
        onFilePickedNumChange(nSelectedList.size)
    }

    /**
     * 获取当前已选文件列表
     */
    override fun getPickedFileList(): ArrayList<FilePickerItem> {
        return nSelectedList
    }

    /**
     * 是否达到最大已选上限（已达上限，不允许增加新的选择文件）
     */
    override fun reachMaxSelectCount(): Boolean {
        // Uses >=, so with a limit of 1 and one file picked this returns true and shows the limit
        // toast each time it is called.
        val isPickedFull = nSelectedList.size >= MAX_PICKED_FILE_COUNT
        if (isPickedFull) {
            WidgetLibSetting.widgetLibUiUnified.showToast(this, getString(R.string.lib_mediapicker_msg_amount_limit))
        }
        return isPickedFull
    }

    /**
     * 取消
     */
    fun onCancelClick() {
        // Cancelling returns RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * 发送选中文件列表
     */
    fun onSendClick() {
        val intent = Intent()
        // The same list instance the callbacks built is put into the result intent.
        intent.putParcelableArrayListExtra(EXTRA_NAME_FILEPICKER_RESULT, nSelectedList)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * 初始化Tab和类型的对应关系
     */
    fun initTabFragmentInfoMap(): Map<Int, FragmentViewPagerTabLayout.TabFragmentInfo> {
        // The "本机" tab browses storage with FileListBrowserFragment and receives the list of
        // storage file types.
        val multiTypeFileListFragmentTabInfo = FragmentViewPagerTabLayout.TabFragmentInfo(
            "本机",
            FileListBrowserFragment::class.java
        )
        // Keys match TabTypeEnum.fileType values. The four category tabs reuse DocListFragment,
        // each receiving its own key (103–106) as its int fileType argument.
        return mapOf(
            // 本机
            0 to multiTypeFileListFragmentTabInfo.setArgs(getFragmentArgs(nFilePickerOptions.storageFilesTypes as ArrayList<String>?)),
            // 文档
            103 to FragmentViewPagerTabLayout.TabFragmentInfo(
                "文档",
                DocListFragment::class.java
            ).setArgs(getFragmentArgs(103)),
            // 压缩文件
            104 to FragmentViewPagerTabLayout.TabFragmentInfo(
                "压缩文件",
                DocListFragment::class.java
            ).setArgs(getFragmentArgs(104)),
            // 音频
            105 to FragmentViewPagerTabLayout.TabFragmentInfo(
                "音频",
                DocListFragment::class.java
            ).setArgs(getFragmentArgs(105)),
            // 安装包
            106 to FragmentViewPagerTabLayout.TabFragmentInfo(
                "安装包",
                DocListFragment::class.java
            ).setArgs(getFragmentArgs(106))
        )
    }
}
