/*
 * Loads children of a parent node, whole or by page number.
 */
package com.dallalix.widget.nestedlevel.listener

/**
 * 加载某个父节点下的数据, 加载完后调用NestedLevelView.onFinishLoadData
 */
interface ILoadDataListener<T> {
    fun loadData(parent: T)

    fun loadDataByPage(parent: T, pageNo: Int)
}
