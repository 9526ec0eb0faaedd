/*
 * Animates the crop window from the overlay's current bounds to a target rectangle, while zooming
 * and panning the GestureCropImageView so the image follows. The constructor snapshots the start
 * bounds and precomputes the target scale and the start and end window centres. On each frame,
 * applyTransformation interpolates the window rectangle into the overlay. When a scale change
 * exists, it also applies to the image only the translation and scale increments since the
 * previous frame. mEndMatrix records every translate and scale applied, and fix() uses it to see
 * where the starting centre has moved and shifts the image back under the animated window's
 * centre.
 */
package com.dallalix.widget.crop.util;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.dallalix.widget.crop.view.GestureCropImageView;
import com.dallalix.widget.crop.view.OverlayView;

/**
 * Class to do animation of the crop window rectangle.
 */
public class CropImageAnimation extends Animation {
    /**
     * Reused every frame for the interpolated window rectangle, to avoid allocating per frame.
     */
    private final RectF mAnimRect = new RectF();

    /**
     * 被限定矩形框的ImageView
     */
    GestureCropImageView mGestureCropImageView;

    /**
     * The target rectangle the crop window will be changed to.
     */
    private final RectF mEndRect;
    /**
     * The 矩形框的开始位置
     */
    private final RectF mStartCropWindowRect;
    OverlayView mOverlayView;

    final Matrix mTempMatrix = new Matrix();
    float mScale; //目标的缩放
    float mOldScale; //为了实现动画缩放

    /**
     * Absolute change in image scale; it stays 0 when adjustScale returns 1, which turns off all
     * zooming and panning in applyTransformation.
     */
    float mDeltaScale = 0;

    float mAnimScale; //动画缩放

    float[] mStartCenterP = new float[]{0, 0};

    float[] mEndCenterP = new float[]{0, 0};

    /**
     * Centre applied on the previous frame, so each frame moves by only the new increment.
     */
    float[] mAnimCenterP = new float[]{0, 0};

    float[] mAdjustedDelta = new float[]{0, 0};

    float[] mEndCenterPtoFix = new float[]{0, 0};

    /**
     * Accumulates every translation and scale posted to the image during the run.
     */
    Matrix mEndMatrix;


    /**
     * Set the cropping target rectangle and start animation to animate to it.
     */
    public CropImageAnimation(RectF endRect, OverlayView overlayView,
                              GestureCropImageView gestureCropImageView) {
        mStartCropWindowRect = new RectF(overlayView.getBounds());
        mEndRect = endRect;
        mOverlayView = overlayView;
        mGestureCropImageView = gestureCropImageView;

        initCropImageViewData();
    }

    private void initCropImageViewData() {

        // Width ratio of target to start, e.g. 300 / 600 = 0.5; adjustScale may change it before
        // use.
        float deltaScale = mEndRect.width() / mStartCropWindowRect.width();
        mScale = mGestureCropImageView.adjustScale(deltaScale);

        if (mScale != 1) {
            mOldScale = mGestureCropImageView.getCurrentScale();
            // Example: mScale 2 with current scale 1.5 gives a delta of 1.5, so the scale animates
            // from 1.5 to 3.0.
            mDeltaScale = (mScale * mOldScale) - mOldScale;

            /**
             * 矩形框的坐标位置需要减去ImageView的padding
             */
            mStartCenterP[0] = mStartCropWindowRect.centerX() - mGestureCropImageView.getPaddingLeft();//中心位置
            mStartCenterP[1] = mStartCropWindowRect.centerY() - mGestureCropImageView.getPaddingTop();

            mEndCenterP[0] = mEndRect.centerX() - mGestureCropImageView.getPaddingLeft();//中心位置
            mEndCenterP[1] = mEndRect.centerY() - mGestureCropImageView.getPaddingTop();

            // Starting at the start centre makes the first frame's translation zero.
            mAnimCenterP[0] = mStartCenterP[0];
            mAnimCenterP[1] = mStartCenterP[1];
        }
        mEndMatrix = new Matrix();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Each edge moves linearly with interpolatedTime: start values at 0, target values at 1.
        mAnimRect.left = mStartCropWindowRect.left + (mEndRect.left - mStartCropWindowRect.left) * interpolatedTime;
        mAnimRect.top = mStartCropWindowRect.top + (mEndRect.top - mStartCropWindowRect.top) * interpolatedTime;
        mAnimRect.right = mStartCropWindowRect.right + (mEndRect.right - mStartCropWindowRect.right) * interpolatedTime;
        mAnimRect.bottom = mStartCropWindowRect.bottom + (mEndRect.bottom - mStartCropWindowRect.bottom) * interpolatedTime;
        mOverlayView.updateBounds(mAnimRect);

        if (mDeltaScale != 0) {
            //缩放
            mAnimScale = mOldScale + (mDeltaScale * interpolatedTime);

            //移动
            float centerX = mStartCenterP[0] + (mEndCenterP[0] - mStartCenterP[0]) * interpolatedTime;
            float centerY = mStartCenterP[1] + (mEndCenterP[1] - mStartCenterP[1]) * interpolatedTime;

            // Only the movement since the previous frame is applied, because earlier frames were
            // already posted.
            float deltaX = centerX - mAnimCenterP[0];
            float deltaY = centerY - mAnimCenterP[1];

            // adjustTranslate writes the delta to apply into mAdjustedDelta, and that adjusted
            // value, not the raw delta, is posted and recorded.
            mGestureCropImageView.adjustTranslate(mTempMatrix, mAdjustedDelta, deltaX, deltaY);
            mGestureCropImageView.postTranslate(mAdjustedDelta[0], mAdjustedDelta[1]);

            // Cleared so that fix() starts its adjustTranslate call from an identity matrix.
            mTempMatrix.reset();

            mEndMatrix.postTranslate(mAdjustedDelta[0], mAdjustedDelta[1]);


            float currentScale = mGestureCropImageView.getCurrentScale();

            // Relative factor from the current to the target scale, e.g. current 2.0 and target
            // 2.4 give 1.2.
            float postScale = mAnimScale / currentScale;

            mGestureCropImageView.postScale(postScale, centerX, centerY);

            mEndMatrix.postScale(postScale, postScale, centerX, centerY);

            // Stored so the next frame's delta is measured from here.
            mAnimCenterP[0] = centerX;
            mAnimCenterP[1] = centerY;

            fix();
        }

        // Redrawn every frame, since the window rectangle changes even when the image does not.
        mOverlayView.invalidate();
    }

    /**
     * 每次缩放，图片都有可能上移下移，即0,0坐标点变化，所以需要修正坐标
     */
    private void fix() {

        // Starting window centre, relative to the padding.
        float[] pre = new float[]{mStartCenterP[0], mStartCenterP[1]};//中心位置

        mEndMatrix.mapPoints(mEndCenterPtoFix, pre);


        // Gap between the animated window centre and the point the starting centre has been
        // carried to, both relative to the padding.
        float x = mAnimRect.centerX() - mEndCenterPtoFix[0] - mGestureCropImageView.getPaddingLeft();
        float y = mAnimRect.centerY() - mEndCenterPtoFix[1] - mGestureCropImageView.getPaddingTop();


        mGestureCropImageView.adjustTranslate(mTempMatrix, mAdjustedDelta, x, y);
        mGestureCropImageView.postTranslate(mAdjustedDelta[0], mAdjustedDelta[1]);

        mEndMatrix.postTranslate(mAdjustedDelta[0], mAdjustedDelta[1]);

    }
}
