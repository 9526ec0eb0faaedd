/*
 * A horizontal two-button bar inflated from lib_micro_bar. The close area finishes the hosting
 * Activity unless a caller replaces its listener, and set applies a TitleBarUITemplate's
 * backgrounds and icon tint. Every constructor routes through init, which inflates the children
 * that the other methods look up by id.
 */
package com.dallalix.widget.titlebar

import android.app.Activity
import android.content.Context
import android.support.v4.graphics.drawable.DrawableCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.dallalix.widget.R
import com.dallalix.widget.titlebar.bean.TitleBarUITemplate

open class MicroBar : LinearLayout {

    /**
     * Kept so the default close listener can reach the Activity. It is assigned in init before
     * that listener is attached.
     */
    lateinit var nContext: Context

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        this.nContext = context
        orientation = LinearLayout.HORIZONTAL

        // Inflates with this bar as parent and attaches the children, so findViewById on this bar
        // finds them afterwards.
        LayoutInflater.from(context).inflate(R.layout.lib_micro_bar, this)
        // Closing finishes the hosting activity by default
        this.findViewById<View>(R.id.close_mask).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With a context that is not an Activity, such as a wrapper, the default close
                // does nothing.
                if (nContext is Activity) {
                    (nContext as Activity).finish()
                }
            }
        })
    }

    fun set(titleBarUITemplate: TitleBarUITemplate) {
        this.background = titleBarUITemplate.microBarBg

        val more = this.findViewById<View>(R.id.more_mask)
        more.background = titleBarUITemplate.microBarLeftBg

        val close = this.findViewById<View>(R.id.close_mask)
        close.background = titleBarUITemplate.microBarRightBg

        // A tint color of 0 means no tint, and the icons keep their own colors.
        if (titleBarUITemplate.imageTintColor != 0) {
            val moreImage = this.findViewById<ImageView>(R.id.iv_more)
            setImageTint(moreImage, titleBarUITemplate.imageTintColor)
            val closeImage = this.findViewById<ImageView>(R.id.iv_close)
            setImageTint(closeImage, titleBarUITemplate.imageTintColor)
        }
    }

    fun setMicroMoreOnClickListener(onClickListener: View.OnClickListener): MicroBar {
        this.findViewById<View>(R.id.more_mask).setOnClickListener(onClickListener)
        return this
    }

    /**
     * Replaces the default finish behavior and returns this for chaining.
     */
    fun setMicroCloseOnClickListener(onClickListener: View.OnClickListener): MicroBar {
        this.findViewById<View>(R.id.close_mask).setOnClickListener(onClickListener)
        return this
    }

    fun setImageTint(imageView: ImageView, imageTintColor: Int) {
        // Needs the ImageView to already hold a drawable. Calling mutate keeps the tint from
        // reaching other views that share the same drawable resource.
        val drawable = imageView.drawable.mutate()
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrappedDrawable, imageTintColor)
        imageView.setImageDrawable(wrappedDrawable)
    }
}
