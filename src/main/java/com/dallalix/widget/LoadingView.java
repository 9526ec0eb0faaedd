/*
 * Spinning loading indicator: while attached to a window it rotates itself around its center
 * without end, one turn per second. With an image set it draws that image; without one it draws a
 * 270-degree arc in mPaint's color, sized from the view's smaller side.
 */
package com.dallalix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 旋转的加载指示: 设置了图片时旋转图片, 否则画一段指示色的圆弧
 */
public class LoadingView extends AppCompatImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke style with round caps draws an open arc with rounded ends; the stroke width is
        // set on each draw.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
    }

    public void setLoadingAnimationColor(@ColorInt int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A pivot at 0.5 of the view's own size makes the rotation turn around the center.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animation on detach; the next attach starts a new one.
        clearAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a drawable present, ImageView draws it and the running rotation spins it.
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        // The stroke is a tenth of the smaller side: a 100x80 view gives 8px.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        mPaint.setStrokeWidth(stroke);
        // Insetting by the full stroke keeps the stroke, which is centered on the path, inside the
        // bounds with a half-stroke margin.
        mArcRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Starts at the 3 o'clock position and sweeps 270 degrees clockwise, leaving a quarter
        // gap.
        canvas.drawArc(mArcRect, 0, 270, false, mPaint);
    }
}
