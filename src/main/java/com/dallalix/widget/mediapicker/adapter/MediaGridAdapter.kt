/*
 * Backs a RecyclerView grid of media items, optionally led by a camera cell, and tracks which
 * items the user has picked. Selection lives in selectedList plus the per-type counters
 * hasSelectedImage and hasSelectedVideo. initHasSelectedNum rebuilds those counters from the list,
 * and onSelect and onUnSelect adjust them on each toggle. Tapping a check mark runs total,
 * per-type and Util size or duration checks before adding an item. Results and requests go out
 * through OnRecyclerViewItemClickListener. When showCamera is true every media cell sits one
 * position after its dataList index.
 */
package com.dallalix.widget.mediapicker.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dallalix.imageloader.ImageLoader
import com.dallalix.imageloader.target.ScaleType
import com.dallalix.widget.R
import com.dallalix.widget.ToastUtil
import com.dallalix.widget.mediapicker.Util
import com.dallalix.widget.mediapicker.bean.Media

/**
 * 媒体内容 gridView 的 适配器
 */
class MediaGridAdapter(context: Context, medias: List<Media>,
                       selectedList: ArrayList<Media>?, maxSelect: Int,maxFileSize:Long,
                       maxSelectImage:Int,maxSelectVideo:Int,videoMaxDuration:Int? = null)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * When true, adapter position 0 is the camera cell and all media positions shift by one;
     * setting it triggers no refresh by itself.
     */
    var showCamera = false
    //已选的视频数量
    private var hasSelectedVideo:Int = 0
    //已选的图片数量
    private var hasSelectedImage:Int = 0

    //最大可选视频数
    private var maxSelectVideo:Int = 0
    //最大可选图片数
    private var maxSelectImage:Int = 0
    //单个文件的最大值
    private var maxFileSize:Long = 0

    //视频类型数据限制-最大视频时长
    private var videoMaxDuration : Int? = null

    /**
     * Items are copied in with addAll, so later changes to the list given to the constructor or
     * setData do not show here.
     */
    private val dataList: MutableList<Media> = arrayListOf()

    /**
     * 已选中的媒体list
     */
    private var selectedList: ArrayList<Media>

    /**
     * 选择的最大数
     */
    private var maxSelect: Int = 0

    private var mContext = context

    /**
     * Null keeps the layout's own height; it is read only in onCreateViewHolder, so a change
     * affects only holders created afterwards.
     */
    private var mItemHeight: Int? = null

    /**
     * 选中的drawable
     */
    private lateinit var pickedImageDrawable: Drawable


    /**
     * 显示图片的资源
     */
    private var pickedImageResId = R.drawable.lib_mediapicker_media_selected

    /**
     * The unpicked state uses this plain resource, while the picked state uses the tinted
     * pickedImageDrawable.
     */
    private var unPickedImageResId = R.mipmap.lib_mediapicker_media_unselected

    /**
     * Optional; every callback is skipped while it is null.
     */
    private var mOnItemClickListener: OnRecyclerViewItemClickListener? = null
    /**
     * A non-null selectedList is kept by reference, not copied, so caller and adapter share one
     * list; the counters are computed last, from that list.
     */
    init {
        dataList.addAll(medias)
        if (selectedList == null) {
            this.selectedList = arrayListOf()
        } else {
            this.selectedList = selectedList
        }
        this.maxSelect = maxSelect
        this.maxFileSize = maxFileSize
        this.maxSelectImage = maxSelectImage
        this.maxSelectVideo = maxSelectVideo
        this.videoMaxDuration = videoMaxDuration
        //默认值
        pickedImageDrawable = Util.getSelectedDrawable(mContext,pickedImageResId,
                Util.getDefaultColorAccent(context))
        initHasSelectedNum()
    }

    /**
     * Any media type other than video counts as an image, e.g. a list with two videos and one
     * photo gives hasSelectedVideo 2 and hasSelectedImage 1.
     */
    private fun initHasSelectedNum() {
        hasSelectedVideo = 0
        hasSelectedImage = 0
        for(m in selectedList){
            //mediaType 3 为视频
            if(m.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
                hasSelectedVideo++
            }else{
                hasSelectedImage++
            }
        }
    }

    fun setItemHeight(itemHeight: Int) {
        mItemHeight = itemHeight
    }

    /**
     * Rebuilds the picked drawable tinted with accentColor but does not notify, so rows already
     * bound keep their old icons until rebound.
     */
    fun setImageResId(pickedImageResId: Int, unPickedImageResId: Int,accentColor:Int) {
        this.pickedImageResId = pickedImageResId
        this.unPickedImageResId = unPickedImageResId
        pickedImageDrawable = Util.getSelectedDrawable(mContext,pickedImageResId,accentColor)
    }

    /**
     * Null clears the grid; either way the whole set is redrawn. Selection is left alone, so
     * picked items missing from the new data stay selected.
     */
    fun setData(dataList: List<Media>?) {
        if (dataList != null) {
            this.dataList.clear()
            this.dataList.addAll(dataList)
            notifyDataSetChanged()
        } else {
            this.dataList.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * Both view types fill the cell width; the height is forced only when setItemHeight was called
     * before creation.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_CAMERA -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.lib_item_camera, parent, false)
            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            mItemHeight?.let {
                view.layoutParams.height = mItemHeight!!
            }
            CameraHolder(view)
        }
        else -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.lib_item_media_view, parent, false)
            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            mItemHeight?.let {
                view.layoutParams.height = mItemHeight!!
            }
            RecyclerHolder(view)
        }
    }

    override fun onBindViewHolder(baseholder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_CAMERA){
            (baseholder as CameraHolder).itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(it: View?) {
                    mOnItemClickListener?.onTakePhoto()
                }
            })
        } else {
            val holder = (baseholder as RecyclerHolder)
            // With the camera shown, adapter position 3 reads dataList[2].
            val media = dataList[if (showCamera) position - 1 else position]

            ImageLoader.display(mContext).asDrawable()
                    .uri(media.uri)
                    .scaleType(ScaleType.FIT_CENTER)
                    .into(holder.mediaImageView)

            if(media.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
                //显示视频标识
                holder.gifInfoLayout.visibility = View.INVISIBLE
                holder.videoFlagLayout.visibility = View.VISIBLE
                // A duration of -1 means unknown: 0 is shown and the listener is asked to fetch
                // it, receiving the adapter position (camera offset included) rather than the data
                // index.
                holder.videoTimeView.text = Util.fromatDurationTime(if(media.videoDurationTime != -1) media.videoDurationTime else 0)
                if(media.videoDurationTime == -1){
                    //时长未知时回调获取
                    mOnItemClickListener?.onGetVideoDurationTime(position,media)
                }
            }else{
                holder.videoFlagLayout.visibility = View.INVISIBLE
                // The .gif test ignores case, so "GIF" also shows the badge.
                holder.gifInfoLayout.visibility = if(".gif".equals(media.extension,true)) View.VISIBLE else View.INVISIBLE
            }

            //判断是否被选
            var isSelect = isSelect(media)

            if (isSelect < 0) {
                holder.checkImageView.setImageResource(unPickedImageResId)
            } else {
                holder.checkImageView.setImageDrawable(pickedImageDrawable)
            }

            holder.checkImageView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    isSelect = isSelect(media)

                    var canSelect = false

                    // The checks run only for an unpicked item and stop at the first failure, so
                    // later checks and their messages are skipped; notReachLimit shows its own
                    // toast.
                    if(isSelect < 0
                        && Util.limitMaxSelectCount(mContext,selectedList.size,maxSelect)
                        && notReachLimit(media)
                        && Util.limitSelectMedia(mContext,media,maxFileSize,videoMaxDuration)){
                        canSelect = true
                    }

                    if (isSelect < 0 && canSelect) {
                        holder.checkImageView.setImageResource(pickedImageResId)
                        selectedList.add(media)
                        //选中数+1
                        onSelect(media)
                    } else if(isSelect >= 0) {
                        selectedList.remove(media)
                        //选中数-1
                        onUnSelect(media)
                    }
                    // The final icon is picked only for a fresh add; a removal or a rejected add
                    // both end unpicked.
                    if (isSelect < 0 && canSelect) {
                        holder.checkImageView.setImageDrawable(pickedImageDrawable)
                    } else {
                        holder.checkImageView.setImageResource(unPickedImageResId)
                    }

                    //回调
                    mOnItemClickListener?.onItemSelected(media,selectedList)
                }
            })

            holder.mediaImageView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // adapterPosition is read at click time, so rows inserted after binding are
                    // counted; the camera offset is removed to give a data index.
                    mOnItemClickListener?.onSelectItemClick(media,if (showCamera) holder.adapterPosition - 1 else holder.adapterPosition)
                }

            })
        }

    }

    override fun getItemCount(): Int {
        return if (showCamera)
            dataList.size + 1
        else
            dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        if (showCamera) {
            if (position == 0)
                return TYPE_CAMERA
        }
        return TYPE_PICTURE
    }

    /**
     * Returns the live list, not a copy, so callers see and can alter the adapter's selection.
     */
    val selectMedias: ArrayList<Media> get() {
        return selectedList
    }

    /**
     * Inserts a freshly captured item and selects it when all limits allow, with the per-type
     * toast suppressed.
     */
    fun addCameraItem(media: Media, position: Int) {
        dataList.add(position, media)
        if(Util.limitMaxSelectCount(mContext,selectedList.size,maxSelect)
                && notReachLimit(media,false)
                && Util.limitSelectMedia(mContext,media,maxFileSize,videoMaxDuration)){
            selectedList.add(media)
            //选中数+1
            onSelect(media)
        }
        // Notifications start at adapter position 1, the first media cell when the camera sits at
        // 0.
        notifyItemInserted(1)
        notifyItemRangeChanged(1,dataList.size)

        //回调
        mOnItemClickListener?.onItemSelected(media,selectedList)
    }

    /**
     * 当前Item在已选列表中的位置,未选中返回-1
     */
    fun isSelect(media: Media): Int {
        // Linear scan that matches on uri and returns the first hit; an empty selection returns -1
        // at once.
        var index = -1
        if (selectedList.size <= 0)
            return index
        for (i in 0 until selectedList.size) {
            val m = selectedList[i]
            if (m.uri.equals(media.uri)) {
                index = i
                break
            }
        }
        return index
    }

    /**
     * 选中数+1
     */
    private fun onSelect(media: Media){
        // Uses the same video-versus-other split as initHasSelectedNum, so the counters stay
        // consistent with the list.
        if (media.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
            hasSelectedVideo ++
        } else{
            hasSelectedImage++
        }
    }

    /**
     * 选中数-1
     */
    private fun onUnSelect(media: Media){
        if (media.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
            hasSelectedVideo --
        } else{
            hasSelectedImage--
        }
    }

    /**
     * 未达到选择上限返回true，已达到上限返回false
     */
    private fun notReachLimit(media: Media, showToast:Boolean = true): Boolean {
        // Strict comparison: with maxSelectVideo 2 and two videos picked, a third returns false; a
        // maximum of 0 blocks that type entirely.
        if (media.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
            return if (hasSelectedVideo < maxSelectVideo) true else {
                if (showToast)
                    ToastUtil.showFilteredDefaultToast(mContext.getString(R.string.lib_mediapicker_msg_amount_limit_video))
                false
            }
        } else{
            return if (hasSelectedImage < maxSelectImage) true else{
                if (showToast)
                    ToastUtil.showFilteredDefaultToast(mContext.getString(R.string.lib_mediapicker_msg_amount_limit_image))
                false
            }
        }

    }


    /**
     * A non-null list replaces the reference and is shared with the caller; null clears the
     * current list in place, which also empties any list earlier obtained from selectMedias.
     * Counters are rebuilt and every row is rebound.
     */
    fun updateSelectList(select: ArrayList<Media>?) {
        if (select != null) {
            selectedList = select
        } else {
            selectedList.clear()
        }
        initHasSelectedNum()
        notifyDataSetChanged()
    }


    /**
     * Holds no child views; its click handler is attached in onBindViewHolder.
     */
    class CameraHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Looks up the child views once per holder so binding does not search the layout again.
     */
    class RecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mediaImageView: ImageView
        var checkImageView: ImageView
        //视频标识View
        var videoFlagLayout:RelativeLayout
        //视频时长
        var videoTimeView:TextView
        //gif图片标志
        var gifInfoLayout: RelativeLayout

        init {
            mediaImageView = itemView.findViewById<ImageView>(R.id.iv_media)
            checkImageView = itemView.findViewById<ImageView>(R.id.iv_check)
            videoFlagLayout = itemView.findViewById<RelativeLayout>(R.id.video_info)
            videoTimeView = itemView.findViewById<TextView>(R.id.tv_video_time)
            gifInfoLayout = itemView.findViewById<RelativeLayout>(R.id.gif_info)
        }
    }

    /**
     * Passing null removes the listener and silences all callbacks.
     */
    fun setOnItemClickListener(listener: OnRecyclerViewItemClickListener?) {
        this.mOnItemClickListener = listener
    }

    /**
     * onGetVideoDurationTime is called during binding, so it may run again whenever a row with an
     * unknown duration is rebound.
     */
    interface OnRecyclerViewItemClickListener {

        //视频时长获取完毕回调
        fun onGetVideoDurationTime(position: Int,media: Media)

        //调用照相机
        fun onTakePhoto()

        //点击item图片回调
        fun onSelectItemClick(data: Media, position: Int)

        //选择item回调,取消选择匡的回调
        fun onItemSelected(data:Media,selectMedias:ArrayList<Media>)
    }


    /**
     * View type ids returned by getItemViewType; they only need to differ from each other.
     */
    companion object {
        const val TYPE_CAMERA = 1
        const val TYPE_PICTURE = 2
    }

}
