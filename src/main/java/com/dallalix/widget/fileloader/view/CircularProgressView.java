/*
 * Circular view that draws one of four states: a gradient ring spun by a view rotation while
 * loading, a progress arc with two pause bars, the same arc with a downward arrow, or a filled
 * triangle before starting. The constructor reads XML attributes into the paints and colours.
 * onMeasure squares the view and precomputes every rectangle and point from the shorter side, so
 * onDraw only chooses which shapes to paint by mState. switchState changes the state and starts or
 * clears the rotation, and setProgress updates the 0-100 value, optionally through a
 * ValueAnimator. mProgPaint is shared, so drawLoadingCircle and drawArrow change its colour, width
 * or cap and put them back.
 */
package com.dallalix.widget.fileloader.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;

import com.dallalix.widget.R;

/**
 * 圆弧进度条
 *
 */

public class CircularProgressView extends View {

    /**
     * Default state; attaching to a window in this state starts the rotation.
     */
    public static final int STATE_LOADING = 1;
    /**
     * 正在进行
     */
    public static final int STATE_PROGRESS = 2;
    /**
     * 停止
     */
    public static final int STATE_STOP = 3;
    /**
     * 未开始
     */
    public static final int STATE_NOT_START = 4;

    /**
     * Full-circle track under the progress arc, kept 2 px thinner than the progress stroke.
     */
    private Paint mBackPaint;
    /**
     * Shared by the loading ring, the progress arc and the arrow strokes; its width also sets the
     * pause bar width.
     */
    private Paint mProgPaint;
    private Paint mRectPaint;

    /**
     * Fill and stroke with a CornerPathEffect of triganleCorner, which rounds the triangle's
     * corners.
     */
    private Paint nTrianglePaint;

    /**
     * Ring bounds, inset by half the stroke on each side so the stroke stays inside the padded
     * square.
     */
    private RectF mRectF = new RectF();
    private RectF mPauseRectL = new RectF();
    private RectF mPauseRectR = new RectF();
    /**
     * Blocks 1 and 2 are dashes stacked upward above the centre, and block 3 runs from the centre
     * down to where both arrowhead lines meet.
     */
    private PointF mPointBlock1Start = new PointF();
    private PointF mPointBlock1End = new PointF();
    private PointF mPointBlock2Start = new PointF();
    private PointF mPointBlock2End = new PointF();
    private PointF mPointBlock3Start = new PointF();
    private PointF mPointBlock3End = new PointF();
    private PointF mPointLeftArrowStart = new PointF();
    private PointF mPointLeftArrowEnd = new PointF();
    private PointF mPointRightArrowStart = new PointF();
    private PointF mPointRightArrowEnd = new PointF();

    /**
     * Triangle vertices: an apex at the ring's right edge and a vertical base to the left of the
     * centre.
     */
    private PointF triangelPoint1 = new PointF();
    private PointF triangelPoint2 = new PointF();
    private PointF triangelPoint3 = new PointF();
    private int mProgressColor = 0;
    private @ColorInt
    int[] mColorArray;
    private int mProgress;// 0-100
    private int width = 0;
    /**
     * Replaced in the constructor by the XML progress width; onMeasure does not update it when it
     * resets that width to size / 10.
     */
    private float mPauseRectGap = 12;//暂停矩形间隔
    int mState = STATE_LOADING;
    /**
     * Replaced in onMeasure by a gradient centred at size / 2 over the whole colour array.
     */
    private SweepGradient mGradient;
    private Matrix gradientMatrix;
    /**
     * Non-null only after a gradient setProgColor; drawProgress installs it each frame, and null
     * leaves the plain progress colour.
     */
    private Shader mProgShader;
    float arrowStrokeWidth = 0;
    float mProgressStrokeWidth = 0;
    /**
     * Corner radius of the triangle's path effect; half of it, 5 by integer division, also insets
     * the triangle's top and bottom.
     */
    int triganleCorner = 10;
    Path path1 = new Path();

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All attributes are read before recycle below; later code uses only the values copied
        // out.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView);

        mProgressColor = ContextCompat.getColor(getContext(), R.color.lib_primary);
        mBackPaint = new Paint();
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeCap(Paint.Cap.ROUND);
        mBackPaint.setAntiAlias(true);
        mBackPaint.setDither(true);
        // 12 is the default before the -2 below, so the track is 10 unless XML sets backWidth;
        // onMeasure replaces both widths anyway.
        mBackPaint.setStrokeWidth(typedArray.getDimension(R.styleable.CircularProgressView_backWidth, 12));
        mBackPaint.setColor(typedArray.getColor(R.styleable.CircularProgressView_backColor, Color.LTGRAY));
        mBackPaint.setStrokeWidth(mBackPaint.getStrokeWidth() - 2);
        mProgPaint = new Paint();
        mProgPaint.setStyle(Paint.Style.STROKE);
        mProgPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgPaint.setAntiAlias(true);
        mProgPaint.setDither(true);
        mProgPaint.setStrokeWidth(typedArray.getDimension(R.styleable.CircularProgressView_progWidth, 12));
        mProgPaint.setColor(typedArray.getColor(R.styleable.CircularProgressView_progColor, mProgressColor));
        mPauseRectGap = mProgPaint.getStrokeWidth();

        mRectPaint = new Paint();
        // Starts with the progress colour; drawPause copies it again on every draw.
        mRectPaint.setColor(mProgPaint.getColor());
        mRectPaint.setStyle(Paint.Style.FILL);


        nTrianglePaint = new Paint();
        nTrianglePaint.setStrokeCap(Paint.Cap.ROUND);
        nTrianglePaint.setAntiAlias(true);
        nTrianglePaint.setDither(true);
        PathEffect mEffects = new CornerPathEffect(triganleCorner);
        nTrianglePaint.setPathEffect(mEffects);
        nTrianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        int src = typedArray.getColor(R.styleable.CircularProgressView_progStartColor, 0);
        int dest = typedArray.getColor(R.styleable.CircularProgressView_progFirstColor, 0);
        // 0 means the attribute is missing; only when both are missing is the default pair used,
        // so a single given colour leaves the other as 0, which is transparent.
        if (src == 0 && dest == 0) {
            src = Color.parseColor("#001677ff");
            dest = Color.parseColor("#ffffff");
        }
        // Index 1 also colours the loading highlight and the triangle.
        mColorArray = new int[]{src, dest};
        mProgress = typedArray.getInteger(R.styleable.CircularProgressView_progress, 0);
        typedArray.recycle();
        mGradient = new SweepGradient(0, 0, src, dest);
        gradientMatrix = new Matrix();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int heightSize = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        int size = 0;
        // size is the shorter padded side. Height shrinks to it only when the width is the shorter
        // side. The measured width always becomes size plus the horizontal padding.
        if (widthSize > heightSize) {
            size = heightSize;
        } else if (widthSize < heightSize) {
            size = widthSize;
            heightSize = size;
        } else {
            size = widthSize;
        }
        // Integer division: a size of 95 gives 9, not 9.5. This overrides any XML or setProgWidth
        // value on every measure.
        mProgPaint.setStrokeWidth(size / 10);
        mBackPaint.setStrokeWidth(mProgPaint.getStrokeWidth() - 2);
        mProgressStrokeWidth = mProgPaint.getStrokeWidth();
        // The track is always 2 thinner, so this always picks mProgPaint.
        Paint mPaint = mBackPaint.getStrokeWidth() > mProgPaint.getStrokeWidth() ? mBackPaint : mProgPaint;
        // Example: size 200 and stroke 20 give rectSize 180, so l is paddingLeft + 10 and r is l +
        // 180.
        int rectSize = (int) (size - mPaint.getStrokeWidth());
        int l = getPaddingLeft() + (size - rectSize) / 2;
        int t = getPaddingTop() + (size - rectSize) / 2;
        int r = l + rectSize;
        int b = t + rectSize;
        mRectF.set(l, t, r, b);


        // Each bar is one stroke wide and a third of the ring tall (centre ± height / 6), with
        // mPauseRectGap between them. With centre x 100, gap 12 and stroke 20, the bars span
        // 74..94 and 106..126.
        float rl = mRectF.centerX() - mPauseRectGap / 2 - mProgPaint.getStrokeWidth();
        float rt = mRectF.centerY() - mRectF.height() / 6;
        float rr = rl + mProgPaint.getStrokeWidth();
        float rb = mRectF.centerY() + mRectF.height() / 6;
        mPauseRectL.set(rl, rt, rr, rb);

        rl = mRectF.centerX() + mPauseRectGap / 2;
        rr = rl + mProgPaint.getStrokeWidth();
        mPauseRectR.set(rl, rt, rr, rb);

        // With a ring height of 180 and stroke 20: averageHeight is 46.67, arrowStrokeWidth 13.33,
        // subHeight 23.33 and subHeight3 7.78.
        float averageHeight = (mRectF.height() - mProgPaint.getStrokeWidth() * 2) / 3;
        arrowStrokeWidth = mProgPaint.getStrokeWidth() * 2 / 3;
        float subHeight = averageHeight / 2;
        float subHeight3 = subHeight / 3;
        // Each arrowStrokeWidth offset makes up for the square caps, which add half the stroke at
        // each end. Block 2's line runs from cy-21.11 to cy-23.33 and shows as 15.56 (subHeight3 *
        // 2), with gaps of 7.78 (subHeight3) from block 3's cap and from block 1.
        mPointBlock2Start.set(mRectF.centerX(), mRectF.centerY() - subHeight3 - arrowStrokeWidth);
        mPointBlock2End.set(mRectF.centerX(), mPointBlock2Start.y - subHeight3 * 2 + arrowStrokeWidth);

        mPointBlock1Start.set(mRectF.centerX(), mPointBlock2End.y - subHeight3 - arrowStrokeWidth);
        mPointBlock1End.set(mRectF.centerX(), mPointBlock1Start.y - subHeight3 * 2 + arrowStrokeWidth);

        mPointBlock3Start.set(mRectF.centerX(), mRectF.centerY());
        // In the example the line ends at cy+33.33, and its square cap reaches cy+40.
        mPointBlock3End.set(mRectF.centerX(), mRectF.centerY() + averageHeight - arrowStrokeWidth);

        float arrowEndY = mPointBlock3End.y + arrowStrokeWidth;
        // In the example xGap is 23.33 * tan 40°, about 19.58, so each head line starts 19.58 to
        // the side at cy+13.33 and meets the shaft tip 33.33 lower at cy+46.67.
        double xGap = subHeight * Math.tan(Math.PI / 180 * 40);
        mPointLeftArrowStart.set((float) (mRectF.centerX() - xGap), mRectF.centerY() + arrowStrokeWidth);
        mPointLeftArrowEnd.set(mPointBlock3End.x, arrowEndY);

        mPointRightArrowStart.set((float) (mRectF.centerX() + xGap), mRectF.centerY() + arrowStrokeWidth);
        mPointRightArrowEnd.set(mPointBlock3End.x, arrowEndY);


        // The apex sits on the ring's right edge at centre height, and the base is a quarter width
        // left of the centre.
        triangelPoint1.set(mRectF.centerX() + mRectF.width() / 2, mRectF.centerY());
        triangelPoint2.set(mRectF.centerX() - mRectF.width() / 4, mRectF.top + triganleCorner / 2);
        triangelPoint3.set(triangelPoint2.x, mRectF.bottom - triganleCorner / 2);
        // With null positions, the colours spread evenly around the full circle from the 0° angle.
        mGradient = new SweepGradient(size / 2, size / 2, mColorArray, null);
        width = size;
        setMeasuredDimension(size + getPaddingLeft() + getPaddingRight(), heightSize + getPaddingTop() + getPaddingBottom());
        // A gradient set before the first measure spans zero height; rebuilt for the measured size.
        if (mProgShader != null) {
            mProgShader = new LinearGradient(0, 0, 0, getMeasuredWidth(), mColorArray, null, Shader.TileMode.MIRROR);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Values other than the four constants draw nothing here.
        if (mState == STATE_LOADING) {
            drawLoadingCircle(canvas);
        } else if (mState == STATE_PROGRESS) {
            drawProgress(canvas);
            drawPause(canvas);
        } else if (mState == STATE_STOP) {
            drawProgress(canvas);
            drawArrow(canvas);
        } else if (STATE_NOT_START == mState) {
            drawTriangle(canvas);
        }
    }

    /**
     * 绘制加载旋转的圆
     *
     * @param canvas
     */
    private void drawLoadingCircle(Canvas canvas) {
        // The gradient ring is drawn first, then the shader is cleared so the 30° head below is
        // solid.
        mProgPaint.setShader(mGradient);
        canvas.drawArc(mRectF, 0, 360, false, mProgPaint);
        mProgPaint.setShader(null);
        // The progress colour is restored afterwards, so later progress arcs and pause bars keep it.
        int progColor = mProgPaint.getColor();
        mProgPaint.setColor(mColorArray[1]);
        // Covers 330..360°, where the sweep ends at mColorArray[1], giving a solid head that the
        // view rotation carries around.
        canvas.drawArc(mRectF, 330, 30, false, mProgPaint);
        mProgPaint.setColor(progColor);
    }

    /**
     * 绘制上传进度
     *
     * @param canvas
     */
    private void drawProgress(Canvas canvas) {
        // Installed every frame because drawLoadingCircle leaves the shader null.
        mProgPaint.setShader(mProgShader);
        // The track is drawn first so the arc lies on top.
        canvas.drawArc(mRectF, 0, 360, false, mBackPaint);
        // Starts at 12 o'clock; integer sweep, e.g. progress 37 gives 13320 / 100 = 133°.
        canvas.drawArc(mRectF, 270, 360 * mProgress / 100, false, mProgPaint);
    }

    /**
     * 绘制暂停图
     *
     * @param canvas
     */
    private void drawPause(Canvas canvas) {
        // Synced each draw so setProgColor(int) also recolours the bars; they take the solid
        // colour even when a gradient shader is set.
        mRectPaint.setColor(mProgPaint.getColor());
        canvas.drawRect(mPauseRectL, mRectPaint);
        canvas.drawRect(mPauseRectR, mRectPaint);
    }

    /**
     * 绘制下载
     *
     * @param canvas
     */
    private void drawArrow(Canvas canvas) {
        // Narrower while drawing the arrow; the width is restored at the end so the next progress
        // arc keeps the measured width.
        mProgPaint.setStrokeWidth(arrowStrokeWidth);
        mProgPaint.setStrokeCap(Paint.Cap.SQUARE);
        drawLine(canvas, mPointBlock1Start, mPointBlock1End, mProgPaint);
        drawLine(canvas, mPointBlock2Start, mPointBlock2End, mProgPaint);
        drawLine(canvas, mPointBlock3Start, mPointBlock3End, mProgPaint);

        // ROUND is also the constructor's cap, so the paint ends with its usual cap.
        mProgPaint.setStrokeCap(Paint.Cap.ROUND);
        drawLine(canvas, mPointLeftArrowStart, mPointLeftArrowEnd, mProgPaint);
        drawLine(canvas, mPointRightArrowStart, mPointRightArrowEnd, mProgPaint);

        mProgPaint.setStrokeWidth(mProgressStrokeWidth);
    }

    private void drawLine(Canvas canvas, PointF start, PointF end, Paint paint) {
        canvas.drawLine(start.x, start.y, end.x, end.y, paint);
    }

    /**
     * 绘制未开始上传的三角形
     */
    private void drawTriangle(Canvas canvas) {

        // Follows mColorArray, so a two-colour setProgColor also recolours the triangle.
        nTrianglePaint.setColor(mColorArray[1]);
        // The path is reused, so it is reset to avoid appending to the previous frame's triangle.
        path1.reset();
        path1.moveTo(triangelPoint1.x, triangelPoint1.y);
        path1.lineTo(triangelPoint2.x, triangelPoint2.y);
        path1.lineTo(triangelPoint3.x, triangelPoint3.y);
        path1.close();
        canvas.drawPath(path1, nTrianglePaint);

    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the rotation, so it is started again on reattach.
        if (mState == STATE_LOADING) {
            startRotateAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getAnimation() != null)
            getAnimation().cancel();
        clearAnimation();
    }

    void startRotateAnimation() {
        // Pivot at the view's centre, so the ring spins in place.
        RotateAnimation animation = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatMode(RotateAnimation.INFINITE);
        // Repeats without end at 800 ms per linear turn, which keeps the speed constant.
        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setDuration(800);

        startAnimation(animation);
    }

    /**
     * Only LOADING starts the rotation and only PROGRESS, STOP and NOT_START clear it.
     */
    public void switchState(int mState) {
        this.mState = mState;
        switch (this.mState) {
            case STATE_LOADING:
                // Avoids restarting a rotation that is already running; unknown states leave the
                // animation as it is.
                if (getAnimation() == null)
                    startRotateAnimation();
                break;
            case STATE_PROGRESS:
            case STATE_STOP:
            case STATE_NOT_START:
                clearAnimation();
                break;
        }
        invalidate();
    }

    /**
     * @return {@link #STATE_LOADING},{@link #STATE_PROGRESS},{@link #STATE_STOP}
     */
    public int getState() {
        return mState;
    }

    /**
     * get current progress
     *
     * @return 0-100
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * 不带动画移动到指定位置
     *
     * @param progress 0-100
     */
    public void setProgress(int progress) {
        // Any value is accepted and drawn at once. An animator started by the overload below is
        // not cancelled and keeps overwriting the value until it ends.
        this.mProgress = progress;
        invalidate();
    }

    /**
     * 带动画移动到指定位置
     *
     * @param progress 0-100
     */
    public void setProgress(int progress, long animTime) {
        // A zero or negative duration jumps straight to the value.
        if (animTime <= 0) {
            setProgress(progress);
        } else {
            // Starts from the current value. OvershootInterpolator passes the target before
            // settling, so a run to 100 briefly reports values above 100.
            ValueAnimator animator = ValueAnimator.ofInt(mProgress, progress);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // For ofInt the animated value is an Integer, which the cast unboxes.
                    mProgress = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.setInterpolator(new OvershootInterpolator());
            animator.setDuration(animTime);
            animator.start();
        }
    }

    public void setBackWidth(int backWidth) {
        // Only lasts until the next measure pass, which resets the track to the progress width
        // minus 2.
        mBackPaint.setStrokeWidth(backWidth);
        invalidate();
    }

    public void setBackColor(@ColorRes int backColor) {
        mBackPaint.setColor(ContextCompat.getColor(getContext(), backColor));
        invalidate();
    }

    public void setProgWidth(int progWidth) {
        // Also replaced on the next measure by size / 10; the pause bars keep their measured width
        // either way.
        mProgPaint.setStrokeWidth(progWidth);
        invalidate();
    }

    /**
     * @param progColor 颜色值（@ColorInt）
     */
    public void setProgColor(@ColorInt int progColor) {
        // Clearing the stored shader as well keeps drawProgress from putting the gradient back.
        mProgPaint.setColor(progColor);
        mProgShader = null;
        mProgPaint.setShader(null);
        invalidate();
    }

    public void setProgColor(@ColorRes int progLeftColor, @ColorRes int progRightColor) {
        // The new colours also drive the loading highlight and the triangle, and the gradients
        // rebuilt in onMeasure.
        mColorArray = new int[]{ContextCompat.getColor(getContext(), progLeftColor), ContextCompat.getColor(getContext(), progRightColor)};
        // Vertical gradient from the top down to the measured width. It is kept for drawProgress.
        LinearGradient mLinerGradient = new LinearGradient(0, 0, 0, getMeasuredWidth(), mColorArray, null, Shader.TileMode.MIRROR);
        mProgShader = mLinerGradient;
        // Set at once so the next frame shows it without a remeasure.
        mProgPaint.setShader(mLinerGradient);
        invalidate();
    }

    public void setProgColor(@ColorInt int[] progColorArr) {
        // LinearGradient needs at least two colours, so shorter or null arrays are ignored.
        if (progColorArr == null || progColorArr.length < 2)
            return;
        // The caller's array is kept by reference, so later changes to it show up when the
        // gradients are rebuilt.
        mColorArray = progColorArr;
        LinearGradient mLinerGradient = new LinearGradient(0, 0, 0, getMeasuredWidth(), mColorArray, null, Shader.TileMode.MIRROR);
        mProgShader = mLinerGradient;
        mProgPaint.setShader(mLinerGradient);
        invalidate();
    }
}
