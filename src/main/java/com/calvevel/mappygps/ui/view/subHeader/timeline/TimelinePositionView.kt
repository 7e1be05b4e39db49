/*
 * Draws one bitmap marker on a timeline and positions it from outside values. Setting startX, max
 * or marginStartLocation moves the marker: onDraw scales startX by (width + marginStartLocation) /
 * max to get the icon's left edge, and centres it vertically twice circleRadius above the bottom.
 * circleRadius and factor come from XML attributes or defaults at construction and fix the icon's
 * size. setCurrentLocationIcon loads the bitmap through TimelineContainer.crop in a coroutine
 * whose Job lives only between attach and detach, so icons must be set while attached.
 */
package com.calvevel.mappygps.ui.view.subHeader.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import com.calvevel.calvevel_common_ui.utils.extention.dpToPx
import com.calvevel.mappygps.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TimelinePositionView : View {

    constructor(context: Context) : super(context) {
        initAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initAttributes(attrs)
    }

    companion object {
        /**
         * In dp; converted with dpToPx when no radius attribute is given.
         */
        const val DEFAULT_RADIUS_DP = 5f
        const val DEFAULT_FACTOR = 3.5f
    }

    /**
     * Redraws only on a real change, and uses postInvalidate so a caller off the UI thread can set
     * it.
     */
    var circleRadius = 0F
        set(value) {
            if (field != value) {
                field = value
                postInvalidate()
            }
        }

    /**
     * Requires layoutParams to already be MarginLayoutParams, since the setter casts before
     * storing; the value also widens the horizontal scale in onDraw.
     */
    var marginStartLocation: Int = 0
        set(value) {
            (layoutParams as ViewGroup.MarginLayoutParams).marginStart = value
            field = value
            requestLayout()
            invalidate()
        }

    @DrawableRes
    private var currentLocationIconRes: Int = 0
    private var currentLocationIcon: Bitmap? = null

    private val bounds = RectF()
    private val paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }

    var startX = 0f
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Multiplies circleRadius to give the icon's longer side, e.g. 5 px * 3.5 = 17.5 px.
     */
    private var factor = DEFAULT_FACTOR
    /**
     * Divisor of the horizontal scale: with width 300, margin 20 and max 16, each startX unit is
     * 20 px, so startX 4 draws at x 80.
     */
    var max = 1

    /**
     * Non-null only while attached; its cancellation stops pending icon loads.
     */
    private var scopeJob: Job? = null

    /**
     * UNSPECIFIED keeps desiredSize, AT_MOST caps it (desired 50, limit 30 gives 30), EXACTLY
     * takes the spec size regardless.
     */
    private fun measureSize(desiredSize: Int, measureSpec: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)

        var result = desiredSize

        when (mode) {
            MeasureSpec.AT_MOST -> result = kotlin.math.min(desiredSize, size)
            MeasureSpec.EXACTLY -> result = size
        }

        return result
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = suggestedMinimumWidth
        val h = suggestedMinimumHeight

        val measureWidth = measureSize(w, widthMeasureSpec)
        val measureHeight = measureSize(h, heightMeasureSpec)
        setMeasuredDimension(measureWidth, measureHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val h = measuredHeight
        val w = measuredWidth

        // Skips drawing until the view has a real size.
        if (h <= 0 || w <= 0) return

        val prop = (w.toFloat() + marginStartLocation) / max

        // Vertical centre of the icon, e.g. height 40 and radius 5 gives y 30.
        val y = h - (circleRadius * 2f)

        drawLocationIcon(canvas, startX, y, prop)
    }

    private fun drawLocationIcon(
        canvas: Canvas,
        xPosition: Float,
        y: Float,
        prop: Float
    ) {
        paint.pathEffect = null
        paint.style = Paint.Style.FILL_AND_STROKE
        // Left edge of the icon, not its centre.
        val positionX = xPosition * prop
        currentLocationIcon?.let { bmp ->
            // The longer side of the bitmap gets circleRadius * factor, the other keeps the aspect ratio
            var resizedWidth = circleRadius * factor
            val sourceRect = Rect(0, 0, bmp.width, bmp.height)
            // A 40x20 bitmap with radius 5 and factor 3.5 gets 17.5 wide by 8.75 high; a 20x40 one
            // gets 8.75 wide by 17.5 high.
            val resizedHeight =
                if (bmp.width > bmp.height) {
                    (bmp.height.toFloat() / bmp.width.toFloat()) * resizedWidth
                } else {
                    val result = (bmp.width.toFloat() / bmp.height.toFloat()) * resizedWidth
                    val longerSide = resizedWidth
                    resizedWidth = result
                    longerSide
                }

            bounds.set(positionX, y - resizedHeight / 2f, positionX + resizedWidth, y + resizedHeight / 2f)
            canvas.drawBitmap(bmp, sourceRect, bounds, paint)
        }
    }

    @SuppressLint("Recycle")
    private fun initAttributes(attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
        if (attrs != null) {
            val values = context.obtainStyledAttributes(
                attrs,
                R.styleable.gps_TimelinePositionView,
                defStyleAttr,
                defStyleRes
            )

            // Dimension attributes come back already in pixels, matching the dpToPx fallback.
            circleRadius = values.getDimension(R.styleable.gps_TimelinePositionView_gps_circle_radius, DEFAULT_RADIUS_DP.dpToPx())
            factor = values.getFloat(R.styleable.gps_TimelinePositionView_gps_circle_factor, DEFAULT_FACTOR)

            values.recycle()
        } else {
            circleRadius = DEFAULT_RADIUS_DP.dpToPx()
            factor = DEFAULT_FACTOR
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A fresh Job each attach, since a cancelled one cannot launch new work.
        scopeJob = Job()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels icon loads still pending when the view leaves the window, and forgets the icon's
        // id, so a call after attach loads it again.
        scopeJob?.cancel()
        scopeJob = null
        currentLocationIconRes = 0
    }

    /**
     * Null while detached, which setCurrentLocationIcon treats as "do not load".
     */
    private fun getScope(): CoroutineScope? {
        return scopeJob?.let {
            CoroutineScope(Dispatchers.Main + it)
        }
    }

    /**
     * Repeating the current id does nothing; 0 clears the icon.
     */
    fun setCurrentLocationIcon(@DrawableRes drawable: Int = 0) {
        if (drawable == currentLocationIconRes) return

        currentLocationIconRes = drawable
        if (drawable != 0) {
            // With no scope (detached) nothing is loaded and the resource id is not kept, so a
            // call after attach loads it.
            getScope()?.launch {
                // Reads the field when the coroutine runs, so a newer id set before then is the
                // one loaded; the callback stores the bitmap and redraws.
                TimelineContainer.crop(context, currentLocationIconRes) { bitmap ->
                    currentLocationIcon = bitmap
                    invalidate()
                }
            } ?: run { currentLocationIconRes = 0 }
        } else {
            // Drops the bitmap so onDraw draws nothing.
            currentLocationIcon = null
            invalidate()
        }
    }

}
