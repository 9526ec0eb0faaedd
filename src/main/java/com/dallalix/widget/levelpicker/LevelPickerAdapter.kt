/*
 * Declares the data source that a level picker reads: the level names, the root items, the
 * children of an item at a given level, whether every level must be chosen, and the hint shown
 * when the pick is incomplete.
 */
package com.dallalix.widget.levelpicker

import android.content.Context
import com.dallalix.widget.R
import com.dallalix.widget.WidgetLibSetting

abstract class LevelPickerAdapter {

    abstract fun getLevelList(): List<String>

    abstract fun getRootDataList(): List<IData>

    /**
     * @param parentLevel parent层级
     * @param parent      父数据
     */
    abstract fun getChildDataList(parentLevel: Int, parent: IData): List<IData>?

    /**
     * 是否必须选择所有层级
     */
    abstract fun mustPickAllLevel(): Boolean

    /**
     * The default shows the library's unfinished-pick string as a toast. Subclasses may override
     * it.
     */
    open fun showNoPickedAllLevelTips(context: Context) {
        WidgetLibSetting.getWidgetUiUnified().showToast(
                context,
                context.resources.getString(R.string.lib_levelpicker_unfinish)
        )
    }

}
