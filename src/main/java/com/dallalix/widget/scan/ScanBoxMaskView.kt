/*
 * Hosts one ScanBoxView child, places it as the largest rectangle of the configured aspect ratio
 * that fits inside the padded area, and dims everything outside that rectangle. Measuring drives
 * the rest: onMeasure calls setUpBounds, which stores the content size and computes mOriginRect
 * and mClipRect. It then measures the child to exactly mOriginRect, and onLayout places the child
 * there. onDraw reads mClipRect, so it relies on an earlier measure pass. Resume and pause events
 * from a LifecycleOwner context start and stop the child's scan-line animation.
 */
package com.dallalix.widget.scan

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup

import com.dallalix.widget.R

/**
 * 假设最开始开发，设置 match_parent
 * 如需使用android:padding，请使用 layout_margin="10dp"
 */
class ScanBoxMaskView : ViewGroup, LifecycleObserver {

    companion object {
        const val SCANBOXVIEW_GRAVITY_TOP = 0
        const val SCANBOXVIEW_GRAVITY_CENTER = 1
    }

    /**
     * Box bounds in this view's coordinates, with the padding offsets already added.
     */
    private var mOriginRect = RectF()

    /**
     * The area left undimmed: mOriginRect, shrunk by the child's overlap when the border is
     * visible.
     */
    private var mClipRect = RectF()
    private lateinit var mScanBoxView: ScanBoxView

    /**
     * Width divided by height, so a ratio of 2 makes the box twice as wide as it is tall.
     */
    private var mTargetAspectRatio = 1.0F
    private var mDimmedColor: Int = 0

    protected var mThisWidth: Int = 0
    protected var mThisHeight: Int = 0

    private var scvScanBoxViewGravity = SCANBOXVIEW_GRAVITY_CENTER //扫描框的位置 0 顶部 1居中
    private var mBorderVisible = true



    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context) : this(context, null)

    private fun init(context: Context, attrs: AttributeSet?) {
        // A ViewGroup skips onDraw by default, and without this call the dimmed layer would never
        // be painted.
        setWillNotDraw(false)
        mDimmedColor = context.resources.getColor(R.color.crop_color_default_dimmed)
        var scanBoxViewTa: TypedArray? = null

        if (null != attrs) {
            /* 获取自定义属性和默认值 */
            scanBoxViewTa = context.obtainStyledAttributes(attrs, R.styleable.ScanBoxView)
            val ta = context.obtainStyledAttributes(attrs, R.styleable.ScanBoxMaskView)
            //ScanBoxView 边框 gravity
            scvScanBoxViewGravity =
                    ta.getInt(R.styleable.ScanBoxMaskView_scvScanBoxViewGravity, scvScanBoxViewGravity)
            //ScanBoxView 宽高比
            mTargetAspectRatio =
                    ta.getFloat(R.styleable.ScanBoxMaskView_scvScanBoxViewAspectRatio, mTargetAspectRatio)
            ta.recycle()

            //ScanBoxView 边框
            mBorderVisible =
                    scanBoxViewTa.getBoolean(R.styleable.ScanBoxView_scvBorderVisible, mBorderVisible)

        }
        // The ScanBoxView attributes obtained above go to the child, whose init reads and recycles
        // them. With null attrs the child gets null and keeps its default style.
        mScanBoxView = ScanBoxView(context, null, scanBoxViewTa)
        addView(mScanBoxView)

        // In portrait, vertical padding is cleared so the centred box is placed within the full
        // height. The centre branch of computeRectFromRatio offsets the box by paddingTop.
        if (scvScanBoxViewGravity == SCANBOXVIEW_GRAVITY_CENTER) {//居中的时候
            val mConfiguration: Configuration = resources.configuration //获取设置的配置信息
            val ori =
                mConfiguration.orientation //获取屏幕方向
            if (ori != Configuration.ORIENTATION_LANDSCAPE) {
                //非横屏时去掉上下内边距
                this.setPadding(this.paddingLeft, 0, this.paddingRight, 0)
            }
        }

        // The observer is registered only when the context is a LifecycleOwner; otherwise onResume
        // and onPause are never called by a lifecycle.
        val owner = context as? LifecycleOwner
        owner?.lifecycle?.addObserver(this)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // setUpBounds reads measuredWidth and measuredHeight, so it must run after super.onMeasure
        // has set them.
        setUpBounds()
        //重新设置mScanBoxView的宽高
        val childWidthMeasureSpec =
                MeasureSpec.makeMeasureSpec(mOriginRect.width().toInt(), MeasureSpec.EXACTLY)
        val childHeigthMeasureSpec =
                MeasureSpec.makeMeasureSpec(mOriginRect.height().toInt(), MeasureSpec.EXACTLY)

        // Child 0 is the ScanBoxView added in init, the only child this view adds.
        getChildAt(0).measure(childWidthMeasureSpec, childHeigthMeasureSpec)

    }

    /**
     * The content size is the measured size minus the padding; a 1080 px width with 20 px left and
     * right padding gives mThisWidth 1040.
     */
    private fun setUpBounds() {
        val paddingTop = paddingTop
        val paddingBottom = paddingBottom
        val paddingLeft = paddingLeft
        val paddingRight = paddingRight
        val measuredHeight = measuredHeight
        val measuredWidth = measuredWidth
        var parentWidth = measuredWidth
        var parentHeight = measuredHeight

        parentWidth = measuredWidth - paddingRight
        parentHeight = measuredHeight - paddingBottom

        parentWidth -= paddingLeft
        parentHeight -= paddingTop

        mThisWidth = parentWidth
        mThisHeight = parentHeight
        setupOriginCropBounds()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The child is repositioned only when this view's bounds change, while mOriginRect is
        // recomputed on every measure.
        if (changed) {
            getChildAt(0).layout(
                mOriginRect.left.toInt(),
                mOriginRect.top.toInt(),
                mOriginRect.right.toInt(),
                mOriginRect.bottom.toInt()
            )
        }
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawDimmedLayer(canvas)
    }

    protected fun drawDimmedLayer(canvas: Canvas) {
        canvas.save()

        // Both branches exclude mClipRect from the canvas, so drawColor paints only outside the
        // box.
        if (Build.VERSION.SDK_INT >= 26) {
            canvas.clipOutRect(mClipRect)
        } else {
            canvas.clipRect(mClipRect, Region.Op.DIFFERENCE)
        }

        // 在扫描框以外绘制阴影
        canvas.drawColor(mDimmedColor)
        canvas.restore()
    }

    private fun setupOriginCropBounds() {
        mOriginRect.set(computeRectFromRatio(mTargetAspectRatio))

        // 设置剪切矩形为视图矩形
        mClipRect.set(mOriginRect)

        // Shrinking the clip lets the dimmed layer reach overlap pixels into the box, under the
        // edge where the child draws its corner strokes.
        if (mBorderVisible) {
            val corpRectPadding = mScanBoxView.overlap
            mClipRect.inset(corpRectPadding, corpRectPadding)//向内收缩
        }


    }

    /**
     * With mThisWidth 1000 and mThisHeight 800 at ratio 1, width2 is 1000, which exceeds 800. The
     * box becomes 800 wide and full height, with left = paddingLeft + 100. At ratio 2, width2 is
     * 500 and dh is 300. Centre gravity then spans paddingTop + 150 to paddingTop + 650, and top
     * gravity spans paddingTop to paddingTop + 500. Integer truncation can leave one pixel of
     * slack.
     */
    private fun computeRectFromRatio(aspectRatio: Float): RectF {

        val rect = RectF()

        // The height the box would need at full width; the name notwithstanding, it is compared
        // against the available height.
        val width2 = (mThisWidth / aspectRatio).toInt()

        if (width2 > mThisHeight) {
            // 高度不足时按高度计算宽度，水平居中
            val newWidth = (mThisHeight * aspectRatio).toInt()

            val dw = mThisWidth - newWidth
            rect.set(
                (paddingLeft + dw / 2).toFloat(),
                paddingTop.toFloat(),
                (paddingLeft + newWidth + dw / 2).toFloat(),
                paddingTop + mThisHeight.toFloat()
            )
        } else {
            val newHeight = width2

            val dh = mThisHeight - newHeight
            if (scvScanBoxViewGravity == SCANBOXVIEW_GRAVITY_CENTER) {
                rect.set(
                    paddingLeft.toFloat(),
                    (paddingTop + dh / 2).toFloat(),
                    paddingLeft + mThisWidth.toFloat(),
                    (paddingTop + newHeight + dh / 2).toFloat()
                )

            } else {
                rect.set(
                    paddingLeft.toFloat(),
                    paddingTop.toFloat(),
                    paddingLeft + mThisWidth.toFloat(),
                    paddingTop + newHeight.toFloat()
                )
            }
        }

        return rect
    }

    /**
     * 启动动画
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        mScanBoxView.startScanLineAnimation()
    }

    /**
     * 暂停动画
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        mScanBoxView.clearScanLineAnimation()
    }
}
