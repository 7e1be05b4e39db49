/*
 * Draws a horizontal two-color bar whose split point follows a 0–1 fraction. Colors and progress
 * come from XML attributes at construction and can be changed later through properties. Each
 * property setter stores the value, updates the matching Paint and asks for a redraw only while
 * the view is VISIBLE. draw() then paints both rectangles from the current paints and progress.
 */
package com.calvevel.mappygps.ui.view.progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.annotation.UiThread
import androidx.core.content.ContextCompat
import com.calvevel.mappygps.R

internal class GpsProgressIndicator : View {

    /**
     * Fills the part of the width covered by progress; secondaryPaint fills the rest.
     */
    private val primaryPaint = Paint()
    private val secondaryPaint = Paint()

    /**
     * The setter compares against the backing field, while the getter reports the paint's color,
     * so reads always reflect what draw() uses.
     */
    @ColorInt var primaryColor: Int = 0
        get() = primaryPaint.color
        set(value) {
            if (field != value) {
                field = value
                primaryPaint.color = value
                if (visibility == VISIBLE) postInvalidate()
            }
        }

    @ColorInt var secondaryColor: Int = 0
        get() = secondaryPaint.color
        set(value) {
            if (field != value) {
                field = value
                secondaryPaint.color = value
                if (visibility == VISIBLE) postInvalidate()
            }
        }

    /**
     * Fraction of the width given to the primary color; the setter only skips equal values and
     * requests a redraw.
     */
    @FloatRange(from = 0.0, to = 1.0)
    var progress = 0f
        set(value) {
            if (field != value) {
                field = value
                if (visibility == VISIBLE) postInvalidate()
            }
        }

    @UiThread
    constructor(context: Context) : super(context) {
        readStyledAttributes(context, null)
    }

    @UiThread
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readStyledAttributes(context, attrs)
    }

    @UiThread
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readStyledAttributes(context, attrs)
    }

    /**
     * Reads the styled attributes with no default style, falling back to the library colors and a
     * progress of 0. It assigns through the property setters so the paints are updated too.
     */
    private fun readStyledAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.gps_ProgressIndicator,
            0, 0
        )

        typedArray.run {
            try {
                primaryColor = getColor(
                    R.styleable.gps_ProgressIndicator_gps_primaryProgressColor,
                    ContextCompat.getColor(context, R.color.gps_alert_progress_bg)
                )
                secondaryColor = getColor(
                    R.styleable.gps_ProgressIndicator_gps_secondaryProgressColor,
                    ContextCompat.getColor(context, R.color.cui_grey_5)
                )
                progress = getFloat(R.styleable.gps_ProgressIndicator_gps_progress, 0f)
            } finally {
                // Recycling in finally returns the TypedArray even if a lookup throws.
                recycle()
            }
        }

        // The layout preview ignores the XML values and shows fixed colors at a quarter filled.
        if (isInEditMode) {
            primaryColor = ContextCompat.getColor(context, R.color.gps_alert_progress_bg)
            secondaryColor = ContextCompat.getColor(context, R.color.cui_grey_5)
            progress = 0.25f
        }
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)

        canvas?.save()
        // Split at width * progress; for example width 200 and progress 0.25 gives primary 0–50
        // and secondary 50–200.
        canvas?.drawRect(0f, 0f, width * progress, height.toFloat(), primaryPaint)
        canvas?.drawRect(width * progress, 0f, width.toFloat(), height.toFloat(), secondaryPaint)
        canvas?.restore()
    }
}
