/*
 * Shows a level picker as a bottom-anchored dialog fragment and reports the picked items to a
 * listener. Options set through the Builder or the fluent setters are stored in fields, because
 * the view may not exist yet. initView applies the stored options once the layout is inflated.
 * Picked positions wait as a position list until a LevelPickerView can turn them into PickedData.
 * The result is then kept in mPickedDataList, so a recreated view or returnPickedData can reuse
 * it. onResume sizes and places the window on each resume, and onDestroyView drops the view
 * reference so that later setter calls only store values.
 */
package com.dallalix.widget.levelpicker

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.annotation.StyleRes
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dallalix.util.SystemUtil
import com.dallalix.widget.R
import com.dallalix.widget.common.StatusBarUtil
import com.dallalix.widget.dialog.BaseDialogFragment
import com.dallalix.widget.levelpicker.internal.Utils

class LevelPickerDialog : BaseDialogFragment() {

    private var mStyleId: Int? = null

    /**
     * Filled in onAttach and used in onResume as the upper bound for a requested dialog height.
     */
    private var mMaxHeight: Int = 0

    /**
     * Set only by Builder.build. When it is null, the window height from the layout is left
     * unchanged.
     */
    private var mDialogHeightPx: Int? = null
    private var mAccentColor: Int? = null
    private var mLevelPickerView: LevelPickerView? = null
    private var mLevelPickerAdapter: LevelPickerAdapter? = null
    /**
     * Pending positions that no view has converted yet. It is cleared as soon as a LevelPickerView
     * has turned it into mPickedDataList.
     */
    private var mPickedPositionList: List<Int>? = null
    /**
     * Holds the last confirmed or converted pick. It is restored into a recreated view and
     * returned by returnPickedData.
     */
    private var mPickedDataList: List<PickedData>? = null
    private var mOnLevelPickedListener: OnLevelPickedListener? = null
    private var mTitle: CharSequence? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The second entry of the screen pixel array minus the status bar height. The `!!` throws
        // if that entry is null.
        mMaxHeight = SystemUtil.getScreenPixels()[1]!! - StatusBarUtil.getStatusBarHeight(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates through the host activity, so this throws if the fragment is not attached.
        val view = LayoutInflater.from(activity!!).inflate(R.layout.lib_levelpicker_dialog, container, false)
        initView(view)
        return view
    }

    @Suppress("NAME_SHADOWING")
    internal fun initView(view: View) {
        val levelpickerview = view.findViewById<LevelPickerView>(R.id.levelPickerView)
        val title: TextView = view.findViewById(R.id.tv_title)
        val cancelT: TextView = view.findViewById(R.id.tv_left)
        val okT: TextView = view.findViewById(R.id.tv_right)
        title.text = mTitle
        // Styling runs before the adapter and the pick state are applied.
        applyStyle(view, levelpickerview, title, cancelT, okT)
        mLevelPickerView = levelpickerview


        mLevelPickerAdapter?.let {
            levelpickerview.setAdapter(it)
        }
        // Pending positions win: the view converts them and the result is stored. Otherwise the
        // previously picked data, possibly null, is pushed back into the view.
        mPickedPositionList?.let {
            mPickedDataList = levelpickerview.setPickedPositionList(it)
        } ?: levelpickerview.setPickedData(mPickedDataList)
        // Cleared so that a later view recreation restores from mPickedDataList and does not
        // re-convert stale positions.
        mPickedPositionList = null
        // When the view itself reports a finished pick, the result is stored and forwarded, and
        // the dialog closes without the OK button.
        levelpickerview.setOnLevelPickedListener(object : OnLevelPickedListener {
            override fun onLevelPicked(pickedDataList: List<PickedData>) {
                onFinishPick(pickedDataList)
                dismiss()
            }
        })

        // With no adapter or no view, OK only dismisses and the listener is not called.
        okT.setOnClickListener {
            mLevelPickerAdapter?.let { adapter ->
                if (adapter.mustPickAllLevel()) {
                    val levelSize = adapter.getLevelList().size
                    mLevelPickerView?.let { pickerView ->
                        val pickedDataList = pickerView.getPickedData()
                        // Example: with 3 levels, 2 picked items and hasPickedAllLevel false, the
                        // tip is shown and the dialog stays open.
                        if (pickedDataList.size < levelSize && !pickerView.hasPickedAllLevel) {
                            adapter.showNoPickedAllLevelTips(okT.context.applicationContext)
                            // Skips the dismiss below, so the user can finish picking.
                            return@setOnClickListener
                        }
                        onFinishPick(pickerView.getPickedData())
                    }
                } else {
                    mLevelPickerView?.let {
                        onFinishPick(it.getPickedData())
                    }
                }
            }

            // Reached on every path except the blocked incomplete pick.
            dismiss()
        }
        cancelT.setOnClickListener { dismiss() }
    }

    private fun applyStyle(view: View, levelpickerview: LevelPickerView, title: TextView, cancelT: TextView, okT: TextView) {
        mStyleId?.let { levelpickerview.setStyle(it) }
        val uiBean = levelpickerview.customUIBean
        title.setTextColor(uiBean.getTitleColor())
        val bg = uiBean.getBackground()
        // A custom background drawable replaces the view's background. Otherwise the layout's
        // background must be a GradientDrawable, which is only recoloured.
        bg?.let { view.background = bg } ?: (view.background as GradientDrawable).setColor(uiBean.getBackgroundColor())
        view.findViewById<View>(R.id.title_divider).setBackgroundColor(uiBean.getDividerColor())
        // An explicit accent colour overrides the style's accent and is also pushed into the
        // picker view.
        if (mAccentColor == null) {
            cancelT.setTextColor(uiBean.getAccentColor())
            okT.setTextColor(uiBean.getAccentColor())
        } else {
            levelpickerview.setAccentColor(mAccentColor!!)
            cancelT.setTextColor(mAccentColor!!)
            okT.setTextColor(mAccentColor!!)
        }
    }

    /**
     * Storing the pick first lets returnPickedData and a recreated view see the same result that
     * the listener received.
     */
    private fun onFinishPick(pickedDataList: List<PickedData>) {
        this.mPickedDataList = pickedDataList
        mOnLevelPickedListener?.let { it.onLevelPicked(pickedDataList) }
    }

    override fun onResume() {
        super.onResume()
        // The `!!` throws if the dialog or its window is missing when the fragment resumes.
        val window = dialog?.window!!
        val params = window.attributes
        params.width = SystemUtil.getScreenPixels()[0]!!
        params.gravity = Gravity.BOTTOM
        params.windowAnimations = R.style.BottomPopAnim
        // The requested height is clamped to mMaxHeight. For example, 2000 requested with a
        // maximum of 1800 gives 1800.
        if (mDialogHeightPx == null) {
        } else {
            if (mDialogHeightPx!! <= mMaxHeight) {
                params.height = mDialogHeightPx!!
            } else {
                params.height = mMaxHeight
            }
        }
        // Setting the attributes again is what makes the window apply the changed width, gravity,
        // animation and height.
        dialog?.window!!.attributes = params
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // After this, setters only store their values until initView runs for a new view.
        mLevelPickerView = null

    }

    fun setAdapter(levelPickerAdapter: LevelPickerAdapter): LevelPickerDialog {
        mLevelPickerAdapter = levelPickerAdapter
        mLevelPickerView?.setAdapter(levelPickerAdapter)
        return this
    }

    /**
     * Delivers a result without showing the dialog. Pending positions are converted through the
     * adapter; otherwise the stored pick, or an empty list, is sent. The stored fields are not
     * changed.
     */
    fun returnPickedData() {
        mPickedPositionList?.let {
            val pickedDataList = Utils.getPickedDataList(it, mLevelPickerAdapter)
            mOnLevelPickedListener?.let { it.onLevelPicked(pickedDataList) }
        } ?: mOnLevelPickedListener?.let { it.onLevelPicked(mPickedDataList ?: ArrayList()) }
    }


    /**
     * 已经选中的位置列表
     */
    fun setPickedPositionList(pickedDataList: List<Int>?): LevelPickerDialog {
        // Without a live view the positions wait for initView. With a view they are converted at
        // once, and null is passed through as-is.
        this.mPickedPositionList = pickedDataList
        mLevelPickerView?.let {
            mPickedDataList = it.setPickedPositionList(pickedDataList)
            mPickedPositionList = null
        }
        return this
    }

    /**
     * 选中字体颜色
     */
    fun setAccentColor(accentColor: Int): LevelPickerDialog {
        this.mAccentColor = accentColor
        mLevelPickerView?.setAccentColor(accentColor)
        return this
    }

    /*
       * 设置样式
       * */
    fun setStyle(@StyleRes styleId: Int): LevelPickerDialog {
        this.mStyleId = styleId
        mLevelPickerView?.setStyle(styleId)
        return this
    }

    /**
     * The title is read only in initView, so a call after the view exists does not change the
     * shown title.
     */
    fun setTitle(title: CharSequence): LevelPickerDialog {
        this.mTitle = title
        return this
    }

    fun setOnLevelPickedListener(onLevelPickedListener: OnLevelPickedListener): LevelPickerDialog {
        this.mOnLevelPickedListener = onLevelPickedListener
        return this
    }


    /**
     * Collects the options and applies them in build, before any view exists, so each setter only
     * stores its value. The dialog height can be set only here.
     */
    open class Builder {
        private var style: Int? = null
        private var accentColor: Int? = null
        private var dialogHeightPx: Int? = null

        private var levelPickerAdapter: LevelPickerAdapter? = null
        private var pickedPositionList: List<Int>? = null
        private var onLevelPickedListener: OnLevelPickedListener? = null
        private var title: CharSequence? = null

        fun title(title: CharSequence): Builder {
            this.title = title
            return this
        }

        fun levelPickerAdapter(levelPickerAdapter: LevelPickerAdapter): Builder {
            this.levelPickerAdapter = levelPickerAdapter
            return this
        }

        fun accentColor(accentColor: Int): Builder {
            this.accentColor = accentColor
            return this
        }

        fun onLevelPickedListener(onLevelPickedListener: OnLevelPickedListener?): Builder {
            this.onLevelPickedListener = onLevelPickedListener
            return this
        }

        fun dialogHeightPx(dialogHeightPx: Int): Builder {
            this.dialogHeightPx = dialogHeightPx
            return this
        }

        fun pickedPositionList(pickedPositionList: List<Int>?): Builder {
            this.pickedPositionList = pickedPositionList
            return this
        }

        fun style(@StyleRes styleId: Int): Builder {
            this.style = styleId
            return this
        }

        fun build(): LevelPickerDialog {
            val levelPickerDialog = LevelPickerDialog()
            levelPickerAdapter?.let { levelPickerDialog.setAdapter(it) }
            // Called even when the list is null, so a built dialog never starts with leftover
            // positions.
            levelPickerDialog.setPickedPositionList(pickedPositionList)
            accentColor?.let { levelPickerDialog.setAccentColor(it) }
            onLevelPickedListener?.let { levelPickerDialog.setOnLevelPickedListener(it) }
            dialogHeightPx?.let { levelPickerDialog.mDialogHeightPx = it }
            title?.let { levelPickerDialog.setTitle(it) }
            style?.let { levelPickerDialog.setStyle(it) }
            return levelPickerDialog
        }
    }
}
