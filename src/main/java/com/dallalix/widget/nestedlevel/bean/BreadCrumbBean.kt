/*
 * A single breadcrumb: its display name and a changeable value of type T.
 */
package com.dallalix.widget.nestedlevel.bean

data class BreadCrumbBean<T> constructor(val name:String, var parent: T)
