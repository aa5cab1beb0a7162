/*
 * Draws a scanning overlay on a SurfaceView: a translucent dark frame around a centered square,
 * plus three random red lines crossing that square. onDraw recomputes the square from the current
 * width and height on every pass, so it follows resizes. The lines get new random end points on
 * each redraw.
 */
package com.valsara.decoder2ddoc.activity.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.SurfaceView
import kotlin.random.Random

class BarCodeSurfaceView : SurfaceView {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)
    constructor(ctx: Context, attrs: AttributeSet?): this(ctx, attrs, 0)

    private val paintLaser = Paint(Paint.ANTI_ALIAS_FLAG)
    private val paintAlpha = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paintLaser.style = Paint.Style.STROKE
        paintLaser.strokeWidth = 3f
        paintLaser.color = Color.RED
        paintAlpha.style = Paint.Style.FILL
        paintAlpha.color = 0xA0000000.toInt()
        // SurfaceView skips onDraw by default, so without this call the overlay would never be
        // painted.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()

        // The square's side is half the smaller dimension, e.g. 1080x1920 gives side 540, left
        // 270, top 690, right 810, bottom 1230.
        val squareWidth = kotlin.math.min(w, h) * 0.5f
        val left = (w - squareWidth) / 2.0f
        val top =  (h - squareWidth) / 2.0f

        val right = left + squareWidth
        val bottom = top + squareWidth

        // Darken the area around the centered square
        canvas.drawRect(0f, 0f, w, top, paintAlpha)
        canvas.drawRect(0f, bottom, w, h, paintAlpha)
        // The top and bottom bands span the full width, and the side strips cover only the span
        // from top to bottom, so the four rectangles darken everything outside the square without
        // overlapping.
        canvas.drawRect(0f, top, left, bottom, paintAlpha)
        canvas.drawRect(right, top, w, bottom, paintAlpha)

        // Draw random lasers across the square
        val intSquareWidth = squareWidth.toInt()
        for(i in 0 until 3) {
            val startX = left
            // Random.nextInt needs a bound above zero, so this relies on the square being at least
            // one pixel wide.
            val startY = top + Random.nextInt(intSquareWidth)
            val endX = right
            val endY = top + Random.nextInt(intSquareWidth)
            canvas.drawLine(startX, startY, endX, endY, paintLaser)
        }
    }

    companion object
}
