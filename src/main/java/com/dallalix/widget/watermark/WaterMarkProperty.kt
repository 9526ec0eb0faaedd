package com.dallalix.widget.watermark

/**
 * 水印属性，用作 WaterMarkHelper.addWaterMark(target, Map) 的键
 */
enum class WaterMarkProperty {
    //正文颜色 Int
    HEADING_COLOR,
    //正文字体大小 Int
    HEADING_SIZE,
    //水印内容 String 或 List<String>
    MARK_CONTENT,
    //旋转角度 Int
    MARK_DEGREE,
    //副文颜色 Int
    SUBHEADING_COLOR,
    //副文字体大小 Int
    SUBHEADING_SIZE,
    //是否使用副文 Boolean
    USE_SUBHEADING
}
