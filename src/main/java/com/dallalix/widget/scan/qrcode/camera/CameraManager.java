/*
 * Drives the legacy Camera API for scanning. openDriver opens the camera through
 * OpenCameraInterface. It then sets rotation, the best preview size and continuous focus when
 * offered, and binds the SurfaceHolder. startPreview must run before requestPreviewFrame does
 * anything, and each request yields one frame. closeDriver stops the preview, releases the camera
 * and clears the torch flag. Methods touching mCamera are synchronized on the instance, so calls
 * from different threads do not interleave.
 */
package com.dallalix.widget.scan.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.dallalix.widget.scan.qrcode.camera.open.OpenCameraInterface;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机：预览、逐帧取图（一次一帧，交给解码线程）、闪光灯、缩放
 */
public final class CameraManager {

    private final Context mContext;
    private Camera mCamera;
    /**
     * Passed to OpenCameraInterface.open; computeRotation reads its facing and sensor orientation.
     */
    private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    private boolean mPreviewing;
    /**
     * Changes only when a flash mode was actually applied; closeDriver resets it.
     */
    private boolean mTorchOn;
    private int mCWNeededRotation;
    private final Point mScreenResolution = new Point();
    private Point mPreviewSize;

    public CameraManager(Context context) {
        mContext = context;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        display.getSize(mScreenResolution);
        // No camera is open yet, so unless a fixed orientation is set, this reads a CameraInfo
        // still holding default fields. openDriver computes the rotation again.
        mCWNeededRotation = computeRotation(display.getRotation());
    }

    /**
     * 预览图需顺时针旋转的角度，使其与屏幕方向一致
     */
    private int computeRotation(int displayRotation) {
        int fixed = OpenCameraInterface.getCameraFixedOrientation();
        if (fixed >= 0) {
            return fixed;
        }
        int degrees;
        switch (displayRotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera with orientation 270 at display rotation 0 gives (360 - 270)
            // % 360 = 90.
            return (360 - (mCameraInfo.orientation + degrees) % 360) % 360;
        }
        // Example: a back camera with orientation 90 gives 90 at display rotation 0, and 0 at
        // rotation 90.
        return (mCameraInfo.orientation - degrees + 360) % 360;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera camera = mCamera;
        if (camera == null) {
            camera = OpenCameraInterface.open(mCameraInfo);
            if (camera == null) {
                throw new IOException("Camera.open() failed");
            }
            mCamera = camera;
        }
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Recomputed on each call so the preview follows the display's current rotation; an
        // already open camera is reused.
        mCWNeededRotation = computeRotation(manager.getDefaultDisplay().getRotation());
        camera.setDisplayOrientation(mCWNeededRotation);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = findPreviewSize(parameters);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // Read back after setParameters, so mPreviewSize holds the size the camera reports rather
        // than the one requested.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        if (previewSize != null) {
            mPreviewSize = new Point(previewSize.width, previewSize.height);
        }
        camera.setPreviewDisplay(holder);
    }

    /**
     * 与屏幕宽高比最接近的预览尺寸
     */
    private Camera.Size findPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int screenLong = Math.max(mScreenResolution.x, mScreenResolution.y);
        int screenShort = Math.min(mScreenResolution.x, mScreenResolution.y);
        float screenRatio = screenShort == 0 ? 0 : screenLong / (float) screenShort;
        Camera.Size best = null;
        float bestScore = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int longSide = Math.max(size.width, size.height);
            int shortSide = Math.min(size.width, size.height);
            // The aspect mismatch is weighted by 10000, so a 0.01 ratio gap counts like 100 px of
            // length gap. For a 1920x1080 screen: 1920x1080 scores 0, 1280x720 scores about 640,
            // and 1600x1200 about 4764. Ties keep the first size.
            float score = Math.abs(longSide / (float) shortSide - screenRatio) * 10000
                    + Math.abs(longSide - screenLong);
            if (score < bestScore) {
                bestScore = score;
                best = size;
            }
        }
        return best;
    }

    public synchronized boolean isOpen() {
        return mCamera != null;
    }

    public synchronized void closeDriver() {
        if (mCamera != null) {
            // Stopping the preview first also drops any pending one-shot frame callback.
            stopPreview();
            mCamera.release();
            mCamera = null;
            mTorchOn = false;
        }
    }

    public synchronized void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    /**
     * 下一帧预览图交给 handler：what，obj 为帧数据，arg1 宽，arg2 高，data 中 "previewFormat" 为格式
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (mCamera != null && mPreviewing && handler != null) {
            // Only the next frame is delivered, so the receiver calls again for each further
            // frame. A new call replaces a pending one, and nothing happens unless the preview is
            // running.
            mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    Camera.Parameters parameters = camera.getParameters();
                    Camera.Size size = parameters.getPreviewSize();
                    Message message = handler.obtainMessage(what, size.width, size.height, data);
                    Bundle bundle = new Bundle();
                    bundle.putInt("previewFormat", parameters.getPreviewFormat());
                    message.setData(bundle);
                    message.sendToTarget();
                }
            });
        }
    }

    public synchronized void setTorch(boolean on) {
        if (mCamera == null || on == mTorchOn) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // A camera without the mode stays unchanged, so getTorchState keeps the old state.
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
            mTorchOn = on;
        }
    }

    public synchronized boolean getTorchState() {
        return mTorchOn;
    }

    public synchronized int getMaxZoom() {
        if (mCamera == null) {
            return 0;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // 0 means no zoom, either because no camera is open or zoom is unsupported.
        return parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
    }

    public synchronized void setZoom(int zoom) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.isZoomSupported()) {
            // Clamped to 0..max: with max 30, 45 becomes 30 and -5 becomes 0.
            parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
            mCamera.setParameters(parameters);
        }
    }

    public int getCWNeededRotation() {
        return mCWNeededRotation;
    }

    public Point getScreenResolution() {
        // Returns the stored Point itself, so a caller's changes alter this manager's value.
        return mScreenResolution;
    }
}
