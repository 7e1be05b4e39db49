/*
 * Clips the switched images to a circle with a thin grey ring by drawing a mask bitmap over the
 * children after they are drawn. onSizeChanged rebuilds the mask: a white bitmap with a
 * transparent disc cleared in the middle and a stroked circle drawn just inside the disc's edge.
 */
package com.calvevel.app.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.ImageSwitcher
import androidx.core.content.ContextCompat
import com.calvevel.app.R

class TransportImageSwitcher : ImageSwitcher {
    private var centerX = 0f
    private var centerY = 0f
    private var maskBitmap: Bitmap? = null
    private var maskCanvas: Canvas? = null

    /**
     * strokePaint lives in the companion object, so each constructor sets the color and width on
     * one Paint shared by every instance.
     */
    constructor(context: Context) : super(context) {
        strokePaint.color = ContextCompat.getColor(this.context, R.color.cui_grey_4_2)
        // This is one density-independent pixel, for example 3 px at density 3.
        strokePaint.strokeWidth = Resources.getSystem().displayMetrics.density * 1
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        strokePaint.color = ContextCompat.getColor(this.context, R.color.cui_grey_4_2)
        strokePaint.strokeWidth = Resources.getSystem().displayMetrics.density * 1
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Before the first size change there is no mask, so the children draw unclipped.
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap!!, 0f, 0f, null)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Create a mask for round edges if sizes are changed
        if (w != oldw || h != oldh) {
            centerX = w * 0.5f
            centerY = h * 0.5f

            maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            maskBitmap!!.eraseColor(Color.WHITE);
            maskCanvas = Canvas(maskBitmap!!);
            // The radius is half the height, so on a non-square view the circle fits the height;
            // the CLEAR mode makes this disc transparent.
            maskCanvas!!.drawCircle(centerX, centerY, centerY, clearPaint)
            // Inset by half the stroke width so the ring stays inside the cleared disc; a 50 px
            // radius with a 3 px stroke gives radius 48.5.
            maskCanvas!!.drawCircle(centerX, centerY, centerY - strokePaint.strokeWidth * 0.5f, strokePaint)
        }
        super.onSizeChanged(w, h, oldw, oldh)
    }

    companion object {
        private val strokePaint = Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
        }
        private val clearPaint = Paint().apply {
            xfermode =  PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            isAntiAlias = true
        }
    }
}
