/*
 * Contract for objects that supply the text shown as their breadcrumb.
 */
package com.dallalix.widget.nestedlevel.bean

interface IBreadcrumbsData {

    fun getBreadcrumbName():String
}
