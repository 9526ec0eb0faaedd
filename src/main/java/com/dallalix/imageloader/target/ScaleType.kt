/*
 * Names four scale modes: fit center, center crop, center inside and circle crop.
 */
package com.dallalix.imageloader.target

/**
 * 缩放类型
 */
enum class ScaleType {
    FIT_CENTER, CENTER_CROP, CENTER_INSIDE, CIRCLE_CROP
}
