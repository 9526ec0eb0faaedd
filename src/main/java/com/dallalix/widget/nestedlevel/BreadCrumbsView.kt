/*
 * Shows a horizontal, scrollable trail of breadcrumbs, where each item pairs a display name with a
 * parent node of type T. A nested-level view drives it through the interactive listener: entering
 * a deeper level appends a crumb and scrolls to it, and going back removes the last crumb. Tapping
 * a crumb reports that crumb's parent to the change-parent listener, then drops every crumb after
 * it. Colors, text size, boldness and separator image are read from XML attributes once, during
 * construction, and passed to the adapter as a CustomStyle.
 */
package com.dallalix.widget.nestedlevel

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

import com.dallalix.widget.R
import com.dallalix.widget.adapter.BaseSimpleRecycleAdapter
import com.dallalix.widget.nestedlevel.adapter.BreadCrumbsAdapter
import com.dallalix.widget.nestedlevel.bean.BreadCrumbBean
import com.dallalix.widget.nestedlevel.listener.IOnChangeParentListener
import com.dallalix.widget.nestedlevel.listener.NestedLevelViewInteractiveListener

class BreadCrumbsView<T> : RecyclerView, NestedLevelViewInteractiveListener<T> {
    /**
     * Every constructor runs init after super. Kotlin runs property initializers first, so the
     * data list and the click listener already exist when init uses them.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    /**
     * Given to the adapter in init. Every change below is followed by notifyDataSetChanged so the
     * list stays in step with what is shown.
     */
    var nBreadBeanListData: ArrayList<BreadCrumbBean<T>> = ArrayList() //面包屑的数据源
    /**
     * Assigned in init, which every constructor calls, so it is set before any public method can
     * run.
     */
    lateinit var nBreadCrumbsAdapter: BreadCrumbsAdapter<T>//适配器
    var nOnChangeParentListener: IOnChangeParentListener<T>? = null //切换的监听

    var isTextBold = false
    var splitDrawable: Drawable? = null
    var splitImageMarginLeft = 0
    var splitImageMarginRight = 0

    /**
     * Default colors come from resources in init and are overridden only when the XML sets the
     * matching attribute.
     */
    var normalTextColor: Int = 0
    var lastTextColor: Int = 0

    private fun init(context: Context, attrs: AttributeSet?) {
        normalTextColor = ContextCompat.getColor(context, R.color.lib_text_color_secondary)
        lastTextColor = ContextCompat.getColor(context, R.color.lib_text_color_highlight)
        // Stays 0 when no attributes are given or the size attribute is absent.
        var textSize = 0f
        attrs?.let {
            // run makes the TypedArray the receiver, so the getters below read from it; it is
            // recycled once they are done.
            context.obtainStyledAttributes(it, R.styleable.BreadCrumbView).run {
                normalTextColor =
                    getColor(R.styleable.BreadCrumbView_breadcrumb_normal_color, normalTextColor)
                lastTextColor = getColor(
                    R.styleable.BreadCrumbView_breadcrumb_highlight_color,
                    lastTextColor
                )
                isTextBold = getBoolean(R.styleable.BreadCrumbView_breadcrumb_text_bold, false)
                // This is null when the attribute is absent.
                splitDrawable = getDrawable(R.styleable.BreadCrumbView_breadcrumb_split_image)
                splitImageMarginLeft = getDimensionPixelSize(
                    R.styleable.BreadCrumbView_breadcrumb_split_image_marginLeft,
                    0
                )
                splitImageMarginRight = getDimensionPixelSize(
                    R.styleable.BreadCrumbView_breadcrumb_split_image_marginRight,
                    0
                )
                textSize = getDimension(R.styleable.BreadCrumbView_breadcrumb_text_size, textSize)
                recycle()
            }
        }
        val customStyle = BreadCrumbsAdapter.CustomStyle(
            normalTextColor,
            lastTextColor,
            textSize,
            isTextBold,
            splitDrawable,
            splitImageMarginLeft,
            splitImageMarginRight
        )

        this.nBreadCrumbsAdapter = BreadCrumbsAdapter(context, nBreadBeanListData, customStyle)
        this.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        this.adapter = nBreadCrumbsAdapter
        nBreadCrumbsAdapter.setOnItemClickListener(nOnItemClickListener)
    }

    /**
     * Maps a tapped position to its crumb, switches to that crumb's parent, and trims the trail so
     * the tapped crumb is last.
     */
    private var nOnItemClickListener =
        object : BaseSimpleRecycleAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseSimpleRecycleAdapter<*>, position: Int) {
                // The position indexes the breadcrumb list directly, so it assumes the adapter
                // shows one item per crumb in the same order.
                val breadBeanBean: BreadCrumbBean<T> = nBreadBeanListData.get(position)
                onSelect(breadBeanBean.parent)
                //删除position后面的所有，保留position
                popDataListUntil(position)
                // Called after the list has been trimmed, so the redraw shows the shortened trail.
                nBreadCrumbsAdapter.notifyDataSetChanged()
            }
        }

    /**
     * 数据数量偏移
     */
    internal fun popDataListUntil(index: Int) {
        // Example: with 4 crumbs and index 1, the crumbs at 3 and then 2 are removed, leaving 2.
        // An index at or beyond the last crumb removes nothing.
        while (nBreadBeanListData.size > index + 1) {
            nBreadBeanListData.removeAt(nBreadBeanListData.size - 1);
        }
    }

    /**
     * 切换父节点
     *
     * @param parent
     */
    internal fun onSelect(parent: T) {
        // Without a listener this does nothing, yet the trail is still trimmed by the caller.
        nOnChangeParentListener?.onChangeParent(parent);
    }

    override fun setOnChangeParentListener(onChangeParentListener: IOnChangeParentListener<T>) {
        nOnChangeParentListener = onChangeParentListener
    }

    override fun onEnterNextLevel(breadcrumbsName: String, parent: T) {
        // The name is what the crumb displays; parent is what a later tap on this crumb reports
        // back.
        addBreadCrumb(breadcrumbsName, parent);
    }

    override fun onEnterPreLevel(breadcrumbsName: String, parent: T) {
        // Both arguments are ignored; only the last crumb is removed. This needs at least one
        // crumb, because removeAt(-1) on an empty ArrayList throws IndexOutOfBoundsException.
        delLastBreadCrumb()
    }

    private fun addBreadCrumb(breadcrumbsName: String, parent: T) {
        nBreadBeanListData.add(BreadCrumbBean(breadcrumbsName, parent))
        nBreadCrumbsAdapter.notifyDataSetChanged()
        // Scrolls so the newest, deepest crumb is visible even when the trail is wider than the
        // view.
        scrollToPosition(nBreadBeanListData.size - 1)
    }

    private fun delLastBreadCrumb() {
        // Removes the deepest crumb without notifying the change-parent listener; the caller has
        // already changed level.
        nBreadBeanListData.removeAt(nBreadBeanListData.size - 1)
        nBreadCrumbsAdapter.notifyDataSetChanged()
    }
}
