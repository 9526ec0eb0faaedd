/*
 * Supplies RecyclerView pages for a media preview: each page shows one IMedia in a zoomable
 * PhotoView loaded from its URI and, for videos, a play button that opens a video player. The
 * constructor copies the given items into the adapter's own list. Each bind wires a photo tap to
 * the hosting context's fullScreenPreview and resets the play button for that item. setAccentColor
 * can be called at any time, because the color is read when the play button is clicked rather than
 * when the page is bound.
 */
package com.dallalix.widget.mediapicker.commonpreview

import android.content.Context
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dallalix.imageloader.ImageLoader
import com.dallalix.imageloader.target.ScaleType
import com.dallalix.widget.R
import com.dallalix.widget.mediapicker.Util
import com.dallalix.widget.photoview.PhotoView

/**
 * des:预览界面ViewPager适配器（支持RecyclerView）
 *
 */
class RecyclePagerAdapter<T : IMedia>(private var mContext: Context, medias: List<T>?) :
    RecyclerView.Adapter<RecyclePagerAdapter.RecyclerHolder>() {
    /**
     * Own list, so later changes to the list passed to the constructor don't change the pages.
     */
    private val mDataList: MutableList<T> = mutableListOf()
    /**
     * Stays 0 until setAccentColor is called, and is read inside the play click handler.
     */
    private var mAccentColor: Int = 0

    init {
        // A null list leaves the adapter empty, so getItemCount returns 0.
        medias?.let { mDataList.addAll(it) }
    }

    override fun getItemCount() = mDataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        // attachToRoot is false because RecyclerView adds the item view itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.lib_item_preview, parent, false)
        return RecyclerHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        val media = mDataList[position]
        // Holders are reused, so the zoom limit and tap listener are set again on every bind.
        holder.mPhotoView.maximumScale = 5f
        //图片单击
        holder.mPhotoView.setOnPhotoTapListener { _, _, _ ->
            val previewActivity = mContext as FullScreenableInterface
            // The context given to the constructor must implement FullScreenableInterface, since
            // the cast only happens when a photo is tapped.
            previewActivity.fullScreenPreview()
        }

        // Runs on every bind so that a recycled holder that last showed a video loses its button
        // for a non-video item.
        setPlayView(holder, media)
        ImageLoader.display(mContext)
            .asDrawable()
            .uri(media.uri)
            .scaleType(ScaleType.FIT_CENTER)
            .into(holder.mPhotoView)
    }

    fun setAccentColor(accentColor: Int) {
        mAccentColor = accentColor
    }

    // media type 3 is video: show the play button
    private fun setPlayView(holder: RecyclerHolder, media: IMedia) {
        if (media.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            holder.mPlayView.visibility = View.VISIBLE
            holder.mPlayView.setOnClickListener {
                var name = media.name
                // For a file URI with an empty name, the whole URI string is used as the name
                // passed to the player.
                if (TextUtils.isEmpty(name) && ("file" == media.uri.scheme)) {
                    name = media.uri.toString()
                }
                val startIndex = name.lastIndexOf(".") + 1
                val endIndex = name.length
                val formatName = name.substring(startIndex, endIndex)
                Util.openPlayVideoActivity(media.uri, mContext, name,mAccentColor)
            }
        } else {
            holder.mPlayView.visibility = View.GONE
            // Dropping the listener also drops the lambda that captured the previous media.
            holder.mPlayView.setOnClickListener(null)
        }
    }

    public class RecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var mPhotoView: PhotoView
        lateinit var mPlayView: ImageView

        init {
            mPhotoView = itemView.findViewById(R.id.photoview)
            mPlayView = itemView.findViewById(R.id.iv_play)
        }
    }
}
