/*
 * Receives false from GestureCropImageView.reset and true after each later matrix change there.
 */
package com.dallalix.widget.crop.callback;

/**
 * 图片是否被移动、缩放或旋转过（可以还原）
 */
public interface CropImageCanResetListener {
    void onCropImageCanReset(boolean canReset);
}
