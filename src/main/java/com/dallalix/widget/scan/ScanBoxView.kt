/*
 * Draws a scan-box frame: an optional full border plus four L-shaped corner marks in the accent
 * colour. It can also host a scan-line image whose animation follows resume and pause. Style
 * starts from defaults filled in by AttrUtil, and values from a TypedArray then override them;
 * init recycles that TypedArray. onLayout records the padded bounds in mOriginRect, and onDraw
 * works on a copy of it through the rect getter, so drawing uses the most recent layout. When
 * enabled, the scan line sits in an inner FrameLayout that is child 0 and is laid out over
 * mOriginRect.
 */
package com.dallalix.widget.scan

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.dallalix.widget.R
import com.dallalix.widget.scan.bean.ScanBoxViewStyleBean
import com.dallalix.widget.scan.utils.AttrUtil
import com.dallalix.widget.scan.utils.Util

/**
 * 扫描框：绘制边框、四角，并显示扫描线动画。
 */
class ScanBoxView : FrameLayout, LifecycleObserver {
    //region 初始化边框
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Obtains this view's own TypedArray from XML attributes. The three-argument constructor
        // receives one from the mask view instead, and both paths end in init, which recycles it.
        if (null != attrs) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.ScanBoxView)
            init(context, ta)
        } else {
            init(context, null)
        }
    }

    /**
     * The attrs argument is not used here; super gets only the context, and styling comes solely
     * from ta.
     */
    constructor(context: Context, attrs: AttributeSet?, ta: TypedArray?) : super(context) {
        init(context, ta)
    }

    constructor(context: Context) : this(context, null)

    private fun init(context: Context, ta: TypedArray?) {
        val owner = context as? LifecycleOwner
        // Registers for resume and pause only when the context is a LifecycleOwner, which drives
        // startScanLineAnimation and clearScanLineAnimation.
        owner?.lifecycle?.addObserver(this)

        setWillNotDraw(false)

        // Read before initPaint and addScanLine, which use it for the corner stroke width and the
        // scan-line margins.
        mCornerWidth = resources
            .getDimensionPixelSize(R.dimen.scan_corner_stoke_width).toFloat()
        //region scanBoxViewStyle风格处理
        AttrUtil.makeDefaultScanBoxViewStyle(mScanBoxViewStyleBean, context)

        // Attribute values override the defaults just filled in. The array is recycled here, so
        // the caller must not use it afterwards.
        ta?.let {
            AttrUtil.obtainAttrsForScanBoxView(it, mScanBoxViewStyleBean)
            it.recycle()
        }
        //endregion

        initPaint()

        // Without the scan line, nScanline stays null and the animation methods do nothing.
        if (mScanBoxViewStyleBean.scanLineVisible) {
            addScanLine()
        }
    }


    //边框paint
    private var mBorderPaint: Paint? = null
    private var mBorderCornerPaint: Paint? = null
    //线宽
    private var mCornerWidth: Float = 0f
    //四角的线的长度
    private var mBorderCornerLength: Float = 0f

    //扫描框的显示风格
    private var mScanBoxViewStyleBean = ScanBoxViewStyleBean()
    private var nScanline: ImageView? = null

    private fun initPaint() {
        // Both paints are nullable, and drawBorders and drawCorners skip drawing when their paint
        // is null.
        mBorderCornerPaint = Util.getNewPaintOrNull(
            mCornerWidth,
            mScanBoxViewStyleBean.accentColor
        )

        mBorderPaint = Util.getNewPaintOrNull(
            resources.getDimensionPixelSize(
                R.dimen.crop_default_crop_frame_stoke_width
            ).toFloat(),
            mScanBoxViewStyleBean.accentColor
        )

        mBorderCornerLength = resources.getDimensionPixelSize(
            R.dimen.crop_default_crop_rect_corner_touch_area_line_length
        ).toFloat()
    }

    //endregion

    //region  添加扫描线
    private fun addScanLine() {
        val childFrameLayout = addChildFrameLayout()
        val scanline = ImageView(context)
        scanline.setImageDrawable(mScanBoxViewStyleBean.scanLineDrawable)
        scanline.scaleType = ImageView.ScaleType.FIT_CENTER
        scanline.adjustViewBounds = true

        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP //顶部居中显示
        // Margins equal to the corner width keep the scan line inside the corner strokes.
        lp.setMargins(
            mCornerWidth.toInt(),
            mCornerWidth.toInt(),
            mCornerWidth.toInt(),
            mCornerWidth.toInt()
        )
        childFrameLayout.addView(scanline, lp)

        val colorStateList = ColorStateList.valueOf(
            mScanBoxViewStyleBean.accentColor
        )
        // Tinting is applied only on API 21 and later, so older versions show the drawable in its
        // own colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//Android 5.0+
            scanline.imageTintList = colorStateList
        }

        nScanline = scanline
    }


    /**
     * The inner container is added first, so it becomes child 0, which onLayout positions over
     * mOriginRect.
     */
    private fun addChildFrameLayout(): FrameLayout {
        val childFrameLayout = FrameLayout(context)
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        addView(childFrameLayout, lp)
        return childFrameLayout
    }

    //endregion

    //region 绘制扫描框的屏幕风格
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The border depends on the style flag, but the corners are drawn on every pass.
        if (mScanBoxViewStyleBean.borderVisible) {
            drawBorders(canvas)
        }
        drawCorners(canvas)
    }

    private var mOriginRect = RectF()
    /**
     * Exposed so the mask view can shrink its undimmed clip by the corner stroke width.
     */
    internal val overlap: Float
        get() = mCornerWidth


    /**
     * 绘制边缘,目前是有边都有，可设置成只有四等角
     *
     * @param canvas 画布
     */
    private fun drawBorders(canvas: Canvas) {
        mBorderPaint?.let {
            val value = it.strokeWidth

            val rect = rect

            // With a 2 px border and 6 px corners, the rect shrinks by 4 px on each side, which
            // centres the border stroke inside the corner band.
            rect.inset(value / 2 + mCornerWidth / 2, value / 2 + mCornerWidth / 2)

            canvas.drawRect(rect, it)
        }
    }

    protected var mThisWidth = 0
    protected var mThisHeight = 0


    private val mGetEdges = RectF()

    /**
     * 绘制四角
     *
     * @param canvas 画布
     */
    private fun drawCorners(canvas: Canvas) {
        mBorderCornerPaint?.let {
            val w = it.strokeWidth
            val rect = rect

            // With w = 6 and bounds 0..300, the inset makes rect.left 6. The left vertical line
            // then sits at x = 3, so its 6 px stroke covers 0..6, and it starts at y = 0. Each
            // corner stays inside the original bounds.
            rect.inset(w, w)

            val cornerOffset = w / 2

            //左上
            canvas.drawLine(
                rect.left - cornerOffset,
                rect.top - w,
                rect.left - cornerOffset,
                rect.top - w + mBorderCornerLength,
                it
            )
            canvas.drawLine(
                rect.left - w,
                rect.top - cornerOffset,
                rect.left - w + mBorderCornerLength,
                rect.top - cornerOffset,
                it
            )
            //右上
            canvas.drawLine(
                rect.right + cornerOffset,
                rect.top - w,
                rect.right + cornerOffset,
                rect.top - w + mBorderCornerLength,
                it
            )
            canvas.drawLine(
                rect.right + w,
                rect.top - cornerOffset,
                rect.right + w - mBorderCornerLength,
                rect.top - cornerOffset,
                it
            )

            //左下
            canvas.drawLine(
                rect.left - cornerOffset,
                rect.bottom + w,
                rect.left - cornerOffset,
                rect.bottom + w - mBorderCornerLength,
                it
            )
            canvas.drawLine(
                rect.left - w,
                rect.bottom + cornerOffset,
                rect.left - w + mBorderCornerLength,
                rect.bottom + cornerOffset,
                it
            )
            //右下
            canvas.drawLine(
                rect.right + cornerOffset,
                rect.bottom + w,
                rect.right + cornerOffset,
                rect.bottom + w - mBorderCornerLength,
                it
            )
            canvas.drawLine(
                rect.right + w,
                rect.bottom + cornerOffset,
                rect.right + w - mBorderCornerLength,
                rect.bottom + cornerOffset,
                it
            )
        }
    }

    /**
     * Copies mOriginRect into the shared mGetEdges so callers can inset it without changing
     * mOriginRect. The same object is returned on every call, so each call overwrites the previous
     * result.
     */
    private val rect: RectF
        get() {
            mGetEdges.set(mOriginRect)
            return mGetEdges
        }

    /**
     * Bounds are in this view's own coordinates, taken from width and height minus the padding,
     * not from the left, top, right and bottom arguments.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (changed) {
            var l = paddingLeft
            var t = paddingTop
            var r = width
            var b = height
            //内边距
            r -= paddingRight
            b -= paddingBottom

            mThisWidth = r - l
            mThisHeight = b - t

            mOriginRect.set(l.toFloat(), t.toFloat(), r.toFloat(), b.toFloat())
            //手动设置 子 view 位置
            getChildAt(0)?.layout(
                mOriginRect.left.toInt(),
                mOriginRect.top.toInt(),
                mOriginRect.right.toInt(),
                mOriginRect.bottom.toInt()
            )
        }
    }
    //endregion

    //region 扫描线动画显示及关闭

    /**
     * 开启
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun startScanLineAnimation() {
        // Starts a fresh animation from Util, sized to the scan line and using the style's
        // duration.
        nScanline?.let {
            it.startAnimation(
                Util.getScanLineAnimation(
                    it,
                    mScanBoxViewStyleBean.scanLineAnimDuration
                )
            )
        }
    }

    /**
     * 关闭
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun clearScanLineAnimation() {
        // Stops the scan line's current animation; the next resume starts a new one.
        nScanline?.clearAnimation()

    }
    //endregion
}
