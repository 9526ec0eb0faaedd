/*
 * Draws a tiled, rotated text watermark. It fills its bounds with a background color, then repeats
 * the labels as a block in staggered rows over a canvas rotated by degree. The secondary
 * constructors share their setup through the init lambda, and the subheading constructor also
 * gives every line after the first its own paint. draw reads the public fields afresh on each
 * call, so changes made after construction apply on the next draw.
 */
package com.dallalix.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.support.annotation.IntRange
import android.util.Log

import com.dallalix.util.SystemUtil

import kotlin.jvm.JvmName

class WaterMarkDrawable : Drawable {

    private lateinit var context: Context

    /**
     * Entry 0 is drawn as the heading and later entries go below it; while the list is empty, draw
     * paints only the background.
     */
    val labels: ArrayList<String> = ArrayList()
    var backgroundColor: Int = MARK_BACKGROUND_COLOR
    var headingSize: Int = MARK_HEADING_FONT_SIZE
    var headingColor: Int = MARK_DEFAULT_COLOR
    var subheadingSize: Int = MARK_SUBHEADING_FONT_SIZE
    var subheadingColor: Int = MARK_DEFAULT_COLOR
    var degree: Int = MARK_ANGLE_DEGREE

    /**
     * Only the subheading constructor sets this; when it is false every line uses the heading
     * paint, though line spacing still follows subheadingSize.
     */
    private var mHasSubheading:Boolean = false
    private val mPaint = Paint()
    private val mPaintSub = Paint()

    constructor(context: Context) {
        this.context = context
    }

    constructor(context: Context, labels: List<String>, headingSize: Int = MARK_HEADING_FONT_SIZE, headingColor: Int = MARK_DEFAULT_COLOR, backgroundColor: Int = MARK_BACKGROUND_COLOR, degree: Int = MARK_ANGLE_DEGREE) {
        Log.d("Library_Widget", "labels=$labels, headingSize=$headingSize, headingColor=$headingColor, background=$backgroundColor, degree=$degree")
        init(context, labels, headingSize, headingColor, backgroundColor, degree)
    }

    constructor(context: Context, labels: List<String>, headingSize: Int = MARK_HEADING_FONT_SIZE, headingColor: Int = MARK_DEFAULT_COLOR, subheadingSize: Int = MARK_SUBHEADING_FONT_SIZE, subheadingColor: Int = MARK_DEFAULT_COLOR, backgroundColor: Int = MARK_BACKGROUND_COLOR, degree: Int = MARK_ANGLE_DEGREE) {
        Log.d("Library_Widget", "labels=$labels, headingSize=$headingSize, headingColor=$headingColor" +
                ", subheadingSize=$subheadingSize, subheadingColor=$subheadingColor, background=$backgroundColor, degree=$degree")
        init(context, labels, headingSize, headingColor, backgroundColor, degree)
        this.subheadingSize = subheadingSize
        this.subheadingColor = subheadingColor
        mHasSubheading = true
    }

    /**
     * This runs before any constructor body because property initializers come first; an empty
     * labels list keeps the current contents instead of clearing them.
     */
    private val init: (Context, List<String>, Int, Int, Int, Int) -> Unit = { context, labels, headingSize, headingColor, backgroundColor, degree ->
        this.context = context
        if (!labels.isEmpty()) {
            this.labels.clear()
            this.labels += labels
        }
        this.headingSize = headingSize
        this.headingColor = headingColor
        this.backgroundColor = backgroundColor
        this.degree = degree
    }

    override fun draw(canvas: Canvas) {
        canvas.drawColor(backgroundColor)
        if (labels.isEmpty()) {
            return
        }

        // right and bottom serve as the extent, which equals width and height only when the bounds
        // start at zero.
        val width = bounds.right
        val height = bounds.bottom

        mPaint.color = headingColor
        mPaint.isAntiAlias = true
        mPaint.textSize = SystemUtil.sp2px(headingSize).toFloat()

        mPaintSub.color = subheadingColor
        mPaintSub.isAntiAlias = true
        mPaintSub.textSize = SystemUtil.sp2px(subheadingSize).toFloat()

        canvas.save()
        // The rotation is about the origin, so rows run out to height + width and start at x =
        // -width to keep the rotated tiles covering the corners.
        canvas.rotate(-degree.toFloat())
        var positionX: Float
        var positionY: Float
        var xOffset = 0.0f
        // The widest label under the heading paint sets the tile pitch; subheading lines are also
        // measured at heading size.
        labels.forEach {
            xOffset = Math.max(xOffset, mPaint.measureText(it))
        }
        // Tile the label block across the rotated canvas, shifting every other row by one label width
        var index = 0
        // With height 1000, rows sit at y = 100, 280, 460 and so on, since each step adds height /
        // 10 + 80 in integer math.
        positionY= (height / 10).toFloat()
        while (positionY <= height + width) {
            // index++ % 2 is 0 or 1, so odd rows start one xOffset further right, and the 2 *
            // xOffset step leaves a label-wide gap between tiles.
            positionX= -width + index++ % 2 * xOffset
            // The xOffset check prevents an endless loop when every label measures zero width.
            while(positionX < width && xOffset > 0f) {
                var offset = 0
                labels.forEachIndexed{ li, it ->
                    val currPaint = if (0 == li || !mHasSubheading) mPaint else mPaintSub
                    val currFontSize = if (0 == li) headingSize else subheadingSize
                    canvas.drawText(it, positionX, positionY + offset, currPaint)
                    // Each line moves down by its own font size converted to pixels: the first by
                    // headingSize, the rest by subheadingSize.
                    offset += SystemUtil.sp2px(currFontSize)
                }
                positionX+=2* xOffset
            }
            positionY += height/ 10 + 80
        }
        canvas.restore()
    }

    override fun setAlpha(@IntRange(from = 0, to = 255) alpha: Int) {
        mPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    companion object {

        const val MARK_HEADING_FONT_SIZE = 19
        const val MARK_SUBHEADING_FONT_SIZE = 16
        const val MARK_ANGLE_DEGREE = 45
        const val MARK_BACKGROUND_COLOR = Color.WHITE

        /**
         * JvmStatic with the renamed getter gives Java callers a static getDefaultColor().
         */
        @JvmStatic
        @get:JvmName("getDefaultColor")
        val MARK_DEFAULT_COLOR = Color.parseColor("#F2F2F2")
    }
}
