/*
 * Names six kinds of image source, from an address or file to in-memory bytes, bitmaps and
 * drawables.
 */
package com.dallalix.imageloader.source

/**
 * 图片来源类型
 */
enum class DrawableSource {
    ADDRESS, FILE, RESOURCE, BYTE_ARRAY, BITMAP, DRAWABLE
}
