/*
 * Holds one android.hardware.Camera and, while recording, one MediaRecorder. openCamera starts the
 * preview, and switchCamera closes it and reopens it on the other lens. startRecord unlocks the
 * camera and hands it to a new MediaRecorder. stopRecord, or a failure during setup, releases the
 * recorder and locks the camera again. Picture, zoom and focus calls do nothing while no camera is
 * open.
 */
package com.dallalix.widget.camera;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * 相机管理：打开、预览、拍照、录像、缩放、聚焦（android.hardware.Camera）
 */
public class CameraManager {

    /**
     * 录像出错回调
     */
    public interface RecordErrorCallback {
        void onError();
    }

    /**
     * 聚焦完成回调
     */
    public interface FocusCallback {
        void focusSuccess();
    }

    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    /**
     * Lens to open next. switchCamera flips it, and it also selects the recording profile and the
     * rotation values.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    public boolean isOpen() {
        return mCamera != null;
    }

    /**
     * 打开相机并开始预览
     */
    public void openCamera(SurfaceHolder holder) throws IOException {
        // An already open camera is reused; it only gets the holder and a fresh preview start.
        if (mCamera == null) {
            mCamera = Camera.open(mCameraId);
            if (mCamera == null) {
                throw new IOException("no camera");
            }
            // The preview is turned 90 degrees clockwise. Saved JPEGs are tagged with a rotation
            // of 270 on the front lens and 90 on the back.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setRotation(mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
            mCamera.setParameters(parameters);
        }
        mCamera.setPreviewDisplay(holder);
        mCamera.startPreview();
    }

    /**
     * 切换前后摄像头
     */
    public void switchCamera(SurfaceHolder holder) throws IOException {
        // With fewer than two cameras, the current camera stays open unchanged.
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        releaseCamera();
        mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        openCamera(holder);
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 拍照，JPEG 数据经 callback 返回
     */
    public void takePicture(Camera.PictureCallback callback) {
        if (mCamera != null) {
            mCamera.takePicture(null, null, callback);
        }
    }

    /**
     * 开始录像
     *
     * @param maxDurationMs 最长时长，0 不限
     * @param maxSizeBytes  最大字节数，0 不限
     */
    public void startRecord(Surface surface, String path, int maxDurationMs, long maxSizeBytes,
                            MediaRecorder.OnInfoListener infoListener, RecordErrorCallback callback) {
        if (mCamera == null) {
            callback.onError();
            return;
        }
        try {
            // The camera must be unlocked before MediaRecorder can take it over. The set calls
            // follow the order MediaRecorder requires: sources before the profile, and the profile
            // before the output file and limits.
            mCamera.unlock();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setProfile(CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH));
            mMediaRecorder.setOrientationHint(mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
            mMediaRecorder.setOutputFile(path);
            // A limit of 0 or less leaves that limit unset.
            if (maxDurationMs > 0) {
                mMediaRecorder.setMaxDuration(maxDurationMs);
            }
            if (maxSizeBytes > 0) {
                mMediaRecorder.setMaxFileSize(maxSizeBytes);
            }
            mMediaRecorder.setPreviewDisplay(surface);
            mMediaRecorder.setOnInfoListener(infoListener);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // Any setup failure releases the half-built recorder, locks the camera back for
            // preview and reports through the callback instead of throwing.
            releaseRecorder();
            callback.onError();
        }
    }

    /**
     * 停止录像
     *
     * @return 是否录成
     */
    public boolean stopRecord() {
        if (mMediaRecorder == null) {
            return false;
        }
        boolean ok = true;
        try {
            // stop throws when no valid data was recorded, for example when it is called right
            // after start. That case returns false, and the recorder is still released.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        releaseRecorder();
        return ok;
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            // Relocking takes the camera back from MediaRecorder so the preview and later
            // recordings can use it.
            mCamera.lock();
        }
    }

    public int getMaxZoom() {
        if (mCamera == null) {
            return 0;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        return parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
    }

    public void setZoom(int zoom) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.isZoomSupported()) {
            // Clamped to 0..max; for example, with a maximum of 30 a request of 45 becomes 30 and
            // -3 becomes 0.
            parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
            mCamera.setParameters(parameters);
        }
    }

    /**
     * 对预览中 (x, y) 处聚焦，width、height 为预览视图尺寸
     */
    public void handleFocus(float x, float y, int width, int height, final FocusCallback callback) {
        if (mCamera == null || width == 0 || height == 0) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // Focus areas are set only when the camera supports at least one. For example, a tap at
        // (540, 480) on a 1080x1920 preview gives vx = 0 and vy = -500, so on the back lens cx =
        // -500 and cy = 0.
        if (parameters.getMaxNumFocusAreas() > 0) {
            // 预览坐标映射到相机的 -1000~1000 坐标系
            int vx = (int) (x / width * 2000 - 1000);
            int vy = (int) (y / height * 2000 - 1000);
            // 预览旋转了 90 度，前置摄像头为镜像
            int cx = mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? -vy : vy;
            int cy = -vx;
            // The area is a 200-unit square around the point, clipped at the edges. With cx = -500
            // and cy = 0 the rect is (-600, -100, -400, 100), while cx = 1000 gives left 900 and
            // right 1000, a strip 100 wide.
            int left = Math.max(-1000, cx - 100);
            int top = Math.max(-1000, cy - 100);
            android.graphics.Rect rect = new android.graphics.Rect(left, top,
                    Math.min(1000, left + 200), Math.min(1000, top + 200));
            List<Camera.Area> areas = Collections.singletonList(new Camera.Area(rect, 1000));
            parameters.setFocusAreas(areas);
            mCamera.setParameters(parameters);
        }
        // Any focus run in progress is cancelled first. The callback fires only on success, and
        // only when one was given.
        mCamera.cancelAutoFocus();
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success && callback != null) {
                    callback.focusSuccess();
                }
            }
        });
    }
}
