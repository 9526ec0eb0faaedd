/*
 * Maps animation progress to two parabolic bumps and returns zero everywhere else: one peaks at
 * 0.6 over [0, 0.25), and a smaller one peaks at 0.3 over [0.5, 0.75).
 */
package com.dallalix.widget.refreshlayout.header.waveswipe;

import android.view.animation.Interpolator;

/**
 * 重载插入器实现
 */

public class DropBounceInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float t = 0;
        if (input < 0.25f) {
            // At input 0.125 the square is 0, so t = 0.6; at 0 or 0.25 the square is 0.015625,
            // which times -38.4 gives -0.6, so t = 0.
            t = (float) Math.pow(input - 0.125, 2) * -38.4f + 0.6f;
        } else if (input >= 0.5 && input < 0.75) {
            t = (float) Math.pow(input - 0.625, 2) * -19.2f + 0.3f;
        }
        return t;
    }
}
