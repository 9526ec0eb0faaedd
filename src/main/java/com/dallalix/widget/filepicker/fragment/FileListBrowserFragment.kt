/*
 * Shows a file browser for picking files. On attach it checks the storage roots once: with one
 * card it opens that card's folder, and with several it shows the list of cards. Folders load
 * through LoadFileListTask, and the onLoadFileList callback replaces the file list and lines the
 * breadcrumb trail up with the new path. Clicks on rows open folders or toggle selection through
 * NIFilePickListener, while crumb clicks and the back key jump to an earlier level.
 * nBreadBeanListData is changed in place so its adapter always wraps the same list, and
 * nCurrentListData is swapped and pushed to the adapter with setData.
 */
package com.dallalix.widget.filepicker.fragment

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dallalix.widget.R
import com.dallalix.widget.adapter.BaseSimpleRecycleAdapter
import com.dallalix.widget.filepicker.adapter.BreadCrumbsAdapter
import com.dallalix.widget.filepicker.adapter.BrowserFileListAdapter
import com.dallalix.widget.filepicker.bean.BreadBean
import com.dallalix.widget.filepicker.bean.FileItem
import com.dallalix.widget.filepicker.bean.FilePickerItem
import com.dallalix.widget.filepicker.listener.LoadFileListTaskCallback
import com.dallalix.widget.filepicker.task.LoadFileListTask
import com.dallalix.widget.filepicker.util.FilePickerUtil
import com.dallalix.widget.filepicker.util.FileTypeConstance
import com.dallalix.widget.filepicker.util.FileUtil
import java.io.File
import java.util.ArrayList

/**
 * Serves as the task callback and as the click listener for both adapters, and onItemClick tells
 * them apart by adapter type.
 */
class FileListBrowserFragment : BaseFileFragment(), LoadFileListTaskCallback,
        BaseSimpleRecycleAdapter.OnItemClickListener,
        BaseSimpleRecycleAdapter.OnItemLongClickListener {


    // path data
    // 默认rootFolder使用外置存储根目录
    private var nCurRootFolder = Environment.getExternalStorageDirectory().absolutePath
    // 是否存在多个sd卡
    var nHasMoreSdcard: Boolean = false
    // 是否已加载sd卡列表
    var nHasLoadSdcard = false
    //sd卡列表(当存在多个sd卡时使用)
    var nSdCardList = arrayListOf<FileItem>()
    //当前文件展示列表
    var nCurrentListData = arrayListOf<FileItem>()
    //面包屑路径展示列表
    var nBreadBeanListData = arrayListOf<BreadBean>()

    // view
    var nBreadCrumbsAdapter: BreadCrumbsAdapter? = null
    var nFileListAdapter: BrowserFileListAdapter? = null
    /**
     * Used to save the scroll offset of each breadcrumb level and to restore it on return.
     */
    var nFileRecyclerView: RecyclerView? = null
    var nBreadRecyclerView: RecyclerView? = null

    // 文件加载异步任务
    var nLoadFileListTask: LoadFileListTask? = null

    // fileItem表示的根目录
    private var nRootFileItem: FileItem? = null


    // 要支持的文件类型(除文件夹外)
    var nFileType: ArrayList<String>? = null

    //已选择的文件集合
    var nSelectedList: ArrayList<FilePickerItem>? = null

    /**
     * nHasLoadSdcard makes the storage detection and the first load run only once per fragment
     * instance, even if it is attached again.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val arguments = arguments

        if (arguments != null) {
            // This filter goes to every LoadFileListTask, and it stays null when no arguments were
            // given.
            nFileType = arguments.getStringArrayList("fileType")
        }
        if (!nHasLoadSdcard) {
            //检查加载sd卡列表 当拥有多个sd卡时候使用
            val sdPaths = FileUtil.getAllSdPaths(context)
            // When no paths are found, the default external storage root stays in use,
            // nHasMoreSdcard stays false and nSdCardList stays empty.
            if (sdPaths != null && !sdPaths.isEmpty()) {
                if (sdPaths.size == 1) {
                    // With one path, for example ["/storage/emulated/0"], that path becomes the
                    // root that crumbs are built against.
                    nCurRootFolder = sdPaths[0]
                    nHasMoreSdcard = false
                } else {
                    nHasMoreSdcard = true
                }
                // The card list is built in single-card mode too, because its first entry then
                // serves as the root crumb.
                nSdCardList = FileUtil.getAllSdCardFileList(sdPaths)
            }
            if (nHasMoreSdcard) {
                // In multi-card mode the visible list is the nSdCardList instance itself, and no
                // folder is loaded.
                nCurrentListData = nSdCardList
            }
            // This runs before any view exists, so the adapters built later wrap whatever lists
            // are current at that time.
            firstLoad(nCurRootFolder)
            nHasLoadSdcard = true
        }


    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.lib_filepicker_fragment_browser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must come first because initData passes the selection to nFileListAdapter.
        initView(view)
        initData()
    }

    override fun onResume() {
        super.onResume()
        view?.apply {
            isFocusableInTouchMode = true
        }
        view?.requestFocus()
        // The view is made focusable and focused so it receives key events. Returning false for
        // other keys, or when onBackPressed is already at the root, lets the host handle them.
        view?.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed()
            } else false

        }
    }

    fun initView(view: View) {
        initRecyclerList(view)
        initBreadRecyclerList(view)
    }

    /**
     * 初始化filelist
     */
    fun initRecyclerList(view: View) {
        val rvFileList = view.findViewById<RecyclerView>(R.id.rv_filelist)
        rvFileList.layoutManager = LinearLayoutManager(view.context)
        // The list may already hold the card list or a loaded folder from onAttach.
        nFileListAdapter = BrowserFileListAdapter(requireContext(), nCurrentListData)
        rvFileList.adapter = nFileListAdapter
        nFileListAdapter?.setOnItemClickListener(this)
        nFileListAdapter?.setOnItemLongClickListener(this)
        nFileRecyclerView = rvFileList
    }

    /**
     * 初始化面包屑路径
     */
    fun initBreadRecyclerList(view: View) {
        val rvBreadList = view.findViewById<RecyclerView>(R.id.rv_breadcrumbs)
        rvBreadList.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        nBreadCrumbsAdapter = BreadCrumbsAdapter(requireContext(), nBreadBeanListData)
        rvBreadList.adapter = nBreadCrumbsAdapter
        // Crumbs register only a click listener, so long presses on them do nothing here.
        nBreadCrumbsAdapter?.setOnItemClickListener(this)
        nBreadRecyclerView = rvBreadList
    }

    /**
     * 初始化数据
     */
    fun firstLoad(folder: String) {
        // 存在多个sd卡则不需要加载初始文件夹
        if (!nHasMoreSdcard) {
            loadFileList(folder)
        }
        // The root crumb, if any, is added in both modes and is always at index 0.
        handleBreadBeanListAddFixRoot(nBreadBeanListData)
    }

    /**
     * Inserts the root crumb at index 0. With several cards it is the fixed crumb, and with one
     * card it is the first card entry; nothing is added when nSdCardList is empty. It is applied
     * to both the live and the newly built lists so their sizes stay comparable.
     */
    fun handleBreadBeanListAddFixRoot(data: ArrayList<BreadBean>) {
        if (nHasMoreSdcard) {
            val fixRootBreadBean = FilePickerUtil.getFixRootBreadBean()
            data.add(0, fixRootBreadBean)
        } else {
            // In single-card mode the first card entry, when present, is the root crumb.
            nSdCardList.firstOrNull()?.let {
                data.add(0, FilePickerUtil.fileItemToBreadBean(it))
            }
        }
    }


    fun initData() {
        // Files picked earlier are handed to the adapter so they show as selected.
        nSelectedList = NIFilePickListener?.getPickedFileList()
        // 回显数据
        nFileListAdapter?.setSelectedList(nSelectedList)
    }

    /**
     * 加载文件列表
     *
     * @param folder 被加载的文件夹
     */
    fun loadFileList(folder: String) {
        // Each load starts a new task filtered by nFileType, and its result arrives in
        // onLoadFileList together with the queried path.
        nLoadFileListTask = LoadFileListTask(this, nFileType)
        nLoadFileListTask?.execute(File(folder))
    }


    override fun onLoadFileList(queryPath: String, list: ArrayList<FileItem>) {
        // 更新数据
        nCurrentListData = list
        //刷新文件列表
        nFileListAdapter?.setData(nCurrentListData)
        // 转换面包屑路径
        val newBreadListData = FilePickerUtil.getBreadBeanListFromPath(queryPath, nCurRootFolder)
        // 添加主页 BreadBean
        handleBreadBeanListAddFixRoot(newBreadListData)
        // 多个sd卡时添加二级根目录
        if (nHasMoreSdcard && nRootFileItem != null) {
            // With several cards the trail becomes [home, card, subfolders…], so the card crumb is
            // inserted at index 1.
            newBreadListData.add(1, FilePickerUtil.fileItemToBreadBean(nRootFileItem!!))
        }
        // 新的面包屑路径节点更多
        if (newBreadListData.size > nBreadBeanListData.size) {
            //因为是一级一级加载的 所以可以直接只把新的路径添加到list中就可以
            val addAfter = nBreadBeanListData.size
            val curSize = newBreadListData.size
            for (i in addAfter until curSize) {
                nBreadBeanListData.add(newBreadListData[i])
            }
            nBreadCrumbsAdapter?.setData(nBreadBeanListData)

        } else if (newBreadListData.size < nBreadBeanListData.size) {//新的路径节点变少了
            //删除的个数
            val preSize = nBreadBeanListData.size
            val curSize = newBreadListData.size
            val delCount = preSize - curSize

            for (i in 1..delCount) {
                nBreadBeanListData.removeAt(nBreadBeanListData.size - 1)
            }
            nBreadCrumbsAdapter?.setData(nBreadBeanListData)
        }
        // 获取当前bread的prePosition
        val scrollYPosition = nBreadBeanListData.lastOrNull()?.prePosition ?: 0
        // Scrolling to the top and then by the saved pixel offset from computeVerticalScrollOffset
        // restores the place the user left at this level.
        nFileRecyclerView?.scrollToPosition(0)
        nFileRecyclerView?.scrollBy(0, scrollYPosition)

        //把最后一个面包屑位置滑动到可视位置
        nBreadRecyclerView?.scrollToPosition(nBreadBeanListData.size - 1)

    }

    override fun onItemClick(adapter: BaseSimpleRecycleAdapter<*>, position: Int) {

        if (adapter is BrowserFileListAdapter)
        {
            // 文件列表点击
            // 取到当前bread item
            val breadBean = nBreadBeanListData.lastOrNull()
            // 记录滚动位置 回退的时候需要使用
            breadBean?.prePosition = nFileRecyclerView?.computeVerticalScrollOffset()?:0
            onFileListItemClick(adapter, position)
        } else if (adapter is BreadCrumbsAdapter) {
            // 面包屑导航点击
            onBreadListItemClick(adapter, position)
        }
    }

    override fun onLongClick(adapter: BaseSimpleRecycleAdapter<*>, position: Int): Boolean {
        if (adapter is BrowserFileListAdapter)
        {
            // A long press on a row opens a dialog for that item and always consumes the event.
            FilePickerUtil.showOpenFileDialog(this,nCurrentListData[position])
        }
        return true
    }

    /**
     * 文件列表点击事件
     */
    fun onFileListItemClick(adapter: BrowserFileListAdapter, position: Int) {
        val fileItem = nCurrentListData[position]
        // Anything that is not a plain file, including card entries, is opened as a folder.
        if (fileItem.type != FileTypeConstance.FILE_TYPE_FILE) {
            // 点击文件夹
            val absolutePath = fileItem.file.absolutePath
            // For a card entry, nCurRootFolder and nRootFileItem switch to that card, and
            // onLoadFileList uses them to build crumbs relative to it and to insert the card
            // crumb.
            loadFileList(absolutePath)
            // 当前点击的是sd卡
            if (fileItem.type == FileTypeConstance.FILE_TYPE_SDCARD) {
                // 改变rootfolder的值
                nCurRootFolder = fileItem.file.absolutePath
                // 改变RootFileItem的值
                nRootFileItem = fileItem
            }
        } else {
            //选择文件操作
            if (fileItem.selected) {
                fileItem.selected = false
                NIFilePickListener?.onFileUnPicked(FilePickerUtil.fileItemToMedia(fileItem),0)
            } else {
                // 各种文件类型未达到上限时才可选中
                if (NIFilePickListener?.reachMaxSelectCount() != true)
                {
                    fileItem.selected = true
                    NIFilePickListener?.onFilePicked(FilePickerUtil.fileItemToMedia(fileItem),0)
                }
            }
            // Only the changed row is redrawn.
            nFileListAdapter?.notifyItemChanged(position)
        }
    }

    /**
     * 面包屑路径点击事件
     */
    fun onBreadListItemClick(adapter: BreadCrumbsAdapter?, position: Int) {
        val breadBean = nBreadBeanListData[position]

        // The folder is reloaded, and onLoadFileList trims the trail to its depth.
        if (breadBean.path != null) {
            loadFileList(breadBean.path!!)
        } else {
            // 特殊处理多个sd卡根目录
            nCurrentListData = nSdCardList
            nFileListAdapter?.setData(nCurrentListData)
            // 清除除根目录外的bread item
            val rootBreadBean = nBreadBeanListData[0]
            nBreadBeanListData.clear()
            nBreadBeanListData.add(rootBreadBean)
            nBreadCrumbsAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 返回按钮点击
     */
    fun onBackPressed(): Boolean {
        // Goes to the crumb before the last one, for example from [home, card, DCIM] to index 1,
        // the card. With a single crumb it returns false so the key press passes on.
        if (nBreadBeanListData.size > 1) {
            onBreadListItemClick(nBreadCrumbsAdapter, nBreadBeanListData.size - 2)
            return true
        }
        return false
    }

}
