/*
 * Breadcrumb contract: told of each level entered or left with its name and parent.
 */
package com.dallalix.widget.nestedlevel.listener

/**
 * 与NestedLevelView联动的面包屑
 */
interface NestedLevelViewInteractiveListener<T> {
    fun setOnChangeParentListener(onChangeParentListener: IOnChangeParentListener<T>)

    fun onEnterNextLevel(breadcrumbsName: String, parent: T)

    fun onEnterPreLevel(breadcrumbsName: String, parent: T)
}
