/*
 * One callback that receives the rectangle the crop window is moving to, as a RectF.
 */
package com.dallalix.widget.crop.callback;

import android.graphics.RectF;

/**
 * 裁剪框要变到的位置
 */
public interface CropWindowChangeListener {
    void onCropWindowChanged(RectF endRect);
}
