/*
 * Plain mutable holder; every field starts as null or 0 until it is assigned.
 */
package com.dallalix.widget.filepicker.bean

/**
 * Des:面包屑bean,保存点击跳转是的面包屑的路径和顺序
 */
class BreadBean {
    var name: String? = null
    var prePosition = 0
    var path: String? = null
}
