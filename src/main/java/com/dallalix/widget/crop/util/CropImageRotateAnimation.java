/*
 * Rotates a GestureCropImageView by a chosen angle over 200 ms, in steps. setAngle splits the
 * angle into a magnitude and a direction and resets progress, so call it before each start. Each
 * frame posts only the difference between the interpolated target and the rotation already
 * applied, negated for a negative angle. As its own listener, it clears the view's animation when
 * the run ends.
 */
package com.dallalix.widget.crop.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.dallalix.widget.crop.view.GestureCropImageView;

public class CropImageRotateAnimation extends Animation implements Animation.AnimationListener {

    /**
     * 被限定矩形框的ImageView
     */
    GestureCropImageView mGestureCropImageView;

    float mLastAnimAngle = 0; //上一个动画转动的角度

    float mEndAngle;//结束角度

    /**
     * Becomes true for zero or positive angles.
     */
    boolean isPositive = false;//是否正向转动

    public CropImageRotateAnimation(GestureCropImageView gestureCropImageView) {

        mGestureCropImageView = gestureCropImageView;
        setDuration(200);
    }

    public void setAngle(float angle){
        if(angle<0){
            isPositive = false;
        }else{
            isPositive = true;
        }
        mEndAngle = Math.abs(angle);

        mLastAnimAngle = 0;
    }


    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: end 90, time 0.5, already 30 → step 15, and the running total becomes 45.
        float angle = mEndAngle * interpolatedTime-mLastAnimAngle;
        mLastAnimAngle +=angle;

        if(isPositive){
            mGestureCropImageView.postRotate(angle);
        }else{
            mGestureCropImageView.postRotate(-angle);
        }

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Takes effect only if this object is registered as the animation's listener.
        mGestureCropImageView.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
