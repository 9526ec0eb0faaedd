/*
 * Draws a crop window over its content and lets the user drag its handles to move or resize it.
 * After a layout change, onLayout measures the padded content area and setupOriginCropBounds fits
 * the largest centred rectangle of the target ratio into it; on the first pass this becomes the
 * crop window and the window's size limits. Each draw dims everything outside the window, then
 * draws third-line guides, a border and corner marks. A touch that hits a handle moves the window
 * on each move event; lifting the finger schedules mOriginRect to be sent to the crop window
 * listener 800 ms later, but only in fixed-ratio mode.
 */
package com.dallalix.widget.crop.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dallalix.widget.R;
import com.dallalix.widget.crop.callback.CropOperationStartListener;
import com.dallalix.widget.crop.callback.CropWindowChangeListener;
import com.dallalix.widget.crop.callback.OverlayViewChangeListener;
import com.dallalix.widget.crop.model.OverlaySettingOptions;
import com.dallalix.widget.crop.util.CropWindowHandler;
import com.dallalix.widget.crop.util.CropWindowMoveHandler;

/**
 * Overlay that draws the crop window with dimmed surroundings, guidelines, border and corners,
 * and lets the user move or resize it by touch.
 */
public class OverlayView extends View {

    private final RectF mGetEdges = new RectF();
    /**
     * Listener to get informed when the crop window changes.
     */
    OverlayViewChangeListener mOverlayViewChangeListener;
    /**
     * set original crop rect
     */
    RectF mOriginRect = new RectF();
    /**
     * Width divided by height of the crop window; setupOriginCropBounds resets it to 1.0 whenever
     * the ratio is not fixed.
     */
    float mTargetAspectRatio = 1.0f;
    boolean mFixedAspectRatio = true;
    int mDimmedColor;
    Context mContext;
    /**
     * Listener to get informed when the cropping window starts changing.
     */
    CropOperationStartListener mCropOperationStartListener;
    /**
     * Listener to get informed when the cropping window is changing.
     */
    CropWindowChangeListener mCropWindowChangeListener;
    /**
     * crop area move handler
     */
    CropWindowMoveHandler mMoveHandler;
    /**
     * Content width and height inside the padding, set in onLayout; they stay 0 until the first
     * changed layout.
     */
    protected int mThisWidth;
    protected int mThisHeight;
    /**
     * length of the corner lines
     */
    private float mBorderCornerLength;
    /**
     * the paints of guidelines, border and corners
     */
    private Paint mGuidelinePaint;
    private Paint mBorderPaint;
    private Paint mBorderCornerPaint;
    /**
     * whether the crop window still has to be set up from the origin crop rect
     */
    private boolean mShouldSetupCropBounds = true;
    /**
     * Both radii stay 0 until setInitialAttributeValues copies them from the settings.
     */
    private float mSnapRadius;
    private float mTouchRadius;
    private final CropWindowHandler mCropWindowHandler = new CropWindowHandler();
    /**
     * delay reset crop view to origin crop
     */
    Handler mHandler = new Handler();
    /**
     * Posted by onActionUp and removed when a new press hits a handle, so a quick second drag
     * cancels the pending report of mOriginRect.
     */
    Runnable mResetOriginBounds = new Runnable() {
        @Override
        public void run() {
            if (null != mCropWindowChangeListener) {
                if (mFixedAspectRatio) mCropWindowChangeListener.onCropWindowChanged(mOriginRect);
            }
        }
    };

    public OverlayView(Context context) {
        this(context, null);
        init(context);
    }

    public OverlayView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        mFixedAspectRatio = fixedAspectRatio;
    }

    /**
     * Resource values give the dimmed colour, the three paints and the corner length; a zero or
     * negative stroke width yields a null paint, which turns that drawing step off.
     */
    private void init(Context context) {
        mContext = context;
        mDimmedColor = context.getResources().getColor(R.color.crop_color_default_dimmed);
        mGuidelinePaint = getNewPaintOrNull(getResources().getDimensionPixelSize(R.dimen.crop_default_crop_grid_stoke_width), context.getResources().getColor(R.color.crop_color_default_crop_grid));
        mBorderPaint = getNewPaintOrNull(getResources().getDimensionPixelSize(R.dimen.crop_default_crop_frame_stoke_width), context.getResources().getColor(R.color.crop_color_default_crop_frame));
        mBorderCornerPaint = getNewPaintOrNull(getResources().getDimensionPixelSize(R.dimen.crop_default_crop_corner_stoke_width), context.getResources().getColor(R.color.crop_color_default_crop_corner));
        mBorderCornerLength = getResources().getDimensionPixelSize(R.dimen.crop_default_crop_rect_corner_touch_area_line_length);
        int padding;
        // Padding is the same on all four sides, taken from one of two dimensions depending on the
        // screen orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            padding = getResources().getDimensionPixelSize(R.dimen.crop_padding_crop_frame);
        } else {
            padding = getResources().getDimensionPixelSize(R.dimen.crop_ctrlline_height);
        }
        int paddingLeft = padding;
        int paddingTop = padding;
        int paddingRight = padding;
        int paddingBottom = padding;
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The order matters: the dim layer goes first, so the guides, border and corners are drawn
        // over it and stay visible.
        drawDimmedLayer(canvas);
        drawGuidelines(canvas);
        drawBorders(canvas);
        drawCorners(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are only recomputed when the bounds change, so repeated layouts of the same size
        // keep the current crop window.
        if (changed) {
            final int __paddingLeft = this.getPaddingLeft();
            int __paddingTop = this.getPaddingTop();
            int _w = this.getWidth() - this.getPaddingRight();
            int _h = this.getHeight() - this.getPaddingBottom();
            mThisWidth = _w - __paddingLeft;//view width
            mThisHeight = _h - __paddingTop;//view height

            setupOriginCropBounds();
        }
    }

    public OverlayView setOverlayViewChangeListener(OverlayViewChangeListener overlayViewChangeListener) {
        this.mOverlayViewChangeListener = overlayViewChangeListener;
        return this;
    }

    public OverlayView setCropWindowChangeListener(CropWindowChangeListener cropWindowChangeListener) {
        this.mCropWindowChangeListener = cropWindowChangeListener;
        return this;
    }

    public OverlayView setCropOperationStartListener(CropOperationStartListener cropOperationStartListener) {
        this.mCropOperationStartListener = cropOperationStartListener;
        return this;
    }

    private void setupOriginCropBounds() {
        // In free mode the caller's ratio is overwritten, so the starting window is the largest
        // centred square.
        if (!mFixedAspectRatio) mTargetAspectRatio = 1.0f;
        mOriginRect.set(computeRectFromRatio(mTargetAspectRatio));
        if (mShouldSetupCropBounds) {
            mCropWindowHandler.setRect(mOriginRect);
            mShouldSetupCropBounds = false;
            // Free mode lets the window grow to the whole content area; fixed mode caps it at the
            // size of the origin rect.
            if (!mFixedAspectRatio) {
                setCropWindowLimits(mThisWidth, mThisHeight);
            } else {
                setCropWindowLimits(mOriginRect.width(), mOriginRect.height());
            }
            if (null != mOverlayViewChangeListener) {
                // A copy is passed, so the listener cannot change mOriginRect through it.
                mOverlayViewChangeListener.onCropRectUpdated(new RectF(mOriginRect));
            }
        }
    }

    @SuppressWarnings("all")
    private RectF computeRectFromRatio(float ratio) {
        RectF crop = new RectF();
        int _h = (int) ((mThisWidth) / ratio);
        if (_h > mThisHeight) {
            int _w = (int) (mThisHeight * ratio);
            int _x = (mThisWidth - _w) / 2;
            crop.set(_x + getPaddingLeft(), getPaddingTop(), _x + getPaddingLeft() + _w, getPaddingTop() + mThisHeight);
        } else {
            int _y = (mThisHeight - _h) / 2;
            crop.set(this.getPaddingLeft(), getPaddingTop() + _y, getPaddingLeft() + mThisWidth, getPaddingTop() + _y + _h);
        }
        return crop;
    }

    /**
     * set new position crop area
     */
    public void updateBounds(RectF rectF) {
        // No invalidate here, so the new rectangle appears on the next draw.
        this.mCropWindowHandler.setRect(rectF);
    }

    /**
     * get current crop area
     */
    public RectF getBounds() {
        return this.mCropWindowHandler.getRect();
    }

    /**
     * get original position crop area
     */
    public RectF getOriginRect() {
        return mOriginRect;
    }

    /**
     * Draws darker background for the excluded area of the cropping rectangle.
     */
    protected void drawDimmedLayer(@NonNull Canvas canvas) {
        canvas.save();
        // DIFFERENCE clips out the crop window, so drawColor fills only the area around it.
        canvas.clipRect(mCropWindowHandler.getRect(), Region.Op.DIFFERENCE);
        canvas.drawColor(mDimmedColor);
        canvas.restore();
    }

    /**
     * Draws the guidelines on the cropping rectangle.
     * This can be used for capturing attention and assistance in cropping.
     */
    protected void drawGuidelines(@NonNull Canvas canvas) {
        if (mGuidelinePaint == null) return;
        final float borderSpace;
        if (mBorderPaint != null) {
            borderSpace = mBorderPaint.getStrokeWidth();
        } else {
            borderSpace = 0f;
        }
        // Inset by the full border width, so the guides start inside the border stroke.
        RectF _r = mCropWindowHandler.getRect();
        _r.inset(borderSpace, borderSpace);
        // Splits the window into thirds: a 300-wide inset rectangle gets vertical lines at
        // left+100 and right-100.
        float _wd = _r.width() / 3;
        float _wh = _r.height() / 3;
        float _x2 = _r.left + _wd;
        float _x3 = _r.right - _wd;
        canvas.drawLine(_x2, _r.top, _x2, _r.bottom, mGuidelinePaint);
        canvas.drawLine(_x3, _r.top, _x3, _r.bottom, mGuidelinePaint);
        float _y2 = _r.top + _wh;
        float _y3 = _r.bottom - _wh;

        canvas.drawLine(_r.left, _y2, _r.right, _y2, mGuidelinePaint);
        canvas.drawLine(_r.left, _y3, _r.right, _y3, mGuidelinePaint);
    }

    /**
     * Draws the outer border of the crop window.
     */
    private void drawBorders(Canvas canvas) {
        if (mBorderPaint != null) {
            float w = mBorderPaint.getStrokeWidth();
            RectF r = mCropWindowHandler.getRect();
            // A stroke is centred on its path, so insetting by half its width keeps the whole
            // border inside the crop rectangle.
            r.inset(w / 2, w / 2);
            canvas.drawRect(r, mBorderPaint);
        }
    }

    /**
     * Draw corners line
     */
    private void drawCorners(Canvas canvas) {
        if (mBorderCornerPaint != null) {
            float borderSpace = 0f;
            if (mBorderPaint != null) borderSpace = mBorderPaint.getStrokeWidth();
            float stokWidth = mBorderCornerPaint.getStrokeWidth();
            RectF _r = mCropWindowHandler.getRect();
            // Corner marks sit outside the inset rectangle: each vertical line is shifted out by
            // half the corner stroke and starts one full stroke beyond the edge, and the
            // horizontal line does the same on the other axis, so the two meet in an L of length
            // mBorderCornerLength.
            _r.inset(borderSpace, borderSpace);
            float _offset = stokWidth / 2;
            //left top
            canvas.drawLine(_r.left - _offset, _r.top - stokWidth, _r.left - _offset, _r.top - stokWidth + mBorderCornerLength, mBorderCornerPaint);
            canvas.drawLine(_r.left - stokWidth, _r.top - _offset, _r.left - stokWidth + mBorderCornerLength, _r.top - _offset, mBorderCornerPaint);
            //right top
            canvas.drawLine(_r.right + _offset, _r.top - stokWidth, _r.right + _offset, _r.top - stokWidth + mBorderCornerLength, mBorderCornerPaint);
            canvas.drawLine(_r.right + stokWidth, _r.top - _offset, _r.right + stokWidth - mBorderCornerLength, _r.top - _offset, mBorderCornerPaint);
            //bottom left
            canvas.drawLine(_r.left - _offset, _r.bottom + stokWidth, _r.left - _offset, _r.bottom + stokWidth - mBorderCornerLength, mBorderCornerPaint);
            canvas.drawLine(_r.left - stokWidth, _r.bottom + _offset, _r.left - stokWidth + mBorderCornerLength, _r.bottom + _offset, mBorderCornerPaint);
            //bottom right
            canvas.drawLine(_r.right + _offset, _r.bottom + stokWidth, _r.right + _offset, _r.bottom + stokWidth - mBorderCornerLength, mBorderCornerPaint);
            canvas.drawLine(_r.right + stokWidth, _r.bottom + _offset, _r.right + stokWidth - mBorderCornerLength, _r.bottom + _offset, mBorderCornerPaint);
        }
    }

    /**
     * Returns a null paint for a thickness of zero or less, and every draw step checks for null
     * before using it.
     */
    private static Paint getNewPaintOrNull(float thickness, int color) {
        if (thickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setColor(color);
            borderPaint.setStrokeWidth(thickness);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            return borderPaint;
        } else {
            return null;
        }
    }

    /**
     * The touch radius sets how close a press must be to a handle in onActionDown; the snap radius
     * is passed to each move.
     */
    public void setInitialAttributeValues(OverlaySettingOptions settingOptions) {
        mCropWindowHandler.setInitialAttributeValues(settingOptions);
        this.mTouchRadius = settingOptions.touchRadius;
        this.mSnapRadius = settingOptions.snapRadius;
    }

    /**
     * Set the max width/height that the cropping window can resize to.
     */
    private void setCropWindowLimits(float maxWidth, float maxHeight) {
        mCropWindowHandler.setCropWindowLimits(maxWidth, maxHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false for every event, so it never starts a drag.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If this returns false, Android sends no further events of that gesture to this
                // view.
                return onActionDown(event.getX(), event.getY());

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hands touch handling back to the parent once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                onActionUp();
                return true;

            case MotionEvent.ACTION_MOVE:
                onActionMove(event.getX(), event.getY());
                // Stops scrolling parents from taking over the gesture while the crop window is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;

            default:
                return false;
        }
    }

    boolean onActionDown(float x, float y) {
        // A null handler means the press missed every handle, and the gesture is not consumed.
        mMoveHandler = mCropWindowHandler.getMoveHandler(x, y, mTouchRadius);
        if (mMoveHandler != null) {
            mHandler.removeCallbacks(mResetOriginBounds);
            return true;
        }
        return false;
    }

    void onActionMove(float x, float y) {
        if (mMoveHandler != null) {
            // The start listener fires on every move event while a handle is held, not only on the
            // first.
            if (mCropOperationStartListener != null)
                mCropOperationStartListener.onStartCropOperation();
            float snapRadius = mSnapRadius;
            // A fresh copy of mOriginRect is passed, with its right and bottom edges, so the
            // stored origin itself is not handed to the move handler.
            RectF rect = new RectF(mOriginRect);

            RectF bounds = mCropWindowHandler.getRect();
            mMoveHandler.move(bounds, x, y, rect, rect.right, rect.bottom, snapRadius, mFixedAspectRatio, mTargetAspectRatio);
            // The adjusted rectangle is written back because the move handler works on the rect
            // returned by getRect.
            mCropWindowHandler.setRect(bounds);

            invalidate();
        }
    }

    void onActionUp() {
        // Clearing the handler ends the drag; later move events are ignored until a new press hits
        // a handle.
        if (mMoveHandler != null) {
            mMoveHandler = null;
            invalidate();
            mHandler.postDelayed(mResetOriginBounds, 800);
        }
    }

}
