package com.calvevel.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.Px
import com.calvevel.app.R

/**
 * View based on a set of vertical line or a set of dots.
 *
 * The type of line depends on the style passed to [setLine].
 */
class DashedVerticalLine @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Defines the line style of a [DashedVerticalLine]
     */
    enum class LineStyle {
        DOTTED, DASHED, SOLID
    }

    private val paint = Paint()
    @ColorInt
    private var lineColor = Color.BLACK
    /**
     * Width in px used when a stroke-width attribute is missing. Without any XML attributes all
     * three widths stay 0, which Paint draws as a hairline.
     */
    private val defaultStrokeWidth = 1

    @Px private var dashLength = 0f
    @Px private var gapLength = 0f
    @Px private var dotOffset = 0f
    @Px private var dashedStrokeWidth = 0f
    private var solidStrokeWidth = 0f
    private var dottedStrokeWidth = 0f

    private var zeroValue = 0

    init {
        attrs?.let {
            // Passing zeroValue as both default style arguments means only the XML attributes are
            // read, and the constructor's defStyleAttr is ignored.
            val attr = context.obtainStyledAttributes(it, R.styleable.DashedVerticalLine, zeroValue, zeroValue)
            try {
                dashLength = attr.getDimensionPixelSize(R.styleable.DashedVerticalLine_dashLength, zeroValue).toFloat()
                gapLength = attr.getDimensionPixelSize(R.styleable.DashedVerticalLine_dashGap, zeroValue).toFloat()
                dashedStrokeWidth =
                    attr.getDimensionPixelSize(R.styleable.DashedVerticalLine_strokeWidthDashed, defaultStrokeWidth).toFloat()
                solidStrokeWidth =
                    attr.getDimensionPixelSize(R.styleable.DashedVerticalLine_strokeWidthSolid, defaultStrokeWidth).toFloat()
                dottedStrokeWidth =
                    attr.getDimensionPixelSize(R.styleable.DashedVerticalLine_strokeWidthDotted, defaultStrokeWidth).toFloat()
                lineColor = attr.getColor(R.styleable.DashedVerticalLine_lineColor, Color.BLACK)
            } finally {
                attr.recycle()
            }
        }
    }

    // Built after the attributes are read so the dimensions above are taken into account.
    private val dashEffect = DashPathEffect(floatArrayOf(dashLength, gapLength), (dashLength + gapLength) * 8)
    /**
     * dotOffset is 0 here, so each dash has zero length and, with the ROUND cap from
     * applyDottedStyle, draws as a round dot. Dots repeat every 2 × dashLength, shifted by
     * dashLength. Example: dashLength 5px gives a dot every 10px.
     */
    private val dotEffect = DashPathEffect(floatArrayOf(dotOffset, dashLength * 2), dashLength)

    /**
     * apply the dashed style.
     */
    private fun applyDashedStyle() {
        paint.strokeWidth = dashedStrokeWidth
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeCap = Paint.Cap.BUTT
        paint.pathEffect = dashEffect
        // Each style sets its own layer type, so SOLID switches the software layer off again.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * apply the dotted style.
     */
    private fun applyDottedStyle() {
        paint.strokeWidth = dottedStrokeWidth
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.pathEffect = dotEffect
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Apply the solid style.
     */
    private fun applySolidStyle() {
        paint.strokeWidth = solidStrokeWidth
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.BUTT
        paint.pathEffect = null
        setLayerType(LAYER_TYPE_NONE, null)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Until setLine runs, the paint keeps its default settings.
        canvas?.drawLine(width / 2f, 0f, width / 2f, height.toFloat(), paint)
    }

    /**
     * Apply a style a line on this DashedVerticalLine
     *
     * @param lineStyle the type of line to apply on the canvas.
     * @param color  the color to apply in the paint brush.
     *
     */
    fun setLine(lineStyle: LineStyle, @ColorInt color: Int? = null) {
        // A null color falls back to the lineColor attribute, which is black by default.
        paint.color = color ?: lineColor
        when (lineStyle) {
            LineStyle.SOLID -> applySolidStyle()
            LineStyle.DASHED -> applyDashedStyle()
            LineStyle.DOTTED -> applyDottedStyle()
        }
        // Using postInvalidate lets setLine be called from a thread other than the UI thread.
        postInvalidate()
    }
}
