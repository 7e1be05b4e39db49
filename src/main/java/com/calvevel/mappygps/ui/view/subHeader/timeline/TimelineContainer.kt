/*
 * Shows a trip timeline line between a start flag icon and an end flag icon, with a position
 * marker drawn over it. Each constructor inflates the child views and then feeds styled
 * attributes, or the companion defaults, into setters for the flags, the line width and the circle
 * radius. Flag drawables are rasterized and cropped on a background dispatcher, under a Job that
 * exists only while the view is attached, and the results are set on the image views on the main
 * thread. Alignment changes the timeline view's RelativeLayout rules and margins using the flags'
 * measured widths, so it is applied again after the first layout and after each flag bitmap is
 * drawn. Callers give a model through setTimelineModel and then move the marker with
 * updateTimeLineModelPosition.
 */
package com.calvevel.mappygps.ui.view.subHeader.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.calvevel_common_ui.utils.extention.dpToPx
import com.calvevel.mappygps.R
import com.calvevel.mappygps.utils.ImageCropper
import com.calvevel.mappygps.viewmodel.navigation.model.TripProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TimelineContainer : RelativeLayout {

    /**
     * Every constructor calls bindViews before readAttributes, because the setters write to the
     * lateinit child views and would throw if they were not bound yet.
     */
    constructor(context: Context) : super(context) {
        bindViews()
        readAttributes()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        bindViews()
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        bindViews()
        readAttributes(attrs, defStyleAttr)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        bindViews()
        readAttributes(attrs, defStyleAttr, defStyleRes)
    }

    /**
     * Assigned in bindViews from the inflated layout; reading any of these four fields before that
     * throws.
     */
    private lateinit var startImageView: AutoMappedImageView

    private lateinit var endImageView: AutoMappedImageView

    private lateinit var timelineView: TimelineView

    private lateinit var timelinePositionView: TimelinePositionView

    /**
     * Non-null only between onAttachedToWindow and onDetachedFromWindow, and it is the parent of
     * every flag-cropping coroutine, so cancelling it stops all of them at once.
     */
    private var job: Job? = null

    /**
     * Last non-zero start flag resource, applied again on attach; it stays 0 until a non-zero
     * value is passed, and setStartFlag(0) returns without loading anything.
     */
    private var startFlagResource: Int = 0
    /**
     * Stays null until setEndFlag is first called and then holds the raw argument, so a stored 0
     * is mapped to the default end drawable again when it is applied on attach.
     */
    private var endFlagResource: Int? = null

    /**
     * Kept so an alignment chosen before measurement can be applied once the child views have real
     * widths.
     */
    private var startFlagAlignment: FlagAlignment = FlagAlignment.UNDEFINED
    private var endFlagAlignment: FlagAlignment = FlagAlignment.UNDEFINED

    /**
     * indexFromStyleable matches the integer read from the alignment attributes: 0 is MIDDLE, 1 is
     * BORDER, and UNDEFINED is the fallback.
     */
    enum class FlagAlignment(val indexFromStyleable: Int) {
        UNDEFINED(-1),
        MIDDLE(0),
        BORDER(1);

        companion object {
            /**
             * Any unmatched integer, for example 5, gives UNDEFINED, which clears the alignment
             * rules. The default alignment constants are 0, so the default is MIDDLE.
             */
            internal fun findAlignment(value: Int) =
                values().firstOrNull { it.indexFromStyleable == value } ?: UNDEFINED
        }
    }

    private fun bindViews() {
        // Passing this as the root attaches the layout's children directly to this container, so
        // the findViewById calls below search them.
        View.inflate(context, R.layout.gps_layout_timeline_container, this)

        startImageView = findViewById(R.id.timeline_container_start_icon)
        endImageView = findViewById(R.id.timeline_container_end_icon)

        timelineView = findViewById(R.id.timeline_view)
        timelinePositionView = findViewById(R.id.timeline_position_view)
    }

    /**
     * With no AttributeSet the companion defaults are applied directly; otherwise each attribute
     * is read from the typed array with the same default as its fallback.
     */
    @SuppressLint("Recycle")
    private fun readAttributes(
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
    ) {

        if (attributeSet == null) {
            // The view is not attached during construction, so getScope() is null: setStartFlag(0)
            // returns at once, and setEndFlag only records the resource for onAttachedToWindow to
            // load.
            setStartFlag(defaultStartFlagResource)
            setStartFlagHeight(defaultStartFlagHeight)
            // measuredWidth is still 0 here, so the alignment setters only store the enum; the
            // layout listener below applies it.
            setStartFlagAlignment(defaultStartFlagAlignment)
            setStartFlagMarginBottom(defaultStartFlagMarginBottom)
            setStartFlagTint(defaultStartFlagTint)

            setEndFlag(defaultEndFlag)
            setEndFlagHeight(defaultEndFlagHeight)
            setEndFlagAlignment(defaultEndFlagAlignment)
            setEndFlagMarginBottom(defaultEndFlagMarginBottom)
            setEndFlagTint(defaultEndFlagTint)

            setLineWidth(defaultLineWidth)
            setCircleRadius(defaultCircleRadius)
        } else {
            val typedArray: TypedArray = context.obtainStyledAttributes(
                attributeSet,
                R.styleable.gps_TimelineContainer,
                defStyleAttr,
                defStyleRes
            )

            setStartFlag(
                typedArray.getResourceId(
                    R.styleable.gps_TimelineContainer_gps_start_flag_resource,
                    defaultStartFlagResource
                )
            )
            // getDimensionPixelSize rounds the dimension to whole pixels, while
            // getDimensionPixelOffset below truncates it.
            setStartFlagHeight(
                typedArray.getDimensionPixelSize(
                    R.styleable.gps_TimelineContainer_gps_start_flag_height,
                    defaultStartFlagHeight
                )
            )
            setStartFlagAlignment(
                typedArray.getInteger(
                    R.styleable.gps_TimelineContainer_gps_start_flag_alignment,
                    defaultStartFlagAlignment
                )
            )
            setStartFlagMarginBottom(
                typedArray.getDimensionPixelOffset(
                    R.styleable.gps_TimelineContainer_gps_start_flag_margin_bottom,
                    defaultStartFlagMarginBottom
                )
            )
            // The fallback -1 makes setStartFlagTint clear the tint. Any resolved color whose int
            // value is also -1 (0xFFFFFFFF) takes that same branch.
            setStartFlagTint(
                typedArray.getColor(
                    R.styleable.gps_TimelineContainer_gps_start_flag_tint,
                    defaultStartFlagTint
                )
            )

            setEndFlag(
                typedArray.getResourceId(
                    R.styleable.gps_TimelineContainer_gps_end_flag_resource,
                    defaultEndFlag
                )
            )
            setEndFlagHeight(
                typedArray.getDimensionPixelSize(
                    R.styleable.gps_TimelineContainer_gps_end_flag_height,
                    defaultEndFlagHeight
                )
            )
            setEndFlagAlignment(
                typedArray.getInteger(
                    R.styleable.gps_TimelineContainer_gps_end_flag_alignment,
                    defaultEndFlagAlignment
                )
            )
            setEndFlagMarginBottom(
                typedArray.getDimensionPixelOffset(
                    R.styleable.gps_TimelineContainer_gps_end_flag_margin_bottom,
                    defaultEndFlagMarginBottom
                )
            )
            setEndFlagTint(
                typedArray.getColor(
                    R.styleable.gps_TimelineContainer_gps_end_flag_tint, defaultEndFlagTint
                )
            )

            // getDimension returns unrounded float pixels, which matches the Float properties on
            // the timeline views.
            setLineWidth(
                typedArray.getDimension(
                    R.styleable.gps_TimelineContainer_gps_line_width,
                    defaultLineWidth
                )
            )

            setCircleRadius(
                typedArray.getDimension(
                    R.styleable.gps_TimelineContainer_gps_circle_radius,
                    defaultCircleRadius
                )
            )

            // Recycled only after every attribute has been read, because reading from a recycled
            // TypedArray is not allowed.
            typedArray.recycle()
        }
        // Alignments depend on measured sizes, so they are applied again after the first layout.
        addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // This waits for a layout pass in which the container has a non-zero measured
                // width. It then applies both stored alignments and removes the listener, so it
                // runs once.
                if (v != null && v.measuredWidth > 0) {
                    setStartFlagAlignment(startFlagAlignment)
                    setEndFlagAlignment(endFlagAlignment)
                    removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    /**
     * Combines the main dispatcher with the current job as parent, so flag callbacks run on the UI
     * thread and are cancelled by detaching. It returns null while detached.
     */
    private fun getScope(): CoroutineScope? = job?.run { CoroutineScope(Dispatchers.Main + this) }

    /**
     * A fresh Job is created on every attach, and the stored flags are reloaded so that a detached
     * and re-attached view crops its bitmaps again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        job = Job()
        setStartFlag(startFlagResource)
        endFlagResource?.let { setEndFlag(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling the job cancels every crop still in flight, so no callback later writes into
        // the image views of a detached container.
        job?.cancel()
        job = null
    }

    /**
     * The same radius goes to both views so the line's circles and the position marker match.
     */
    private fun setCircleRadius(circleRadius: Float) {
        timelineView.circleRadius = circleRadius
        timelinePositionView.circleRadius = circleRadius
    }

    fun setEndFlag(@DrawableRes flagResource: Int = 0) {
        // A value of 0 chooses gps_ic_timeline_end for display, but the raw 0 is what gets stored
        // in endFlagResource.
        val endFlag = if (flagResource == 0) R.drawable.gps_ic_timeline_end else flagResource
        endFlagResource = flagResource
        // Launches only while attached, because getScope() is null outside
        // onAttachedToWindow..onDetachedFromWindow, so a call made then only keeps the resource,
        // which onAttachedToWindow applies. Detaching
        // cancels a pending crop, so the callback never touches views afterwards.
        getScope()?.launch {
            // The preDraw listener runs once, after the new bitmap has been measured, and applies
            // the end alignment again with the new icon width. It removes itself first so it fires
            // only once per bitmap.
            crop(context, endFlag, onFlagReady = { bitmap ->
                endImageView.setImageBitmap(bitmap)
                postInvalidate()
                endImageView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        endImageView.viewTreeObserver.removeOnPreDrawListener(this)
                        setEndFlagAlignment(endFlagAlignment)
                        return true
                    }
                })
            })
        }
    }

    /**
     * The height is in pixels and replaces the height in the image view's existing layout params.
     */
    private fun setEndFlagHeight(height: Int = defaultEndFlagHeight) {
        endImageView.layoutParams.height = height
        endImageView.invalidate()
    }

    private fun setEndFlagAlignment(value: Int) {
        setEndFlagAlignment(FlagAlignment.findAlignment(value))
    }

    /**
     * The alignment is stored before the measuredWidth check, so a call made before layout is not
     * lost and is applied later by the layout listener or the preDraw listener. Example with a 40
     * px end icon: BORDER gives a rightMargin of 40, MIDDLE gives 20, and UNDEFINED removes the
     * rule and sets 0.
     */
    private fun setEndFlagAlignment(flagAlignment: FlagAlignment) {
        endFlagAlignment = flagAlignment
        if (measuredWidth == 0) return
        // The cast holds because timelineView is a child of this RelativeLayout. Assigning the
        // params back makes the new rules take effect.
        val layoutParams: LayoutParams = timelineView.layoutParams as LayoutParams
        layoutParams.rightMargin = when (endFlagAlignment) {
            FlagAlignment.BORDER -> {
                layoutParams.addRule(ALIGN_PARENT_RIGHT)
                endImageView.measuredWidth
            }
            FlagAlignment.MIDDLE -> {
                layoutParams.addRule(ALIGN_PARENT_RIGHT)
                endImageView.measuredWidth / 2
            }
            else -> {
                layoutParams.removeRule(ALIGN_PARENT_RIGHT)
                0
            }
        }
        timelineView.layoutParams = layoutParams
    }

    private fun setEndFlagMarginBottom(bottomMargin: Int) {
        (endImageView.layoutParams as LayoutParams).bottomMargin = bottomMargin
        endImageView.invalidate()
    }

    /**
     * -1 clears any tint; every other value is applied as a tint color.
     */
    private fun setEndFlagTint(endFlagTint: Int) {
        if (endFlagTint == -1) {
            endImageView.setTint(null)
        } else {
            endImageView.setTintColor(endFlagTint)
        }
        endImageView.invalidate()
    }

    private fun setLineWidth(lineWidth: Float) {
        timelineView.lineWidth = lineWidth
    }

    /**
     * A value of 0 is ignored completely, so with the default resource no start flag is ever
     * loaded; unlike the end flag, there is no fallback drawable.
     */
    fun setStartFlag(@DrawableRes flagResource: Int = defaultStartFlagResource) {
        if (flagResource == 0) return
        startFlagResource = flagResource
        getScope()?.launch {
            crop(context, flagResource, onFlagReady = { bitmap ->
                startImageView.setImageBitmap(bitmap)
                postInvalidate()
                startImageView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        startImageView.viewTreeObserver.removeOnPreDrawListener(this)
                        setStartFlagAlignment(startFlagAlignment)
                        return true
                    }
                })
            })
        }
    }

    private fun setStartFlagHeight(height: Int = defaultStartFlagHeight) {
        startImageView.layoutParams.height = height
        startImageView.invalidate()
    }

    private fun setStartFlagAlignment(value: Int) {
        setStartFlagAlignment(FlagAlignment.findAlignment(value))
    }

    /**
     * Example with a 40 px start icon: BORDER places the line to the right of the icon with no
     * left margin. MIDDLE aligns the line to the parent's left with a leftMargin of 20, so it
     * starts under the icon's center. UNDEFINED clears both rules.
     */
    private fun setStartFlagAlignment(flagAlignment: FlagAlignment) {
        startFlagAlignment = flagAlignment
        if (measuredWidth == 0) return
        val layoutParams: LayoutParams = timelineView.layoutParams as LayoutParams
        when (startFlagAlignment) {
            FlagAlignment.BORDER -> {
                layoutParams.addRule(RIGHT_OF, startImageView.id)
                layoutParams.removeRule(ALIGN_PARENT_LEFT)
                layoutParams.leftMargin = 0
            }
            FlagAlignment.MIDDLE -> {
                layoutParams.removeRule(RIGHT_OF)
                layoutParams.addRule(ALIGN_PARENT_LEFT)
                layoutParams.leftMargin = startImageView.measuredWidth / 2
            }
            else -> {
                layoutParams.removeRule(RIGHT_OF)
                layoutParams.removeRule(ALIGN_PARENT_LEFT)
                layoutParams.leftMargin = 0
            }
        }
        timelineView.layoutParams = layoutParams
    }

    private fun setStartFlagMarginBottom(bottomMargin: Int) {
        (startImageView.layoutParams as LayoutParams).bottomMargin = bottomMargin
        startImageView.invalidate()
    }

    private fun setStartFlagTint(startFlagTint: Int) {
        if (startFlagTint == -1) {
            startImageView.setTint(null)
        } else {
            startImageView.setTintColor(startFlagTint)
        }
        startImageView.invalidate()
    }

    /**
     * The marker's max is the model's initial distance, and its start offset is minus the start
     * icon's current width, which is 0 if the container has not been laid out yet.
     */
    fun setTimelineModel(model: ITimelineModel<TimelineViewPolyline>) {
        timelineView.model = model
        timelinePositionView.max = model.initialDistance
        timelinePositionView.marginStartLocation = -1 * startImageView.width

        timelinePositionView.setCurrentLocationIcon(model.position.resource)
    }

    fun setTimelineModel(
        tripProgressRoute: TripProgress.Route,
        totalDistanceTraveled: Int,
        distanceTraveledByRoute: Int,
        initialDistance: Int
    ) {
        // Wraps the raw route progress and distances in a TimelineViewModel with defaultZoom.
        setTimelineModel(
            TimelineViewModel(
                tripProgressRoute, totalDistanceTraveled, distanceTraveledByRoute, initialDistance, defaultZoom
            )
        )
    }

    /**
     * Does nothing without a model, and does nothing before the container is measured. The
     * marker's startX comes from TimelineViewPoint.getStartX, and afterwards only timelineView is
     * invalidated.
     */
    fun updateTimeLineModelPosition(location: Int, offset: Int) {
        val timelineModel = timelineView.model ?: return
        if (measuredWidth > 0) {
            timelinePositionView.startX =
                TimelineViewPoint.getStartX(
                    timelineModel, location, offset
                ).toFloat()
            timelineView.invalidate()
        }
    }

    companion object {
        /**
         * Heights and margins of 0 are the defaults, and an alignment of 0 maps to MIDDLE.
         */
        const val defaultZoom = 10f

        const val defaultStartFlagHeight = 0
        const val defaultStartFlagAlignment = 0
        const val defaultStartFlagMarginBottom = 0
        const val defaultStartFlagResource = 0
        /**
         * -1 is the tint value meaning "no tint".
         */
        const val defaultStartFlagTint = -1

        /**
         * Declared var, so it is a mutable value shared by every instance and read when attributes
         * are applied.
         */
        var defaultEndFlag = R.drawable.gps_ic_timeline_end
        const val defaultEndFlagHeight = 0
        const val defaultEndFlagAlignment = 0
        const val defaultEndFlagMarginBottom = 0
        const val defaultEndFlagTint = -1

        /**
         * Converted from dp to pixels once, when the companion object is initialized.
         */
        val defaultLineWidth = 3f.dpToPx()
        val defaultCircleRadius = 5f.dpToPx()

        /**
         * The !! throws if the drawable cannot be loaded. A BitmapDrawable returns its own bitmap;
         * any other drawable is drawn into a new ARGB_8888 bitmap of its intrinsic size.
         */
        fun getBitmap(context: Context, drawableId: Int): Bitmap {
            val drawable = ContextCompat.getDrawable(context, drawableId)!!
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }

        /**
         * Loading and cropping run on Dispatchers.Default, and onFlagReady then runs in the
         * caller's context, which is the main thread when launched from getScope(). If the
         * coroutine is cancelled during withContext, onFlagReady is not called.
         */
        suspend inline fun crop(
            context: Context,
            @DrawableRes originalRes: Int,
            onFlagReady: (result: Bitmap) -> Unit
        ) {
            val croppedBitmap = withContext(Dispatchers.Default) {
                val originalBitmap = getBitmap(context, originalRes)
                ImageCropper.crop(originalBitmap)
            }
            onFlagReady(croppedBitmap)
        }
    }
}
