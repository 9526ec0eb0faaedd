/*
 * Lets the user choose one item per level of a hierarchy, one level at a time. A RecyclerView,
 * driven by LevelPickerRvAdapter, lists the choices for one level. Above it, a stack of rows in
 * mPickedListLayout shows the path chosen so far and ends in a row for the next level to pick. A
 * LevelPickerAdapter supplies the level names, the root items and each item's children. Clicking a
 * list item goes through OnItemClickImpl, which updates mPickedDataList, loads the next level and
 * patches the rows with addPickedView; clicking a row goes through OnPickedItemClick, which
 * reloads that row's level. setPickedData instead rebuilds the rows from a whole path, and styling
 * for every piece comes from the shared mCustomUIBean.
 */
package com.dallalix.widget.levelpicker

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.support.annotation.StyleRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.dallalix.widget.R
import com.dallalix.widget.levelpicker.internal.AttrUtil
import com.dallalix.widget.levelpicker.internal.LevelPickerRvAdapter
import com.dallalix.widget.levelpicker.internal.LevelpickerAttrBean
import com.dallalix.widget.levelpicker.internal.Utils

class LevelPickerView : LinearLayout {

    private var mPickedPositionList: List<Int>? = null
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Level names taken from the adapter; its size is the number of levels and the index is the
     * level number used everywhere below.
     */
    private var mLevelList: List<String> = arrayListOf() // 各级别的名称
    /**
     * Entry i is the pick at level i; entries deeper than the last clicked level are trimmed, so
     * the list is always a path from the root.
     */
    private var mPickedDataList: ArrayList<PickedData> = arrayListOf() // 存储选中的各级别数据
    /**
     * One listener instance shared by every row in the picked stack; it tells rows apart by their
     * tag.
     */
    private var mOnPickedItemClick = OnPickedItemClick()
    private lateinit var mPickedListLayout: LinearLayout
    private var mOnLevelPickedListener: OnLevelPickedListener? = null
    private lateinit var mLevelPickerRvAdapter: LevelPickerRvAdapter
    private var mLevelPickerAdapter: LevelPickerAdapter? = null
    private lateinit var mLineView: View
    /**
     * True once the path ends at a leaf, either at the last level or at an item whose child list
     * is null or empty.
     */
    private var mHasPickedAllLevel = false // 是否选择了各级别的值
    /**
     * Colours, background and divider settings read by every row, dot and the list adapter;
     * initAttr replaces it outright when there are no attrs.
     */
    private var mCustomUIBean = LevelpickerAttrBean()
    private lateinit var mContext: Context

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * initAttr must run before init, because init hands mCustomUIBean to LevelPickerRvAdapter and
     * initAttr may replace that object; in the other order the adapter would keep a stale bean.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context

        initAttr(attrs)
        init(context)
    }


    /**
     * With attrs, AttrUtil fills the existing mCustomUIBean from the typed array, with the freshly
     * made default bean also passed; without attrs the default bean becomes mCustomUIBean itself.
     */
    private fun initAttr(attrs: AttributeSet?) {
        val defaultAttrBean = AttrUtil.makeDefaultLevelpickerAttrBean(context)
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LevelPickerDialog)
            AttrUtil.obtainAttrsForLevelPickerDialog(typedArray, mCustomUIBean, defaultAttrBean)
            typedArray.recycle()
        } else {
            mCustomUIBean = defaultAttrBean
        }
    }

    /**
     * Inflating with this view as root attaches the layout's children here, so the ids below are
     * looked up inside this view.
     */
    private fun init(context: Context) {
        orientation = VERTICAL
        val rootView = LayoutInflater.from(context).inflate(R.layout.lib_levelpicker, this)
        mPickedListLayout = rootView.findViewById(R.id.ll_result_list)
        mLineView = rootView.findViewById(R.id.horizontal_line)
        initRecyclerView(rootView)
        applyStyle()
    }


    @Deprecated(message = "请使用setStyle方法自定义UI")
    fun setAccentColor(accentColor: Int) {
        // Only the bean changes; views built earlier keep their colours, and rows and dots created
        // afterwards pick up the new accent.
        mCustomUIBean.setAccentColor(accentColor)
    }


    fun setStyle(@StyleRes styleId: Int) {
        // The same bean is passed for both bean arguments, and applyStyle then refreshes only the
        // background and divider colour, not rows that already exist.
        AttrUtil.obtainStyleForLevelPickerDialog(mContext, styleId, mCustomUIBean, mCustomUIBean)
        applyStyle()
    }


    /**
     * Returns the live bean, not a copy, so changes made through it affect this view.
     */
    internal val customUIBean: LevelpickerAttrBean
        get() = mCustomUIBean


    private fun applyStyle() {
        // The background is replaced only when the bean has one; otherwise the current background
        // stays.
        mCustomUIBean.getBackground()?.let { background = it }
        // Looks the divider up by id; this is the same view later held in mLineView.
        findViewById<View>(R.id.horizontal_line).setBackgroundColor(mCustomUIBean.getDividerColor())
    }

    private fun initRecyclerView(rootView: View) {
        mRecyclerView = rootView.findViewById(R.id.rv)
        val layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.layoutManager = layoutManager
        mLevelPickerRvAdapter = LevelPickerRvAdapter(mContext, mCustomUIBean)
        mRecyclerView.adapter = mLevelPickerRvAdapter

        // During construction mLevelPickerAdapter is still null, so this block does not run then;
        // the list is first filled by setAdapter.
        mLevelPickerAdapter?.let {
            mLevelPickerRvAdapter.setData(0, it.getLevelList()[0], it.getRootDataList())
        }

        mLevelPickerRvAdapter.onItemClickListener = OnItemClickImpl()
    }


    fun setOnLevelPickedListener(onLevelPickedListener: OnLevelPickedListener) {
        mOnLevelPickedListener = onLevelPickedListener
    }


    /**
     * Returns the internal list itself, so later clicks change what the caller holds; the listener
     * callback receives a copy instead.
     */
    fun getPickedData(): List<PickedData> {
        return mPickedDataList
    }

    /**
     * 判断结束是否选择了所有
     */
    val hasPickedAllLevel: Boolean
        get() = mHasPickedAllLevel

    /**
     * 显示已经选中的数据
     */
    fun setPickedPositionList(pickedPositionList: List<Int>?): List<PickedData>? {
        // Utils turns the positions into PickedData against the current adapter; the result is
        // shown by setPickedData and also returned.
        val tempPickedDataList = Utils.getPickedDataList(pickedPositionList, mLevelPickerAdapter)
        setPickedData(tempPickedDataList)
        return tempPickedDataList
    }

    /**
     * 显示已经选中的数据
     */
    fun setPickedData(pickedDataList: List<PickedData>?) {
        // Cleared first and set true again below only when the given path ends at a leaf.
        mHasPickedAllLevel = false
        mPickedListLayout.removeAllViews()

        // A null or empty path is treated as a reset: the root items are shown under level 0's
        // name, the record is cleared and the divider is hidden.
        if (pickedDataList == null || pickedDataList.size == 0) {
            // 显示所有层级数据（重置选择，全新开始）
            mLevelPickerAdapter?.let {
                mLevelPickerRvAdapter.setData(0, mLevelList[0], it.getRootDataList())
            }
            mPickedDataList.clear()
            mLineView.visibility = View.GONE
        } else {
            mLineView.visibility = View.VISIBLE

            // 作为选中数据的记录
            mPickedDataList.clear()
            // The entries are copied into the view's own list, so the caller's list is not kept.
            mPickedDataList.addAll(pickedDataList)

            // Example with three levels and two picks: nextLevel 2, currentLevel 1, parentLevel 0.
            val nextLevel = pickedDataList.size
            val currentLevel = nextLevel - 1
            val parentLevel = nextLevel - 2

            mLevelPickerAdapter?.let {
                // A path as long as the level list is complete. The list then shows the last
                // pick's siblings, taken from the parent's children or from the root when there is
                // only one level, with the picked position passed in.
                if (nextLevel == mLevelList.size) {
                    // 最后一级别， 选择到了最下面，选择了所有
                    val dataList: List<IData>? = if (parentLevel < 0) {
                        it.getRootDataList()
                    } else {
                        it.getChildDataList(parentLevel, pickedDataList[parentLevel].data)
                    }
                    if (dataList != null && dataList.size > 0) {
                        mLevelPickerRvAdapter.setData(currentLevel, mLevelList[currentLevel], dataList, pickedDataList[currentLevel].position)
                        mRecyclerView.scrollToPosition(mPickedDataList[currentLevel].position + 1) // rv 滚动到上次选择的位置
                    }
                    mHasPickedAllLevel = true
                } else {
                    // 未选择到最下面（未选择所有的情况）
                    val childDataList = it.getChildDataList(currentLevel, pickedDataList[currentLevel].data)
                    // The last pick has children, so the path is not finished and the next level's
                    // items are listed.
                    if (childDataList != null && childDataList.size > 0) {
                        // 选择到了孩子层级，显示孩子层的数据
                        mLevelPickerRvAdapter.setData(nextLevel, mLevelList[nextLevel], childDataList)
                    } else {

                        // The last pick has no children, so the path counts as complete. Its
                        // siblings are shown: the parent's children, or the root list when the
                        // pick is at level 0.
                        if (parentLevel >= 0) {
                            val grandPaLevelDate = it.getChildDataList(parentLevel, pickedDataList[parentLevel].data)
                            if (grandPaLevelDate != null && grandPaLevelDate.size > 0) {
                                // 选到了子集，显示兄弟层级
                                mLevelPickerRvAdapter.setData(currentLevel, mLevelList[currentLevel], grandPaLevelDate, pickedDataList[currentLevel].position)
                                mRecyclerView.scrollToPosition(mPickedDataList[currentLevel].position + 1) // rv 滚动到上次选择的位置
                            }
                        } else {
                            val levelZeroDate = it.getRootDataList()
                            if (levelZeroDate != null) {
                                mLevelPickerRvAdapter.setData(0, mLevelList[0], levelZeroDate, pickedDataList[0].position)
                                mRecyclerView.scrollToPosition(mPickedDataList[0].position + 1) // rv 滚动到上次选择的位置
                            }
                        }
                        mHasPickedAllLevel = true
                    }
                }
            }

            // The rows are rebuilt from scratch, and the row for level 0 is always the top row.
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // 第一级数据
            val topView = getPickedTopItemView(pickedDataList[0].data, 0)
            mPickedListLayout.addView(topView, lp)

            // 选择过程的中间行控件（等级差大于1时才会有）
            var centerItemUtil = pickedDataList.size - 1
            if (mHasPickedAllLevel) {
                centerItemUtil = pickedDataList.size - 2   // 最后一行控件PickPointView显示值即可，无需重复
            }


            // Middle rows exist only when there are at least two picks.
            if (1 <= centerItemUtil) {
                for (i in 1..centerItemUtil) {
                    val node = mPickedDataList[i].data
                    val pickedCenterItemView = getPickedCenterItemView(node, i)
                    val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    mPickedListLayout.addView(pickedCenterItemView, lp)
                }
            }


            // 最后一级控件显示
            if (centerItemUtil + 1 == pickedDataList.size) {
                // 未选择所有，显示下一级的待选行
                val pickedBottomItemView = getPickedBottomItemView(null, nextLevel)
                // This branch is taken when the path is incomplete: every pick has a row and a
                // pending row for nextLevel is added.
                mPickedListLayout.addView(pickedBottomItemView, lp)
                (pickedBottomItemView.findViewById(R.id.tv_name) as TextView).setTextColor(mCustomUIBean.getAccentColor())
            } else {
                // A value of -1 only arises from a single complete pick. The top row is then the
                // last row, so its lower connector is hidden and it takes the accent colour.
                if (centerItemUtil == -1) {
                    topView.findViewById<View>(R.id.flag_line_bottom).visibility = View.INVISIBLE
                    (topView.findViewById(R.id.tv_name) as TextView).setTextColor(mCustomUIBean.getAccentColor())
                } else {
                    // For a complete path, the last pick goes into a bottom row tagged with its
                    // own level, showing its name and a filled dot.
                    val pickedBottomItemView = getPickedBottomItemView(pickedDataList[pickedDataList.size - 1].data, pickedDataList.size - 1)
                    mPickedListLayout.addView(pickedBottomItemView, lp)
                    (pickedBottomItemView.findViewById(R.id.tv_name) as TextView).setTextColor(mCustomUIBean.getAccentColor())
                }
            }

        }
    }

    /**
     * 设置数据源
     */
    fun setAdapter(levelPickerAdapter: LevelPickerAdapter) {
        // Reset through setPickedData(null), which clears any old path and lists the root items.
        mLevelPickerAdapter = levelPickerAdapter
        mLevelList = levelPickerAdapter.getLevelList()
        setPickedData(null)
    }


    /**
     * 添加已选择文字显示
     */
    private fun addPickedView(pickedLevel: Int) {
        // Patches the row stack after a click at pickedLevel instead of rebuilding it. Row i is
        // normally tagged i, and the last row is the next level to pick or a finished last pick.
        val itemCount = mPickedListLayout.childCount
        mLineView.visibility = View.VISIBLE

        // With no rows yet, this is the first pick: a top row for it is added, followed by a
        // pending row for the next level.
        if (itemCount == 0) {
            // 第一次添加， 非最后一级
            val node = mPickedDataList[pickedLevel].data
            val pickedTopItemView = getPickedTopItemView(node, pickedLevel)
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            mPickedListLayout.addView(pickedTopItemView, lp)
            val pickedBottomItemView = getPickedBottomItemView(null, pickedLevel + 1)
            mPickedListLayout.addView(pickedBottomItemView, lp)

        } else if (pickedLevel == mLevelList.size - 1) {
            // 最后一级， 更新pointLine
            val pickedBottomItemView = mPickedListLayout.getChildAt(mPickedListLayout.childCount - 1)
            (pickedBottomItemView.findViewById(R.id.tv_name) as TextView).text = mPickedDataList[pickedLevel].data.getShowName()
            pickedBottomItemView.findViewById<View>(R.id.point).background = getPickedPointDrawable(true)

        } else {
            // A shallower level was picked again while deeper rows exist. Example: rows for levels
            // 0, 1, 2 plus pending level 3, re-pick level 1: row 1 is renamed, rows 2 and 3 are
            // removed, and a pending row for level 2 is added.
            if (itemCount > pickedLevel + 2) {
                // 更改
                val childView = mPickedListLayout.getChildAt(pickedLevel)
                (childView.findViewById(R.id.tv_name) as TextView).text = mPickedDataList[pickedLevel].data.getShowName()
                while (mPickedListLayout.childCount > pickedLevel + 1) {
                    mPickedListLayout.removeViewAt(mPickedListLayout.childCount - 1)
                }
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val bottomView = getPickedBottomItemView(null, pickedLevel + 1)
                mPickedListLayout.addView(bottomView, lp)
            } else if (itemCount == pickedLevel + 2) {
                // 更改倒数第二行，重置最后一行
                val childView = mPickedListLayout.getChildAt(pickedLevel)
                (childView.findViewById(R.id.tv_name) as TextView).text = mPickedDataList[pickedLevel].data.getShowName()
                val bottomView = mPickedListLayout.getChildAt(mPickedListLayout.childCount - 1)
                (bottomView.findViewById(R.id.tv_name) as TextView).text = formatPleasePicker(mLevelList[pickedLevel + 1])
                bottomView.findViewById<View>(R.id.point).background = getPickedPointDrawable(false)
                // The last row may have held a deeper pick; its tag is reset so clicking it lists
                // level pickedLevel + 1.
                bottomView.tag = pickedLevel + 1
            } else {
                // This branch is reached when the stack ends in the row for pickedLevel itself.
                // That row is swapped for a filled row and a new pending row for the next level is
                // appended.
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // A single remaining row is the top row, so it is rebuilt as a top row with its
                // upper connector hidden.
                if (itemCount - 1 == 0) {
                    val node = mPickedDataList[pickedLevel].data
                    val pickedTopItemView = getPickedTopItemView(node, pickedLevel)
                    mPickedListLayout.removeViewAt(itemCount - 1)
                    mPickedListLayout.addView(pickedTopItemView, lp)
                } else {
                    // 中间, 删除原来的最后一行，添加新选中的中间行
                    val node = mPickedDataList[pickedLevel].data
                    val pickedCenterItemView = getPickedCenterItemView(node, pickedLevel)
                    mPickedListLayout.removeViewAt(itemCount - 1)
                    mPickedListLayout.addView(pickedCenterItemView, lp)

                }
                val pickedBottomItemView = getPickedBottomItemView(null, pickedLevel + 1)
                mPickedListLayout.addView(pickedBottomItemView, lp)
            }
        }
        // The new last row is the one highlighted.
        focusPickedItem(mPickedListLayout.childCount - 1)
    }


    /**
     * Top row: tagged with its level, upper connector hidden, filled dot, with both connectors in
     * the accent colour.
     */
    private fun getPickedTopItemView(node: IData, level: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.lib_levelpicker_item_picked, this, false)
        view.tag = level
        (view.findViewById(R.id.tv_name) as TextView).text = node.getShowName()
        (view.findViewById(R.id.tv_name) as TextView).setTextColor(mCustomUIBean.getNormalColor())
        view.findViewById<View>(R.id.flag_line_top).visibility = View.INVISIBLE
        view.findViewById<View>(R.id.point).background = getPickedPointDrawable(true)
        view.setOnClickListener(mOnPickedItemClick)

        view.findViewById<View>(R.id.flag_line_top).setBackgroundColor(mCustomUIBean.getAccentColor())
        view.findViewById<View>(R.id.flag_line_bottom).setBackgroundColor(mCustomUIBean.getAccentColor())

        return view
    }


    /**
     * 最后一级显示
     */
    private fun getPickedBottomItemView(node: IData?, level: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.lib_levelpicker_item_picked, this, false)
        view.tag = level

        (view.findViewById(R.id.tv_name) as TextView).setTextColor(mCustomUIBean.getNormalColor())
        view.findViewById<View>(R.id.flag_line_bottom).visibility = View.INVISIBLE

        if (node == null) {
            (view.findViewById(R.id.tv_name) as TextView).text = formatPleasePicker(mLevelList[level])
            view.findViewById<View>(R.id.point).background = getPickedPointDrawable(false)
        } else {
            (view.findViewById(R.id.tv_name) as TextView).text = node.getShowName()
            view.findViewById<View>(R.id.point).background = getPickedPointDrawable(true)
        }
        view.setOnClickListener(mOnPickedItemClick)

        view.findViewById<View>(R.id.flag_line_top).setBackgroundColor(mCustomUIBean.getAccentColor())
        view.findViewById<View>(R.id.flag_line_bottom).setBackgroundColor(mCustomUIBean.getAccentColor())

        return view
    }


    /**
     * Middle row: both connectors stay visible and the dot is filled.
     */
    private fun getPickedCenterItemView(node: IData, level: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.lib_levelpicker_item_picked, this, false)
        view.tag = level

        (view.findViewById(R.id.tv_name) as TextView).text = node.getShowName()
        (view.findViewById(R.id.tv_name) as TextView).setTextColor(mCustomUIBean.getNormalColor())

        view.setOnClickListener(mOnPickedItemClick)
        view.findViewById<View>(R.id.point).background = getPickedPointDrawable(true)

        view.findViewById<View>(R.id.flag_line_top).setBackgroundColor(mCustomUIBean.getAccentColor())
        view.findViewById<View>(R.id.flag_line_bottom).setBackgroundColor(mCustomUIBean.getAccentColor())

        return view
    }

    /**
     * 已经选择数据列表的指示点
     */
    private fun getPickedPointDrawable(isSolid: Boolean): Drawable {
        var drawable: GradientDrawable
        if (isSolid) {
            drawable = ContextCompat.getDrawable(context, R.drawable.lib_circle_solid) as GradientDrawable
            drawable.setColor(mCustomUIBean.getAccentColor())
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.lib_circle) as GradientDrawable
            drawable.setStroke(mContext.resources.getDimensionPixelSize(R.dimen.lib_level_picker_stroke), mCustomUIBean.getAccentColor())
        }
        return drawable
    }


    /**
     * Inserts the level name into the prompt format string from resources.
     */
    private fun formatPleasePicker(levelName: String): String {
        return String.format(mContext.getString(R.string.lib_levelpicker_please), levelName)
    }


    /**
     * Every row goes back to the normal colour, then the row at focusIndex gets the accent;
     * focusIndex must be a valid row index.
     */
    private fun focusPickedItem(focusIndex: Int) {
        val itemCount = mPickedListLayout.childCount
        for (i in 0 until itemCount) {
            (mPickedListLayout.getChildAt(i).findViewById(R.id.tv_name) as TextView).setTextColor(mCustomUIBean.getNormalColor())
        }
        (mPickedListLayout.getChildAt(focusIndex).findViewById(R.id.tv_name) as TextView).setTextColor(mCustomUIBean.getAccentColor())
    }

    /**
     * 选中事件回调
     */
    private inner class OnItemClickImpl : LevelPickerRvAdapter.OnItemClickListener {
        /**
         * Overwrites the pick at this level or appends it. add(level, …) needs the list size to
         * equal level, so a click may come at most one level past the last pick. Example: size 3,
         * click at level 1 replaces entry 1 and the trim leaves size 2.
         */
        override fun onItemClick(level: Int, position: Int, data: IData) {
            if (mPickedDataList.size >= level + 1) {
                mPickedDataList[level] = PickedData(data, position)
            } else {
                mPickedDataList.add(level, PickedData(data, position))
            }
            if (mPickedDataList.size > level + 1) {
                while (mPickedDataList.size > level + 1) {
                    mPickedDataList.removeAt(mPickedDataList.size - 1)
                }
            }

            // When more levels follow and the item has children, the next level is listed and the
            // rows are patched. Otherwise the item is a leaf: the path is complete and the
            // listener is told, while the rows and list are left as they are here.
            if (level + 1 < mLevelList.size) {
                mLevelPickerAdapter?.let {
                    val childDataList = it.getChildDataList(level, data)
                    if (childDataList != null && childDataList.size > 0) {
                        mLevelPickerRvAdapter.setData(level + 1, mLevelList[level + 1], childDataList)
                        addPickedView(level)
                        mHasPickedAllLevel = false
                    } else {
                        mHasPickedAllLevel = true
                        // The listener receives a copy, so later clicks do not change the list it
                        // was given.
                        mOnLevelPickedListener?.onLevelPicked(mPickedDataList.toMutableList())
                    }
                }
            } else {
                // At the last level the rows are patched only if the stack already has rows; the
                // path is always complete here.
                if (mPickedListLayout.childCount > 0) addPickedView(level)
                mHasPickedAllLevel = true
                mOnLevelPickedListener?.onLevelPicked(mPickedDataList.toMutableList())
            }
        }
    }


    /**
     * 定义 顶部已经选中的条目的点击事件的行为
     * 选择某一层级定位值，其中有孩子时（例如：选择省份，但是已选市非其孩子），则会显示其孩子数据
     */
    private inner class OnPickedItemClick : View.OnClickListener {
        override fun onClick(v: View) {
            // The tag holds the row's level and is set whenever a row is built.
            val level = v.tag as Int
            mLevelPickerAdapter?.let {
                // Level 0 lists the root items with the saved pick passed in; mPickedDataList[0]
                // exists whenever any row does.
                if (level == 0) {
                    //显示根层级
                    val rootDataList = it.getRootDataList()
                    mLevelPickerRvAdapter.setData(level, mLevelList[level], rootDataList, mPickedDataList[level].position)
                    mRecyclerView.scrollToPosition(mPickedDataList[level].position + 1)
                } else {
                    // 非根层
                    val parentData = mPickedDataList[level - 1].data
                    // Other levels list the children of the previous level's pick. When this level
                    // already has a pick it is passed in and scrolled to; a pending row lists the
                    // items without one.
                    val childDataList = it.getChildDataList(level - 1, parentData)
                    if (childDataList != null && childDataList.size > 0) {
                        if (level < mPickedDataList.size) {
                            mLevelPickerRvAdapter.setData(level, mLevelList[level], childDataList, mPickedDataList[level].position)
                            mRecyclerView.scrollToPosition(mPickedDataList[level].position + 1)
                        } else {
                            mLevelPickerRvAdapter.setData(level, mLevelList[level], childDataList)
                        }
                    }
                }
            }
            // Recolours every row like focusPickedItem, but highlights the clicked row; this is
            // the same layout as mPickedListLayout.
            val resultListLayout = findViewById<LinearLayout>(R.id.ll_result_list)
            val count = resultListLayout.childCount
            for (i in 0 until count) {
                (resultListLayout.getChildAt(i).findViewById(R.id.tv_name) as TextView).setTextColor(mCustomUIBean.getNormalColor())
            }
            (v.findViewById(R.id.tv_name) as TextView).setTextColor(mCustomUIBean.getAccentColor())
        }
    }


}
