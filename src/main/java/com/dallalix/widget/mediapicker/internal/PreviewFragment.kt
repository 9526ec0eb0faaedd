/*
 * Shows one Media in a zoomable PhotoView as a fragment page of a preview. newInstance stores the
 * Media in the fragment's arguments. onCreateView inflates the shared preview item layout and
 * caches its views and the activity. onViewCreated then reads the Media back, wires a photo tap to
 * full-screen preview, shows a play button for videos, and picks a scale type from the bitmap's
 * size before loading by URI.
 */
package com.dallalix.widget.mediapicker.internal

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dallalix.imageloader.ImageLoader
import com.dallalix.imageloader.target.ScaleType
import com.dallalix.widget.R
import com.dallalix.widget.mediapicker.PhotoVideoPickerPreviewActivity
import com.dallalix.widget.mediapicker.Util
import com.dallalix.widget.mediapicker.bean.Media
import com.dallalix.widget.photoview.PhotoView

/**
 * des:视频、图片预览Fragment（支持ViewPager）
 *
 */

class PreviewFragment : Fragment() {
    private lateinit var mPhotoView: PhotoView
    private lateinit var mPlayView: ImageView
    private lateinit var mActivity: Activity

    companion object {
        /**
         * The Media is parcelled into the arguments so the system can rebuild the fragment from
         * them.
         */
        fun newInstance(media: Media, label: String):PreviewFragment {
            return PreviewFragment().apply {
                val b = Bundle()
                b.putParcelable("media",media)
                arguments = b
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.lib_item_preview, container, false)
        mPhotoView = inflate.findViewById(R.id.photoview)
        mPlayView = inflate.findViewById(R.id.iv_play)
        // Cached here for the image loads and the player launch; onCreateView runs while the
        // fragment is attached.
        mActivity = activity!!
        return inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The key must match the one written in newInstance.
        val media = arguments!!.getParcelable<Media>("media")
        mPhotoView.maximumScale = 5f
        //图片单击
        mPhotoView.setOnPhotoTapListener { _, _, _ ->
            val previewActivity = activity as? PhotoVideoPickerPreviewActivity
            previewActivity?.fullScreenPreview()
        }

        media?.let {
            setPlayView(it)
            // A null size falls through to FIT_CENTER.
            val bitmapSize = Util.getBitmapSize(it.uri, mActivity)

            // tall images (height >= 1280) are shown with CENTER_INSIDE
            if (bitmapSize != null && bitmapSize[1] >= 1280) {
                // For example, a 1080×1920 image (1920 ≥ 1280) gets CENTER_INSIDE, while an
                // 800×600 one gets FIT_CENTER.
                ImageLoader.display(mActivity).asDrawable().uri(media.uri)
                        .scaleType(ScaleType.CENTER_INSIDE)
                        .into(mPhotoView)
            } else {
                ImageLoader.display(mActivity)
                        .asDrawable()
                        .uri(media.uri)
                        .scaleType(ScaleType.FIT_CENTER)
                        .into(mPhotoView)
            }

        }
    }

    // media type 3 is video: show the play button
    private fun setPlayView(media: Media) {
        // Each fragment shows one Media fixed by its arguments, so for other types the button
        // keeps whatever visibility the layout gives it.
        if (media.mediaType == 3) {
            mPlayView.visibility = View.VISIBLE
            mPlayView.setOnClickListener {
                val startIndex = media.path.lastIndexOf(".") + 1
                val endIndex = media.path.length
                val formatName = media.path.substring(startIndex,endIndex)
                // No accent color is passed here, unlike the adapter's play button.
                Util.openPlayVideoActivity(media.uri, mActivity, media.name)
            }
        }
    }


}
