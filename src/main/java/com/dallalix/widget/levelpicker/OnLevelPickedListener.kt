/*
 * Receives the picked item of each level, together with its position in that level's list.
 */
package com.dallalix.widget.levelpicker

interface OnLevelPickedListener {
    fun onLevelPicked(pickedDataList: List<PickedData>)
}
