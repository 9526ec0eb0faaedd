/*
 * Opens the first back-facing camera, or the first camera when none faces back, and fills the
 * caller's CameraInfo for the opened id. It also keeps a process-wide orientation override in a
 * static field.
 */
package com.dallalix.widget.scan.qrcode.camera.open;

import android.hardware.Camera;

/**
 * 打开后置摄像头（没有时打开第一个），并保存调用方固定的相机方向
 */
public final class OpenCameraInterface {

    /**
     * -1 表示按屏幕方向计算
     */
    private static int sFixedOrientation = -1;

    private OpenCameraInterface() {
    }

    public static void setCameraFixedOrientation(int orientation) {
        sFixedOrientation = orientation;
    }

    public static int getCameraFixedOrientation() {
        return sFixedOrientation;
    }

    /**
     * @return 打开的相机及其 id；没有相机时为 null
     */
    public static Camera open(Camera.CameraInfo outInfo) {
        int numCameras = Camera.getNumberOfCameras();
        int cameraId = 0;
        // With no back-facing camera the loop leaves cameraId at 0 and outInfo holding the last
        // camera it examined. The call below therefore refills outInfo for the id that is actually
        // opened.
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, outInfo);
            if (outInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        if (numCameras > 0) {
            Camera.getCameraInfo(cameraId, outInfo);
        }
        return Camera.open(cameraId);
    }
}
