/*
 * Shows a list of Media items as image thumbnails in a RecyclerView, keeping its own copy of the
 * list that callers change through addItem, removeItem and setData, each of which sends the
 * matching change notification. Each bound row reflects three things about its Media: isFocused
 * picks a bordered or plain background, the video media type shows a flag icon and isRemoved shows
 * a mask. Taps report the row's current adapter position to the one registered listener.
 */
package com.dallalix.widget.mediapicker.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.dallalix.imageloader.ImageLoader
import com.dallalix.imageloader.target.ScaleType
import com.dallalix.widget.R
import com.dallalix.widget.mediapicker.bean.Media

class PreviewAdapter(context: Context, medias: List<Media>?, colorAccent: Int) : RecyclerView.Adapter<PreviewAdapter.RecyclerHolder>() {

    private var mContext: Context = context
    /**
     * The constructor and setData copy elements into this list, so later changes to the caller's
     * list do not show here.
     */
    private val mDataList = mutableListOf<Media>()
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mColorAccent: Int = colorAccent

    init {
        medias?.let {
            mDataList.addAll(it)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lib_item_grallery_picture, parent, false)
        return RecyclerHolder(view)
    }


    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        val media = mDataList[position]
        // Both branches set the background because holders are recycled, and a row that was
        // focused would otherwise keep its border when rebound to an unfocused item.
        if (media.isFocused) {
            holder.focusBg.setBackgroundResource(R.drawable.lib_item_select_picture_bg)
            // The cast holds only while the focused background resource is a GradientDrawable; the
            // stroke width comes from a dimension and the colour from the constructor's accent.
            val selectBg = holder.focusBg.background as GradientDrawable
            selectBg.setStroke(
                mContext.resources
                    .getDimensionPixelSize(R.dimen.lib_media_picker_selectBg_stroke_width), mColorAccent
            )
        } else {
            holder.focusBg.setBackgroundResource(R.drawable.lib_item_unselect_picture_bg)
        }


        // 3: video
        if (media.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            holder.videoFlagImageView.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the flag's layout space, so every row keeps the
            // same layout whether or not it shows the flag.
            holder.videoFlagImageView.visibility = View.INVISIBLE
        }

        if (media.isRemoved) {
            holder.maskView.visibility = View.VISIBLE
        } else {
            holder.maskView.visibility = View.INVISIBLE
        }
        ImageLoader.display(mContext)
                .asDrawable()
                .scaleType(ScaleType.CENTER_INSIDE)
                .uri(media.uri)
                .into(holder.image)

        holder.itemView.setOnClickListener {
            // adapterPosition is read at click time rather than captured from the bind, so the
            // reported index stays correct after insertions or removals that shift the row without
            // rebinding it.
            mOnItemClickListener?.onClick(holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = mDataList.size

    fun getItem(position: Int) = mDataList[position]

    /**
     * Returns the live internal list typed as read-only, not a copy, so the result reflects later
     * add, remove and setData calls.
     */
    fun getDataList() = mDataList as List<Media>

    fun addItem(item: Media) {
        mDataList.add(item)
        notifyItemInserted(mDataList.size - 1)
    }

    fun removeItem(position: Int) {
        mDataList.removeAt(position)
        notifyItemRemoved(position)
    }

    fun removeItem(item: Media): Unit = removeItem(mDataList.indexOf(item))

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.mOnItemClickListener = onItemClickListener
    }

    class RecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var image: ImageView = itemView.findViewById(R.id.iv_gallery_item_image)
        var focusBg: View = itemView.findViewById(R.id.bgView)
        var videoFlagImageView: ImageView = itemView.findViewById(R.id.iv_video_flag)
        var maskView: View = itemView.findViewById(R.id.mask_view)
    }

    interface OnItemClickListener {
        fun onClick(position: Int)
    }

    /**
     * A null list clears the adapter rather than being ignored, and both cases redraw every row.
     */
    fun setData(dataList: List<Media>?) {
        if (dataList != null) {
            mDataList.clear()
            mDataList.addAll(dataList)
            notifyDataSetChanged()
        }else{
            mDataList.clear()
            notifyDataSetChanged()
        }
    }
}
