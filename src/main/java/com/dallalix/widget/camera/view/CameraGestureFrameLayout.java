/*
 * Wraps the camera preview and turns touches into camera actions through a registered listener. A
 * single-finger press reports its coordinates for focusing, and a pinch adjusts a running zoom
 * value that is reported as an integer level. The listener must be set before the first touch
 * arrives, because onTouchEvent uses it without a null check. The maximum zoom is fetched from the
 * listener on the first touch.
 */
package com.dallalix.widget.camera.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.dallalix.widget.camera.listener.CameraPreviewGestureListener;

public class CameraGestureFrameLayout extends FrameLayout {
    /**
     * 0 means the value has not been fetched yet. The listener is asked again on each touch for as
     * long as it returns 0.
     */
    float mMaxZoom = 0;
    /**
     * Running zoom value, kept between 1 (no zoom) and mMaxZoom, and carried over from one pinch
     * to the next.
     */
    float mNewZoom = 1;

    CameraPreviewGestureListener mCameraPreviewGestureListener;
    ScaleGestureDetector mScaleDetector;

    public CameraGestureFrameLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public CameraGestureFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraGestureFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public CameraGestureFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    public void setCameraPreviewTouchEventListener(CameraPreviewGestureListener cameraPreviewGestureListener) {
        mCameraPreviewGestureListener = cameraPreviewGestureListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMaxZoom == 0) {
            mMaxZoom = mCameraPreviewGestureListener.getMaxZoom();
        }

        // 缩放手势 交由 ScaleGestureDetector 处理
        mScaleDetector.onTouchEvent(event);

        // Only the first finger's press triggers focus; moves, releases and extra pointers do not.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1) {
            // 手动触摸聚焦（单指）
            mCameraPreviewGestureListener.onCameraPreviewSingleTouch(event.getX(), event.getY());
        }
        // Returning true claims the gesture, so later move and up events keep arriving here for
        // ScaleGestureDetector.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The change is scaled by the maximum zoom. Example: with mMaxZoom 30 and a factor of
            // 1.1, mNewZoom goes from 1 to 4; a factor of 0.9 then takes it back to 1.
            float scaleFactor = detector.getScaleFactor();
            // 双指（缩小，放大）
            if (scaleFactor > 1) {
                // 放大
                mNewZoom = mNewZoom + mMaxZoom * (scaleFactor - 1);
            } else {//小于1，手势缩小
                // 缩小
                mNewZoom = mNewZoom - mMaxZoom * (1 - scaleFactor);
            }
            // These clamps keep the value in [1, mMaxZoom] even after large pinch factors.
            if (mNewZoom > mMaxZoom) { //已经放大到最大的时候，就不让放大了
                mNewZoom = mMaxZoom;
            }
            if (mNewZoom < 1) {//当小于1的时候设置成1，就不让缩小了
                mNewZoom = 1;
            }
            // Subtracting 1 maps the minimum value 1 to level 0. The maximum maps to
            // round(mMaxZoom) - 1; for example, 30 gives level 29.
            mCameraPreviewGestureListener.onCameraPreviewZoomChange(Math.round(mNewZoom) - 1);
            return true;
        }
    }

}
