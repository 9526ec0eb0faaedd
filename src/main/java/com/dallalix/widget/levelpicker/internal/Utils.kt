/*
 * Turns picked indexes, one per level, into PickedData by walking down the levels. The first index
 * selects from the root list, and each later index selects from the children of the item picked
 * just before it. Null or empty input, or a null adapter, gives an empty list.
 */
package com.dallalix.widget.levelpicker.internal

import com.dallalix.widget.levelpicker.IData
import com.dallalix.widget.levelpicker.LevelPickerAdapter
import com.dallalix.widget.levelpicker.PickedData

object Utils {

    fun getPickedDataList(
        pickedPositionList: List<Int>?,
        levelPickerAdapter: LevelPickerAdapter?
    ): MutableList<PickedData> {
        val pickedDataList = mutableListOf<PickedData>()

        if (null != pickedPositionList && pickedPositionList.isNotEmpty() && null != levelPickerAdapter) {
            pickedPositionList.forEachIndexed { index, itemPosition ->

                if (index == 0) {
                    val data = levelPickerAdapter.getRootDataList()[itemPosition]
                    pickedDataList.add(PickedData(data, itemPosition))
                } else {
                    val lastData = pickedDataList[index - 1].data
                    // The previous level's number is passed along: for index 2 this asks for the
                    // children of the item picked at level 1.
                    val childDataList = levelPickerAdapter.getChildDataList(index - 1, lastData)
                    if (null != childDataList && childDataList.size > 0) {
                        val data = childDataList[itemPosition]
                        pickedDataList.add(PickedData(data, itemPosition))
                    } else {
                        // A level with null or no children ends the walk early, so the result can
                        // be shorter than the index list.
                        return pickedDataList
                    }
                }
            }
        }
        return pickedDataList
    }
}
