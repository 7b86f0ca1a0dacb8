/*
 * Draws a solid overlay across the whole view and clears a rounded square in its centre, leaving a
 * transparent window. Colour, margin and corner radius come from the view's styled attributes in
 * init and fall back to the field defaults. The window's side is the shorter view dimension minus
 * twice the margin, recomputed on every draw.
 */
package com.soldenix.common.ui.pair

import secureauth.android.token.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class QRCodeBackgroundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var color = Color.BLACK
    private var margin = 50F
    private var cornerRadius = 50F

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var fullRect: RectF
    private var holeRect: RectF

    init {
        // Indices within the QRCodeBackgroundView styleable
        context.obtainStyledAttributes(attrs, R.styleable.QRCodeBackgroundView, 0, 0).also {
            // Each getter returns the current field value when the attribute is not set in the
            // layout.
            color = it.getColor(2, color)
            margin = it.getDimension(0, margin)
            cornerRadius = it.getDimension(1, cornerRadius)
            it.recycle()
        }

        fillPaint.color = color
        clearPaint.color = Color.TRANSPARENT
        // CLEAR erases the pixels it covers instead of painting over them, which is what cuts the
        // window out of the fill.
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        fullRect = RectF()
        holeRect = RectF(0F, 0F, 0F, 0F)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val containerHeight = height
        val containerWidth = width

        // Integer halving happens before the float margin is subtracted; for a 1080x1920 view with
        // margin 50, holeRadius is 540 - 50 = 490.
        val holeRadius = (Math.min(containerWidth, containerHeight) / 2) - margin

        // Left and top stay 0 from construction, so only right and bottom follow the current size.
        fullRect.bottom = containerHeight.toFloat()
        fullRect.right = containerWidth.toFloat()

        // Continuing the example, the window spans top 470 to bottom 1450 and left 50 to right
        // 1030.
        holeRect.top = (containerHeight / 2) - holeRadius
        holeRect.bottom = (containerHeight / 2) + holeRadius
        holeRect.left = (containerWidth / 2) - holeRadius
        holeRect.right = (containerWidth / 2) + holeRadius

        // The fill is drawn first so that the rounded clear afterwards removes part of it.
        canvas.drawRect(fullRect, fillPaint)
        canvas.drawRoundRect(holeRect, cornerRadius, cornerRadius, clearPaint)
    }
}
