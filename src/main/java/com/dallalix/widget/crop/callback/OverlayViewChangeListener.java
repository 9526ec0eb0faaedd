/*
 * One callback that hands over the crop rectangle as a RectF once its first position is known.
 */
package com.dallalix.widget.crop.callback;

import android.graphics.RectF;

/**
 * 裁剪框初始位置确定
 */
public interface OverlayViewChangeListener {
    void onCropRectUpdated(RectF cropRect);
}
