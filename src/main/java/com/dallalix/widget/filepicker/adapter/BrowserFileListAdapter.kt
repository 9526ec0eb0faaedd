/*
 * Lists the entries of a directory, which may be files, folders or storage roots, in a
 * RecyclerView. getItemViewType maps each FileItem.type to a view type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it. For files, each bind asks
 * FilePickerUtil.isSelected whether the path is in nSelectedList, writes the answer into
 * fileItem.selected and sets the check icon to match. setSelectedList only stores the list, so
 * check marks change only when rows are bound again, for example after setData. Clicks on every
 * row, and long clicks on file rows, pass the bound position to the inherited listeners.
 */
package com.dallalix.widget.filepicker.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dallalix.util.FileUtil
import com.dallalix.widget.R
import com.dallalix.widget.adapter.BaseSimpleRecycleAdapter
import com.dallalix.widget.adapter.groupadapter.BaseViewHolder
import com.dallalix.widget.filepicker.bean.FileItem
import com.dallalix.widget.filepicker.bean.FilePickerItem
import com.dallalix.widget.filepicker.util.FilePickerUtil
import com.dallalix.widget.filepicker.util.FileTypeConstance
import com.dallalix.widget.util.FileTypeUtil

class BrowserFileListAdapter(var nContext: Context, var nData: ArrayList<FileItem>) : BaseSimpleRecycleAdapter<BaseViewHolder>() {
    /**
     * May be null; it is handed unchanged to FilePickerUtil.isSelected.
     */
    var nSelectedList: ArrayList<FilePickerItem>? = null
    val TYPE_FOLDER: Int = 1
    val TYPE_FILE: Int = 2
    val TYPE_SDCARD: Int = 3
    val TYPE_EMPTY: Int = 4


    fun setData(data: ArrayList<FileItem>) {
        nData = data
        notifyDataSetChanged()
    }

    /**
     * Does not notify the adapter, so visible check marks keep their old state until rebound.
     */
    fun setSelectedList(SelectedList: ArrayList<FilePickerItem>?) {
        nSelectedList = SelectedList
    }

    /**
     * Any view type other than folder or file, including TYPE_SDCARD and TYPE_EMPTY, gets the
     * sdcard layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == TYPE_FOLDER) {
            return BaseViewHolder(LayoutInflater.from(nContext).inflate(R.layout.lib_filepicker_item_folder, parent, false))
        } else if (viewType == TYPE_FILE) {
            return BaseViewHolder(LayoutInflater.from(nContext).inflate(R.layout.lib_filepicker_item_file, parent, false))
        } else {
            return BaseViewHolder(LayoutInflater.from(nContext).inflate(R.layout.lib_filepicker_item_sdcard, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return nData.size
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        var fileItem = nData.get(position)
        if (fileItem.type == FileTypeConstance.FILE_TYPE_FILE) {
            viewHolder.setText(R.id.tv_fileName, fileItem.name)
            viewHolder.setText(R.id.tv_date, fileItem.date)
            viewHolder.setText(R.id.tv_filesize, FileUtil.formatByteSize(fileItem.size))
            var package_name_drawable = FileTypeUtil.getFileTypeImageDrawable(fileItem.file.absolutePath, nContext)
            // When no icon can be found for the path, the generic unknown-file image is shown.
            if (package_name_drawable == null) {
                viewHolder.setImageResource(R.id.iv_file_type, R.mipmap.download_unknown)
            } else {
                viewHolder.setImageDrawable(R.id.iv_file_type, package_name_drawable)
            }
            var isSelected = FilePickerUtil.isSelected(fileItem.file.absolutePath, nSelectedList)
            // Writing the result back keeps fileItem.selected in step with nSelectedList as of
            // this row's last bind.
            fileItem.selected = isSelected
            if (isSelected) {
                viewHolder.setImageResource(R.id.iv_check, R.mipmap.lib_mediapicker_media_selected)
            } else {
                viewHolder.setImageResource(R.id.iv_check, R.drawable.lib_filepicker_uncheck)
            }
            // Attached only to file rows, and only if a long-click listener is set at bind time.
            nOnItemLongClickListener?.let { onLongClickListener ->
                viewHolder.itemView.setOnLongClickListener {
                    onLongClickListener.onLongClick(this, position)
                }
            }
        } else if (fileItem.type == FileTypeConstance.FILE_TYPE_FOLDER) {
            viewHolder.setText(R.id.tv_folderName, fileItem.name)
            viewHolder.setText(R.id.tv_filenum, fileItem.childCount.toString())
            viewHolder.setText(R.id.tv_date, fileItem.date)
        } else {//sdcard
            viewHolder.setText(R.id.tv_folderName, fileItem.name)
        }
        // Set for every row type, with the position captured at bind time.
        viewHolder.itemView.setOnClickListener {
            nOnItemClickListener?.onItemClick(this, position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With an empty list, no position is valid, so this returns TYPE_EMPTY before reading an
        // item.
        if (nData.isEmpty()) {
            return TYPE_EMPTY
        }
        if (nData.get(position).type == FileTypeConstance.FILE_TYPE_FILE) {
            return TYPE_FILE
        }
        if (nData.get(position).type == FileTypeConstance.FILE_TYPE_FOLDER) {
            return TYPE_FOLDER
        }
        // Any type other than file or folder, such as a storage root, maps to TYPE_SDCARD.
        return TYPE_SDCARD
    }

    /**
     * These holders only forward the item view to BaseViewHolder.
     */
    class FileHolder : BaseViewHolder {
        constructor(itemView: View) : super(itemView)
    }

    class FolderHolder : BaseViewHolder {
        constructor(itemView: View) : super(itemView)
    }

}
