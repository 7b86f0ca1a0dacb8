/*
 * A scanner viewfinder that dims the camera preview around a rounded transparent window and draws
 * a pulsing laser line and possible result points. onMeasure records sizes, and onSizeChanged
 * creates an offscreen bitmap filled with translucent black. Each onDraw cuts the rounded window
 * into that bitmap with a CLEAR paint and copies it onto the screen. It then draws either the
 * result bitmap or the laser and point markers. While scanning, the laser pulses through the
 * parent's alpha table and requests a delayed redraw limited to the frame area.
 */
package com.soldenix.common.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.utils.Utils
import com.journeyapps.barcodescanner.ViewfinderView
import kotlin.math.min
import secureauth.android.token.R

class AccepttoViewfinderView(context: Context, attrs: AttributeSet) :
    ViewfinderView(context, attrs) {
    /**
     * Used with CLEAR so that the round rect it draws becomes fully transparent in the mask
     * bitmap.
     */
    private var maskPaint = Paint()
    /**
     * Black at alpha 120 of 255, about 47 percent opaque, fills the mask before the window is cut.
     */
    private var overlayPaint = Paint()
    private var bitmapPaint = Paint()
    /**
     * Colour of the laser line, resolved in init or by setColorToLaser.
     */
    private var laserColor = 0
    /**
     * Raw spec sizes from the last onMeasure; onSizeChanged uses them as the mask bitmap size.
     */
    private var measuredWidth = 0
    private var measuredHeight = 0
    private var maskBitmap: Bitmap? =
        null // created in onSizeChanged
    /**
     * Draws into maskBitmap; null until the first non-empty onSizeChanged.
     */
    private var offscreenCanvas: Canvas? = null

    init {
        maskPaint.color = ContextCompat.getColor(
            context, R.color.color_primary_dark
        )
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        overlayPaint.color = ContextCompat.getColor(
            context, R.color.color_black
        )
        overlayPaint.alpha = 120

        laserColor = ContextCompat.getColor(
            context,
            R.color.color_primary
        )

        // Reads the first attribute of the zxing_finder styleable and falls back to
        // zxing_possible_result_points, replacing the colour assigned just above.
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.zxing_finder)
        laserColor = styledAttributes.getColor(
            0,
            ContextCompat.getColor(context, R.color.zxing_possible_result_points)
        )
        // The TypedArray has to be recycled once its values are read.
        styledAttributes.recycle()
    }

    /**
     * Converts the current pixel size to dp and returns the smaller side; for example, 1080 by
     * 1920 px at density 3 gives 360 dp.
     */
    private fun getMinDimensionDp(): Float {
        val width = this.width
        val height = this.height
        val widthDp = Utils.convertPixelsToDp(width.toFloat())
        val heightDp = Utils.convertPixelsToDp(height.toFloat())
        return min(widthDp, heightDp)
    }

    public override fun onDraw(canvas: Canvas) {
        val frame: Rect? = framingRect
        val previewFrame: Rect? = previewFramingRect
        // Nothing is drawn until the scanner has computed both framing rectangles.
        if (frame == null || previewFrame == null) {
            return
        }
        // Half sizes of the framing rect, used below to centre the window on the view itself.
        val previewFrameWidth = frame.width() / 2
        val previewFrameHeight = frame.height() / 2

        // A view whose shorter side exceeds 600 dp gets a wider inset.
        var widthMarginDp = 30f
        if (getMinDimensionDp() > 600f) {
            widthMarginDp = 150f
        }

        val widthMargin = Utils.convertDpToPixel(widthMarginDp)
        val radius = Utils.convertDpToPixel(15f)

        // Example: a 1080 by 1920 view with an 800 by 800 frame and a 30 dp margin at density 3
        // (90 px) gives left 230, right 850, top 650 and bottom 1270.
        val left = width / 2 - previewFrameWidth + widthMargin
        val right = width / 2 + previewFrameWidth - widthMargin
        val top = height / 2 - previewFrameHeight + widthMargin
        val bottom = height / 2 + previewFrameHeight - widthMargin

        // CLEAR changes the bitmap itself, so areas cut in earlier frames stay transparent until
        // onSizeChanged creates a new bitmap.
        offscreenCanvas?.drawRoundRect(left, top, right, bottom, radius, radius, maskPaint)
        // Skipped until onSizeChanged has created the bitmap.
        maskBitmap?.let {
            canvas.drawBitmap(it, 0f, 0f, bitmapPaint)
        }

        refreshSizes()

        // the frames are read again as refreshSizes() may have replaced them
        val frameToUse = framingRect ?: return
        val previewFrameToUse = previewFramingRect ?: return

        // When a result bitmap is set, it replaces the laser and is stretched into the frame at
        // alpha 160.
        if (null != resultBitmap) {
            // Draw the result bitmap over the scanning rectangle
            paint.alpha = 160
            canvas.drawBitmap(resultBitmap, null, frameToUse, paint)
        } else {
            // Draw a "laser scanner" line through the middle to show
            // decoding is active
            paint.color = laserColor
            // The index advances once per frame and wraps with modulo, so the laser's alpha cycles
            // through the parent's table.
            val alpha = ViewfinderView.SCANNER_ALPHA[scannerAlpha]
            paint.alpha = alpha
            scannerAlpha = (scannerAlpha + 1) % ViewfinderView.SCANNER_ALPHA.size
            // Vertical centre of the frame; the line runs from middle minus 1 to middle plus 2 and
            // is inset horizontally by the same margin as the window.
            val middle = frameToUse.height() / 2 + frameToUse.top

            canvas.drawRect(
                frameToUse.left.toFloat() + 2 + widthMargin,
                middle.toFloat() - 1,
                frameToUse.right.toFloat() - 1 - widthMargin,
                middle.toFloat() + 2,
                paint
            )
            // Maps preview coordinates into frame coordinates; for example, an 800 px frame over a
            // 400 px preview gives a scale of 2, so a point at x 100 lands 200 px right of
            // frame.left.
            val scaleX = frameToUse.width()
                .toFloat() / previewFrameToUse.width()
            val scaleY = frameToUse.height()
                .toFloat() / previewFrameToUse.height()

            val frameLeft = frameToUse.left
            val frameTop = frameToUse.top
            // Points from the previous frame are drawn small and faint, with radius 3 and alpha
            // 80, and then cleared, so each point lingers for one extra frame.
            if (lastPossibleResultPoints.isNotEmpty()) {
                paint.alpha = 80
                paint.color = resultPointColor
                for (point in lastPossibleResultPoints) {
                    canvas.drawCircle(
                        (frameLeft + (point.x * scaleX).toInt()).toFloat(),
                        (frameTop + (point.y * scaleY).toInt()).toFloat(),
                        3.0f,
                        paint
                    )
                }
                lastPossibleResultPoints.clear()
            }
            // Current points are drawn larger and stronger, with radius 6 and alpha 160.
            if (possibleResultPoints.isNotEmpty()) {
                paint.alpha = 160
                paint.color = resultPointColor
                for (point in possibleResultPoints) {
                    canvas.drawCircle(
                        (frameLeft + (point.x * scaleX).toInt()).toFloat(),
                        (frameTop + (point.y * scaleY).toInt()).toFloat(),
                        6.0f,
                        paint
                    )
                }
                // swap the point lists and clear the new current one
                val currentPossible = possibleResultPoints
                // After the swap, the points just drawn become the previous points and are shown
                // faintly on the next frame.
                possibleResultPoints = lastPossibleResultPoints
                lastPossibleResultPoints = currentPossible
                possibleResultPoints.clear()
            }

            // Request another update at the animation interval, but only
            // repaint the laser line,
            // not the entire viewfinder mask.
            postInvalidateDelayed(
                80L, frameToUse.left - 6,
                frameToUse.top - 6, frameToUse.right + 6, frameToUse.bottom + 6
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Stored whatever the spec mode is; measuring comes before onSizeChanged in a layout pass,
        // so these values are set when the bitmap is created.
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // this block is only run when the view has been resized to a non-empty size
        if ((oldw != w || h != oldh) && w > 0 && h > 0) {
            // ARGB_8888 keeps an alpha channel, which the cut-out window needs; a new bitmap also
            // discards every earlier cut.
            maskBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
            // The non-null assertion holds because the bitmap was assigned on the line above.
            offscreenCanvas = Canvas(maskBitmap!!)
            offscreenCanvas?.drawRect(0f, 0f, w.toFloat(), h.toFloat(), overlayPaint)
        }
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through the context.
     */
    fun setColorToLaser(color: Int) {
        laserColor = ContextCompat.getColor(context, color)
    }
}
