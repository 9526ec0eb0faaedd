/*
 * Builds the title bar of a bottom pop dialog by inflating a layout with left, center and right
 * text views into itself. The constructor must run `init` before anything else, because it assigns
 * the three views. `decorView` then configures the bar in a fixed order: it installs default
 * dismiss handlers, applies the builder's visibility, texts, title and listeners, and finally
 * applies the style bean's background, height, colors and sizes.
 */
package com.dallalix.widget.pop

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.dallalix.widget.R
import com.dallalix.widget.pop.bean.BottomPopDialogAttrBean

open class BottomPopDialogTitleView : RelativeLayout {

    /**
     * Assigned only in `init`. Reading these views before `init` runs throws
     * `UninitializedPropertyAccessException`, so an override of `init` must assign all three.
     */
    protected lateinit var mLeftTextView: TextView
    protected lateinit var mCenterTextView: TextView
    protected lateinit var mRightTextView: TextView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    open fun init(context: Context, attrs: AttributeSet?) {
        // With `this` as root, the layout is attached to this view and the call returns this view,
        // so the lookups below search its new children.
        val inflate = LayoutInflater.from(context).inflate(R.layout.lib_bottom_pop_titlebar, this as ViewGroup)
        mLeftTextView = inflate.findViewById(R.id.tv_left)
        mCenterTextView = inflate.findViewById(R.id.tv_title)
        mRightTextView = inflate.findViewById(R.id.tv_right)
    }

    open fun decorView(dialog: BottomPopDialog, builder: BottomPopDialog.BaseBuilder<BottomPopDialog.Builder>?, stylebean: BottomPopDialogAttrBean?) {

        // default
        mLeftTextView.setOnClickListener {
            dialog.dismiss()
        }
        mRightTextView.setOnClickListener {
            dialog.dismiss()
        }

        if (builder != null) {
            if (builder.leftTextVisible) {
                mLeftTextView.visibility = View.VISIBLE
                // A null text keeps whatever text the layout already gives the view.
                if (builder.leftTitleText != null) {
                    mLeftTextView.text = builder.leftTitleText
                }
            } else {
                // `INVISIBLE` hides the text but keeps its space in the layout, unlike `GONE`.
                mLeftTextView.visibility = View.INVISIBLE
            }

            if (builder.rightTextVisible) {
                mRightTextView.visibility = View.VISIBLE
                if (builder.rightTitleText != null) {
                    mRightTextView.text = builder.rightTitleText
                }
            } else {
                mRightTextView.visibility = View.INVISIBLE
            }

            setTitle(builder.title)

            if (builder.leftTitleOnClickListener != null) {
                mLeftTextView.setOnClickListener(builder.leftTitleOnClickListener)
            }
            if (builder.rightTitleOnClickListener != null) {
                mRightTextView.setOnClickListener(builder.rightTitleOnClickListener)
            }
        }

        if (stylebean != null) {
            //标题背景颜色
            background = stylebean.titleBarBg
            // The same background goes on both this view and the inner bar. `toInt` truncates the
            // height, so 48.7 becomes 48 pixels.
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = stylebean.titleBarBg
            findViewById<RelativeLayout>(R.id.rl_title_bar).layoutParams.height = stylebean.titleBarHeight.toInt()
            //左右文字大小及颜色
            mLeftTextView.setTextColor(stylebean.leftTextColor)
            // Sizes are taken as raw pixels, so system font scaling is not applied.
            mLeftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, stylebean.leftTextSize)
            mRightTextView.setTextColor(stylebean.rightTextColor)
            mRightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, stylebean.rightTextSize)


            mCenterTextView.setTextColor(stylebean.titleColor)
            mCenterTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, stylebean.titleSize)
        }
    }


    open fun setTitle(title: CharSequence?) {
        if (title != null) {
            // A null or empty title leaves the center text unchanged. Otherwise the title is
            // wrapped in dashes, so "Share" shows as "- Share -".
            if (title.toString().isNotEmpty()) {
                mCenterTextView.text = "- $title -"
            }
        }
    }

    open fun getLeftTextView(): TextView {
        return mLeftTextView
    }

    open fun getCenterTextView(): TextView {
        return mCenterTextView
    }

    open fun getRightTextView(): TextView {
        return mRightTextView
    }

}
