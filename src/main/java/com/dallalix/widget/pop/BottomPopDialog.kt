/*
 * Shows a dialog fragment pinned to the bottom of the screen, with a title bar and a content area
 * set up by a chained builder. Builder.build creates the fragment and passes itself in through
 * setBuilder. Next, onAttach resolves the style, onCreateView inflates the layout and initView
 * fills it, and onResume sizes and places the window. The builder has to be set before the
 * fragment attaches, because initStyle and initView read it at that point; with no builder, no
 * content view is added and the window uses its default width and gravity.
 */
package com.dallalix.widget.pop

import android.content.Context
import android.os.Bundle
import android.support.annotation.StyleRes
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.dallalix.util.SystemUtil
import com.dallalix.widget.R
import com.dallalix.widget.WidgetLibSetting
import com.dallalix.widget.dialog.BaseDialogFragment
import com.dallalix.widget.pop.bean.BottomPopDialogAttrBean
import com.dallalix.widget.pop.util.AttrUtil

/**
 * 底部弹出对话框
 */
open class BottomPopDialog : BaseDialogFragment() {

    /**
     * Assigned in addTitleBar during initView, so getBottomPopDialogTitleView throws if it is
     * called before the view is created.
     */
    private lateinit var mBottomPopDialogTitleView: BottomPopDialogTitleView
    protected var mBuilder: BaseBuilder<Builder>? = null
        private set
    /**
     * Holds the content added last: if both contentView and contentViewLayoutId are set, both are
     * added and the inflated layout is the one kept here.
     */
    private var mContentView: View? = null

    /**
     * Stays null unless the builder has a style, and initView then skips applying the title bar
     * and content backgrounds.
     */
    private var stylebean: BottomPopDialogAttrBean? = null
    /**
     * Filled from resources by initStyle and used as the fallback values when the builder's style
     * is read.
     */
    private var defaultStylebean = BottomPopDialogAttrBean()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs at attach so that stylebean is ready before onCreateView calls initView.
        initStyle()
    }

    override fun onResume() {
        super.onResume()
        // The attributes are only applied once they are written back to the window at the end of
        // this method.
        val params = dialog.window!!.attributes
        mBuilder?.windowWidthPx?.let {
            params.width = it
        }?:let {
            //默认窗口宽度和屏幕宽度相同
            params.width = SystemUtil.getScreenPixels()[0]!!
        }
        (mBuilder?.gravity)?.let {
            params.gravity = it
        }?:let { params.gravity = Gravity.BOTTOM }
        // The animation is applied whether or not a builder is set.
        params.windowAnimations = R.style.BottomPopAnim
        dialog.window!!.attributes = params
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // initView casts this root to LinearLayout, so the root of the layout must be a
        // LinearLayout.
        var view = compatLayoutInflater.inflate(R.layout.lib_bottom_pop, container, false)
        initView(view)
        return view
    }

    fun initStyle() {
        AttrUtil.makeDefaultBottomPopDialogAttrBean(defaultStylebean, compatResource)

        (mBuilder?.style)?.let {
            // Attributes the style resource leaves out come from defaultStylebean.
            stylebean = AttrUtil.obtainStyleForBottomPopDialog(requireContext(), it, defaultStylebean)
        }
    }

    internal open fun setBuilder(builder: BaseBuilder<Builder>) {
        mBuilder = builder
        // Hands the builder's listener to the base fragment so it is called once the view is
        // created.
        super.setOnViewCreatedListener(builder.onViewCreatedListener)
    }

    private fun addTitleBar(parent: LinearLayout) {
        val titleBarClass = WidgetLibSetting.bottomPopDialogTitleViewClass
        // Looked up by reflection: the configured class must have a public constructor that takes
        // only a Context, or getConstructor throws.
        val constructor = titleBarClass.getConstructor(Context::class.java)
        mBottomPopDialogTitleView = constructor.newInstance(context) as BottomPopDialogTitleView
        // Index 0 places the title bar above the content frame that the layout already contains.
        parent.addView(mBottomPopDialogTitleView, 0, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
    }

    /**
     * 构建标题和内容
     */
    open fun initView(view: View) {
        addTitleBar(view as LinearLayout)
        mBottomPopDialogTitleView.decorView(this, mBuilder, stylebean)

        var contentLayout = view.findViewById<FrameLayout>(R.id.fl_content)
        mBuilder?.let { builder ->
            builder!!.contentView?.let { contentView ->
                //内容View未设置LayoutParams时,使用默认的宽高
                if (contentView!!.layoutParams == null) {
                    val lp = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                    contentLayout!!.addView(contentView, lp)
                } else {
                    contentLayout!!.addView(contentView)
                }
                mContentView = contentView
            }
            builder!!.contentViewLayoutId?.let { resourceId ->
                //由资源id,内容View需要计算获取
                val inflate = compatLayoutInflater.inflate(resourceId, contentLayout, false)
                val lp = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                contentLayout!!.addView(inflate, lp)
                mContentView = inflate
            }
        }

        stylebean?.let {
            mBottomPopDialogTitleView.setBackground(it.titleBarBg)
            // The height is truncated, so 48.7 becomes 48; the params are never null here, because
            // addTitleBar set them.
            mBottomPopDialogTitleView.layoutParams?.height = it.titleBarHeight.toInt()
            contentLayout.background = it.contentBg
        }
    }

    open fun getContentView(): View? {
        return mContentView
    }

    fun getBottomPopDialogTitleView(): BottomPopDialogTitleView {
        return mBottomPopDialogTitleView
    }

    open class Builder : BaseBuilder<Builder>() {
        /**
         * setBuilder is internal, so build is the way callers outside the module attach a builder
         * to a new dialog.
         */
        open fun build(): BottomPopDialog {
            val dialog = BottomPopDialog()
            dialog.setBuilder(this)
            return dialog
        }
    }

    /**
     * T is the builder's own subclass type, so each setter returns this cast to T and chained
     * calls keep the subclass type.
     */
    open class BaseBuilder<T : BaseBuilder<T>> {
        var title: CharSequence? = null
            private set
        var leftTitleText: CharSequence? = null
            private set
        var rightTitleText: CharSequence? = null
            private set
        var leftTitleOnClickListener: View.OnClickListener? = null
            private set
        var rightTitleOnClickListener: View.OnClickListener? = null
            private set
        var contentView: View? = null
            private set
        var contentViewLayoutId: Int? = null
            private set
        /**
         * These flags and the fields below can also be set directly, not only through the chained
         * setters.
         */
        var leftTextVisible = true
        var rightTextVisible = true
        var style: Int? = null//样式
        var windowWidthPx: Int? = null//窗口宽度,若未设置,则默认与屏幕宽度一样
        var gravity: Int? = null
        var onViewCreatedListener: BaseDialogFragment.OnViewCreatedListener? = null
            private set

        fun title(title: CharSequence?): T {
            this.title = title
            return this as T
        }

        fun leftTitleText(leftTitleText: CharSequence?): T {
            this.leftTitleText = leftTitleText
            return this as T
        }

        fun rightTitleText(rightTitleText: CharSequence?): T {
            this.rightTitleText = rightTitleText
            return this as T
        }

        fun leftTitleOnClickListener(leftTitleOnClickListener: View.OnClickListener?): T {
            this.leftTitleOnClickListener = leftTitleOnClickListener
            return this as T
        }

        fun rightTitleOnClickListener(rightTitleOnClickListener: View.OnClickListener?): T {
            this.rightTitleOnClickListener = rightTitleOnClickListener
            return this as T
        }

        fun contentView(contentView: View?): T {
            this.contentView = contentView
            return this as T
        }

        fun contentViewLayoutId(contentViewLayoutId: Int?): T {
            this.contentViewLayoutId = contentViewLayoutId
            return this as T
        }

        fun leftTextVisible(leftTextVisible: Boolean): T {
            this.leftTextVisible = leftTextVisible
            return this as T
        }

        fun rightTextVisible(rightTextVisible: Boolean): T {
            this.rightTextVisible = rightTextVisible
            return this as T
        }

        fun style(@StyleRes styleId: Int): T {
            this.style = styleId
            return this as T
        }

        fun onViewCreatedListener(onViewCreatedListener: BaseDialogFragment.OnViewCreatedListener?): T {
            this.onViewCreatedListener = onViewCreatedListener
            return this as T
        }

        fun windowWidthPx(windowWidthPx: Int): T {
            this.windowWidthPx = windowWidthPx
            return this as T
        }

        fun gravity(gravity: Int): T {
            this.gravity = gravity
            return this as T
        }
    }
}
