/*
 * A no-op Animation.AnimationListener: all three callbacks are empty, so a subclass can override
 * only onAnimationEnd.
 */
package com.dallalix.widget.mediapicker.adapter;

import android.view.animation.Animation;

/**
 * 只关心动画结束时使用
 */
public abstract class EndAnimationAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
