/*
 * Shows the image through a matrix and keeps it covering the crop rectangle while the user pans,
 * pinches or rotates. Every change goes through mMatrix: gestures propose a translation or scale,
 * adjustScale and adjustTranslate clamp it against the crop rectangle and zoom limits, and changed
 * pushes it to the view and reports that a reset is possible. reset rebuilds the matrix from the
 * drawable and the crop rectangle, so setImageBitmap and setCropRect both restart it.
 * getCropPoints inverts the matrix to turn a crop rectangle into source-image corners. The matrix
 * works in content coordinates without padding while the crop rectangle is in view coordinates,
 * which getImageRectF bridges.
 */
package com.dallalix.widget.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.dallalix.widget.crop.callback.CropImageCanResetListener;
import com.dallalix.widget.crop.callback.CropOperationStartListener;

/**
 * 待裁剪的图片：始终铺满裁剪框，可拖动、双指缩放、旋转，并把裁剪框换算成原图坐标
 */
public class GestureCropImageView extends AppCompatImageView {
    /**
     * 最多放大到铺满裁剪框时的倍数
     */
    private static final float MAX_SCALE_MULTIPLIER = 10f;

    /**
     * Transform from drawable pixels to content space; position, scale and rotation all live here,
     * and getCropPoints inverts it.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch matrix and delta array shared by the pinch, scroll and rotate paths; each result is
     * used right after its adjustTranslate call, so no values carry over.
     */
    private final Matrix mTempMatrix = new Matrix();
    private final float[] mTempDelta = new float[2];
    private final float[] mMatrixValues = new float[9];
    /**
     * 裁剪框，本 View 的坐标
     */
    private final RectF mCropRect = new RectF();
    /**
     * Accumulated rotation in degrees, kept between -360 and 360 by the remainder in postRotate
     * and set back to 0 by reset.
     */
    private float mAngle;
    /**
     * Cover scale from the last reset, the base for the zoom ceiling in adjustScale.
     */
    private float mInitialScale = 1f;
    private CropOperationStartListener mCropOperationStartListener;
    private CropImageCanResetListener mCropImageCanResetListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the ImageView draw with the matrix from setImageMatrix instead
        // of fitting the image itself.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom factor is clamped first, and the focus point is shifted by the padding
                // because the matrix works in content space.
                postScale(adjustScale(detector.getScaleFactor()),
                        detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
                // Zooming about the focus can uncover the crop rectangle, so a zero pan is
                // corrected to pull the edges back over it.
                adjustTranslate(mTempMatrix, mTempDelta, 0, 0);
                postTranslate(mTempDelta[0], mTempDelta[1]);
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous position minus the current one, hence
                // the negation to move the image with the finger.
                adjustTranslate(mTempMatrix, mTempDelta, -distanceX, -distanceY);
                postTranslate(mTempDelta[0], mTempDelta[1]);
                return true;
            }
        });
    }

    public void setCropOperationStartListener(CropOperationStartListener listener) {
        mCropOperationStartListener = listener;
    }

    public void setCropImageCanResetListener(CropImageCanResetListener listener) {
        mCropImageCanResetListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new bitmap restarts position, scale and rotation.
        reset();
    }

    /**
     * 裁剪框位置（本 View 坐标），图片随之重新铺满
     */
    public void setCropRect(RectF cropRect) {
        mCropRect.set(cropRect);
        reset();
    }

    /**
     * 还原：不旋转，按比例铺满裁剪框并居中
     */
    public void reset() {
        Drawable drawable = getDrawable();
        if (drawable == null || mCropRect.isEmpty()) {
            return;
        }
        RectF crop = getImageRectF(mCropRect);
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // The larger of the two ratios makes the image cover the crop on both axes; e.g. 1000 by
        // 500 into 400 by 400 gives max(0.4, 0.8) = 0.8, an 800 by 400 image.
        mInitialScale = Math.max(crop.width() / width, crop.height() / height);
        mMatrix.reset();
        mMatrix.postScale(mInitialScale, mInitialScale);
        // Scale first, then translate so the scaled centre lands on the crop centre; e.g. a crop
        // centre x of 200 with the 800-wide image gives an x offset of -200.
        mMatrix.postTranslate(crop.centerX() - width * mInitialScale / 2, crop.centerY() - height * mInitialScale / 2);
        mAngle = 0;
        setImageMatrix(mMatrix);
        if (mCropImageCanResetListener != null) {
            mCropImageCanResetListener.onCropImageCanReset(false);
        }
    }

    /**
     * 把本 View 坐标的矩形换成图片矩阵所用的坐标（去掉 padding）
     */
    public RectF getImageRectF(RectF rect) {
        RectF result = new RectF(rect);
        result.offset(-getPaddingLeft(), -getPaddingTop());
        return result;
    }

    /**
     * 矩形四角（左上、右上、右下、左下）在原图中的坐标；sampleSize 为加载时的缩小倍数
     */
    public float[] getCropPoints(RectF imageRect, int sampleSize) {
        // Corners in the order top-left, top-right, bottom-right, bottom-left, the order
        // BitmapCroppingWorkerTask maps onto its output corners.
        float[] points = {imageRect.left, imageRect.top, imageRect.right, imageRect.top,
                imageRect.right, imageRect.bottom, imageRect.left, imageRect.bottom};
        Matrix inverse = new Matrix();
        // The inverse takes content-space points back to pixels of the loaded bitmap, which
        // sampleSize then scales to the original; e.g. a corner at bitmap x 500 with sample size 2
        // becomes 1000.
        mMatrix.invert(inverse);
        inverse.mapPoints(points);
        for (int i = 0; i < points.length; i++) {
            points[i] *= sampleSize;
        }
        return points;
    }

    public float getCurrentAngle() {
        return mAngle;
    }

    public float getCurrentScale() {
        mMatrix.getValues(mMatrixValues);
        // The hypot of the first column gives the scale even when rotated; e.g. scale 2 at 90
        // degrees has MSCALE_X 0 and MSKEW_Y 2, giving 2.
        return (float) Math.hypot(mMatrixValues[Matrix.MSCALE_X], mMatrixValues[Matrix.MSKEW_Y]);
    }

    /**
     * 限制缩放倍数：不小于铺满裁剪框，不大于其 MAX_SCALE_MULTIPLIER 倍
     */
    public float adjustScale(float deltaScale) {
        // The ceiling is relative to the current scale; e.g. initial 0.8 and current 4 allow a
        // further factor of 2, reaching 8.
        float maxDelta = mInitialScale * MAX_SCALE_MULTIPLIER / getCurrentScale();
        // The floor is the factor that makes the image just cover the crop, below 1 when it
        // already covers; where floor and ceiling conflict, the floor wins.
        return Math.max(coverScale(mMatrix), Math.min(maxDelta, deltaScale));
    }

    /**
     * 平移 (dx, dy) 后图片若露出裁剪框，缩短平移；实际可平移的量写入 out
     */
    public void adjustTranslate(Matrix tempMatrix, float[] out, float dx, float dy) {
        Drawable drawable = getDrawable();
        out[0] = dx;
        out[1] = dy;
        if (drawable == null || mCropRect.isEmpty()) {
            return;
        }
        // The translation is tried on tempMatrix, leaving mMatrix unchanged; out receives the
        // corrected amount for the caller to apply.
        tempMatrix.set(mMatrix);
        tempMatrix.postTranslate(dx, dy);
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tempMatrix.mapRect(image);
        RectF crop = getImageRectF(mCropRect);
        // Each axis is corrected by the gap that opened; e.g. a move leaving the image's left at
        // 30 against a crop left of 20 reduces out[0] by 10. Left and top gaps are checked before
        // right and bottom.
        if (image.left > crop.left) {
            out[0] -= image.left - crop.left;
        } else if (image.right < crop.right) {
            out[0] += crop.right - image.right;
        }
        if (image.top > crop.top) {
            out[1] -= image.top - crop.top;
        } else if (image.bottom < crop.bottom) {
            out[1] += crop.bottom - image.bottom;
        }
    }

    public void postTranslate(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
        changed();
    }

    public void postScale(float scale, float px, float py) {
        mMatrix.postScale(scale, scale, px, py);
        changed();
    }

    /**
     * 绕裁剪框中心旋转，转后仍铺满裁剪框
     */
    public void postRotate(float angle) {
        if (getDrawable() == null) {
            return;
        }
        RectF crop = getImageRectF(mCropRect);
        mMatrix.postRotate(angle, crop.centerX(), crop.centerY());
        // Java's remainder keeps the sign, so -90 stays -90 and 450 becomes 90.
        mAngle = (mAngle + angle) % 360;
        // After rotating about the crop centre, a cover factor above 1 scales up about the same
        // centre; then a zero pan is corrected so no image edge stays inside the crop.
        float cover = coverScale(mMatrix);
        if (cover > 1) {
            mMatrix.postScale(cover, cover, crop.centerX(), crop.centerY());
        }
        adjustTranslate(mTempMatrix, mTempDelta, 0, 0);
        mMatrix.postTranslate(mTempDelta[0], mTempDelta[1]);
        changed();
    }

    /**
     * 图片按 matrix 显示时，铺满裁剪框还需放大的倍数（已铺满时小于 1）
     */
    private float coverScale(Matrix matrix) {
        Drawable drawable = getDrawable();
        if (drawable == null || mCropRect.isEmpty()) {
            return 0;
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(image);
        RectF crop = getImageRectF(mCropRect);
        // Uses the axis-aligned box of the mapped drawable; the 0 returned when there is nothing
        // to cover gives adjustScale no floor.
        return Math.max(crop.width() / image.width(), crop.height() / image.height());
    }

    private void changed() {
        setImageMatrix(mMatrix);
        invalidate();
        // Any matrix change reports true, even one that ends where reset left it.
        if (mCropImageCanResetListener != null) {
            mCropImageCanResetListener.onCropImageCanReset(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable the event is not consumed, so parents can handle it.
        if (getDrawable() == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && mCropOperationStartListener != null) {
            mCropOperationStartListener.onStartCropOperation();
        }
        mScaleDetector.onTouchEvent(event);
        // The scale detector sees every event to track pointers, while the gesture detector is
        // skipped during a pinch so the moving focus does not also pan the image.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mCropOperationStartListener != null) {
            mCropOperationStartListener.onFinishCropOperation();
        }
        // Consuming every event keeps the rest of the stream, including ACTION_UP, coming to this
        // view.
        return true;
    }
}
