/*
 * Builds a vertical title bar that fills the space under the status bar and then shows a back
 * button, a left label, a centered or left-aligned title with an optional icon, and left and right
 * containers for extra items. init inflates the layout and reads settings from XML attributes or
 * from dimension defaults. It then picks a dark or light UI template from the theme and calls
 * updateView, which fills in the left, title and micro-bar parts. nTitleBarStyleSetting and
 * nTitleBarUITemplate are the shared state that later calls such as setStyle and setTheme change
 * before they redraw. onMeasure fixes the total height and sets a maximum width for the title so
 * it stays clear of the side items.
 */
package com.dallalix.widget.titlebar

import android.app.Activity
import android.content.Context
import android.support.annotation.StyleRes
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dallalix.widget.R
import com.dallalix.widget.common.NotchUtils
import com.dallalix.widget.common.StatusBarUtil
import com.dallalix.widget.titlebar.bean.TitleBarStyleSetting
import com.dallalix.widget.titlebar.bean.TitleBarUITemplate

/**
 * Each constructor sends its attributes, or null, to init, so all three build the view the same
 * way.
 */
open class ImmerseTitleBar : LinearLayout {
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private lateinit var nContext: Context

    /**
     * Holds items added with addRightViewItems, and also the micro bar when mode is 1.
     */
    private lateinit var nRightView: LinearLayout
    /**
     * Holds items added with addLeftViewItems; computeTitleMaxLength counts its measured width as
     * space the title can't use.
     */
    private lateinit var nLeftView: LinearLayout

    /**
     * Starts with default values and is replaced in init when XML attributes are present; later
     * calls like setStyle, setTheme and isShowBackImage change this object and then redraw from
     * it.
     */
    private var nTitleBarStyleSetting: TitleBarStyleSetting = TitleBarStyleSetting()

    var mMicroBar: MicroBar? = null
    /**
     * Chosen from theme: 1 gives the dark template and any other value gives the light one. It
     * supplies the default text color, back icon and background.
     */
    lateinit var nTitleBarUITemplate: TitleBarUITemplate

    /**
     * Padding applied to both sides of each added item, in the left container as well as the right
     * one.
     */
    var nRightviewPadding: Int = 0

    /**
     * rl_real_title_bar的高度
     */
    var nRealTitlebarHeight: Int = 0

    /**
     * Stays 0 in edit mode, where no Activity is available; the notch callback may raise it later.
     */
    var mStatusBarHeight: Int = 0

    /**
     * Needs a context that is an Activity outside edit mode, because of the casts at the
     * status-bar and notch calls. initResource must run before the attribute check so that a
     * tlbHeight of zero or more can override the default height.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        nContext = context
        orientation = VERTICAL
        val layout = LayoutInflater.from(context).inflate(R.layout.lib_immerse_title_bar, this)
        if (!isInEditMode) {
            StatusBarUtil.statusBarImmersion(context as Activity)
            mStatusBarHeight = StatusBarUtil.getStatusBarHeight(context)
        }
        // Sizes the spacer that sits under the status bar; in edit mode it collapses to 0.
        layout.findViewById<View>(R.id.fake_status_bar).layoutParams.height = mStatusBarHeight
        initResource()
        nRightView = layout.findViewById(R.id.ll_right)
        nLeftView = layout.findViewById(R.id.ll_left)
        if (attrs != null) {
            nTitleBarStyleSetting = TitleBarUtils.getUiConfigFromAttr(context, attrs)
        } else {
            // Without attributes, only right padding and the two text sizes get dimension
            // defaults; every other setting keeps its TitleBarStyleSetting default.
            nTitleBarStyleSetting.apply {
                paddingRight = context.resources.getDimensionPixelSize(R.dimen.lib_tb_rightLayout_paddingRight)
                subtitleTextSize = nContext.resources.getDimensionPixelSize(R.dimen.lib_tb_subtitle_text_size)
                titleTextSize = nContext.resources.getDimensionPixelSize(R.dimen.lib_tb_title_text_size)
            }
        }
        nTitleBarUITemplate = if (nTitleBarStyleSetting.theme == 1) {
            TitleBarUtils.makeDarkTitleBarUITemplate(nContext)
        } else {
            TitleBarUtils.makeLightTitleBarUITemplate(nContext)
        }

        // Keeps a background set in XML and uses the template's background only when none was
        // given.
        if (background == null) {
            background = nTitleBarUITemplate.background
        }
        nRightView.setPadding(0, 0, nTitleBarStyleSetting.paddingRight, 0)

        // A negative tlbHeight leaves the inner bar at its inflated height and keeps the dimension
        // default in nRealTitlebarHeight.
        if (nTitleBarStyleSetting.tlbHeight >= 0) {
            layout.findViewById<View>(R.id.rl_real_title_bar).layoutParams.height = nTitleBarStyleSetting.tlbHeight
            nRealTitlebarHeight = nTitleBarStyleSetting.tlbHeight
        }

        updateView()

        if (!isInEditMode) {
            // The notch height can be larger than the status bar height. Example: status bar 24 px
            // and notch 32 px give a spacer of 32 px and a total height of 32 plus
            // nRealTitlebarHeight in onMeasure.
            NotchUtils.getNotchHeight(nContext as Activity, object : NotchUtils.NotchCallback {
                override fun onNotchHeight(height: Int) {
                    if (height <= 0) {
                        return
                    }
                    if (mStatusBarHeight < height) {
                        mStatusBarHeight = height
                        layout.findViewById<View>(R.id.fake_status_bar).layoutParams.height = mStatusBarHeight
                        // Assigning the same params object back through setLayoutParams asks for a
                        // new layout; changing the height field alone doesn't do that.
                        layout.findViewById<View>(R.id.fake_status_bar).layoutParams = layout.findViewById<View>(R.id.fake_status_bar).layoutParams
                    }
                }
            })
        }
    }


    /**
     * Loads pixel sizes from dimension resources. This runs once in init, and the title bar height
     * loaded here can be replaced afterwards.
     */
    private fun initResource() {

        //左右两边textView的左右应padding值
        nRightviewPadding = nContext.resources.getDimensionPixelSize(R.dimen.lib_tb_rightview_padding)
        nRealTitlebarHeight = nContext.resources.getDimensionPixelSize(R.dimen.lib_tb_height)
    }

    /**
     * Called from init and setStyle; each call reapplies the left part, the title part and the
     * micro bar from nTitleBarStyleSetting.
     */
    private fun updateView() {
        //设置状态栏模式
        if (nContext is Activity) {
            // Passes true only for theme 2, so themes 0 and 1 both get the same status-bar mode.
            StatusBarUtil.statusBarMode(nContext as Activity, nTitleBarStyleSetting.theme == 2)
        }
        setupLeftLayout()
        setupTitleLayout()
        setupMicroBar()
    }

    /**
     * Used only by setTheme; it recolors the existing views from the new template and doesn't
     * rebuild them.
     */
    private fun updateTheme() {
        val isActivity = nContext is Activity
        if (isActivity) {
            StatusBarUtil.statusBarMode(nContext as Activity, nTitleBarStyleSetting.theme == 2)
        }

        //backimage
        val backImage: ImageView = findViewById(R.id.iv_back)
        // A custom back drawable in the settings wins over the template icon.
        if (nTitleBarStyleSetting.backImage == null) {
            backImage.setImageResource(nTitleBarUITemplate.backImageSrc)
        } else {
            backImage.setImageDrawable(nTitleBarStyleSetting.backImage)
        }

        //tv_left
        if (nTitleBarStyleSetting.leftTextColor != 0) {
            findViewById<TextView>(R.id.tv_left).setTextColor(nTitleBarStyleSetting.leftTextColor)
        } else {
            findViewById<TextView>(R.id.tv_left).setTextColor(nTitleBarUITemplate.textColor)
        }

        //tv_title
        findViewById<TextView>(R.id.tv_title).setTextColor(nTitleBarUITemplate.textColor)


        //micobar
        mMicroBar?.set(nTitleBarUITemplate)

        //rl_right_view
        val childCount = nRightView.childCount
        // Recolors only TextView children of the right container; image items and any other views
        // keep how they look.
        for (i in 0..(childCount - 1)) {
            val childAt = nRightView.getChildAt(i)
            if (childAt is TextView) {
                childAt.setTextColor(nTitleBarUITemplate.textColor)
            }
        }
    }

    /**
     * Builds a micro bar only when mode is 1 and reuses the one made before. The parent check
     * means repeated updateView calls from setStyle add it only once.
     */
    private fun setupMicroBar() {
        if (nTitleBarStyleSetting.mode == 1) {
            val microBar = mMicroBar ?: MicroBar(nContext)
            mMicroBar = microBar
            microBar.set(nTitleBarUITemplate)
            if (microBar.parent == null) {
                addRightViewItems(microBar);
            }
        }
    }

    /**
     * When the parent does not fix the height, the height is forced to status bar plus bar height;
     * for example 24 + 48 gives an exact 72 px. When the height is exact, the inner bar gets what
     * is left after the status bar.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var tempheightMeasureSpec = heightMeasureSpec
        val specMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (specMode != View.MeasureSpec.EXACTLY) {
            val height = mStatusBarHeight + nRealTitlebarHeight
            tempheightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        } else {
            val height = View.MeasureSpec.getSize(heightMeasureSpec);
            findViewById<RelativeLayout>(R.id.rl_real_title_bar).layoutParams.height = height - mStatusBarHeight
        }

        val widthMeasureSpec2 = widthMeasureSpec
        // Measurement has to finish before computeTitleMaxLength, which reads measured widths of
        // the side parts.
        super.onMeasure(widthMeasureSpec2, tempheightMeasureSpec)
        val preMaxWidth = findViewById<TextView>(R.id.tv_title).maxWidth;
        computeTitleMaxLength();
        // A changed maxWidth only takes effect on another layout pass, so one is posted. It is
        // skipped while the old value is still Integer.MAX_VALUE, which is the TextView default
        // before this code first sets it.
        if (preMaxWidth < Integer.MAX_VALUE && preMaxWidth != findViewById<TextView>(R.id.tv_title).maxWidth) {
            post {
                findViewById<TextView>(R.id.tv_title).requestLayout();
            }
        }
    }


    /**
     * 是否显示出返回按键
     *
     * @param show
     */
    fun isShowBackImage(show: Boolean) {
        // setupLeftLayout also sets both click listeners back to finishing the Activity, so a
        // listener set earlier with setBackImageOnClickListener is replaced.
        nTitleBarStyleSetting.backImageVisible = show
        setupLeftLayout()

    }


    /**
     * Reapplies the back image, left text, size and click handling from the settings each time it
     * is called. Text set before through setLeftTextString is overwritten when leftTextVisible is
     * true.
     */
    private fun setupLeftLayout() {
        //backImage
        if (nTitleBarStyleSetting.backImageVisible) {
            findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
            if (nTitleBarStyleSetting.backImage == null) {
                findViewById<ImageView>(R.id.iv_back).setImageResource(nTitleBarUITemplate.backImageSrc)
            } else {
                findViewById<ImageView>(R.id.iv_back).setImageDrawable(nTitleBarStyleSetting.backImage)
            }
        } else {
            findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
        }

        // tv_left
        if (nTitleBarStyleSetting.leftTextVisible) {
            findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE

            if (nTitleBarStyleSetting.leftTextColor != 0) {
                findViewById<TextView>(R.id.tv_left).setTextColor(nTitleBarStyleSetting.leftTextColor)
            } else {
                findViewById<TextView>(R.id.tv_left).setTextColor(nTitleBarUITemplate.textColor)
            }
            findViewById<TextView>(R.id.tv_left).text = nTitleBarStyleSetting.leftText
        } else {
            findViewById<TextView>(R.id.tv_left).visibility = View.GONE
        }

        // The size is in pixels and is applied even when the left text is hidden.
        findViewById<TextView>(R.id.tv_left).setTextSize(TypedValue.COMPLEX_UNIT_PX, nTitleBarStyleSetting.subtitleTextSize.toFloat())

        //set click listener
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (nContext as? Activity)?.let {
                    it.finish()
                }
            }
        })

        findViewById<TextView>(R.id.tv_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (nContext as? Activity)?.let {
                    it.finish()
                }
            }
        })
    }

    /**
     * title
     */
    private fun setupTitleLayout() {
        //tv_title
        findViewById<TextView>(R.id.tv_title).text = nTitleBarStyleSetting.title
        // Text set through setTitle is replaced here from nTitleBarStyleSetting.title on the next
        // updateView, for example after setStyle.
        findViewById<TextView>(R.id.tv_title).setTextColor(nTitleBarUITemplate.textColor)
        findViewById<TextView>(R.id.tv_title).setTextSize(TypedValue.COMPLEX_UNIT_PX, nTitleBarStyleSetting.titleTextSize.toFloat())
        findViewById<TextView>(R.id.tv_title).paint.isFakeBoldText = nTitleBarStyleSetting.titleTexBold;

        //iv_title
        findViewById<ImageView>(R.id.iv_title).setImageDrawable(nTitleBarStyleSetting.titleImage)

        //层级
        val layout1 = findViewById<LinearLayout>(R.id.ll_title_layout)
        val layoutParams1 = layout1.layoutParams as RelativeLayout.LayoutParams
        // titleAlign 0 centers the title group in the bar; any other value places it just to the
        // right of tv_left.
        if (nTitleBarStyleSetting.titleAlign == 0) {
            //居中
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL)
        } else {
            //居左
            layoutParams1.addRule(RelativeLayout.RIGHT_OF, R.id.tv_left)
        }
        val layout = findViewById<LinearLayout>(R.id.ll_title_layout)
        layout.layoutParams = layoutParams1

        // The left margin is applied only when the icon is visible and has a drawable, so an empty
        // icon adds no gap.
        if (findViewById<ImageView>(R.id.iv_title).visibility == View.VISIBLE
                && findViewById<ImageView>(R.id.iv_title).drawable != null) {
            val params = findViewById<ImageView>(R.id.iv_title).layoutParams as ViewGroup.MarginLayoutParams
            params.leftMargin = nTitleBarStyleSetting.titleImageMarginLeft
        }
    }


    /**
     * Describes one item for the add methods. If imageResId is set, the item becomes an ImageView
     * and text is ignored; if both are null, the add methods skip it.
     */
    open class SimpleViewItem() {
        var imageResId: Int? = null
        var text: CharSequence? = null
        /**
         * Null means newTextView falls back to subtitleTextSize.
         */
        var textSizePx: Int? = null
        var onClickListener: View.OnClickListener? = null


        constructor(imageResId: Int, onClickListener: View.OnClickListener) : this() {
            this.imageResId = imageResId
            this.onClickListener = onClickListener
        }

        constructor(text: CharSequence, onClickListener: View.OnClickListener) : this() {
            this.text = text
            this.onClickListener = onClickListener
        }

        constructor(text: CharSequence, textSizePx: Int, onClickListener: View.OnClickListener) : this() {
            this.text = text
            this.textSizePx = textSizePx
            this.onClickListener = onClickListener
        }
    }

    @Deprecated(message = "请使用 SimpleViewItem")
    class SimpleRightViewItem : SimpleViewItem {
        constructor()

        constructor(imageResId: Int, onClickListener: View.OnClickListener) : super(imageResId, onClickListener)
        constructor(text: CharSequence, onClickListener: View.OnClickListener) : super(text, onClickListener)
        constructor(text: CharSequence, textSizePx: Int, onClickListener: View.OnClickListener) : super(text, textSizePx, onClickListener)

    }


    /**
     * 设置标题左边的容器
     * @param viewItems
     */
    fun addLeftViewItems(vararg viewItems: SimpleViewItem): List<View> {
        return addLeftViewItems(viewItems.asList())
    }

    /*
     * 设置下面titlebar的高度
     * */
    fun setBelowTitleBarHeight(heightPx: Int) {
        nTitleBarStyleSetting.tlbHeight = heightPx
        if (nTitleBarStyleSetting.tlbHeight >= 0) {
            rootView.findViewById<View>(R.id.rl_real_title_bar).layoutParams.height = nTitleBarStyleSetting.tlbHeight
            nRealTitlebarHeight = nTitleBarStyleSetting.tlbHeight
            requestLayout()
        }
    }

    /**
     * Each id matches only image items, whose tag is their resource id, in both containers.
     */
    fun removeViewItems(vararg resId: Int) {
        resId.forEach {
            removeViewItem(it)
        }
    }

    /**
     * Each string matches text items whose tag equals it, in both containers.
     */
    fun removeViewItems(vararg text: String) {
        text.forEach {
            removeViewItem(it)
        }
    }

    /**
     * Removes the view only if its direct parent is one of the two containers; any other view is
     * ignored.
     */
    fun removeViewItems(view:View) {
        if(view.parent==nLeftView){
            nLeftView.removeView(view)
        }else if(view.parent==nRightView){
            nRightView.removeView(view)
        }
    }

    /**
     * Clears both containers, which also removes the micro bar; setupMicroBar adds it back because
     * its parent is then null.
     */
    fun removeAllViewItems() {
        nLeftView.removeAllViews()
        nRightView.removeAllViews()
    }

    fun removeLeftViewItems(vararg resId: Int) {
        resId.forEach {
            removeLeftViewItem(it)
        }
    }

    fun removeRightViewItems(vararg resId: Int) {
        resId.forEach {
            removeRightViewItem(it)
        }
    }

    /**
     * Text items are tagged with their text in newTextView, so this removes every text item whose
     * text equals the string, on both sides.
     */
    fun removeViewItem(text: String) {
        findChildrenWithTag(nLeftView, text).forEach {
            nLeftView.removeView(it)
        }
        findChildrenWithTag(nRightView, text).forEach {
            nRightView.removeView(it)
        }
    }

    fun removeLeftViewItem(resId: Int) {
        findChildrenWithTag(nLeftView, resId).forEach {
            nLeftView.removeView(it)
        }
    }

    fun removeRightViewItem(resId: Int) {
        findChildrenWithTag(nRightView, resId).forEach {
            nRightView.removeView(it)
        }
    }

    fun removeAllLeftViewItems() {
        nLeftView.removeAllViews()
    }

    fun removeAllRightViewItems() {
        nRightView.removeAllViews()
    }

    /**
     * Matches the Int tag that newImageView sets, so text items are never removed by id.
     */
    fun removeViewItem(resId: Int) {
        findChildrenWithTag(nLeftView, resId).forEach {
            nLeftView.removeView(it)
        }
        findChildrenWithTag(nRightView, resId).forEach {
            nRightView.removeView(it)
        }
    }

    /**
     * Collects matches first and removes them afterwards, so child indexes don't shift during the
     * scan. The comparison uses equals, so a boxed Int tag matches an equal Int and a String text
     * matches an equal string. Views added through the View overloads have no such tag, so these
     * lookups never find them.
     */
    private fun findChildrenWithTag(parent: ViewGroup, tag: Any?): List<View> {
        val children: ArrayList<View> = arrayListOf()
        val len = parent.childCount

        for (i in 0 until len) {
            val v = parent.getChildAt(i)
            val findTag = v.getTag(R.id.lib_title_tag)
            if (findTag == tag) {
                children.add(v)

            }
        }
        return children
    }

    /**
     * 设置标题右边的容器
     * @param viewItems
     */
    fun addRightViewItems(vararg viewItems: SimpleViewItem): List<View> {
        return addRightViewItems(viewItems.asList())
    }

    /**
     * 设置标题左边的容器
     * @param list
     */
    fun addLeftViewItems(list: List<SimpleViewItem>): List<View> {
        val viewList = arrayListOf<View>()
        list.forEach { value ->
            val imageResId = value.imageResId
            if (imageResId != null) {
                //新建 并且添加到容器中
                val imgeView = newImageView(imageResId, value.onClickListener)
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                imgeView.setPadding(nRightviewPadding, 0, nRightviewPadding, 0)
                nLeftView.addView(imgeView, lp)
                viewList.add(imgeView)
            } else {
                if (value.text != null) {
                    //新建 并且添加到容器中
                    val textView = newTextView(value)
                    val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    textView.setPadding(nRightviewPadding, 0, nRightviewPadding, 0)
                    nLeftView.addView(textView, lp)
                    viewList.add(textView)

                }
            }
        }
        return viewList
    }

    /**
     * 设置标题右边的容器
     * @param list
     */
    fun addRightViewItems(list: List<SimpleViewItem>): List<View> {
        val viewList = arrayListOf<View>()
        list.forEach { value ->
            val imageResId = value.imageResId
            if (imageResId != null) {
                //新建 并且添加到容器中
                val imgeView = newImageView(imageResId, value.onClickListener)
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                imgeView.setPadding(nRightviewPadding, 0, nRightviewPadding, 0)
                nRightView.addView(imgeView, lp)
                viewList.add(imgeView)
            } else {
                if (value.text != null) {
                    //新建 并且添加到容器中
                    val textView = newTextView(value)
                    val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    textView.setPadding(nRightviewPadding, 0, nRightviewPadding, 0)
                    nRightView.addView(textView, lp)
                    viewList.add(textView)

                }
            }
        }
        return viewList
    }


    /**
     * 设置标题右边的容器
     * @param view 会带上nRightviewPadding的左右间距,如果有自定义的 layoutparams 则被覆盖
     */
    fun addRightViewItems(vararg view: View) {
        view.forEach {
            val lp = if (it.layoutParams == null) {
                ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    leftMargin = nRightviewPadding
                    rightMargin = nRightviewPadding
                }
            } else {
                it.layoutParams
            }
            nRightView.addView(it, lp)
        }
    }

    /**
     * 设置标题左边的容器
     * @param view 会带上nRightviewPadding的左右间距,如果有自定义的 layoutparams 则被覆盖
     */
    fun addLeftViewItems(vararg view: View) {
        view.forEach {
            val lp = if (it.layoutParams == null) {
                ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    leftMargin = nRightviewPadding
                    rightMargin = nRightviewPadding
                }
            } else {
                it.layoutParams
            }
            nLeftView.addView(it, lp)
        }
    }


    /**
     * Merges the style into the current settings and then runs updateView. That resets the title
     * text, the left-side click listeners and the left text from the settings.
     */
    fun setStyle(@StyleRes styleId: Int): ImmerseTitleBar {
        TitleBarUtils.mergeStyleId(nContext, styleId, nTitleBarStyleSetting)
        updateView()
        return this
    }

    /**
     * The index counts children in the order they were added, including the micro bar when it is
     * present.
     */
    fun getRightViewItem(index: Int): View {
        return nRightView.getChildAt(index);
    }

    /**
     * Does nothing when the theme is unchanged. The background is swapped only when it is still
     * the old template's drawable, so a background set by the caller survives the theme change.
     */
    fun setTheme(theme: Int): ImmerseTitleBar {
        if (nTitleBarStyleSetting.theme != theme) {
            val preBackground = nTitleBarUITemplate.background
            nTitleBarStyleSetting.theme = theme
            nTitleBarUITemplate = if (nTitleBarStyleSetting.theme == 1) {
                TitleBarUtils.makeDarkTitleBarUITemplate(nContext)
            } else {
                TitleBarUtils.makeLightTitleBarUITemplate(nContext)
            }
            if (background == preBackground) {
                background = nTitleBarUITemplate.background
            }

            updateTheme()


        }
        return this
    }

    /**
     * Changes the view only and not nTitleBarStyleSetting.title, so a later setStyle puts the
     * stored title back.
     */
    fun setTitle(title: String?): ImmerseTitleBar {
        findViewById<TextView>(R.id.tv_title).text = title
        return this
    }


    fun setBackImageOnClickListener(onClickListener: View.OnClickListener): ImmerseTitleBar {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(onClickListener)
        return this
    }

    fun setLeftTextOnClickListener(onClickListener: View.OnClickListener): ImmerseTitleBar {
        findViewById<TextView>(R.id.tv_left).setOnClickListener(onClickListener)
        return this
    }

    fun setLeftTextString(text: String): ImmerseTitleBar {
        findViewById<TextView>(R.id.tv_left).text = text
        return this
    }

    fun setTitleLayoutOnClickListener(onClickListener: View.OnClickListener): ImmerseTitleBar {
        findViewById<LinearLayout>(R.id.ll_title_layout).setOnClickListener(onClickListener)
        return this
    }

    fun getTitleLayoutView(): LinearLayout {
        return findViewById<LinearLayout>(R.id.ll_title_layout)
    }

    fun getTitleImageView(): ImageView {
        return findViewById<ImageView>(R.id.iv_title)
    }

    fun getLeftTextView(): TextView {
        return findViewById<TextView>(R.id.tv_left)
    }

    fun getBackImageView(): ImageView {
        return findViewById<ImageView>(R.id.iv_back)
    }

    /**
     * Has an effect only when a micro bar exists, which is when mode is 1; otherwise the listener
     * is dropped.
     */
    fun setMicroMoreOnClickListener(onClickListener: View.OnClickListener): ImmerseTitleBar {
        mMicroBar?.setMicroMoreOnClickListener(onClickListener)
        return this
    }

    fun setMicroCloseOnClickListener(onClickListener: View.OnClickListener): ImmerseTitleBar {
        mMicroBar?.setMicroCloseOnClickListener(onClickListener)
        return this
    }


    /**
     * Sums the left-side widths with margins and uses the measured width of the right container as
     * the right width. Centered: maxWidth = width minus twice the larger side, for example 1080 -
     * 2 * max(150, 200) = 680. Left-aligned: width minus both sides and the icon with its margin,
     * for example 1080 - 150 - 200 - (60 + 10) = 660.
     */
    private fun computeTitleMaxLength() {
        var left = 0
        // Each part is counted only when its visibility equals this title bar's own visibility
        // value.
        if (findViewById<ImageView>(R.id.iv_back).visibility == visibility) {
            left = getHorizonMarginWidth(findViewById<ImageView>(R.id.iv_back));
        }
        if (findViewById<TextView>(R.id.tv_left).visibility == visibility) {
            left += getHorizonMarginWidth(findViewById<TextView>(R.id.tv_left));
        }
        if (nLeftView.visibility == visibility) {
            left += getHorizonMarginWidth(nLeftView);
        }
        val right = findViewById<LinearLayout>(R.id.ll_right).measuredWidth
        if (nTitleBarStyleSetting.titleAlign == 0) {
            val maxWidth = this.measuredWidth - Math.max(left, right) * 2
            val iconWidth = findViewById<ImageView>(R.id.iv_title).measuredWidth +
                    (findViewById<ImageView>(R.id.iv_title).layoutParams as ViewGroup.MarginLayoutParams).leftMargin
            //title的真是宽度最大值
            findViewById<TextView>(R.id.tv_title).maxWidth = maxWidth
        } else {
            findViewById<TextView>(R.id.tv_title).maxWidth = this.measuredWidth - left - right -
                    findViewById<ImageView>(R.id.iv_title).measuredWidth -
                    (findViewById<ImageView>(R.id.iv_title).layoutParams as ViewGroup.MarginLayoutParams).leftMargin
        }
    }

    /**
     * Assumes the view sits in a RelativeLayout; the cast throws ClassCastException for any other
     * params type.
     */
    private fun getHorizonMarginWidth(view: View): Int {
        val lp = view.layoutParams as RelativeLayout.LayoutParams
        return lp.leftMargin + lp.rightMargin + view.measuredWidth;
    }


    /**
     * Tags the view with its resource id under lib_title_tag so that the id-based remove methods
     * can find it.
     */
    private fun newImageView(imageResId: Int, onClickListener: View.OnClickListener?): ImageView {
        val imageView = ImageView(nContext);
        imageView.setImageResource(imageResId)
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageView.setOnClickListener(onClickListener)
        imageView.setTag(R.id.lib_title_tag, imageResId)
        return imageView
    }

    /**
     * Takes the template text color and the subtitle bold setting, and uses the item's pixel size
     * or else subtitleTextSize. It is tagged with its text so removeViewItem(String) can match it.
     */
    private fun newTextView(simpleRightViewItem: SimpleViewItem): TextView {
        val textView = TextView(nContext)
        textView.text = simpleRightViewItem.text
        if (simpleRightViewItem.textSizePx != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, simpleRightViewItem.textSizePx!!.toFloat())
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nTitleBarStyleSetting.subtitleTextSize.toFloat())
        }
        textView.setTextColor(nTitleBarUITemplate.textColor)
        textView.paint.isFakeBoldText = nTitleBarStyleSetting.subtitleTexBold;
        textView.gravity = Gravity.CENTER
        textView.setOnClickListener(simpleRightViewItem.onClickListener)
        textView.setTag(R.id.lib_title_tag, simpleRightViewItem.text)
        return textView
    }
}
