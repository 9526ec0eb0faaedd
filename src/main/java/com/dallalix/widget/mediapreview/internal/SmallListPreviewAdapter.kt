package com.dallalix.widget.mediapreview.internal

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.dallalix.imageloader.ImageLoader
import com.dallalix.imageloader.target.ScaleType
import com.dallalix.widget.R
import com.dallalix.widget.mediapreview.MediaItem

/**
 * @desc : 小图预览列表 适配器
 */
internal class SmallListPreviewAdapter(
    private var mContext: Context,
    medias: List<MediaItem>?,
    private var mColorAccent: Int
) : RecyclerView.Adapter<SmallListPreviewAdapter.RecyclerHolder>() {


    /** 数据源 */
    private val mDataList = mutableListOf<MediaItem>()

    private var mOnItemClickListener: OnItemClickListener? = null

    init {
        // Copies the items, so changes to the caller's list afterwards are not seen here; null
        // leaves the adapter empty.
        medias?.let { mDataList.addAll(medias) }
    }

    /**
     * Called when RecyclerView needs a new [RecyclerHolder] of the given type to represent
     * an item.
     *
     * This new RecyclerHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     *
     * 创建一个新的ViewHolder，并初始化一些相关的布局.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val root = LayoutInflater.from(parent.context)
            .inflate(R.layout.lib_item_grallery_picture, parent, false)
        return RecyclerHolder(root)
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the `holder.itemView` to reflect the item at the given position.
     *
     * Note that unlike [android.widget.ListView], RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the `position` parameter while acquiring the related data item inside
     * this method and should not keep a copy of it.
     */
    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        val media = mDataList[position]

        if (media.isFocused) {
            holder.focusBg.setBackgroundResource(R.drawable.lib_item_select_picture_bg)
            // This cast holds only while lib_item_select_picture_bg inflates to a shape drawable.
            // Any other drawable type throws ClassCastException here.
            val selectBg = holder.focusBg.background as GradientDrawable
            selectBg.setStroke(
                mContext.resources.getDimensionPixelSize(
                    R.dimen.lib_media_picker_selectBg_stroke_width
                ), mColorAccent
            );
        } else {
            // Both branches must set the background, because a recycled holder may still carry the
            // focused stroke from an earlier item.
            holder.focusBg.setBackgroundResource(R.drawable.lib_item_unselect_picture_bg)
        }

        // 3: 视频类型
        if (media.mediaType == 3) {
            holder.videoFlagImageView.visibility = View.VISIBLE
        } else {
            // Reset on every bind, because holders are reused. INVISIBLE keeps the flag's space
            // reserved in the layout.
            holder.videoFlagImageView.visibility = View.INVISIBLE

        }
        ImageLoader.display(mContext).asDrawable().uri(media.uri)
            .scaleType(ScaleType.CENTER_INSIDE).into(holder.image)
        holder.itemView.setOnClickListener {
            // Reads the position at click time rather than capturing `position`, so moved items
            // report their current index. This can be RecyclerView.NO_POSITION (-1) while a
            // removal is pending.
            mOnItemClickListener?.onClick(holder.adapterPosition)
        }

    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     */
    override fun getItemCount(): Int {
        return mDataList.size
    }

    fun getItem(position: Int): MediaItem {
        return mDataList[position]
    }

    /**
     * Exposes the backing list itself, so it reflects later setData calls.
     */
    val dataList: List<MediaItem>
        get() = mDataList

    /**
     * Null clears the list. Both paths do a full refresh rather than item-level notifications.
     */
    fun setData(dataList: List<MediaItem>?) {
        if (dataList != null) {
            mDataList.clear()
            mDataList.addAll(dataList)
            notifyDataSetChanged()
        } else {
            mDataList.clear()
            notifyDataSetChanged()
        }
    }

    class RecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var image: ImageView = itemView.findViewById(R.id.iv_gallery_item_image)
        var focusBg: View = itemView.findViewById(R.id.bgView)
        var videoFlagImageView: ImageView = itemView.findViewById(R.id.iv_video_flag)
        var maskView: View = itemView.findViewById(R.id.mask_view)

    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.mOnItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onClick(position: Int)
    }
}
