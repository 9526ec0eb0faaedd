/*
 * Shows a list of media folders, each row with a cover taken from the folder's first media item,
 * its name, its item count and a check mark on the selected row. The adapter keeps its own list of
 * folders. setData replaces that list and setSelectIndex moves the mark, and both redraw the whole
 * list. Row clicks go to the listener with the folder and its current position. selectMedias reads
 * the media of the selected folder.
 */
package com.dallalix.widget.mediapicker.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dallalix.imageloader.ImageLoader
import com.dallalix.imageloader.target.ScaleType
import com.dallalix.util.SystemUtil
import com.dallalix.widget.R
import com.dallalix.widget.mediapicker.bean.Folder
import com.dallalix.widget.mediapicker.bean.Media

/**
 * 媒体文件夹列表
 *
 */

class MediaFolderAdapter(
    private var mContext: Context,
    medias: List<Folder>?,
    private var mSelectIndex: Int,
    private var mCheckedImageResId: Int
) : RecyclerView.Adapter<MediaFolderAdapter.RecyclerHolder>() {

    /**
     * 数据源
     */
    private val mDataList = mutableListOf<Folder>()

    /**
     * 条目监听
     */
    private var mOnItemClickListener: OnItemClickListener? = null

    /**
     * Copies the given folders into the adapter's own list, so items the caller adds or removes
     * later are not seen here. A null argument leaves the list empty.
     */
    init {
        medias?.let {
            mDataList.addAll(medias)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.lib_item_media_folder, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        val folder = mDataList[position]
        val folderName = folder.name
        // An empty folder falls back to the default image. Otherwise the first media item is
        // loaded as the cover, resized to 50 dp on each side.
        if (folder.medias.size > 0) {
            val media = folder.medias[0]
            ImageLoader.display(mContext)
                .asDrawable()
                .uri(media.uri)
                .scaleType(ScaleType.FIT_CENTER)
                .resize(SystemUtil.dp2px(50f), SystemUtil.dp2px(50f)) // 图片压缩
                .into(holder.coverImageView)
        } else {
            holder.coverImageView.setImageResource(R.mipmap.lib_ic_default_image)
        }
        holder.folderNameView.text = folder.name
        // The count is passed to the format string as text, so a folder with 3 items passes "3".
        holder.fileCountView.text = String.format(
            mContext.getString(R.string.lib_mediapicker_count_string),
            folder.medias.size.toString()
        )
        holder.indicatorImageView.setImageResource(mCheckedImageResId)
        // INVISIBLE keeps the indicator's space in the layout, so a selected row and an unselected
        // row are laid out alike.
        holder.indicatorImageView.visibility = if (mSelectIndex == position) View.VISIBLE else View.INVISIBLE

        // adapterPosition is read when the click happens, not when the row is bound, so the
        // listener gets the row's place in the list at that moment.
        holder.rootView.setOnClickListener {
            mOnItemClickListener?.onClick(
                mDataList[holder.adapterPosition],
                holder.adapterPosition
            )
        }
    }

    override fun getItemCount(): Int = mDataList.size

    fun getItem(position: Int): Folder {
        return mDataList[position]
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.mOnItemClickListener = onItemClickListener
    }

    /**
     * 设置集合
     */
    fun setData(dataList: List<Folder>?) {
        // A null list clears the adapter rather than being ignored.
        if (dataList != null) {
            mDataList.clear()
            mDataList.addAll(dataList)
            notifyDataSetChanged()
        } else {
            mDataList.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * 获取集合
     */
    fun getData(): List<Folder> = mDataList

    fun setSelectIndex(selectIndex: Int) {
        // Selecting the row that is already selected skips the full redraw.
        if (mSelectIndex == selectIndex) {
            return
        }
        mSelectIndex = selectIndex
        notifyDataSetChanged()
    }

    /**
     * Expects mSelectIndex to be a valid index into the current folder list; setData does not
     * adjust the index when the list changes.
     */
    val selectMedias: ArrayList<Media> get() {
        return mDataList[mSelectIndex].medias
    }

    /**
     * 条目监听
     */
    interface OnItemClickListener {
        fun onClick(model: Folder, position: Int)
    }

    /**
     * 创建[RecyclerView.ViewHolder]
     */
    class RecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var coverImageView: ImageView
        lateinit var folderNameView: TextView
        lateinit var fileCountView: TextView
        lateinit var indicatorImageView: ImageView
        lateinit var rootView: RelativeLayout

        /**
         * Finds each child view once, when the holder is created, so binding only has to set
         * values.
         */
        init {
            coverImageView = itemView.findViewById(R.id.iv_cover)
            folderNameView = itemView.findViewById(R.id.tv_folder)
            fileCountView = itemView.findViewById(R.id.tv_size)
            indicatorImageView = itemView.findViewById(R.id.iv_indicator)
            rootView = itemView.findViewById(R.id.rl_root)
        }
    }
}
