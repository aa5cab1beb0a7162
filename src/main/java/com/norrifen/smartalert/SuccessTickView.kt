package com.norrifen.smartalert

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.core.content.ContextCompat

/**
 * The tick of the success frame: a short and a long stroke, drawn in turn while the tick
 * animation runs.
 */
class SuccessTickView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.smartAlertSuccessColor)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 4 * resources.displayMetrics.density
    }

    /** Share of the tick drawn, 0 to 1 (1 when no animation runs). */
    private var progress = 1f

    /**
     * Fades the circle in and draws the tick stroke by stroke.
     */
    fun startTickAnim(circle: View?) {
        circle?.startAnimation(AlphaAnimation(0f, 1f).apply { duration = 300 })
        startAnimation(object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                progress = interpolatedTime
                invalidate()
            }
        }.apply { duration = 600 })
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // The short stroke takes the first third of the progress, the long one the rest.
        val short = (progress * 3).coerceAtMost(1f)
        val long = ((progress * 3 - 1) / 2).coerceIn(0f, 1f)
        val x0 = w * 0.2f; val y0 = h * 0.55f
        val x1 = w * 0.42f; val y1 = h * 0.75f
        val x2 = w * 0.8f; val y2 = h * 0.3f
        canvas.drawLine(x0, y0, x0 + (x1 - x0) * short, y0 + (y1 - y0) * short, paint)
        if (long > 0) canvas.drawLine(x1, y1, x1 + (x2 - x1) * long, y1 + (y2 - y1) * long, paint)
    }
}
