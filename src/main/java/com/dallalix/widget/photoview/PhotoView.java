/*
 * Image view that pinch-zooms and drags its drawable through the image matrix. mBaseMatrix fits
 * the drawable centred inside the padded view, and mSuppMatrix accumulates user zoom and pan.
 * applyMatrix combines them into mDrawMatrix. A new drawable resets the user transform, and a new
 * view size refits the base. Touches go to a scale detector and a gesture detector.
 */
package com.dallalix.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片视图，单击回调 OnPhotoTapListener
 */
public class PhotoView extends ImageView {

    private float mMaximumScale = 3f;
    /**
     * Current user zoom. onScale keeps it between 1 and mMaximumScale; panning and blocking parent
     * interception happen only above 1.
     */
    private float mScale = 1f;
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private OnPhotoTapListener mPhotoTapListener;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image matrix only takes effect with scale type MATRIX.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at mScale 2.5 with a gesture factor of 1.5, the target 3.75 is cut to
                // 3. The matrix is then scaled by 3 / 2.5 = 1.2 around the fingers' focus.
                float target = Math.max(1f, Math.min(mMaximumScale, mScale * detector.getScaleFactor()));
                float factor = target / mScale;
                mScale = target;
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mPhotoTapListener != null) {
                    RectF rect = getDisplayRect();
                    // Position relative to the displayed image. A rect with left 100 and width
                    // 400, tapped at x 300, gives 0.5. Taps outside the image give values below 0
                    // or above 1; no drawable or a zero-size rect gives 0.
                    float x = rect == null || rect.width() == 0 ? 0 : (e.getX() - rect.left) / rect.width();
                    float y = rect == null || rect.height() == 0 ? 0 : (e.getY() - rect.top) / rect.height();
                    mPhotoTapListener.onPhotoTap(PhotoView.this, x, y);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1, scroll events are consumed but move nothing.
                if (mScale > 1f) {
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public float getMaximumScale() {
        return mMaximumScale;
    }

    public void setMaximumScale(float maximumScale) {
        mMaximumScale = maximumScale;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can call setImageDrawable before this class's field initializers
        // run, while the matrices are still null.
        if (mSuppMatrix == null) {
            return;
        }
        mScale = 1f;
        mSuppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            // 放大后拖动图片，不让外层翻页
            getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always consuming keeps the down event here, so both detectors receive the rest of the
        // gesture.
        return true;
    }

    /**
     * 图片居中并完整显示
     */
    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        mBaseMatrix.reset();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, an unmeasured view or no intrinsic size, the base stays the identity.
        if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // postConcat applies the user transform after the fit, so pan distances and zoom focus are
        // in view pixels.
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable's bounds through the draw matrix to find where it appears in the view.
        mDrawMatrix.mapRect(rect);
        return rect;
    }
}
