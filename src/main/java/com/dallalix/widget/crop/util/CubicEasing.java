package com.dallalix.widget.crop.util;

/**
 * Cubic easing function.
 */
public final class CubicEasing {

    /**
     * Easing equation function for a cubic (t^3) easing out: decelerating from zero velocity.
     */
    public static float easeOut(float time, float start, float end, float duration) {
        // end is the total change, not the target: time 0 gives start, time equal to duration
        // gives start + end.
        float ts = time / duration - 1;
        return (ts * ts * ts + 1) * end + start;
    }

    /**
     * Easing equation function for a cubic (t^3) easing in: accelerating from zero velocity.
     */
    public static float easeIn(float time, float start, float end, float duration) {
        float ts = time / duration;
        return ts * end * ts * ts + start;
    }

    //t 表示系列当前时间； b 表示起始位置； c 表示系列变化量； d 表示系列 totalTime 。

    /**
     * Easing equation function for a cubic (t^3) easing in/out: acceleration until halfway,
     * then deceleration.
     */
    public static float easeInOut(float time, float start, float end, float duration) {
        float ts;
        float tc;
        // First half eases in and second half eases out, each covering half of end; at the
        // midpoint both give start + end / 2.
        return (ts = time / (duration / 2f)) < 1 ?
                end / 2f * ts * ts * ts + start :
                end / 2f * ((tc = ts - 2) * tc * tc + 2) + start;
    }
}
