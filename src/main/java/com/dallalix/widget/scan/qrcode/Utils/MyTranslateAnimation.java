/*
 * TranslateAnimation with the same eight-argument constructor. It passes every type and value
 * through unchanged and adds no behaviour.
 */
package com.dallalix.widget.scan.qrcode.Utils;

import android.view.animation.TranslateAnimation;

/**
 * 扫描线的平移动画
 */
public class MyTranslateAnimation extends TranslateAnimation {

    public MyTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                                int fromYType, float fromYValue, int toYType, float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
    }
}
