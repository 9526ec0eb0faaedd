/*
 * Callbacks through which a camera preview reports a single tap position and zoom changes;
 * getMaxZoom supplies the highest level.
 */
package com.dallalix.widget.camera.listener;

/**
 * 相机预览手势回调：单指点按（聚焦）与双指缩放
 */
public interface CameraPreviewGestureListener {

    /**
     * @return 相机支持的最大缩放级别
     */
    int getMaxZoom();

    void onCameraPreviewSingleTouch(float x, float y);

    void onCameraPreviewZoomChange(int zoom);
}
