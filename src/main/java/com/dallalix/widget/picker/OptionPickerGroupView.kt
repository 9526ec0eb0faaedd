/*
 * A horizontal row of PickerView columns, one per option list, with a single selection band drawn
 * across the whole width behind them. All settings live in a Builder, which comes either from XML
 * attributes or from the caller; init stores it, resolves the band drawable and creates the
 * columns. Data lists, cached selections and the shared visible-item count are keyed by column
 * index and outlive the columns, so setOptionsViewCount can rebuild the columns and refill them.
 * Each column reports its selected item's rect, and onDraw places the band from it. Setters update
 * the builder first, then push the change into the existing columns.
 */
package com.dallalix.widget.picker

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SparseArray
import android.widget.LinearLayout
import com.dallalix.widget.R
import com.dallalix.widget.picker.bean.OptionsPickerGroupAttrBean
import com.dallalix.widget.picker.listener.OnOptionSelectListener
import com.dallalix.widget.picker.listener.OnOptionsViewSelectListener
import com.dallalix.widget.picker.util.AttrUtil

/**
 * Description：多项选择选择器
 *
 */
class OptionPickerGroupView : LinearLayout {

    /**
     * Largest data-list size over all columns, from findMaxOptionsDataSize, passed to every
     * column's setVisibleItemCount so all columns get the same count; it stays 0 until data is
     * set.
     */
    private var mGroupOptionsSize: Int = 0
    //当前选中的选项
    private val mOptionsCurrentSelectList = SparseArray<Int>() //key:optionViewIndex,value:option pos
    //当前选项选择器视图
    private val mPickerViewList = SparseArray<PickerView>() //key:optionViewIndex
    //当前选项数据源
    private val mOptionsDataList = SparseArray<List<Any>>() //key:optionViewIndex
    //选中项背景
    private lateinit var mSelectedBg: Drawable
    /**
     * Last rect reported by any column's selected-item listener, so whichever column reported last
     * wins; onDraw uses only its top and bottom.
     */
    private val mSelectedRect: RectF = RectF()
    /**
     * Assigned in init, which every constructor calls; setters change this same builder, so a
     * later init reuses every setting.
     */
    private lateinit var mBuilder: Builder

    /**
     * Fluent settings holder whose setters return this. The weight and style arrays are indexed by
     * column in addOptionsView, so each needs at least optionsViewCount entries when set.
     */
    class Builder(val context: Context) {
        var optionsViewCount: Int = 1
            private set
        var onOptionsViewSelectListener: OnOptionsViewSelectListener? = null
            private set
        var optionsSelectedBg: Drawable? = null
            private set
        var optionsViewWeight: FloatArray? = null
            private set
        var optionsViewStyle: IntArray? = null
            private set
        /**
         * Null means addOptionsView leaves each column's maximum as it is.
         */
        var maxOptionVisibleItemCount: Int? = null
        var optionsViewLoop: Boolean = false
            private set

        fun optionsViewCount(optionsViewCount: Int): Builder {
            this.optionsViewCount = optionsViewCount
            return this
        }

        fun onOptionsViewSelectListener(onOptionsViewSelectListener: OnOptionsViewSelectListener): Builder {
            this.onOptionsViewSelectListener = onOptionsViewSelectListener
            return this
        }

        fun optionsSelectedBg(optionsSelectedBg: Drawable?): Builder {
            this.optionsSelectedBg = optionsSelectedBg
            return this
        }

        fun optionsViewWeight(vararg optionsViewWeight: Float): Builder {
            this.optionsViewWeight = optionsViewWeight
            return this
        }

        fun optionsViewStyle(vararg optionsViewStyle: Int): Builder {
            this.optionsViewStyle = optionsViewStyle
            return this
        }

        fun maxOptionVisibleItemCount(maxOptionVisibleItemCount: Int): Builder {
            this.maxOptionVisibleItemCount = maxOptionVisibleItemCount
            return this
        }

        fun optionsViewLoop(optionsViewLoop: Boolean): Builder {
            this.optionsViewLoop = optionsViewLoop
            return this
        }

        /**
         * Goes through the builder constructor, which calls init.
         */
        fun build(): OptionPickerGroupView {
            return OptionPickerGroupView(this)
        }
    }

    //过滤空
    fun findMaxOptionsDataSize(): Int {
        // Scans only indices below optionsViewCount and skips columns with no data; lists of sizes
        // 3 and 7 give 7, and no data at all gives 0.
        var maxOptionsLength = 0
        for (i in 0 until mBuilder.optionsViewCount) {
            val optionsdata = mOptionsDataList.get(i)
            if (optionsdata != null) {
                maxOptionsLength = Math.max(optionsdata.size, maxOptionsLength)
            }
        }
        return maxOptionsLength
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * Reads the styleable into a bean, with a bean of resource defaults as fallback; only the
     * column count and the selected background come from XML, and every other builder setting
     * keeps its default.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        //构建器模式主要取xml值并生成builder
        val defBean = OptionsPickerGroupAttrBean()
        AttrUtil.makeDefaultOptionsPickerGroupAttrBean(defBean, resources)
        val bean = OptionsPickerGroupAttrBean()

        val a = context.obtainStyledAttributes(attrs, R.styleable.OptionPickerGroup)
        AttrUtil.obtainAttrsForOptionsPickerGroup(a,
                bean,
                defBean)
        // A TypedArray must be recycled once its values are read.
        a.recycle()

        init(Builder(context)
                .optionsViewCount(bean.optionsViewCount)
                .optionsSelectedBg(bean.optionSelectedBg))
    }

    /**
     * No AttributeSet, so only the builder's values apply.
     */
    constructor(builder: Builder) : super(builder.context, null) {
        init(builder)
    }

    fun init(builder: Builder) {
        // Must be set before addOptionsView, which reads every setting from it.
        mBuilder = builder

        var selectedBg: Drawable?
        selectedBg = builder.optionsSelectedBg
        // A null builder background falls back to the library's default drawable.
        if (selectedBg == null) {
            //默认
            selectedBg = resources.getDrawable(R.drawable.lib_picker_selected_bg)
        }
        mSelectedBg = selectedBg

        // LinearLayout skips onDraw when it has no background, so without this the selection band
        // would never be drawn.
        setWillNotDraw(false)
        addOptionsView()
    }

    //初始选项卡
    private fun addOptionsView() {
        // setOptionsViewCount removes the child views before this runs; the data and selection
        // maps are kept so the new columns get their old values.
        mPickerViewList.clear()

        for (i in 0 until mBuilder.optionsViewCount) {
            val currentPickerView = PickerView(mBuilder.context)

            //创建布局
            val layoutParams2 = LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT)

            // Width 0 plus weight splits the spare width by weight; with the default 1f each the
            // columns are equal, and weights 1 and 2 give one third and two thirds.
            if (mBuilder.optionsViewWeight != null) {
                layoutParams2.weight = mBuilder.optionsViewWeight!![i]
            } else {
                layoutParams2.weight = 1f
            }

            addView(currentPickerView, layoutParams2)

            //设置样式
            if (mBuilder.optionsViewStyle != null) {
                currentPickerView.setStyle(mBuilder.optionsViewStyle!![i])
            } else {
                currentPickerView.setStyle(-1)
            }

            currentPickerView.setIsLoop(mBuilder.optionsViewLoop)

            initOptionsViewListener(currentPickerView, i)

            mPickerViewList.put(i, currentPickerView)

            //设置数据源
            currentPickerView.setOptionData(mOptionsDataList.get(i))

            // Restores the cached selection and falls back to index 0 for a column that was never
            // selected.
            var currentSelectedItem = mOptionsCurrentSelectList.get(i)
            if (currentSelectedItem == null) {
                currentSelectedItem = 0
            }

            //设置当前项 位置0 index
            currentPickerView.setSelectedOptionIndex(currentSelectedItem)

            if (mBuilder.maxOptionVisibleItemCount != null) {
                currentPickerView.setMaxVisibleItemCount(mBuilder.maxOptionVisibleItemCount!!)
            }

            // All columns share the group maximum, which is 0 before any data is set.
            currentPickerView.setVisibleItemCount(mGroupOptionsSize)
            // The column gets no selected background of its own; the visible band comes from the
            // group's onDraw.
            currentPickerView.setSelectedOptionBg(null)
            // Every column writes into the one shared rect.
            currentPickerView.setOnSelectedItemRectChangeListener(object : PickerView.OnSelectedItemRectChangeListener {
                override fun onSelectedItemRectChange(rect: RectF) {
                    setSelectedRect(rect)
                }

            })
        }

    }

    /**
     * Replaces the column's select listener. The outer listener is read from mBuilder when the
     * event fires, so a listener set later is used without rebinding; it receives the column index
     * and the column's selectedOptionIndex.
     */
    fun initOptionsViewListener(currentPickerView: PickerView, currentIndex: Int) {
        //条目选择监听
        currentPickerView.setOnOptionSelectListener(object : OnOptionSelectListener {
            override fun onOptionSelect(index: Int) {
                if (mBuilder.onOptionsViewSelectListener != null) {
                    mBuilder.onOptionsViewSelectListener!!.onOptionSelect(currentIndex, currentPickerView.selectedOptionIndex)
                }
                // Cached so addOptionsView can restore the selection after a rebuild.
                mOptionsCurrentSelectList.put(currentIndex, index)
            }
        })
    }

    fun setOptionsData(vararg optionsdata: List<Any>): OptionPickerGroupView {
        // Clears all stored data first, so indices not passed in lose their data; lists beyond the
        // column count are stored but have no view.
        mOptionsDataList.clear()
        //支持设置数量不同
        for (i in optionsdata.indices) {
            val pickerView = mPickerViewList.get(i)
            pickerView?.setOptionData(optionsdata[i])
            mOptionsDataList.put(i, optionsdata[i])
        }

        // Sizes 5 and 12 give 12, which every column then gets as its visible-item count.
        mGroupOptionsSize = findMaxOptionsDataSize()
        //修改同步内容长度
        for (i in 0 until mBuilder.optionsViewCount) {
            mPickerViewList.get(i)?.setVisibleItemCount(mGroupOptionsSize)
        }

        return this
    }

    /**
     * Replaces one column's data and keeps the others, then recomputes the shared count the same
     * way as the vararg form.
     */
    fun setOptionsData(optionViewIndex: Int, optionsData: List<Any>): OptionPickerGroupView {
        val pickerView = mPickerViewList.get(optionViewIndex)
        pickerView?.setOptionData(optionsData)
        mOptionsDataList.put(optionViewIndex, optionsData)
        mGroupOptionsSize = findMaxOptionsDataSize()

        for (i in 0 until mBuilder.optionsViewCount) {
            mPickerViewList.get(i)?.setVisibleItemCount(mGroupOptionsSize)
        }
        return this
    }

    fun getPickerViewByIndex(index: Int): PickerView? {
        return mPickerViewList.get(index)
    }

    fun setOptionsSelectedIndex(optionViewIndex: Int, selectedItemIndex: Int): OptionPickerGroupView {
        val pickerView = mPickerViewList.get(optionViewIndex)
        pickerView?.setSelectedOptionIndex(selectedItemIndex)

        // Cached even when no column exists at that index, so the selection applies once the
        // columns are rebuilt.
        mOptionsCurrentSelectList.put(optionViewIndex, selectedItemIndex)
        return this
    }

    fun setAllOptionsSelectedIndex(vararg selectedItemIndices: Int): OptionPickerGroupView {
        for (i in selectedItemIndices.indices) {
            val pickerView = mPickerViewList.get(i)
            pickerView?.setSelectedOptionIndex(selectedItemIndices[i])
            mOptionsCurrentSelectList.put(i, selectedItemIndices[i])
        }
        return this
    }

    /**
     * Reads each column's live selectedOptionIndex instead of the cache; an index with no column
     * stays 0.
     */
    val allOptionsSelect: IntArray
        get() {
            val indices = IntArray(mBuilder.optionsViewCount)
            for (i in 0 until mBuilder.optionsViewCount) {
                val pickerView = mPickerViewList.get(i)
                if (pickerView != null) {
                    indices[i] = pickerView.selectedOptionIndex
                }
            }
            return indices
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The band spans the full width inside the horizontal padding; its vertical extent is the
        // reported rect shifted by paddingTop, so a rect from 100 to 150 with paddingTop 8 gives
        // bounds 108 to 158. Children draw after onDraw, so the band sits beneath the columns.
        mSelectedBg.setBounds(paddingLeft,
                (mSelectedRect.top + paddingTop).toInt(),
                measuredWidth - paddingRight,
                (mSelectedRect.bottom + paddingTop).toInt()
        )

        mSelectedBg.draw(canvas)
    }

    fun setSelectedBg(selectedBg: Drawable) {
        // Changes only the drawn background, not the builder, so the next init resets it from
        // builder.optionsSelectedBg.
        this.mSelectedBg = selectedBg
    }

    fun setSelectedRect(selectedRect: RectF) {
        mSelectedRect.set(selectedRect)
    }

    /**
     * Rebuilds every column from scratch; weights, styles, loop flag, data and cached selections
     * are then applied again from the builder and the maps.
     */
    fun setOptionsViewCount(optionsViewCount: Int): OptionPickerGroupView {
        mBuilder.optionsViewCount(optionsViewCount)
        removeAllViews()
        init(mBuilder)
        return this
    }

    fun setOnOptionsViewSelectListener(onOptionsViewSelectListener: OnOptionsViewSelectListener): OptionPickerGroupView {
        mBuilder.onOptionsViewSelectListener(onOptionsViewSelectListener)

        // Rebinds the listeners of existing columns; new columns get theirs in addOptionsView.
        for (i in 0 until mBuilder.optionsViewCount) {
            val pickerView = mPickerViewList.get(i)
            if (pickerView != null) {
                initOptionsViewListener(pickerView, i)
            }
        }
        return this
    }

    fun setOptionsSelectedBg(optionsSelectedBg: Drawable?): OptionPickerGroupView {
        // Updates only the builder, so the change shows after the next init; setSelectedBg changes
        // the drawn band at once.
        mBuilder.optionsSelectedBg(optionsSelectedBg)
        return this
    }

    fun setOptionsViewWeight(vararg optionsViewWeight: Float): OptionPickerGroupView {
        mBuilder.optionsViewWeight(*optionsViewWeight)
        for (i in optionsViewWeight.indices) {
            val pickerView = mPickerViewList.get(i)
            if (pickerView != null) {
                val layoutParams2 = pickerView.layoutParams
                        as LinearLayout.LayoutParams

                layoutParams2.weight = optionsViewWeight[i]
                // Setting layoutParams again makes the parent lay out again with the new weight.
                pickerView.layoutParams = layoutParams2
                pickerView.invalidate()
            }
        }
        return this
    }

    fun setOptionsViewStyle(vararg optionsViewStyle: Int): OptionPickerGroupView {
        mBuilder.optionsViewStyle(*optionsViewStyle)
        for (i in optionsViewStyle.indices) {
            val pickerView = mPickerViewList.get(i)
            pickerView?.setStyle(optionsViewStyle[i])
            // Called after setStyle, in the same order as in addOptionsView.
            pickerView?.setSelectedOptionBg(null)
            pickerView?.invalidate()
        }
        return this
    }

    fun setMaxOptionVisibleItemCount(maxOptionVisibleItemCount: Int): OptionPickerGroupView {
        // Saved in the builder so a rebuild keeps it, then applied to the existing columns.
        mBuilder.maxOptionVisibleItemCount(maxOptionVisibleItemCount)
        for (i in 0 until mBuilder.optionsViewCount) {
            val pickerView = mPickerViewList.get(i)
            if (pickerView != null) {
                pickerView.setMaxVisibleItemCount(maxOptionVisibleItemCount)
                pickerView.invalidate()
            }
        }
        return this
    }

    fun setOptionsViewLoop(optionsViewLoop: Boolean): OptionPickerGroupView {
        // Saved in the builder so a rebuild keeps it, then applied to the existing columns.
        mBuilder.optionsViewLoop(optionsViewLoop)
        for (i in 0 until mBuilder.optionsViewCount) {
            val pickerView = mPickerViewList.get(i)
            if (pickerView != null) {
                pickerView.setIsLoop(optionsViewLoop)
                pickerView.invalidate()
            }
        }
        return this
    }
}
