/*
 * Draws a horizontal timeline scaled by distance. An ITimelineModel supplies polylines whose
 * distances are mapped to pixels by measuredWidth / initialDistance. Each polyline is drawn as a
 * filled bar or a dashed or dotted line, with optional start, middle and end markers, and a bar is
 * added covering the distance up to the model's position. onMeasure fixes the size and rebuilds
 * the dash and dot path effects from lineWidth; onDraw then paints the graphs first, the icons
 * over them and the leading bar last. All drawing routines share one Paint, RectF and Path, and
 * child polylines are drawn recursively with their distances offset by their parent's startX.
 */
package com.calvevel.mappygps.ui.view.subHeader.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathDashPathEffect
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.calvevel.calvevel_common_ui.mapping.VectorMappingUtil
import com.calvevel.calvevel_common_ui.utils.extention.dpToPx
import com.calvevel.calvevel_common_ui.utils.extention.spToPx
import com.calvevel.mappygps.R
import com.calvevel.utils.Logger
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class TimelineView : View {

    /**
     * Both effects are built in updateEffects, so they exist only once the lineWidth setter has
     * changed the width or onMeasure has run; the framework measures before it draws.
     */
    private lateinit var pathDotEffect: PathDashPathEffect
    private lateinit var pathDashEffect: PathDashPathEffect
    /**
     * Half of lineWidth in pixels, refreshed by updateEffects; bars and rects reach this far above
     * and below centerY.
     */
    private var halfLineWidth = 0f

    /**
     * rect and path are shared scratch objects, and each draw routine sets them fully before use,
     * so no value carries over between routines.
     */
    private val rect = RectF()
    private val path = Path()
    /**
     * One Paint serves every draw call, so each routine sets the style, color, pathEffect and
     * colorFilter it relies on instead of trusting earlier state.
     */
    private val paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }
    /**
     * Fallback for polyline colors that cannot be parsed, and the paint color set for circle
     * markers.
     */
    private val defaultColor = ContextCompat.getColor(context, R.color.cui_grey_2)
    /**
     * Keyed by the BITMAP_URL resource strings; drawBitmapIcon only reads it and skips any icon
     * whose string has no entry.
     */
    private val bitmapCache = HashMap<String, Bitmap>()

    /**
     * Stroke thickness in pixels; a change rebuilds the dash and dot effects and schedules a
     * redraw, while assigning the same value does nothing.
     */
    var lineWidth = 0f
        set(value) {
            if (field != value) {
                field = value
                updateEffects()
                postInvalidate()
            }
        }

    /**
     * Cached marker bitmap behind circle, reloaded only when it is missing or recycled.
     */
    private var circleBitmap: Bitmap? = null

    /**
     * Marker radius in pixels; it sizes circle markers, generic icons (1.5x) and bitmap icons
     * (3x), and through circleSize it also sets the minimum height and the line's baseline.
     */
    var circleRadius = 0f
        set(value) {
            if (field != value) {
                field = value
                postInvalidate()
            }
        }

    /**
     * Marker diameter rounded to whole pixels, e.g. a radius of 10.4 gives 21.
     */
    private val circleSize
        get() = (2 * circleRadius).roundToInt()

    /**
     * In the layout editor a fixed sample model is shown; otherwise nothing is drawn until a model
     * is assigned, and assigning it does not itself request a redraw.
     */
    var model: ITimelineModel<TimelineViewPolyline>? = if (isInEditMode) buildEditModeTimelineModel() else null

    /**
     * The JVM name differs so this member does not collide with View's static resolveSize taking
     * the same two ints. AT_MOST caps the wanted size at the limit (desired 40, limit 30 gives
     * 30), EXACTLY takes the limit, and UNSPECIFIED takes the wanted size.
     */
    @JvmName("resolveTimelineSize")
    private fun resolveSize(desiredSize: Int, measureSpec: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        return when (mode) {
            MeasureSpec.AT_MOST -> min(desiredSize, size)
            MeasureSpec.EXACTLY -> size
            else -> desiredSize
        }
    }

    /**
     * Bitmap for CIRCLE markers, loaded at circleSize on first use and kept until it is recycled,
     * so a later circleRadius change only rescales it when drawn.
     */
    private val circle: Bitmap
        get() {
            var bitmap = circleBitmap.takeIf { it?.isRecycled == false }

            if (bitmap == null) {
                bitmap = loadBitmap(context, R.drawable.gps_ic_timeline_leg_circle, circleSize, circleSize)
                circleBitmap = bitmap
            }

            return bitmap
        }

    /**
     * Color.parseColor throws IllegalArgumentException for unknown formats; that case is logged
     * and the grey default is used, so a bad color never stops the draw.
     */
    private fun parseColorOrDefault(colorStr: String): Int {
        return try {
            Color.parseColor(colorStr)
        } catch (e: IllegalArgumentException) {
            Logger.e(e.message)
            defaultColor
        }
    }

    /**
     * Each constructor passes its attributes and style arguments to applyAttributes, which sets
     * lineWidth and circleRadius.
     */
    constructor(context: Context) : super(context) {
        applyAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs, defStyleAttr)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        applyAttributes(attrs, defStyleAttr, defStyleRes)
    }

    /**
     * Sample model for the layout preview. initialDistance equals distance (100), so onDraw's
     * offset is 0, and the three segments cover 0-15 dashed, 15-85 filled and 85-100 dotted, with
     * the last two ending in circle markers.
     */
    private fun buildEditModeTimelineModel(): ITimelineModel<TimelineViewPolyline> {

        return object : ITimelineModel<TimelineViewPolyline> {

            override val initialDistance: Int = 100

            override val distance: Int = initialDistance

            override val totalDistanceTraveled: Int = 0

            override val distanceTraveledByRoute: Int = 0

            override val distanceTraveled: Int = totalDistanceTraveled + distanceTraveledByRoute

            override val nbSections: Int = 1

            override val list: List<TimelineViewPolyline> = listOf(
                TimelineViewPolyline(
                    TimelinePolyline(0, 15, "#FFFF0000", ITimelinePolyline.GraphType.DASH, null)
                ),
                TimelineViewPolyline(
                    TimelinePolyline(15, 85, "#FFFF0000", ITimelinePolyline.GraphType.FILL, ITimelinePolyline.IconType.CIRCLE)
                ),
                TimelineViewPolyline(
                    TimelinePolyline(85, 100, "#FFFF0000", ITimelinePolyline.GraphType.DOT, ITimelinePolyline.IconType.CIRCLE)
                )
            )

            override val position: TimelineViewPoint = TimelineViewPoint(
                20,
                totalDistanceTraveled,
                R.drawable.eta_position_drawable,
                R.color.cui_grey_6
            )
        }
    }

    /**
     * Without an AttributeSet both sizes use the dp defaults; otherwise each styled attribute that
     * is present overrides its default. Both setters skip equal values, so a resolved width of 0
     * leaves the effects unbuilt until onMeasure.
     */
    @SuppressLint("Recycle")
    private fun applyAttributes(attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) {

        if (attrs == null) {
            lineWidth = dpToPx(DEFAULT_LINE_WIDTH)
            circleRadius = dpToPx(DEFAULT_CIRCLE_RADIUS)
        } else {
            with(context.obtainStyledAttributes(attrs, R.styleable.gps_TimelineView, defStyleAttr, defStyleRes)) {
                lineWidth = getDimension(R.styleable.gps_TimelineView_gps_line_width, dpToPx(DEFAULT_LINE_WIDTH))
                circleRadius = getDimension(R.styleable.gps_TimelineView_gps_circle_radius, dpToPx(DEFAULT_CIRCLE_RADIUS))
                recycle()
            }
        }
    }

    /**
     * Both effects stamp a shape every 1.5 line widths without rotating it. For lineWidth 6,
     * halfLineWidth is 3, the dash is a 6x6 square and the dot a circle of diameter 6, each
     * stamped every 9 px with a phase of -1.5.
     */
    private fun updateEffects() {

        halfLineWidth = lineWidth / 2f

        val dash = Path().also {
            it.addRect(0f, -halfLineWidth, 2f * halfLineWidth, halfLineWidth, Path.Direction.CCW)
        }

        pathDashEffect = PathDashPathEffect(dash, 3f * halfLineWidth, -0.5f * halfLineWidth, PathDashPathEffect.Style.TRANSLATE)

        val dot = Path().also {
            it.addCircle(halfLineWidth, 0f, halfLineWidth, Path.Direction.CCW)
        }

        pathDotEffect = PathDashPathEffect(dot, 3f * halfLineWidth, -0.5f * halfLineWidth, PathDashPathEffect.Style.TRANSLATE)
    }

    /**
     * Leaves room for two marker diameters, because onDraw puts the line one diameter above the
     * bottom; radius 10 gives a 40 px minimum and centerY 20 in a 40 px view.
     */
    override fun getSuggestedMinimumHeight(): Int {
        return max(super.getSuggestedMinimumHeight(), circleSize * 2)
    }

    /**
     * Draws end markers at endX. CHILD recurses into the children and shifts their distances by
     * this line's startX, so parent startX 15 and child endX 10 draw at 25. Types without a case
     * here, such as TEXT, draw nothing.
     */
    private fun drawPolylineIcon(canvas: Canvas, line: TimelineViewPolyline, centerY: Float, factor: Float, offset: Int = 0) {

        val color = parseColorOrDefault(line.color)
        paint.pathEffect = null
        paint.colorFilter = null
        paint.color = color

        when (line.endIconType) {

            ITimelinePolyline.IconType.CHILD -> if (line is ITimelinePolylines && line.childs.isNotEmpty()) {

                val childOffset = offset + line.startX

                line.childs.forEach { child ->
                    drawPolylineIcon(canvas, child, centerY, factor, childOffset)
                }
            }

            ITimelinePolyline.IconType.CIRCLE -> {
                drawCircleMarker(canvas, offset + line.endX, centerY, factor)
            }

            ITimelinePolyline.IconType.BITMAP_URL -> {
                drawBitmapIcon(canvas, line.endResource, offset + line.endX, color, centerY, factor)
            }

            ITimelinePolyline.IconType.BITMAP_CIRCLE -> {
                drawGenericIcon(canvas, line.endResource, offset + line.endX, color, centerY, factor)
            }

            else -> Unit
        }
    }

    /**
     * Draws the segment body between startX and endX, shifted by offset, which at the top level is
     * initialDistance minus distance; CHILD passes offset plus startX down to each child.
     */
    private fun drawPolylineGraph(canvas: Canvas, line: TimelineViewPolyline, centerY: Float, factor: Float, offset: Int = 0) {

        val color = parseColorOrDefault(line.color)
        paint.pathEffect = null
        paint.colorFilter = null
        paint.color = color

        when (line.graphType) {

            ITimelinePolyline.GraphType.CHILD -> if (line is ITimelinePolylines && line.childs.isNotEmpty()) {

                val childOffset = offset + line.startX

                line.childs.forEach { child ->
                    drawPolylineGraph(canvas, child, centerY, factor, childOffset)
                }
            }

            ITimelinePolyline.GraphType.FILL -> {
                drawSegmentRect(canvas, offset + line.startX, offset + line.endX, centerY, factor)
            }

            ITimelinePolyline.GraphType.DOT -> {
                drawDottedLine(canvas, offset + line.startX, offset + line.endX, color, centerY, factor)
            }

            ITimelinePolyline.GraphType.DASH -> {
                drawDashedLine(canvas, offset + line.startX, offset + line.endX, color, centerY, factor)
            }

            else -> Unit
        }
    }

    /**
     * Markers sit at the segment midpoint. TEXT uses float division, so 0 and 15 place a label at
     * 7.5, whereas the other types round down to 7.
     */
    private fun drawPolylineMiddleIcon(canvas: Canvas, line: TimelineViewPolyline, centerY: Float, factor: Float, offset: Int = 0) {

        val color = parseColorOrDefault(line.color)
        paint.pathEffect = null
        paint.colorFilter = null
        paint.color = color

        when (line.middleIconType) {

            ITimelinePolyline.IconType.CHILD -> if (line is ITimelinePolylines && line.childs.isNotEmpty()) {
                val childOffset = offset + line.startX
                line.childs.forEach { child ->
                    drawPolylineMiddleIcon(canvas, child, centerY, factor, childOffset)
                }
            }

            ITimelinePolyline.IconType.CIRCLE -> {
                // (endX - startX) / 2 uses integer division: 15 and 85 give 35, and then startX and
                // offset are added.
                drawCircleMarker(canvas, offset + line.startX + ((line.endX - line.startX) / 2), centerY, factor)
            }

            ITimelinePolyline.IconType.BITMAP_URL -> {
                // Middle bitmaps get a white backing rectangle through hasBorder; start and end
                // bitmaps do not.
                drawBitmapIcon(canvas, line.middleResource, offset + line.startX + ((line.endX - line.startX) / 2), color, centerY, factor, hasBorder = true)
            }

            ITimelinePolyline.IconType.BITMAP_CIRCLE -> {
                drawGenericIcon(canvas, line.middleResource, offset + line.startX + ((line.endX - line.startX) / 2), color, centerY, factor)
            }

            ITimelinePolyline.IconType.TEXT -> {
                drawLabel(canvas, line.middleResource, offset + line.startX + ((line.endX - line.startX) / 2f), color, centerY, factor)
            }

            else -> Unit
        }
    }

    /**
     * Same dispatch as the end markers, but placed at startX and reading startResource.
     */
    private fun drawPolylineStartIcon(canvas: Canvas, line: TimelineViewPolyline, centerY: Float, factor: Float, offset: Int = 0) {

        val color = parseColorOrDefault(line.color)
        paint.pathEffect = null
        paint.colorFilter = null
        paint.color = color

        when (line.startIconType) {

            ITimelinePolyline.IconType.CHILD -> if (line is ITimelinePolylines && line.childs.isNotEmpty()) {

                val childOffset = offset + line.startX

                line.childs.forEach { child ->
                    drawPolylineStartIcon(canvas, child, centerY, factor, childOffset)
                }
            }

            ITimelinePolyline.IconType.CIRCLE -> {
                drawCircleMarker(canvas, offset + line.startX, centerY, factor)
            }

            ITimelinePolyline.IconType.BITMAP_URL -> {
                drawBitmapIcon(canvas, line.startResource, offset + line.startX, color, centerY, factor)
            }

            ITimelinePolyline.IconType.BITMAP_CIRCLE -> {
                drawGenericIcon(canvas, line.startResource, offset + line.startX, color, centerY, factor)
            }

            else -> Unit
        }
    }

    /**
     * Fills a bar lineWidth tall, centred on centerY. With a 1080 px width and initialDistance 100
     * the factor is 10.8, so 15 to 85 spans x 162 to 918.
     */
    private fun drawSegmentRect(canvas: Canvas, start: Int, end: Int, centerY: Float, factor: Float) {
        paint.style = Paint.Style.FILL_AND_STROKE
        rect.set(start * factor, centerY - halfLineWidth, end * factor, centerY + halfLineWidth)
        canvas.drawRect(rect, paint)
    }

    /**
     * The stroke width is saved and restored, but the dash pathEffect stays on the paint until the
     * next routine resets it.
     */
    private fun drawDashedLine(canvas: Canvas, start: Int, end: Int, color: Int, centerY: Float, factor: Float) {
        val width = paint.strokeWidth

        paint.color = color
        paint.pathEffect = pathDashEffect
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = lineWidth

        path.reset()
        // The path runs from end to start, so dash stamping begins at the right-hand end.
        path.moveTo(end * factor, centerY)
        path.lineTo(start * factor, centerY)

        canvas.drawPath(path, paint)
        paint.strokeWidth = width
    }

    /**
     * Same as drawDashedLine, but it stamps the round dot shape.
     */
    private fun drawDottedLine(canvas: Canvas, start: Int, end: Int, color: Int, centerY: Float, factor: Float) {
        val width = paint.strokeWidth

        paint.color = color
        paint.pathEffect = pathDotEffect
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = lineWidth

        path.reset()
        path.moveTo(end * factor, centerY)
        path.lineTo(start * factor, centerY)
        canvas.drawPath(path, paint)
        paint.strokeWidth = width
    }

    /**
     * A null text draws nothing. The label is outlined rather than filled, with a stroke of
     * lineWidth/4 at 12sp, centred on x with its baseline one lineWidth above the line. Only the
     * stroke width is restored; style, alignment and text size stay changed.
     */
    private fun drawLabel(canvas: Canvas, text: String?, x: Float, color: Int, centerY: Float, factor: Float) {

        val label = text
            ?: return

        val strokeWidth = paint.strokeWidth

        paint.color = color
        paint.colorFilter = null
        paint.strokeWidth = lineWidth / 4
        paint.style = Paint.Style.STROKE
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = spToPx(12f)

        canvas.drawText(label, x * factor, centerY - lineWidth, paint)
        paint.strokeWidth = strokeWidth
    }

    /**
     * Scales the cached circle bitmap into a square of side 2*circleRadius centred on the point;
     * callers clear colorFilter first, so the bitmap is drawn untinted.
     */
    private fun drawCircleMarker(canvas: Canvas, start: Int, centerY: Float, factor: Float) {
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.pathEffect = null
        paint.color = defaultColor
        val x = start * factor

        rect.set(x - circleRadius, centerY - circleRadius, x + circleRadius, centerY + circleRadius)
        canvas.drawBitmap(circle, null, rect, paint)
    }

    /**
     * A null name, or an id of 0 or below from VectorMappingUtil, draws nothing. Otherwise it
     * draws a white disc of radius 1.5*circleRadius, a ring in the line color on it, then the icon
     * tinted by SRC_IN (its shape kept, its pixels recolored) in a square of half-side
     * 1.2*circleRadius. Radius 10 gives a disc of radius 15 and a 24 px icon box.
     */
    private fun drawGenericIcon(canvas: Canvas, generic: String?, start: Int, color: Int, centerY: Float, factor: Float) {
        val calvevelGeneric = generic
            ?: return

        val drawable = VectorMappingUtil.getGenericIcon(context, calvevelGeneric)
            .takeIf { it > 0 }
            ?: return

        val strokeWidth = paint.strokeWidth
        val x = start * factor

        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color = Color.WHITE
        canvas.drawCircle(x, centerY, circleRadius * 1.5f, paint)

        // draw border
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = lineWidth / 4
        paint.pathEffect = null
        paint.color = color
        rect.set(x - (circleRadius * 1.5f), centerY - (circleRadius * 1.5f), x + (circleRadius * 1.5f), centerY + (circleRadius * 1.5f))
        canvas.drawCircle(x, centerY, circleRadius * 1.5f, paint)

        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        rect.set(x - (circleRadius * 1.2f), centerY - (circleRadius * 1.2f), x + (circleRadius * 1.2f), centerY + (circleRadius * 1.2f))
        // loadBitmap runs on every draw here without a size, so the icon uses its intrinsic size,
        // or the drawable's own bitmap, and is then scaled into rect.
        canvas.drawBitmap(loadBitmap(context, drawable), null, rect, paint)

        // The tint and stroke width are undone so later routines start without them.
        paint.colorFilter = null
        paint.strokeWidth = strokeWidth
    }

    /**
     * Nothing is drawn unless the string has a cached bitmap. The longer side is scaled to
     * 3*circleRadius and the other keeps the aspect ratio: radius 10 with a 200x100 bitmap gives
     * 30x15, and with a 50x100 bitmap gives 15x30.
     */
    private fun drawBitmapIcon(canvas: Canvas, urlBitmap: String?, start: Int, color: Int, centerY: Float, factor: Float, hasBorder: Boolean = false) {
        val url = urlBitmap
            ?: return

        val bitmap = bitmapCache[url]
            ?: return

        paint.pathEffect = null
        paint.style = Paint.Style.FILL_AND_STROKE

        val x = start * factor
        val baseSize = 3f * circleRadius

        val w: Float
        val h: Float

        if (bitmap.width > bitmap.height) {
            w = baseSize
            h = baseSize * (bitmap.height.toFloat() / bitmap.width.toFloat())
        } else {
            w = baseSize * (bitmap.width.toFloat() / bitmap.height.toFloat())
            h = baseSize
        }

        val src = Rect(0, 0, bitmap.width, bitmap.height)
        val dest: RectF = rect.apply {
            set(
                x - w / 2f, // left
                centerY - h / 2f, // top
                x + w / 2f, // right
                centerY + h / 2f // bottom
            )
        }

        if (hasBorder) {
            paint.color = Color.WHITE

            // A negative inset grows the rectangle, so the white backing reaches 1dp beyond the
            // bitmap on every side.
            val halfBorder = dpToPx(-1f)
            val border = RectF(dest).apply {
                inset(halfBorder, halfBorder)
            }

            canvas.drawRect(border, paint)
        }

        paint.color = color
        canvas.drawBitmap(bitmap, src, dest, paint)
    }

    /**
     * A missing model or a zero size draws nothing. Graphs are drawn first, icons over them and
     * the leading bar last, so that bar covers anything in its band from x 0 to the position. Only
     * the graphs receive the initialDistance minus distance offset; icons use offset 0.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val model = this.model
            ?: return

        if (measuredHeight <= 0 || measuredWidth <= 0) {
            return
        }

        // Pixels per distance unit, with initialDistance spanning the whole width; for example,
        // 1080 px over 100 gives 10.8.
        val widthPerDistance = measuredWidth.toFloat() / model.initialDistance
        // The line sits one marker diameter above the bottom edge, which leaves room below it for
        // markers.
        val centerY = measuredHeight - circleSize.toFloat()

        drawPolylines(canvas, model, centerY, widthPerDistance, model.initialDistance - model.distance)

        drawPolylineIcons(canvas, model, centerY, widthPerDistance)

        drawLeadingRect(canvas, model, centerY, widthPerDistance)
    }

    private fun drawPolylines(canvas: Canvas, model: ITimelineModel<TimelineViewPolyline>, centerY: Float, widthPerDistance: Float, offset: Int = 0) {
        model.list.forEach { line ->
            drawPolylineGraph(canvas, line, centerY, widthPerDistance, offset)
        }
    }

    private fun drawPolylineIcons(canvas: Canvas, model: ITimelineModel<TimelineViewPolyline>, centerY: Float, widthPerDistance: Float) {
        model.list.forEach { line ->
            drawPolylineStartIcon(canvas, line, centerY, widthPerDistance)
            drawPolylineMiddleIcon(canvas, line, centerY, widthPerDistance)
            drawPolylineIcon(canvas, line, centerY, widthPerDistance)
        }
    }

    /**
     * The bar runs from x 0 to the position's start distance scaled to pixels, in the position's
     * startColor, a color resource id resolved here.
     */
    private fun drawLeadingRect(canvas: Canvas, model: ITimelineModel<TimelineViewPolyline>, centerY: Float, widthPerDistance: Float) {
        paint.pathEffect = null
        paint.style = Paint.Style.FILL_AND_STROKE

        val position = model.position
        val end = position.getStartX(model) * widthPerDistance

        paint.color = ContextCompat.getColor(context, position.startColor)
        rect.set(0f, centerY - halfLineWidth, end, centerY + halfLineWidth)
        canvas.drawRect(rect, paint)
    }

    /**
     * Every measure pass rebuilds the dash and dot effects, which also ensures the lateinit
     * effects exist before onDraw.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val w = resolveSize(suggestedMinimumWidth, widthMeasureSpec)
        val h = resolveSize(suggestedMinimumHeight, heightMeasureSpec)
        setMeasuredDimension(w, h)

        updateEffects()
    }

    companion object {

        /**
         * Defaults in dp, converted to pixels by applyAttributes.
         */
        const val DEFAULT_LINE_WIDTH = 3f
        const val DEFAULT_CIRCLE_RADIUS = 5f

        /**
         * A BitmapDrawable returns its own bitmap and ignores width and height; any other drawable
         * is rendered into a new ARGB_8888 bitmap of the given size or, when a size is omitted,
         * its intrinsic size. The non-null assertion throws if getDrawable yields null.
         */
        private fun loadBitmap(context: Context, @DrawableRes drawableId: Int, width: Int? = null, height: Int? = null): Bitmap {

            val drawable = ContextCompat.getDrawable(context, drawableId)!!

            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }

            val bitmap = Bitmap.createBitmap(width ?: drawable.intrinsicWidth, height ?: drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)

            return bitmap
        }
    }
}
