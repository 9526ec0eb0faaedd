/*
 * Marks where a QR code was found by drawing a target at the center of the bounding box of the
 * points given to setQrcodeLoc. Storing the points calls invalidate, and onDraw then takes the min
 * and max x and y, uses their midpoint and draws a white dot, a highlight-colored ring and an
 * outer white ring. The highlight color starts as WidgetLibSetting.primaryColor; setHighlightColor
 * does not redraw, so a new color shows only on the next draw.
 */
package com.dallalix.widget.scan.qrcode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

import com.dallalix.widget.WidgetLibSetting

/**
 * 二维码位置标记
 *
 */
class ResultLocView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)

    : View(context, attrs) {

    val paint: Paint
    var pointArray: Array<PointF>?=null
    // Sets all three drawn sizes: dot radius r, ring radius 2r, outer ring radius 3.25r.
    var radius = 15f
    private var highlightColor = 0

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        highlightColor = WidgetLibSetting.primaryColor
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        var left: Float
        var right: Float
        var top: Float
        var bottom: Float
        // A non-null array must hold at least one point, because index 0 seeds the bounds before
        // the loop.
        if (pointArray != null) {
            left = pointArray!![0].x
            right = pointArray!![0].x
            top = pointArray!![0].y
            bottom = pointArray!![0].y

            for (pointF in pointArray!!) {
                if (pointF != null) {
                    val x = pointF.x
                    val y = pointF.y
                    if (x > right) {
                        right = x
                    }
                    if (x < left) {
                        left = x
                    }
                    if (y > bottom) {
                        bottom = y
                    }
                    if (y < top) {
                        top = y
                    }
                }
            }
            // left and top are reused as the center; for points (10,20), (50,20), (10,80), (50,80)
            // this gives x = (10+50)/2 = 30 and y = (20+80)/2 = 50.
            left = (left + right) / 2
            top = (top + bottom) / 2
            //画中心点
            paint.setColor(Color.WHITE)
            paint.setStyle(Paint.Style.FILL)
            canvas.drawCircle(left, top, radius, paint)

            //画中点外的圆圈
            paint.setColor(highlightColor)
            paint.setStyle(Paint.Style.STROKE)
            // A stroke 2r wide centered on radius 2r covers r to 3r, so the ring meets the white
            // dot; with r = 15 it spans 15 to 45.
            paint.setStrokeWidth(radius * 2)
            canvas.drawCircle(left, top, radius * 2, paint)
            paint.setColor(Color.WHITE)
            paint.setStyle(Paint.Style.STROKE)
            // Width r/2 around radius 3r + r/4 covers 3r to 3.5r, so this ring touches the outside
            // of the highlight ring; with r = 15 it spans 45 to 52.5.
            paint.setStrokeWidth(radius / 2f)
            canvas.drawCircle(left, top, radius * 3 + radius / 4f, paint)
        }
    }


    fun setQrcodeLoc(array: Array<PointF>?) {
        pointArray = array
        invalidate()
    }

    // Does not call invalidate.
    fun setHighlightColor(highlightColor: Int) {
        this.highlightColor = highlightColor
    }
}
