/*
 * Deprecated holder of a width and height, both zero by default.
 */
package com.dallalix.imageloader.target

@Deprecated("")
data class Size(val width: Int = 0,val height:Int = 0)
