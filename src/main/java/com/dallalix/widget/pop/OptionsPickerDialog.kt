/*
 * Shows a bottom pop dialog holding a group of option picker columns, with an optional search bar
 * above them. setBuilder stores the builder and then sizes two per-column caches, one for data
 * lists and one for selected indices, from optionsViewCount. onAttach turns the builder into an
 * OptionPickerGroupView.Builder, and initView builds the group view, replays both caches into it
 * and stacks it under the search bar. Setters called before the view exists only fill the caches;
 * later calls go to the view and the caches. setBuilder must run before the dialog attaches,
 * because initView casts mBuilder to OptionsPickerBuilder.
 */
package com.dallalix.widget.pop

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.StyleRes
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.dallalix.widget.R
import com.dallalix.widget.SearchEditTextBar
import com.dallalix.widget.picker.OptionPickerGroupView
import com.dallalix.widget.picker.PickerView
import com.dallalix.widget.picker.listener.OnOptionsViewSelectListener
import com.dallalix.widget.pop.listener.OnFinishOptionsViewSelectListener

open class OptionsPickerDialog : BottomPopDialog() {

    /**
     * Stays null until initView runs, so every forwarding call checks it and otherwise only the
     * caches change.
     */
    protected var mOptionsGroupView: OptionPickerGroupView? = null
    private var mGroupViewBuilder: OptionPickerGroupView.Builder? = null
    /**
     * Copied from the builder in initData and caps every cache write, so columns beyond this count
     * are never cached.
     */
    private var optionsPickerViewCount = 1
    /**
     * Per-column data cache with one slot per column; a slot stays null until data is set for it,
     * and initView passes null slots as empty lists.
     */
    private var mOptionsDataArray: Array<List<Any>?>? = null
    /**
     * Per-column selected index cache, reset to all zeros by initData and replayed into the group
     * view in initView.
     */
    private var mOptionsCurrentItemArray: IntArray? = null

    private var mSearchEditTextBar: SearchEditTextBar? = null

    /**
     * 在布局初始化之前准备好 GroupView 的 Builder
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // With no builder set, mGroupViewBuilder stays null and initView adds no picker group at
        // all.
        mBuilder?.let {
            mGroupViewBuilder = getGroupViewBuilder(it)
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        // Throws ClassCastException if the dialog was given a builder that is not an
        // OptionsPickerBuilder.
        val builder = mBuilder as OptionsPickerBuilder<*>

        val contentWrapperLayout: FrameLayout = view.findViewById(R.id.fl_content)
        // A vertical container keeps the search bar, when present, above the pickers.
        val contentLinearLayout = LinearLayout(compatLayoutInflater.context)
        contentLinearLayout.orientation = LinearLayout.VERTICAL
        contentWrapperLayout.addView(contentLinearLayout, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        //auto add search bar to content
        if (builder.showSearchBar) {
            addSearchBar(contentLinearLayout)
        }

        mGroupViewBuilder?.let { groupViewBuilder ->
            val groupView = OptionPickerGroupView(groupViewBuilder)
            mOptionsGroupView = groupView

            builder.optionsSelectedBg?.let {
                groupView.setSelectedBg(it)
            }

            // Example: with 3 columns where only column 0 was set, columns 1 and 2 receive empty
            // lists.
            mOptionsDataArray?.let {
                groupView.setOptionsData(*it.map { data -> data ?: emptyList() }.toTypedArray())
            }
            // Applied after the data so the replayed indices refer to the lists just set.
            mOptionsCurrentItemArray?.let {
                groupView.setAllOptionsSelectedIndex(*it)
            }
            //auto add option group view to content
            contentLinearLayout.addView(groupView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            (groupView.layoutParams as LinearLayout.LayoutParams).topMargin = compatResource.getDimensionPixelSize(R.dimen.lib_picker_marginTop)

        }
    }


    private fun addSearchBar(contentLinearLayout: LinearLayout) {
        val searchBar = SearchEditTextBar(compatLayoutInflater.context).also {
            mSearchEditTextBar = it
        }
        // Turns off instance-state saving for the search field, so its text is not restored when
        // the view is recreated.
        searchBar.editText.isSaveEnabled = false
        searchBar.setStyle(R.style.LibPickerSearchBar)
        contentLinearLayout.addView(searchBar, LinearLayout.LayoutParams(MATCH_PARENT, compatResource.getDimensionPixelSize(R.dimen.lib_picker_searchbar_height)).apply {
            topMargin = compatResource.getDimensionPixelSize(R.dimen.lib_picker_searchbar_marginTop)
            leftMargin = compatResource.getDimensionPixelSize(R.dimen.lib_picker_searchbar_marginLeftRight)
            rightMargin = leftMargin
        })
        val builder = mBuilder as OptionsPickerBuilder<*>
        // The listener may be null when the builder never set one.
        searchBar.setOnEditTextChangeListener(builder.OnSearchBarTextChangeListener)
    }


    /**
     * Called from setBuilder; it allocates new arrays, so data or selections cached before a later
     * setBuilder call are lost.
     */
    private fun initData() {
        val builder = mBuilder as OptionsPickerBuilder<*>
        optionsPickerViewCount = builder.optionsViewCount
        // Before this runs both caches are null, and the cache writes in the setters do nothing.
        mOptionsDataArray = arrayOfNulls(optionsPickerViewCount)
        mOptionsCurrentItemArray = IntArray(optionsPickerViewCount) { _ -> 0 }//初始默认值为0
    }

    /**
     * 设置options1/options2的jsonData数据源
     */
    fun setOptionsData(vararg optionsdata: List<Any>) {
        // All lists go to the group view, but only the first optionsPickerViewCount are cached;
        // with 2 columns and 3 lists, lists 0 and 1 are kept.
        mOptionsGroupView?.setOptionsData(*optionsdata)
        for (i in 0 until Math.min(optionsdata.size, optionsPickerViewCount)) {
            mOptionsDataArray?.set(i, optionsdata[i])
        }
    }

    /**
     * 只设置options1/options2的jsonData数据源
     *
     * @param {int}           option1/option2 第几项
     * @param {List}          optionsData
     */
    fun setOptionsData(optionViewIndex: Int, optionsData: List<Any>) {
        mOptionsGroupView?.setOptionsData(optionViewIndex, optionsData)
        // Indices at or beyond the column count still reach the group view but are not cached.
        if (optionViewIndex < optionsPickerViewCount) {
            mOptionsDataArray?.set(optionViewIndex, optionsData)
        }
    }

    fun getPickerViewByIndex(index: Int): PickerView? {
        return mOptionsGroupView?.getPickerViewByIndex(index)
    }

    fun setOptionsSelectedIndex(optionViewIndex: Int, selectedItemIndex: Int) {
        mOptionsGroupView?.setOptionsSelectedIndex(optionViewIndex, selectedItemIndex)
        // Mirrors the selection in the cache so it survives until initView replays it.
        if (optionViewIndex < optionsPickerViewCount) {
            mOptionsCurrentItemArray?.set(optionViewIndex, selectedItemIndex)
        }
    }

    override fun setBuilder(builder: BaseBuilder<BottomPopDialog.Builder>) {
        super.setBuilder(builder)
        // Runs after super so that mBuilder already holds the new builder when the caches are
        // sized.
        initData()
    }

    /**
     * 设置PickerView的默认选中
     *
     * @param selectedItemIndices
     */
    fun setAllOptionsSelectedIndex(vararg selectedItemIndices: Int) {
        mOptionsGroupView?.setAllOptionsSelectedIndex(*selectedItemIndices)
        // Example: 3 columns and indices (2, 5) leave the cache as [2, 5, 0]; extra indices past
        // the count are ignored.
        for (i in 0 until Math.min(selectedItemIndices.size, optionsPickerViewCount)) {
            mOptionsCurrentItemArray?.set(i, selectedItemIndices[i])
        }
    }


    fun getSearchEditText(): EditText? {
        return mSearchEditTextBar?.editText
    }

    fun getSearchBar(): SearchEditTextBar? {
        return mSearchEditTextBar
    }

    fun addSearchTextWatcher(textWatcher: TextWatcher) {
        // Does nothing when no search bar was added, because showSearchBar was false or the view
        // is not built yet.
        mSearchEditTextBar?.editText?.apply {
            addTextChangedListener(textWatcher)
        }
    }


    fun getAllOptionsSelect(): IntArray {
        // Without a group view this returns all zeros of the column count, not the cached
        // selections.
        val result = IntArray(optionsPickerViewCount)
        mOptionsGroupView?.let {
            return it.allOptionsSelect
        }
        return result
    }

    /**
     * 得到 OptionsPicker GroupView  Builder
     *
     * @param bulder
     */
    fun getGroupViewBuilder(bulder: BaseBuilder<BottomPopDialog.Builder>): OptionPickerGroupView.Builder {
        val thisBuilder = bulder as OptionsPickerBuilder<*>
        // Requires the inflater's context to be non-null, or the not-null assertion throws;
        // onAttach calls this after super.onAttach.
        val context = compatLayoutInflater.context!!
        val viewBuilder = OptionPickerGroupView.Builder(context)
                .optionsViewCount(thisBuilder.optionsViewCount)

        thisBuilder.optionsViewStyle?.let {
            viewBuilder.optionsViewStyle(*it)
        }
        thisBuilder.optionsViewWeight?.let {
            viewBuilder.optionsViewWeight(*it)
        }

        viewBuilder.optionsViewLoop(thisBuilder.optionsViewLoop)

        // Forwarded only when set, so the group view keeps its own default otherwise.
        if (thisBuilder.maxOptionVisibleItemCount != null) {
            viewBuilder.maxOptionVisibleItemCount(thisBuilder.maxOptionVisibleItemCount!!)
        }

        viewBuilder.optionsSelectedBg(thisBuilder.optionsSelectedBg)

        thisBuilder.onOptionsViewSelectListener?.let {
            viewBuilder.onOptionsViewSelectListener(it)
        }

        viewBuilder.optionsViewLoop(thisBuilder.optionsViewLoop)


        return viewBuilder
    }


    class Builder : OptionsPickerBuilder<Builder>() {
        /**
         * Creates the dialog and passes it this builder, which sizes its caches. A default
         * right-title click is installed only when none was given. It reads the live selection at
         * click time, hands it to the finish listener (if any) and then dismisses the dialog.
         */
        fun build(): OptionsPickerDialog {
            val dialog = OptionsPickerDialog()
            @Suppress("UNCHECKED_CAST")
            dialog.setBuilder(this as BaseBuilder<BottomPopDialog.Builder>)
            if (rightTitleOnClickListener == null) {
                rightTitleOnClickListener(View.OnClickListener {
                    val result = dialog.getAllOptionsSelect()
                    onFinishOptionsViewSelectListener?.onOptionsViewSelect(result)
                    dialog.dismiss()
                })
            }
            return dialog
        }
    }

    /**
     * Self-typed builder: each setter returns this cast to T, so chained calls keep the concrete
     * subclass type.
     */
    abstract class OptionsPickerBuilder<T : OptionsPickerBuilder<T>> : BottomPopDialog.BaseBuilder<T>() {
        /**
         * Sets how many picker columns both the dialog caches and the group view hold.
         */
        var optionsViewCount = 1
            private set
        var optionsViewStyle: IntArray? = null
            private set
        var onOptionsViewSelectListener: OnOptionsViewSelectListener? = null
            private set
        var onFinishOptionsViewSelectListener: OnFinishOptionsViewSelectListener? = null
            private set
        var optionsSelectedBg: Drawable? = null
            private set
        var showSearchBar = false
            private set

        var optionsViewWeight: FloatArray? = null
            private set

        /**
         * Passed to the search bar in addSearchBar; it has effect only when showSearchBar is true.
         */
        var OnSearchBarTextChangeListener: SearchEditTextBar.OnEditTextChangeListener? = null
            private set

        var optionsViewLoop = false
            private set

        /**
         * Has a public setter, unlike the other fields; null means the value is not forwarded to
         * the group view builder.
         */
        var maxOptionVisibleItemCount: Int? = null

        fun optionsViewCount(optionsViewCount: Int): T {
            this.optionsViewCount = optionsViewCount
            return this as T
        }

        /**
         * options选项选中回调
         */
        fun onOptionsViewSelectListener(onOptionsViewSelectListener: OnOptionsViewSelectListener): T {
            this.onOptionsViewSelectListener = onOptionsViewSelectListener
            return this as T
        }

        /**
         * 选择事件完成回调
         */
        fun onFinishOptionsViewSelectListener(onFinishOptionsViewSelectListener: OnFinishOptionsViewSelectListener): T {
            this.onFinishOptionsViewSelectListener = onFinishOptionsViewSelectListener
            return this as T
        }

        /**
         * options选中背景
         */
        fun optionsSelectedBg(optionsSelectedBg: Drawable?): T {
            this.optionsSelectedBg = optionsSelectedBg
            return this as T
        }

        fun showSearchBar(showSearchBar: Boolean): T {
            this.showSearchBar = showSearchBar
            return this as T
        }

        /**
         * The vararg array is stored as given; optionsViewWeights below stores a caller's array
         * the same way.
         */
        fun optionsViewWeight(vararg optionsViewWeight: Float): T {
            this.optionsViewWeight = optionsViewWeight
            return this as T
        }

        fun optionsViewWeights(optionsViewWeight: FloatArray): T {
            this.optionsViewWeight = optionsViewWeight
            return this as T
        }

        /**
         * Stores one style resource per column, and getGroupViewBuilder spreads the array into the
         * view builder.
         */
        fun optionsViewStyle(@StyleRes vararg optionsViewStyle: Int): T {
            this.optionsViewStyle = optionsViewStyle
            return this as T
        }

        fun optionsViewStyles(optionsViewStyle: IntArray): T {
            this.optionsViewStyle = optionsViewStyle
            return this as T
        }

        fun maxOptionVisibleItemCount(maxOptionVisibleItemCount: Int): T {
            this.maxOptionVisibleItemCount = maxOptionVisibleItemCount
            return this as T
        }

        fun onSearchBarTextChangeListener(onSearchBarTextChangeListener: SearchEditTextBar.OnEditTextChangeListener): T {
            OnSearchBarTextChangeListener = onSearchBarTextChangeListener
            return this as T
        }

        fun optionsViewLoop(optionsViewLoop: Boolean): T {
            this.optionsViewLoop = optionsViewLoop
            return this as T
        }
    }
}
