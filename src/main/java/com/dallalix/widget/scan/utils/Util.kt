/*
 * Helpers for the scan view: a looping scan line animation whose fade in and fade out replay on
 * every pass, a mapping of a point from screen pixels into camera preview coordinates, and a
 * stroke Paint factory. The helpers share no state, and each call builds its own objects.
 */
package com.dallalix.widget.scan.utils

import android.animation.ObjectAnimator
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import com.dallalix.widget.scan.qrcode.Utils.MyTranslateAnimation

object Util {
    const val SCAN_LINE_ANIM_DURATION = 3000L

    @JvmStatic
    fun getScanLineAnimation(targetView: View, totalDuration: Long = SCAN_LINE_ANIM_DURATION): TranslateAnimation {
        // Both fades start on the view's alpha as soon as this is called, not when the returned
        // animation starts. With the 3000 ms default, the line fades in over 0–1000 ms and fades
        // out over 2000–3000 ms.
        val showAnimation = ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f)
        showAnimation.duration = 1000
        showAnimation.start()
        val hideAnimation = ObjectAnimator.ofFloat(targetView, "alpha", 1f, 0f)
        hideAnimation.duration = 1000
        hideAnimation.startDelay = totalDuration - 1000
        hideAnimation.start()

        // Moves the view down by one full parent height in Y from its starting position and leaves
        // X unchanged.
        val translateAnimation = MyTranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f)

        translateAnimation.duration = totalDuration
        translateAnimation.repeatCount = Animation.INFINITE
        translateAnimation.repeatMode = Animation.RESTART
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {

            }

            // Each restart replays both fades, so the line reappears at the top and fades out
            // before the end of every sweep.
            override fun onAnimationRepeat(animation: Animation?) {
                showAnimation.start()
                hideAnimation.start()
            }
        })
        return translateAnimation
    }

    @JvmStatic
    fun transformCamereaPoint(x: Float, y: Float, cwNeededRotation: Int, previewSize: Point, screenResolution: Point): PointF? {
        val pointF = PointF()
        // Swaps previewSize in place so that its long side matches the screen's orientation. The
        // Point the caller passed in is changed.
        if (screenResolution.x < screenResolution.y) {
            if (previewSize.x > previewSize.y) {
                val tmp = previewSize.x
                previewSize.x = previewSize.y
                previewSize.y = tmp
            }
        } else {
            if (previewSize.x < previewSize.y) {
                val tmp = previewSize.x
                previewSize.x = previewSize.y
                previewSize.y = tmp
            }
        }
        //先根据预览图 旋转角度，调整开发者传入的“扫描框坐标”，以使其与“预览图”在同一坐标系中
        if (cwNeededRotation == 90) {
            pointF.x = previewSize.x - y
            pointF.y = x
        } else if (cwNeededRotation == 270) {
            pointF.x = y
            pointF.y = previewSize.y - x
        } else if (cwNeededRotation == 180) {
            pointF.x = previewSize.x - x
            pointF.y = previewSize.y - y
        } else {
            pointF.x = x
            pointF.y = y
        }
        //开发者传入的“扫描框坐标”，必须是相对于屏幕分辨率的，否则无法准确知道扫描框相对于预览图的坐标及比例。
        //此处用预览图分辨率 除以 屏幕分辨率，以获取比例。之后用这个比例缩放“扫描框坐标”，就可以获取彼此相对应的坐标位置了。
        val wRatio = previewSize.x / screenResolution.x.toDouble()
        val hRatio = previewSize.y / screenResolution.y.toDouble()

        pointF.x = (pointF.x / wRatio).toFloat()
        pointF.y = (pointF.y / hRatio).toFloat()

        return pointF
    }

    @JvmStatic
    fun getNewPaintOrNull(strokeWidth: Float, color: Int): Paint? {
        var paint: Paint? = null
        // A width of zero or less, or NaN, gives null, so a caller can skip drawing that stroke.
        if (strokeWidth > 0) {
            paint = Paint()
            paint.color = color
            paint.strokeWidth = strokeWidth
            paint.style = Paint.Style.STROKE
            paint.isAntiAlias = true
        }
        return paint
    }
}
