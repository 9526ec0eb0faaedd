package com.dallalix.widget.mediapicker.bean;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 100 图片，101 图片和视频，102 视频
 */
@IntDef({100, 101, 102})
@Retention(RetentionPolicy.SOURCE)
public @interface PickMode {
}
