/*
 * Hosts a summary frieze between two flag icons inside a relative layout, and keeps the frieze's
 * left and right edges lined up with those icons. On construction the layout is inflated, then
 * styled attributes (or fixed defaults when there are none) set each flag's image, height, bottom
 * margin, tint and alignment, plus the frieze's line width and circle radius. Flag images are
 * decoded and cropped off the calling thread and posted back; once an icon has its new bitmap, a
 * one-shot pre-draw listener reapplies the stored alignment. Alignments set before the container
 * has a measured width are only stored, and a one-shot layout listener applies them later.
 */
package com.calvevel.app.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import com.calvevel.app.R
import com.calvevel.app.util.ImageCropper
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.calvevel_common_ui.utils.extention.dpToPx

class FriezeContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    private lateinit var startIcon: AutoMappedImageView
    private lateinit var endIcon: AutoMappedImageView
    private lateinit var friezeView: FriezeSummaryView
    /**
     * Alignments are kept so they can be reapplied once the container is measured and after each
     * flag bitmap arrives.
     */
    private var startAlignment: FlagAlignment = FlagAlignment.UNDEFINED
    private var endAlignment: FlagAlignment = FlagAlignment.UNDEFINED

    /**
     * styleableIndex matches the integer read from the alignment attributes: 0 is MIDDLE and 1 is
     * BORDER, while UNDEFINED's -1 is the starting value in code.
     */
    enum class FlagAlignment(val styleableIndex: Int) {
        UNDEFINED(-1), MIDDLE(0), BORDER(1);

        companion object {
            /**
             * This is a linear search by index. A value with no match, such as 2, makes the
             * non-null assertion throw, so attribute values must be 0, 1 or -1.
             */
            internal fun findAlignment(value: Int): FlagAlignment =
                values().find { it.styleableIndex == value }!!
        }
    }

    /**
     * The three lateinit fields are assigned only here, so this must run before anything touches
     * the icons or the frieze, and the ids must exist in the inflated layout.
     */
    private fun initViews() {
        inflate(context, R.layout.include_frieze_summary_container, this)
        startIcon = findViewById(R.id.frieze_container_start_icon)
        endIcon = findViewById(R.id.frieze_container_end_icon)
        friezeView = findViewById(R.id.frieze_container_frieze)
    }

    private fun setCircleRadius(circleRadius: Float) {
        friezeView.circleRadius = circleRadius
    }

    private fun setEndFlagAlignment(value: Int) {
        setEndFlagAlignment(FlagAlignment.findAlignment(value))
    }

    /**
     * This changes the height in pixels in place and only invalidates, so the new height takes
     * effect on the next layout pass. A height of 0, the default, gives the icon no height.
     */
    private fun setEndFlagHeight(height: Int = DEFAULT_END_HEIGHT) {
        endIcon.layoutParams.height = height
        endIcon.invalidate()
    }

    private fun setEndFlagMarginBottom(bottomMargin: Int) {
        (endIcon.layoutParams as LayoutParams).bottomMargin = bottomMargin
        endIcon.invalidate()
    }

    private fun setEndFlagTint(color: Int) {
        // -1 is the sentinel for no tint, so the icon's tint is cleared instead of being set to
        // that value.
        if (color == NO_TINT_COLOR) {
            endIcon.setTint(null)
        } else {
            endIcon.setTintColor(color)
        }
        endIcon.invalidate()
    }

    private fun setLineWidth(lineWidth: Float) {
        friezeView.lineWidth = lineWidth
    }

    private fun setStartFlagAlignment(value: Int) {
        setStartFlagAlignment(FlagAlignment.findAlignment(value))
    }

    private fun setStartFlagHeight(height: Int = DEFAULT_START_HEIGHT) {
        startIcon.layoutParams.height = height
        startIcon.invalidate()
    }

    private fun setStartFlagMarginBottom(bottomMargin: Int) {
        (startIcon.layoutParams as LayoutParams).bottomMargin = bottomMargin
        startIcon.invalidate()
    }

    private fun setStartFlagTint(color: Int) {
        // This follows the same rule as the end flag: -1 clears the tint.
        if (color == NO_TINT_COLOR ) {
            startIcon.setTint(null)
        } else {
            startIcon.setTintColor(color)
        }
        startIcon.invalidate()
    }

    /**
     * A flag of 0 falls back to the generic waypoint drawable, so the end icon always gets an
     * image. The bitmap can change the icon's measured width, so the stored end alignment is
     * reapplied on the next pre-draw. The listener then removes itself, so this runs once per
     * load.
     */
    fun setEndFlag(@DrawableRes flag: Int = 0) {
        val resId = if (flag == 0) DEFAULT_FLAG_RES else flag
        loadFlagAsync(context, resId) {
            endIcon.setImageBitmap(it)
            postInvalidate()
            endIcon.viewTreeObserver.addOnPreDrawListener(object :
                ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    endIcon.viewTreeObserver.removeOnPreDrawListener(this)
                    setEndFlagAlignment(endAlignment)
                    return true
                }
            })
        }
    }

    /**
     * The model is passed straight to the frieze view, and null is accepted.
     */
    fun setFriezeModel(model: IFriezeModel<out IFriezePolyline>?) {
        friezeView.model = model
    }

    /**
     * Unlike the end flag, 0 means no change. The early return leaves the start icon with whatever
     * the inflated layout gives it, and no realignment is scheduled.
     */
    fun setStartFlag(@DrawableRes flag: Int = DEFAULT_START_FLAG_RES) {
        if (flag == DEFAULT_START_FLAG_RES) return
        loadFlagAsync(context, flag) {
            startIcon.setImageBitmap(it)
            postInvalidate()
            startIcon.viewTreeObserver.addOnPreDrawListener(object :
                ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    startIcon.viewTreeObserver.removeOnPreDrawListener(this)
                    setStartFlagAlignment(startAlignment)
                    return true
                }
            })
        }
    }

    /**
     * The alignment is stored first, and the method returns while the container is unmeasured,
     * because the icon width used for the margin is not known yet. For example, with a 40 px end
     * icon, MIDDLE anchors the frieze to the right edge with a 20 px margin, and BORDER gives 40
     * px.
     */
    private fun setEndFlagAlignment(alignment: FlagAlignment) {
        endAlignment = alignment
        if (measuredWidth == 0) return
        val params = friezeView.layoutParams as LayoutParams
        when (alignment) {
            FlagAlignment.MIDDLE -> {
                params.addRule(ALIGN_PARENT_RIGHT)
                params.rightMargin = endIcon.measuredWidth / 2
            }
            FlagAlignment.BORDER -> {
                params.addRule(ALIGN_PARENT_RIGHT)
                params.rightMargin = endIcon.measuredWidth
            }
            else -> {
                params.removeRule(ALIGN_PARENT_RIGHT)
                params.rightMargin = 0
            }
        }
        // Reassigning the params makes the frieze lay out again with the new rule and margin.
        friezeView.layoutParams = params
    }

    /**
     * The start side works differently from the end side. MIDDLE anchors to the parent's left edge
     * with half the icon width as margin (a 40 px icon gives 20 px). BORDER places the frieze
     * right of the icon with no margin. Each branch removes the other's rule, so both are never
     * set at once.
     */
    private fun setStartFlagAlignment(alignment: FlagAlignment) {
        startAlignment = alignment
        if (measuredWidth == 0) return
        val params = friezeView.layoutParams as LayoutParams
        when (alignment) {
            FlagAlignment.MIDDLE -> {
                params.removeRule(RIGHT_OF)
                params.addRule(ALIGN_PARENT_LEFT)
                params.leftMargin = startIcon.measuredWidth / 2
            }
            FlagAlignment.BORDER -> {
                // This rule refers to startIcon's id, which comes from the inflated layout.
                params.addRule(RIGHT_OF, startIcon.id)
                params.removeRule(ALIGN_PARENT_LEFT)
                params.leftMargin = 0
            }
            else -> {
                params.removeRule(RIGHT_OF)
                params.removeRule(ALIGN_PARENT_LEFT)
                params.leftMargin = 0
            }
        }
        friezeView.layoutParams = params
    }

    /**
     * Both paths apply the same settings in the same order. The first uses fixed defaults when
     * there is no AttributeSet; the second uses styled values with those defaults as fallbacks.
     */
    @SuppressLint("Recycle")
    private fun applyAttributes(
        attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
    ) {
        if (attrs == null) {
            // With 0 this returns at once, so the start image stays as inflated.
            setStartFlag(DEFAULT_START_FLAG_RES)
            setStartFlagHeight(DEFAULT_START_HEIGHT)
            // The Int overload is chosen here, so 0 resolves to MIDDLE. The container is not yet
            // measured, so this only stores the value.
            setStartFlagAlignment(DEFAULT_START_ALIGNMENT)
            setStartFlagMarginBottom(DEFAULT_START_MARGIN)
            setStartFlagTint(NO_COLOR)
            setEndFlag(DEFAULT_FLAG_RES)
            setEndFlagHeight(DEFAULT_END_HEIGHT)
            setEndFlagAlignment(DEFAULT_END_ALIGNMENT)
            setEndFlagMarginBottom(DEFAULT_END_MARGIN)
            setEndFlagTint(NO_TINT_COLOR)
            setLineWidth(LINE_WIDTH_DEFAULT)
            setCircleRadius(CIRCLE_RADIUS_DEFAULT)
        } else {
            // Values come from the FriezeContainer styleable, resolved against the default style
            // attribute and resource that were passed in. The typed array is recycled after the
            // last read.
            val styles = context.obtainStyledAttributes(
                attrs, R.styleable.FriezeContainer, defStyleAttr, defStyleRes
            )
            setStartFlag(
                flag = styles.getResourceId(
                    R.styleable.FriezeContainer_fcStartFlag,
                    DEFAULT_START_FLAG_RES
                )
            )
            setStartFlagHeight(
                height = styles.getDimensionPixelSize(
                    R.styleable.FriezeContainer_fcStartFlagHeight, DEFAULT_START_HEIGHT
                )
            )
            setStartFlagAlignment(
                value = styles.getInteger(
                    R.styleable.FriezeContainer_fcStartFlagAlignment, DEFAULT_START_ALIGNMENT
                )
            )
            setStartFlagMarginBottom(
                bottomMargin = styles.getDimensionPixelOffset(
                    R.styleable.FriezeContainer_fcStartFlagMarginBottom, DEFAULT_START_MARGIN
                )
            )
            // A missing tint attribute yields -1, which clears the tint.
            setStartFlagTint(
                color = styles.getColor(R.styleable.FriezeContainer_fcStartFlagTint, NO_COLOR)
            )
            // An absent end flag attribute falls back to the generic waypoint drawable.
            setEndFlag(
                styles.getResourceId(
                    R.styleable.FriezeContainer_fcEndFlag,
                    DEFAULT_FLAG_RES
                )
            )
            setEndFlagHeight(
                height = styles.getDimensionPixelSize(
                    R.styleable.FriezeContainer_fcEndFlagHeight, DEFAULT_END_HEIGHT
                )
            )
            setEndFlagAlignment(
                value = styles.getInteger(
                    R.styleable.FriezeContainer_fcEndFlagAlignment, DEFAULT_END_ALIGNMENT
                )
            )
            setEndFlagMarginBottom(
                bottomMargin = styles.getDimensionPixelOffset(
                    R.styleable.FriezeContainer_fcEndFlagMarginBottom, DEFAULT_END_MARGIN
                )
            )
            setEndFlagTint(
                color = styles.getColor(
                    R.styleable.FriezeContainer_fcEndFlagTint, NO_TINT_COLOR
                )
            )
            // Line width and circle radius fall back to 3 dp and 5 dp, converted to pixels.
            setLineWidth(
                lineWidth = styles.getDimension(
                    R.styleable.FriezeContainer_lineWidth, LINE_WIDTH_DEFAULT
                )
            )
            setCircleRadius(
                circleRadius = styles.getDimension(
                    R.styleable.FriezeContainer_circleRadius, CIRCLE_RADIUS_DEFAULT
                )
            )
            styles.recycle()
        }

        // The alignment calls above ran before measurement and only stored their values. This
        // listener reapplies both once the container has a non-zero measured width, then
        // unregisters itself so later layouts do not reset the frieze params.
        addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                if ((v?.measuredWidth ?: 0) > 0) {
                    setStartFlagAlignment(startAlignment)
                    setEndFlagAlignment(endAlignment)
                    this@FriezeContainer.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    /**
     * applyAttributes writes to the views found by initViews, so the order matters.
     */
    init {
        initViews()
        applyAttributes(attrs, defStyleAttr, defStyleRes)
    }

    companion object {
        /**
         * Both colour sentinels are -1, so NO_COLOR and NO_TINT_COLOR act the same in the tint
         * setters.
         */
        private const val NO_COLOR = -1
        private const val NO_TINT_COLOR = -1
        private const val DEFAULT_START_ALIGNMENT = 0
        private const val DEFAULT_START_HEIGHT = 0
        private const val DEFAULT_START_FLAG_RES = 0
        private const val DEFAULT_START_MARGIN = 0
        private const val DEFAULT_END_ALIGNMENT = 0
        private const val DEFAULT_END_HEIGHT = 0
        private const val DEFAULT_FLAG_RES = R.drawable.cui_generic_waypoint
        private const val DEFAULT_END_MARGIN = 0
        private val LINE_WIDTH_DEFAULT = dpToPx(3f)
        private val CIRCLE_RADIUS_DEFAULT = dpToPx(5f)

        /**
         * Decodes and crops the flag drawable in the background, then delivers it
         * through a handler bound to the calling thread. Nothing is delivered if cropping fails.
         */
        private fun loadFlagAsync(
            context: Context,
            @DrawableRes resId: Int,
            onFlagReady: (Bitmap) -> Unit
        ) {
            // The handler is bound to the calling thread's Looper, so the callback runs on the
            // thread that asked for the flag, where the icon is updated.
            val handler = Handler()
            AsyncTask.execute {
                // Decoding runs on a background thread. If crop returns null, nothing is posted
                // and the icon keeps its previous image.
                val image = ImageCropper.crop(context.drawableToBitmap(resId)) ?: return@execute
                handler.post { onFlagReady(image) }
            }
        }

        /**
         * A BitmapDrawable returns its own bitmap. Any other drawable is drawn once, at its
         * intrinsic size, into a new ARGB_8888 bitmap. The drawable lookup is asserted non-null.
         */
        private fun Context.drawableToBitmap(@DrawableRes drawableId: Int): Bitmap {
            return ContextCompat.getDrawable(this, drawableId)!!.let {
                if (it is BitmapDrawable) {
                    it.bitmap
                } else {
                    val bitmap = Bitmap.createBitmap(
                        it.intrinsicWidth, it.intrinsicHeight, Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(bitmap)
                    it.setBounds(0, 0, canvas.width, canvas.height)
                    it.draw(canvas)
                    bitmap
                }
            }
        }
    }
}
