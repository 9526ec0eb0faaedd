package com.dallalix.widget.calendar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 高亮背景形状
 */
@Deprecated
@Retention(RetentionPolicy.SOURCE)
public @interface HighLightBgShape {
    /**
     * 矩形（默认）
     */
    int SHAPE_RECTANGLE = 0;
    /**
     * 小圆型
     */
    int SHAPE_SMALL_CIRCLE = 1;
    /**
     * 大圆型
     */
    int SHAPE_BIG_CIRCLE = 2;
}
