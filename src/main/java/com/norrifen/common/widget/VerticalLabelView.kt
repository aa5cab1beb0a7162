/*
 * A View that draws one line of text rotated a quarter turn, so it reads from bottom to top. The
 * text, color and size come from the VerticalLabelView styleable attributes, and changing any of
 * them triggers a redraw. onMeasure caches the text bounds and ascent, then swaps axes: the
 * measured width is based on the line height, and the measured height on the text length. onDraw
 * uses those cached values, so it depends on a measure pass having run first.
 */
package com.norrifen.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.norrifen.common.R
import kotlin.math.roundToInt

/**
 * Display a textLabel with a vertical orientation , reading bottom to top
 */
class VerticalLabelView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var textPaint: TextPaint = TextPaint()
    /**
     * If the new value equals the current one, it returns early. Otherwise it requests layout,
     * because the measured height depends on the text length.
     */
    var text:String=""
        set(s) {
            if (field == s)
                return
            field = s
            requestLayout()
            invalidate()
        }
    private val textBounds: Rect = Rect()
    private var ascent =0

    private fun setTextSize(size:Float) {
        textPaint.textSize=size
        requestLayout()
        invalidate()
    }

    private fun setTextColor(c:Int) {
        textPaint.color=c
        invalidate()
    }

    init {
        textPaint.isAntiAlias = true
        textPaint.textSize = 22f
        textPaint.color = Color.BLACK
        textPaint.textAlign = Paint.Align.CENTER
        setPadding(3, 3, 3, 3)

        setPadding(3, 3, 3, 3)
        // Each attribute missing from the layout falls back to a default of black text at 22
        // pixels.
        val a = context.obtainStyledAttributes(attrs, R.styleable.VerticalLabelView)
        text = a.getString(R.styleable.VerticalLabelView_text) ?: ""
        setTextColor(a.getColor(R.styleable.VerticalLabelView_textColor, Color.BLACK))
        val textSize=a.getDimension(R.styleable.VerticalLabelView_textSize, 22f)
        // A zero or negative size from the attributes is ignored, so the 22f set above stays in
        // effect.
        if (textSize>0)
            setTextSize(textSize)
        a.recycle()
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // textBounds and ascent are stored in fields because measureHeight and onDraw read them
        // later, not only the measure helpers called here.
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        ascent=textPaint.ascent().toInt()

        val width = measureWidth(widthMeasureSpec)
        val height = measureHeight(heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private fun measureWidth(measureSpec: Int): Int {
        val specMode = View.MeasureSpec.getMode(measureSpec)
        val specSize = View.MeasureSpec.getSize(measureSpec)
        val result = if (specMode == View.MeasureSpec.EXACTLY) {
            // We were told how big to be
            specSize
        } else {
            // Measure the text (beware: ascent is a negative number)
            val desired = paddingLeft + paddingRight - ascent+textPaint.descent().roundToInt()
            if (specMode == View.MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                kotlin.math.min(desired, specSize)
            } else {
                desired
            }
        }
        return result
    }


    private fun measureHeight(measureSpec: Int): Int {
        val specMode = View.MeasureSpec.getMode(measureSpec)
        val specSize = View.MeasureSpec.getSize(measureSpec)
        val result = if (specMode == View.MeasureSpec.EXACTLY) {
            specSize
        } else {
            // Measure the text
            val desired = paddingTop + paddingBottom + textBounds.width()
            if (specMode == View.MeasureSpec.AT_MOST) {
                kotlin.math.min(desired, specSize)
            } else {
                desired
            }
        }
        return result
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = textBounds.width()
        val fw = paddingLeft + w / 2.0f
        // With padding 3, ascent -20 and text width 100, the origin moves to (23, 53). After the
        // -90 degree rotation, the baseline runs upward, and CENTER alignment spans the text from
        // y 103 up to y 3.
        canvas.translate((paddingTop -ascent).toFloat(), fw)
        canvas.rotate(-90f)
        canvas.drawText(text, 0f, 0f, textPaint)
    }




}
