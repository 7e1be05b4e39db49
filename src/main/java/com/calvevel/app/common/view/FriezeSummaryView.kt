/*
 * Draws a horizontal strip of coloured segments along one baseline, with markers, icons or text
 * labels at segment starts, midpoints and ends, all taken from an IFriezeModel. onDraw turns model
 * positions into pixels by multiplying them by the view width divided by model.max. It then makes
 * two passes over the model list: first the filled or dashed segments, then the start, middle and
 * end icons, so icons sit on top of every segment. Entries typed CHILD recurse into their
 * children, offset by the parent's start. All drawing shares one Paint, so each helper sets the
 * style, colour, filter and effect it relies on, and remote icons arrive asynchronously through
 * Glide into a name-keyed cache that triggers a redraw.
 */
package com.calvevel.app.common.view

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
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.calvevel.app.R
import com.calvevel.app.util.glide.SimpleTarget
import com.calvevel.calvevel_common_ui.mapping.VectorMappingUtil
import com.calvevel.calvevel_common_ui.utils.extention.dpToPx
import com.calvevel.calvevel_common_ui.utils.extention.spToPx
import com.calvevel.utils.Logger
import com.calvevel.utils.CalvevelDensity
import com.calvevel.utils.URLHelper

import kotlin.math.roundToInt

class FriezeSummaryView : View {

    /**
     * With no attribute set, initAttributes falls back to the 3dp line width and 5dp circle radius
     * defaults.
     */
    constructor(context: Context) : super(context) {
        initAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initAttributes(attrs)
    }

    /**
     * Segment thickness in pixels. The setter rebuilds the dash stamp only on a real change,
     * because the dash geometry is derived from this value.
     */
    var lineWidth: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                updateDashEffect()
                postInvalidate()
            }
        }

    /**
     * Radius in pixels of the plain circle marker. It also scales generic icons (1.5x ring, 1.2x
     * glyph) and URL bitmaps (a 3x box) and sets the minimum height.
     */
    var circleRadius: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                postInvalidate()
            }
        }

    /**
     * Scratch rectangle reused by every draw helper to avoid allocating during onDraw; each helper
     * overwrites it before use.
     */
    private val bounds = RectF()
    /**
     * Scratch path reused by drawDashedSpan; it is reset before each segment.
     */
    private val path = Path()

    private val paint = Paint()
        .apply {
            this.isAntiAlias = true
            this.isFilterBitmap = true
        }
    /**
     * Grey used for unparsable colour strings and as the paint colour for circle markers.
     */
    private val fallbackColor = ContextCompat.getColor(context, R.color.cui_grey_2)
    /**
     * Decoded remote icons keyed by asset name, filled by the Glide callbacks; a failed load
     * stores the bike drawable under that name.
     */
    private val bitmaps = HashMap<String, Bitmap>()
    /**
     * A remote load starts only while this map holds no entry for the name; both Glide callbacks
     * remove the entry.
     */
    private val pendingLoads = HashMap<String, Bitmap>()

    /**
     * In the layout editor a fixed three-segment sample is shown. The setter always requests a
     * redraw, even when the same model is assigned again.
     */
    var model: IFriezeModel<out IFriezePolyline>? = if (isInEditMode) buildEditModeFriezeModel() else null
        set(value) {
            field = value
            postInvalidate()
        }

    /**
     * Built by updateDashEffect; drawDashedSpan dereferences it with !!, so it must exist before
     * any DOT segment is drawn.
     */
    private var dashEffect: PathDashPathEffect? = null
    private var halfLineWidth = 0f

    /**
     * Lazily built circle marker image, rebuilt by getCircle if it has been recycled.
     */
    private var circleBitmap: Bitmap? = null

    /**
     * Builds a square stamp lineWidth wide and tall, centred on the path, advancing
     * 3*halfLineWidth. For example, lineWidth 6 gives 6px squares every 9px (3px gaps) with a
     * phase of -1.5.
     */
    private fun updateDashEffect() {
        halfLineWidth = lineWidth / 2
        val dash = Path().apply {
            addRect(0f, -halfLineWidth, 2 * halfLineWidth, halfLineWidth, Path.Direction.CCW)
        }
        dashEffect = PathDashPathEffect(dash, 3 * halfLineWidth, -halfLineWidth * 0.5f, PathDashPathEffect.Style.TRANSLATE)
    }

    /**
     * Returns the cached circle bitmap when it is present and not recycled; otherwise it
     * rasterises the circle drawable at diameter x diameter pixels and caches it.
     */
    private fun getCircle(): Bitmap = circleBitmap?.let {
        if (it.isRecycled) {
            null
        } else {
            it
        }
    } ?: run {
        val iconWidth = getCircleSize()
        return@run loadBitmap(
            context,
            R.drawable.frieze_summary_view_circle,
            iconWidth,
            iconWidth
        ).also {
            circleBitmap = it
        }
    }

    /**
     * Marker diameter rounded to whole pixels, e.g. a radius of 5.25 gives 10.5, which rounds to
     * 11.
     */
    private fun getCircleSize(): Int = (circleRadius * 2).roundToInt()

    /**
     * At least two marker diameters tall, so that with the baseline placed one diameter above the
     * bottom it lands at the vertical centre when the view is at its minimum height.
     */
    public override fun getSuggestedMinimumHeight(): Int = Math.max(super.getSuggestedMinimumHeight(), getCircleSize() * 2)

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A null model draws nothing beyond the base View drawing.
        val model = model ?: return
        val h = measuredHeight
        val w = measuredWidth

        // Skips drawing before layout, when the measured size is still zero.
        if (h > 0 && w > 0) {
            // Pixels per model unit, e.g. width 300 with max 100 gives 3, so a segment from 15 to
            // 85 spans x 45 to 255. A model.max of 0 would make this value infinite.
            val ratio = w.toFloat() / model.max.toFloat()
            // Baseline y sits one marker diameter above the bottom edge, e.g. a height of 40 with
            // radius 10 gives y = 20, leaving room for markers centred on it.
            val top = h.toFloat() - getCircleSize()

            drawGraphs(
                canvas = canvas,
                model = model,
                baseY = top,
                scale = ratio
            )
            // Runs after every segment is drawn, so icons and labels are never covered by a later
            // segment.
            drawPolylines(
                canvas = canvas,
                model = model,
                baseY = top,
                scale = ratio
            )
        }
    }

    /**
     * Uses the suggested minimums as the default size and refreshes the dash effect on every
     * measure, so it exists before the first onDraw.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = measureSize(suggestedMinimumWidth, widthMeasureSpec)
        val h = measureSize(suggestedMinimumHeight, heightMeasureSpec)
        setMeasuredDimension(w, h)
        updateDashEffect()
    }

    @SuppressLint("Recycle")
    private fun initAttributes(
        attrs: AttributeSet?,
        defStyle: Int = 0,
        defStyleRes: Int = 0
    ) {
        // Assigning through the property setters also builds the dash effect as a side effect of
        // lineWidth changing from 0.
        if (attrs == null) {
            this.lineWidth = dpToPx(3f)
            this.circleRadius = dpToPx(5f)
            return
        }

        val a = context.obtainStyledAttributes(attrs, R.styleable.FriezeSummaryView, defStyle, defStyleRes)
        // Styleable indices: 1 is the line width, 0 the circle radius
        this.lineWidth = a.getDimension(R.styleable.FriezeSummaryView_lineWidth, dpToPx(3f))
        // Both dimensions fall back to the same 3dp and 5dp defaults used when no attributes are
        // given.
        this.circleRadius = a.getDimension(R.styleable.FriezeSummaryView_circleRadius, dpToPx(5f))
        a.recycle()
    }

    /**
     * Draws a polyline's middle decoration at the midpoint start + (end - start) / 2 in model
     * units, using integer division except for TEXT. For example, 15 to 86 gives 50 for icons but
     * 50.5 for a label.
     */
    private fun drawMiddleIcon(
        canvas: Canvas,
        polyline: IFriezePolyline,
        baseY: Float,
        scale: Float,
        start: Int = 0
    ) {
        val color = parseColorOrDefault(polyline.color)
        // The shared paint may still carry a dash effect or tint from an earlier helper, so both
        // are cleared before the colour is set.
        paint.pathEffect = null
        paint.colorFilter = null
        paint.color = color

        when (polyline.middleIconType) {
            // CHILD only has an effect when the polyline is an IFriezePolylines; each child is
            // drawn with this polyline's start as its offset.
            IFriezePolyline.IconType.CHILD -> if (polyline is IFriezePolylines) {
                if (polyline.child.isNotEmpty()) {
                    polyline.child.forEach { item ->
                        drawMiddleIcon(canvas, item, baseY, scale, polyline.start)
                    }
                }
            }
            IFriezePolyline.IconType.CIRCLE -> {
                drawCircleMarker(canvas, start + polyline.start + (polyline.end - polyline.start) / 2, baseY, scale)
            }
            IFriezePolyline.IconType.BITMAP_URL -> {
                // Middle URL icons pass draw = true, so they get a white backing rectangle.
                drawBitmapIcon(canvas, polyline.middleResource, start + polyline.start + (polyline.end - polyline.start) / 2, color, baseY, scale, true)
            }
            IFriezePolyline.IconType.BITMAP_CIRCLE -> {
                drawGenericIcon(canvas, polyline.middleResource, start + polyline.start + (polyline.end - polyline.start) / 2, color, baseY, scale)
            }
            IFriezePolyline.IconType.TEXT -> {
                drawLabel(canvas, polyline.middleResource, start + polyline.start + (polyline.end - polyline.start) / 2f, color, baseY, scale)
            }
            else -> {
            }
        }
    }

    /**
     * Draws a polyline's start decoration at start + polyline.start. Types other than the three
     * handled here, including TEXT, draw nothing at the start.
     */
    private fun drawStartIcon(
        canvas: Canvas,
        polyline: IFriezePolyline,
        baseY: Float,
        scale: Float,
        start: Int = 0
    ) {
        val color = parseColorOrDefault(polyline.color)
        paint.pathEffect = null
        paint.colorFilter = null
        paint.color = color

        when (polyline.startIconType) {
            IFriezePolyline.IconType.CHILD -> if (polyline is IFriezePolylines) {
                if (polyline.child.isNotEmpty()) {
                    polyline.child.forEach { item ->
                        drawStartIcon(canvas, item, baseY, scale, polyline.start)
                    }
                }
            }
            IFriezePolyline.IconType.CIRCLE -> {
                drawCircleMarker(canvas, start + polyline.start, baseY, scale)
            }
            IFriezePolyline.IconType.BITMAP_URL -> {
                drawBitmapIcon(canvas, polyline.startResource, start + polyline.start, color, baseY, scale)
            }
            IFriezePolyline.IconType.BITMAP_CIRCLE -> {
                drawGenericIcon(canvas, polyline.startResource, start + polyline.start, color, baseY, scale)
            }
            else -> {
            }
        }
    }

    /**
     * Draws one segment's line between its start and end model positions, shifted by the start
     * offset that is non-zero only for children of a CHILD polyline.
     */
    private fun drawGraph(
        canvas: Canvas,
        polyline: IFriezePolyline,
        baseY: Float,
        scale: Float,
        start: Int = 0
    ) {
        val color = parseColorOrDefault(polyline.color)
        paint.pathEffect = null
        paint.colorFilter = null
        paint.color = color

        when (polyline.graphType) {
            IFriezePolyline.GraphType.CHILD -> if (polyline is IFriezePolylines) {
                if (polyline.child.isNotEmpty()) {
                    polyline.child.forEach { item ->
                        drawGraph(canvas, item, baseY, scale, polyline.start)
                    }
                }
            }
            IFriezePolyline.GraphType.FILL -> {
                // A solid bar lineWidth thick, centred on the baseline.
                drawRectSpan(canvas, start + polyline.start, start + polyline.end, baseY, scale)
            }
            IFriezePolyline.GraphType.DOT -> {
                drawDashedSpan(canvas, start + polyline.start, start + polyline.end, color, baseY, scale)
            }
            else -> {
            }
        }
    }

    /**
     * AT_MOST takes the smaller of the default and the limit, EXACTLY takes the given size, and
     * UNSPECIFIED takes the default.
     */
    private fun measureSize(
        defaultSize: Int,
        measureSpec: Int
    ): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        return when (mode) {
            MeasureSpec.AT_MOST -> Math.min(defaultSize, size)
            MeasureSpec.EXACTLY -> size
            else -> defaultSize
        }
    }

    /**
     * Returns the parsed ARGB value, or logs the exception message and returns the grey fallback
     * when parsing throws.
     */
    private fun parseColorOrDefault(color: String?): Int {
        return try {
            Color.parseColor(color)
        } catch (e: Exception) {
            Logger.e(e.message)
            fallbackColor
        }
    }

    /**
     * Mirror of drawStartIcon that places decorations at start + polyline.end.
     */
    private fun drawEndIcon(
        canvas: Canvas,
        polyline: IFriezePolyline,
        baseY: Float,
        scale: Float,
        start: Int = 0
    ) {
        val color = parseColorOrDefault(polyline.color)
        paint.pathEffect = null
        paint.colorFilter = null
        paint.color = color

        when (polyline.endIconType) {
            IFriezePolyline.IconType.CHILD -> if (polyline is IFriezePolylines) {
                if (polyline.child.isNotEmpty()) {
                    polyline.child.forEach { item ->
                        drawEndIcon(canvas, item, baseY, scale, polyline.start)
                    }
                }
            }
            IFriezePolyline.IconType.CIRCLE -> {
                drawCircleMarker(canvas, start + polyline.end, baseY, scale)
            }
            IFriezePolyline.IconType.BITMAP_URL -> {
                drawBitmapIcon(canvas, polyline.endResource, start + polyline.end, color, baseY, scale)
            }
            IFriezePolyline.IconType.BITMAP_CIRCLE -> {
                drawGenericIcon(canvas, polyline.endResource, start + polyline.end, color, baseY, scale)
            }
            else -> {
            }
        }
    }

    private fun drawGraphs(
        canvas: Canvas,
        model: IFriezeModel<out IFriezePolyline>,
        baseY: Float,
        scale: Float
    ) {
        model.list.forEach { polyline ->
            drawGraph(canvas, polyline, baseY, scale)
        }
    }

    private fun drawPolylines(
        canvas: Canvas,
        model: IFriezeModel<out IFriezePolyline>,
        baseY: Float,
        scale: Float
    ) {
        // Within one polyline the order is start, then middle, then end icon, so a later icon
        // overlaps an earlier one where they touch.
        model.list.forEach { polyline ->
            drawStartIcon(canvas, polyline, baseY, scale)
            drawMiddleIcon(canvas, polyline, baseY, scale)
            drawEndIcon(canvas, polyline, baseY, scale)
        }
    }

    /**
     * Draws the label centred horizontally on the position, lineWidth above the baseline, at 12sp.
     * The text style, alignment and size stay on the shared paint afterwards; only the stroke
     * width is restored.
     */
    private fun drawLabel(canvas: Canvas, label: String?, start: Float, color: Int, baseY: Float, scale: Float) {
        if (label == null) return
        val strokeWidth = paint.strokeWidth
        paint.color = color
        paint.colorFilter = null
        paint.strokeWidth = lineWidth / 4
        paint.style = Paint.Style.STROKE
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = spToPx(12f)
        canvas.drawText(label, start * scale, baseY - lineWidth, paint)
        paint.strokeWidth = strokeWidth
    }

    private fun drawRectSpan(
        canvas: Canvas,
        start: Int,
        end: Int,
        baseY: Float,
        scale: Float
    ) {
        paint.style = Paint.Style.FILL_AND_STROKE
        // The rectangle spans halfLineWidth above and below the baseline, so the total thickness
        // equals lineWidth.
        bounds.set(start * scale, baseY - halfLineWidth, end * scale, baseY + halfLineWidth)
        canvas.drawRect(bounds, paint)
    }

    private fun drawDashedSpan(
        canvas: Canvas,
        start: Int,
        end: Int,
        color: Int,
        baseY: Float,
        scale: Float
    ) {
        val strokeWidth = paint.strokeWidth
        paint.color = color
        // The path runs from the end to the start, so the stamps are laid out starting at the end
        // point.
        paint.pathEffect = dashEffect!!
        paint.style = Paint.Style.FILL_AND_STROKE
        // The stroke width is raised for this path only and restored afterwards so that later
        // helpers see the previous width.
        paint.strokeWidth = lineWidth
        path.reset()
        path.moveTo(end * scale, baseY)
        path.lineTo(start * scale, baseY)
        canvas.drawPath(path, paint)
        paint.strokeWidth = strokeWidth
    }

    /**
     * Centres a 2*circleRadius square on the position and draws the cached circle bitmap scaled
     * into it.
     */
    private fun drawCircleMarker(
        canvas: Canvas,
        start: Int,
        baseY: Float,
        scale: Float
    ) {
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.pathEffect = null
        // The marker paint colour is the fixed grey, not the polyline colour.
        paint.color = fallbackColor
        val centerX = start * scale
        bounds.set(
            centerX - circleRadius,
            baseY - circleRadius,
            centerX + circleRadius,
            baseY + circleRadius
        )
        canvas.drawBitmap(getCircle(), null, bounds, paint)
    }

    /**
     * Draws a white disk of radius 1.5*circleRadius, then a ring in the polyline colour with
     * stroke lineWidth/4, then the mapped vector icon tinted with SRC_IN into a 1.2*circleRadius
     * box. It draws nothing when the name is null or maps to no resource id above zero.
     */
    private fun drawGenericIcon(canvas: Canvas, iconName: String?, start: Int, color: Int, baseY: Float, scale: Float) {
        if (iconName == null) return
        val resId = VectorMappingUtil.getGenericIcon(context, iconName)
        if (resId <= 0) return
        val strokeWidth = paint.strokeWidth
        val centerX = start * scale

        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color = Color.WHITE
        canvas.drawCircle(centerX, baseY, circleRadius * 1.5f, paint)

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = lineWidth / 4
        paint.pathEffect = null
        paint.color = color
        bounds.set(
            centerX - circleRadius * 1.5f,
            baseY - circleRadius * 1.5f,
            centerX + circleRadius * 1.5f,
            baseY + circleRadius * 1.5f
        )
        canvas.drawCircle(centerX, baseY, circleRadius * 1.5f, paint)

        // SRC_IN keeps the icon's alpha but replaces its colours with the polyline colour.
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        bounds.set(
            centerX - circleRadius * 1.2f,
            baseY - circleRadius * 1.2f,
            centerX + circleRadius * 1.2f,
            baseY + circleRadius * 1.2f
        )
        canvas.drawBitmap(loadBitmap(context, resId), null, bounds, paint)
        // The tint is cleared right away because the paint is shared with later draws.
        paint.colorFilter = null

        paint.strokeWidth = strokeWidth
    }

    // Draws the cached asset bitmap, or starts loading it from the POI asset URL when it is not cached yet.
    private fun drawBitmapIcon(
        canvas: Canvas,
        assetName: String?,
        start: Int,
        color: Int,
        baseY: Float,
        scale: Float,
        draw: Boolean = false
    ) {
        if (assetName == null) return
        val bitmap = bitmaps[assetName]
        if (bitmap != null) {
            paint.pathEffect = null
            paint.style = Paint.Style.FILL_AND_STROKE
            val centerX = start * scale
            // Fits the bitmap into a 3*circleRadius square while keeping its aspect ratio, e.g. a
            // 200x100 image becomes 3r wide by 1.5r tall, and a 100x200 image becomes 1.5r by 3r.
            var width = 3f * circleRadius
            var height = 3f * circleRadius

            if (bitmap.width > bitmap.height) {
                height *= bitmap.height.toFloat() / bitmap.width
            } else {
                width *= bitmap.width.toFloat() / bitmap.height
            }

            val src = Rect(0, 0, bitmap.width, bitmap.height)

            bounds.set(
                centerX - width / 2,
                baseY - height / 2,
                centerX + width / 2,
                baseY + height / 2
            )

            if (draw) {
                paint.color = Color.WHITE
                // A negative inset grows the backing rectangle by 1dp on every side.
                val w = -dpToPx(1f)
                val rect = RectF(bounds)
                rect.inset(w, w)
                canvas.drawRect(rect, paint)
            }

            paint.color = color
            canvas.drawBitmap(bitmap, src, bounds, paint)
        } else if (pendingLoads[assetName] == null) {
            // On completion either callback fills the cache and requests a redraw, so the icon
            // appears on a later onDraw; until then this position shows nothing.
            Glide
                .with(context)
                .asBitmap()
                .load(URLHelper.formatUrl(CalvevelDensity.getPoiAssetUrlFromDensity(assetName)))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // On failure the bike drawable is cached under the asset name, so that
                        // icon is shown in its place and the name is never fetched again.
                        bitmaps[assetName] = loadBitmap(context, R.drawable.icon_bike)
                        pendingLoads.remove(assetName)
                        postInvalidate()
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        bitmaps[assetName] = resource
                        pendingLoads.remove(assetName)
                        postInvalidate()
                    }
                })
        }
    }

    /**
     * Sample data for the layout editor: a dashed lead-in from 0 to 15, a filled bar from 15 to
     * 85, and a dashed tail from 85 to 100 on a scale of 100.
     */
    private fun buildEditModeFriezeModel(): IFriezeModel<FriezePolyline> = object : IFriezeModel<FriezePolyline> {
        override val max: Int = 100
        override val nbSections: Int = 1
        override val list: List<FriezePolyline> = listOf(
            FriezePolyline(0, 15, "#FFFF0000", IFriezePolyline.GraphType.DOT, null),
            FriezePolyline(15, 85, "#FFFF0000", IFriezePolyline.GraphType.FILL, IFriezePolyline.IconType.CIRCLE),
            FriezePolyline(85, 100, "#FFFF0000", IFriezePolyline.GraphType.DOT, IFriezePolyline.IconType.CIRCLE)
        )
    }

    companion object {
        /**
         * A BitmapDrawable returns its own bitmap and ignores the requested size. Any other
         * drawable is rendered into a new ARGB_8888 bitmap of the requested size, or of its
         * intrinsic size when none is given.
         */
        private fun loadBitmap(context: Context, drawableRes: Int, width: Int? = null, height: Int? = null): Bitmap {
            val drawable = ContextCompat.getDrawable(context, drawableRes)!!
            return if (drawable is BitmapDrawable) {
                drawable.bitmap
            } else {
                val intrinsicWidth = width ?: drawable.intrinsicWidth
                val intrinsicHeight = height ?: drawable.intrinsicHeight
                Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888).also {
                    val canvas = Canvas(it)
                    // The drawable is stretched to the full bitmap so that it fills the requested
                    // width and height.
                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)
                }
            }
        }
    }
}
