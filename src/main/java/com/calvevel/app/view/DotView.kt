package com.calvevel.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathDashPathEffect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.calvevel.app.R
import com.calvevel.calvevel_common_ui.ThemeUtil

/**
 * View use to draw a dotted line begin by a circle and end by a plain dot
 */
class DotView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * FIRST_STEP scales circleRadius, while STEP and LAST_STEP scale dotRadius.
     */
    companion object {
        //first step between first bullet and the next bullet of the dashed line
        const val MULTIPLY_FIRST_STEP = 1.5f

        //diameter of the first bullet in relation to total dotsRadius
        const val MULTIPLY_DIAMETER = 2.0f

        //step between each bullet of the dashed line
        const val MULTIPLY_STEP = 4.0f

        //last step, between last bullet of the dashed line and the last empty dot
        const val MULTIPLY_LAST_STEP = 1.5f
    }


    private var topAnchorId = 0
    private var bottomAnchorId = 0

    private var topAnchorView: View? = null
    private var bottomAnchorView: View? = null

    private var topMargin = 0

    private var radius = 0f
    private var dotRadius = 0f

    private var centerX = 0f
    private var circleRadius = 0f
    private var topCircleY = 0f
    private var lineTop = 0f
    private var bottomCircleY = 0f
    private var strokeWidth = 4f

    val paint = Paint()
    private var outerColor = Color.BLACK
    private var dashColor = Color.BLACK
    private var bottomColor = Color.BLACK
    private var disabledColor = Color.WHITE


    init {
        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.DotView, 0, 0)
            try {
                radius = a.getDimensionPixelSize(R.styleable.DotView_dv_radius, 0).toFloat()
                dotRadius = a.getDimensionPixelSize(R.styleable.DotView_dv_point_radius, 0).toFloat()
                outerColor = a.getColor(R.styleable.DotView_dv_outer_color, Color.BLACK)
                dashColor = a.getColor(R.styleable.DotView_dv_dash_color, Color.BLACK)
                bottomColor = a.getColor(R.styleable.DotView_dv_bottom_color, Color.BLACK)
                disabledColor = a.getColor(R.styleable.DotView_dv_disabled_color, Color.BLACK)
                strokeWidth = a.getDimension(R.styleable.DotView_dv_strokeWidth, 4f)
                topAnchorId = a.getResourceId(R.styleable.DotView_dv_topAnchor, 0)
                bottomAnchorId = a.getResourceId(R.styleable.DotView_dv_bottomAnchor, 0)
            } finally {
                a.recycle()
            }
        }

        paint.color = outerColor
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.FILL
    }

    /**
     * Compute the measure of the different draw area in the view.
     *
     * @param w Current width of this view.
     * @param h Current height of this view.
     */
    private fun computeLayout(w: Int, h: Int) {
        // Zeroing centerX and lineTop makes onDraw skip drawing.
        if (w < 0 || h < 0) {
            centerX = 0f
            lineTop = 0f
            return
        }

        // Sets the center of the view
        centerX = w / 2.0f

        // Define the geometric specification of the first circle.
        circleRadius = radius - strokeWidth
        topCircleY = circleRadius * 2.0f
        bottomCircleY = h - circleRadius * 2.0f

        // Define the start of the dashed line.
        lineTop = topCircleY + circleRadius * MULTIPLY_FIRST_STEP + strokeWidth
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Retrieve the top anchor view
        topAnchorView = (parent as ViewGroup).findViewById<View>(topAnchorId)

        // Retrieve the bottom anchor view
        bottomAnchorView = (parent as ViewGroup).findViewById<View>(bottomAnchorId)

        // The layout params must be MarginLayoutParams, or this cast throws.
        topMargin = (layoutParams as ViewGroup.MarginLayoutParams).topMargin
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Anchors are looked up again on the next attach.
        topAnchorView = null
        bottomAnchorView = null
        topMargin = 0
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // Nothing is drawn until computeLayout gives a positive center and line start. Example:
        // radius 12, stroke 4 gives circleRadius 8, topCircleY 16 and lineTop 16 + 12 + 4 = 32. A
        // radius of 0 makes lineTop negative, so nothing is drawn.
        if (centerX > 0 && lineTop > 0) {

            topAnchorView?.let { viewAnchor ->
                topCircleY = getAbsoluteY(viewAnchor) + viewAnchor.height / 2 - topMargin
                lineTop = topCircleY + circleRadius * MULTIPLY_FIRST_STEP + strokeWidth
            }

            bottomAnchorView?.let { viewAnchor ->
                bottomCircleY = getAbsoluteY(viewAnchor) + viewAnchor.height / 2 - topMargin
            }
            // Apply the outer color
            setPaintColor(paint, outerColor)
            // Set the circle view drawn with only stroke
            paint.style = Paint.Style.STROKE
            // Draw the top
            canvas?.drawCircle(centerX, topCircleY, circleRadius, paint)

            // Sets the dash color
            setPaintColor(paint, dashColor)
            paint.style = Paint.Style.FILL_AND_STROKE

            // Draw the dashed line
            val dashPath = Path()
            dashPath.addCircle(0f, 0f, dotRadius, Path.Direction.CCW)
            // Stamps a circle of dotRadius every 4 × dotRadius. Example: dotRadius 3 gives 6px
            // dots every 12px.
            paint.pathEffect = PathDashPathEffect(dashPath, dotRadius * MULTIPLY_STEP, 0f, PathDashPathEffect.Style.TRANSLATE)

            val path = Path()
            path.moveTo(centerX, lineTop)
            path.lineTo(centerX, bottomCircleY - dotRadius * MULTIPLY_LAST_STEP)

            // Apply the dashed pattern to the line.
            canvas?.drawPath(path, paint)
            // The paint is shared by all three shapes, so the effect is cleared before the bottom
            // circle is drawn.
            paint.pathEffect = null
            // Apply the bottom color
            setPaintColor(paint, bottomColor)
            paint.style = Paint.Style.FILL_AND_STROKE
            // Draw the bottom
            canvas?.drawCircle(centerX, bottomCircleY, circleRadius, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        computeLayout(measuredWidth, measuredHeight)
    }


    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Redraw because the paint colors depend on isEnabled.
        postInvalidate()
    }

    /**
     * Y position of the view relative to the parent of this view, summing the offsets of nested parents.
     */
    private fun getAbsoluteY(view: View): Float {
        // The recursion stops at this view's parent or at a view with no parent, adding the y of
        // each ancestor on the way.
        return if (view.parent == null || view.parent == parent) {
            view.y
        } else {
            view.y + getAbsoluteY(view.parent as View)
        }
    }

    /**
     * Apply the required color or a gray color if the view is disable.
     * @param color the color used when the view is enabled
     */
    private fun setPaintColor(paint: Paint, color: Int) {
        if (isEnabled) {
            paint.colorFilter = null
            paint.color = color
        } else {
            // As a signed Int, any color with alpha 0x80 or more is negative. Opaque disabled
            // colors, including the BLACK default, keep the enabled color and are grayed through
            // the filter. Only colors with alpha below 0x80 are painted directly.
            if (disabledColor < 0) {
                paint.color = color
                paint.colorFilter = ThemeUtil.GRAY_FILTER
            } else {
                paint.colorFilter = null
                paint.color = disabledColor
            }
        }
    }

}
