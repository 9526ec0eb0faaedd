package com.dallalix.widget.mediapreview;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 1 图片，3 视频
 */
@IntDef({1, 3})
@Retention(RetentionPolicy.SOURCE)
public @interface MediaType {
}
