/*
 * Shows files of one type in expandable folders and lets the user pick or unpick them.
 * onViewCreated builds the list and refresh layout, then starts a loader keyed by THIS_FILE_TYPE
 * with this fragment as its DataCallback. onData fills the adapter, expands one folder and
 * switches the empty view. Picks go through the listener inherited from BaseFileFragment, whose
 * picked list isSelected reads, and the adapter calls back here for selection state and icons.
 */
package com.dallalix.widget.filepicker.fragment

import android.database.Cursor
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.ContextCompat
import android.support.v4.content.Loader
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dallalix.widget.R
import com.dallalix.widget.adapter.groupadapter.BaseViewHolder
import com.dallalix.widget.adapter.groupadapter.GroupedRecyclerViewAdapter
import com.dallalix.widget.filepicker.adapter.DocExpandableAdapter
import com.dallalix.widget.filepicker.bean.FilePickerItem
import com.dallalix.widget.filepicker.bean.Folder
import com.dallalix.widget.filepicker.data.FileDataLoader
import com.dallalix.widget.filepicker.listener.IFilePickDataHandler
import com.dallalix.widget.filepicker.util.FilePickerUtil
import com.dallalix.widget.filepicker.util.FileTypeConstance
import com.dallalix.widget.filepicker.util.FileUtil
import com.dallalix.widget.mediapicker.data.DataCallback
import com.dallalix.widget.refreshlayout.SmartRefreshLayout
import com.dallalix.widget.refreshlayout.api.RefreshLayout
import com.dallalix.widget.refreshlayout.listener.OnRefreshListener

class DocListFragment : BaseFileFragment(), DataCallback<ArrayList<Folder>>,
    IFilePickDataHandler {
    private var nAdapterDoc: DocExpandableAdapter? = null
    /**
     * Kept so a pull-to-refresh can restart the same loader; it stays null until loadData runs.
     */
    private var nMimeFileLoader: Loader<Cursor>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.lib_filepicker_fragment_doc_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first so the adapter exists before the loader can deliver data; onData
        // silently drops results while nAdapterDoc is null.
        initView(view)
        loadData(view)
    }

    /**
     * Rebinds all rows whenever the page is shown to the user, so any state read during binding is
     * fetched again.
     */
    override fun onVisible() {
        nAdapterDoc?.notifyDataSetChanged()
    }

    fun initView(view: View) {
        initRvList(view)
        initRefreshLayout(view)
    }

    fun loadData(view: View) {
        // The loader id is THIS_FILE_TYPE, so initLoader returns the existing loader for that id
        // instead of creating a new one when the view is rebuilt.
        nMimeFileLoader = LoaderManager.getInstance(this)
            .initLoader(
                THIS_FILE_TYPE,
                null,
                FileDataLoader(view.context, this, THIS_FILE_TYPE)
            )
    }

    fun initRvList(view: View) {
        val docRvList: RecyclerView = view.findViewById(R.id.rv_doc)
        docRvList.layoutManager = LinearLayoutManager(view.context)
        val adapterDoc = DocExpandableAdapter(view.context)
        adapterDoc.setOnHeaderClickListener(object : GroupedRecyclerViewAdapter.OnHeaderClickListener{
            override fun onHeaderClick(adapter: GroupedRecyclerViewAdapter, holder: BaseViewHolder?, groupPosition: Int) {
                (adapter as DocExpandableAdapter).apply {
                    if(isExpand(groupPosition)){
                        collapseGroup(groupPosition)
                    }else{
                        expandGroup(groupPosition)
                    }
                }
            }
        })
        adapterDoc.setOnChildClickListener(object :
            GroupedRecyclerViewAdapter.OnChildClickListener {
            override fun onChildClick(
                adapter: GroupedRecyclerViewAdapter,
                holder: BaseViewHolder?,
                groupPosition: Int,
                childPosition: Int
            ) {
                val file: FilePickerItem =
                    ((adapter as DocExpandableAdapter).data[groupPosition] as Folder).filePickerItems[childPosition]
                // A tap on a picked file unpicks it; otherwise it is picked unless the listener
                // reports the limit, and only the tapped row is refreshed.
                if (isSelected(file)) {
                    NIFilePickListener?.onFileUnPicked(file, THIS_FILE_TYPE)
                    (adapter as DocExpandableAdapter).notifyChildChanged(groupPosition, childPosition)
                } else {
                    // At the limit no row is refreshed, so the tap has no visible effect; with a
                    // null listener the else branch calls nothing but still refreshes the row.
                    if (NIFilePickListener?.reachMaxSelectCount() == true) {
                        //do nothing when reach max
                    } else {
                        NIFilePickListener?.onFilePicked(
                            (adapter as DocExpandableAdapter).data[groupPosition]!!.filePickerItems[childPosition],
                            THIS_FILE_TYPE
                        )
                        (adapter as DocExpandableAdapter).notifyChildChanged(
                            groupPosition,
                            childPosition
                        )
                    }
                }
            }
        })

        // A long press opens a dialog for the file's path and uri; returning true consumes the
        // event.
        adapterDoc.setOnChildLongClickListener(object :
            GroupedRecyclerViewAdapter.OnChildLongClickListener {
            override fun onChildLongClick(
                adapter: GroupedRecyclerViewAdapter?,
                holder: BaseViewHolder?,
                groupPosition: Int,
                childPosition: Int
            ): Boolean {
                val adapterThis = adapter as DocExpandableAdapter
                val thisData: FilePickerItem =
                    adapterThis.data[groupPosition]!!.filePickerItems[childPosition]
                FilePickerUtil.showOpenFileDialog(
                    this@DocListFragment,
                    thisData.path,
                    thisData.uri
                )
                return true
            }

        })

        docRvList.adapter = adapterDoc
        // The adapter receives this fragment as its IFilePickDataHandler, so it can call
        // isSelected and getFileTypeImageDrawable below.
        adapterDoc.setFilePickDataHandler(this)
        nAdapterDoc = adapterDoc
    }

    fun initRefreshLayout(view: View) {
        val smartRefreshLayout: SmartRefreshLayout = view.findViewById(R.id.refreshLayout)
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Reloads through the stored loader; the spinner is stopped in onData when the new
                // list arrives.
                this@DocListFragment.nMimeFileLoader?.startLoading()
            }

        })
    }

    override fun onData(list: ArrayList<Folder>, hasVideo: Boolean) {
        nAdapterDoc?.setData(list)
        // Index of the first folder with files. For example, folders holding 0, 3 and 2 files give
        // 1; it stays 0 when no folder has files.
        var defaultExpandGroupPosition = 0
        // Expand the first folder that has any files
        for ((index, folder) in list.withIndex()) {
            if (folder.filePickerItems.isNotEmpty()) {
                defaultExpandGroupPosition = index
                break
            }
        }
        nAdapterDoc?.expandGroup(defaultExpandGroupPosition)
        this.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        // An empty folder list hides the list and shows the empty layout; a list whose folders all
        // hold no files still counts as not empty.
        if (list.isEmpty()) {
            this.view?.findViewById<View>(R.id.emptyLayout)?.visibility = View.VISIBLE
            this.view?.findViewById<View>(R.id.refreshLayout)?.visibility = View.GONE
        } else {
            this.view?.findViewById<View>(R.id.emptyLayout)?.visibility = View.GONE
            this.view?.findViewById<View>(R.id.refreshLayout)?.visibility = View.VISIBLE
        }

    }

    override fun isSelected(file: FilePickerItem): Boolean {
        // Looks the file up by equals in the listener's picked list; with no listener or no list
        // the fallback -1 makes the answer false.
        return (NIFilePickListener?.getPickedFileList()?.indexOf(file) ?: -1) > -1
    }

    override fun getFileTypeImageDrawable(groupPosition: Int, childPosition: Int): Drawable? {
        // Without an adapter there is no folder data to look up, so no icon is returned.
        nAdapterDoc ?: return null
        // Type 103 looks up the folder name in DOCUMENT_NAME_IMAGE_MAP and falls back to
        // download_unknown. Types 104 and 105 use fixed icons, 106 asks FileUtil.apkInfo about the
        // file's path, and any other type gets download_unknown.
        return when (THIS_FILE_TYPE) {
            103 -> {
                ContextCompat.getDrawable(
                    requireContext(),
                    FileTypeConstance.DOCUMENT_NAME_IMAGE_MAP[(nAdapterDoc!!.data[groupPosition] as Folder).name] ?: R.mipmap.download_unknown
                )
            }
            104 -> {
                ContextCompat.getDrawable(requireContext(), R.mipmap.download_zip)
            }
            105 -> {
                ContextCompat.getDrawable(requireContext(), R.mipmap.download_audio)
            }
            106 -> {
                FileUtil.apkInfo(
                    nAdapterDoc!!.data[groupPosition]!!.filePickerItems[childPosition].path,
                    requireContext()
                )
            }
            else -> {
                ContextCompat.getDrawable(requireContext(), R.mipmap.download_unknown)
            }
        }
    }
}
