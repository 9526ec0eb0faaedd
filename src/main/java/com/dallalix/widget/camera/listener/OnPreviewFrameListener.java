package com.dallalix.widget.camera.listener;

import android.hardware.Camera;

/**
 * 预览帧回调接口
 */
public interface OnPreviewFrameListener {
    /**
     * @param data 帧数据
     * @param size 当前帧图像数据的大小
     */
    void onPreviewFrame(byte[] data, Camera.Size size);
}
