/*
 * GestureCropImageView calls the start method on touch down and the finish method on up or cancel,
 * so the pair brackets each touch sequence.
 */
package com.dallalix.widget.crop.callback;

/**
 * 用户开始、结束拖动裁剪框或图片
 */
public interface CropOperationStartListener {
    void onStartCropOperation();

    void onFinishCropOperation();
}
