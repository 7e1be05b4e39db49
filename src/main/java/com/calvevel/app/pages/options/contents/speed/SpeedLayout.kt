/*
 * A three-position speed selector in which a movable selected bubble is laid over three fixed
 * bubbles (slow, normal, fast), each with a label and an info text. On press, the bubble flattens
 * vertically to the bar's height and then follows the finger. On release, it snaps to the nearest
 * fixed bubble, which becomes speedIndex, the listener is notified, and it grows back. Clicks on
 * labels or info texts run the same flatten, select and glide sequence. Measuring computes the
 * flatten ratio, sets the end bubbles' margins and schedules a one-shot placement of the bubble
 * after the next layout.
 */
package com.calvevel.app.pages.options.contents.speed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IntRange
import com.calvevel.app.R
import com.calvevel.app.pages.options.contents.OptionsVehicle

class SpeedLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr, defStyleRes), View.OnTouchListener,
    View.OnClickListener {

    annotation class SpeedIndex

    /**
     * Ordered to match SLOW_INDEX, NORMAL_INDEX and FAST_INDEX, because speedIndex is used
     * directly as an index into this array.
     */
    private val bubbles: Array<View>
    private val slowInfo: TextView
    private val normalInfo: TextView
    private val fastInfo: TextView
    private val slowLabel: View
    private val normalLabel: View
    private val fastLabel: View
    private val selectedBubble: View
    private val speedBar: View
    /**
     * The last touch x in this view's coordinates; it is reset to 0 once the finger lifts.
     */
    private var touchX = 0f
    /**
     * The bar height divided by the selected bubble's height, used as the flattened scaleY; for
     * example, a 12px bar over a 48px bubble gives 0.25.
     */
    private var bubbleScale = 0f
    /**
     * True only while the press flatten animation runs; during that time ACTION_MOVE just records
     * x, so the glide that follows starts from the latest position.
     */
    private var touching = false
    var selectedSpeedListener: OnSpeedSelectedListener? = null
    var touchListener: TouchListener? = null

    /**
     * Assigning this directly changes no label selection and calls no listener; setSpeedAndNotify
     * does both.
     */
    @SpeedIndex
    var speedIndex = 0

    init {
        View.inflate(context, R.layout.layout_multipath_options_content_speed, this)
        bubbles = arrayOf(
            findViewById(R.id.multipath_options_speed_bubble_slow),
            findViewById(R.id.multipath_options_speed_bubble_normal),
            findViewById(R.id.multipath_options_speed_bubble_fast)
        )
        slowLabel = findViewById(R.id.multipath_options_speed_label_slow)
        slowInfo = findViewById(R.id.multipath_options_speed_label_slow_info)
        normalLabel = findViewById(R.id.multipath_options_speed_label_normal)
        normalInfo = findViewById(R.id.multipath_options_speed_label_normal_info)
        fastLabel = findViewById(R.id.multipath_options_speed_label_fast)
        fastInfo = findViewById(R.id.multipath_options_speed_label_fast_info)
        selectedBubble = findViewById(R.id.multipath_options_speed_bubble_selected)
        speedBar = findViewById(R.id.multipath_options_speed_bar)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Listeners are attached here and cleared in onDetachedFromWindow, so a detached view
        // holds no reference to itself as a listener.
        setOnTouchListener(this)
        slowLabel.setOnClickListener(this)
        normalLabel.setOnClickListener(this)
        fastLabel.setOnClickListener(this)
        slowInfo.setOnClickListener(this)
        normalInfo.setOnClickListener(this)
        fastInfo.setOnClickListener(this)
    }

    override fun onDetachedFromWindow() {
        setOnTouchListener(null)
        slowLabel.setOnClickListener(null)
        normalLabel.setOnClickListener(null)
        fastLabel.setOnClickListener(null)
        slowInfo.setOnClickListener(null)
        normalInfo.setOnClickListener(null)
        fastInfo.setOnClickListener(null)
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // This runs after super.onMeasure, so the children's measured heights are already known.
        bubbleScale = speedBar.measuredHeight.toFloat() / selectedBubble.measuredHeight.toFloat()

        alignLabels()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val eX = event.x
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchListener?.onTouchStateChange(true)
                touchX = eX
                touching = true
                // The slide toward the finger starts only after the flatten finishes; touching is
                // cleared in the same callback.
                animateBubbleScale(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        animateBubbleTranslation(computeBubbleTranslation())
                        touching = false
                    }
                })
            }
            MotionEvent.ACTION_MOVE -> {
                touchX = eX
                if (!touching) {
                    // After the first glide, the bubble tracks the finger directly with no
                    // animation.
                    selectedBubble.translationX = computeBubbleTranslation().toFloat()
                }
            }
            // Finds the bubble whose left edge plus half the selected bubble's width is closest to
            // the release x. With bubbles at x 0, 100 and 200 and a 40px selected bubble, a
            // release at 150 gives distances 130, 30 and 70, so index 1 wins. Because the test is
            // strict, a tie keeps the lower index.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP, MotionEvent.ACTION_OUTSIDE -> {
                var min = Float.MAX_VALUE
                var nearest = 0
                var i = 0
                val len = bubbles.size - 1
                while (i <= len) {
                    val item = bubbles[i]
                    val dst = Math.abs(
                        eX - item.x - selectedBubble.measuredWidth / 2
                    )
                    if (dst < min) {
                        nearest = i
                        min = dst
                    }
                    i++
                }
                // The index has to be stored before animateBubbleToSpeed runs, because that method
                // reads speedIndex to pick its destination.
                setSpeedAndNotify(nearest)
                touchX = 0f
                animateBubbleToSpeed()
                touchListener?.onTouchStateChange(false)
            }
        }
        return true
    }

    val selectedSpeed: Int
        get() = speedIndex

    /**
     * Also notifies selectedSpeedListener. Before the first measure, no positioning is done here;
     * onMeasure reaches positionBubbleOnLayout through alignLabels. Once measured, a layout is
     * requested so that the positioning runs even when no other layout is pending.
     */
    fun setSelectedSpeed(@IntRange(from = 0, to = 2) speedIndex: Int) {
        setSpeedAndNotify(speedIndex)
        if (measuredWidth > 0) {
            positionBubbleOnLayout()
            requestLayout()
        }
    }

    /**
     * A null entry clears the matching text instead of leaving the previous vehicle's text in
     * place.
     */
    fun setSpeedInfo(speedInfo: OptionsVehicle.SpeedInfo) {
        speedInfo.slowInfo?.let {
            slowInfo.setText(it)
        } ?: slowInfo.setText("")
        speedInfo.normalInfo?.let {
            normalInfo.setText(it)
        } ?: normalInfo.setText("")
        speedInfo.fastInfo?.let {
            fastInfo.setText(it)
        } ?: fastInfo.setText("")
    }

    /**
     * Before the first measure, child sizes are zero, so no margins or placement are computed.
     */
    private fun alignLabels() {
        if (measuredWidth == 0) {
            return
        }

        // Only the outer bubbles get margins, each equal to half the width difference between
        // label and bubble. An 80px label over a 24px bubble gives 28, which centres the bubble
        // under its label. A label narrower than its bubble gives a negative margin.
        setCenteredMargin(bubbles[SLOW_INDEX], slowLabel, true)
        setCenteredMargin(bubbles[FAST_INDEX], fastLabel, false)
        positionBubbleOnLayout()
    }

    // Follows the touch position, clamped between the centres of the first and last bubbles
    private fun computeBubbleTranslation(): Float {
        // Subtracting half the bubble's width puts its centre, not its left edge, under the
        // finger.
        var tX = touchX - selectedBubble.measuredWidth / 2

        val first = bubbles[0]
        // Example: first bubble left 16 and width 24, selected width 40, gives 16 + 12 - 20 = 8,
        // so the bubble never moves left of the first bubble's centre.
        val minClamp =
            (first.left + first.measuredWidth / 2 - selectedBubble.measuredWidth / 2).toFloat()
        tX = tX.coerceAtLeast(minClamp)

        val last = bubbles[bubbles.size - 1]
        val maxClamp =
            (last.left + last.measuredWidth / 2 - selectedBubble.measuredWidth / 2).toFloat()
        tX = tX.coerceAtMost(maxClamp)

        // The start padding is removed so that the value can be used as a translationX.
        return tX - paddingStart
    }

    /**
     * Passing true sets leftMargin and false sets rightMargin. Reassigning layoutParams makes the
     * view lay itself out again.
     */
    private fun setCenteredMargin(view: View, content: View, end: Boolean) {
        val lp = view.layoutParams as RelativeLayout.LayoutParams
        val newMargin = (content.measuredWidth - view.measuredWidth) / 2
        if (end) {
            lp.leftMargin = newMargin
        } else {
            lp.rightMargin = newMargin
        }
        view.layoutParams = lp
    }

    /**
     * Only scaleY changes, so the bubble keeps its width while flattening. The listener stays on
     * this view's animator until it is replaced.
     */
    private fun animateBubbleScale(listener: Animator.AnimatorListener) {
        selectedBubble.animate()
            .scaleY(bubbleScale)
            .setDuration(SCALE_DURATION_MS)
            .setListener(listener)
            .start()
    }

    /**
     * The listener is cleared so that a callback from an earlier flatten or glide does not fire
     * again when this animation ends.
     */
    private fun animateBubbleScaleUp() {
        selectedBubble.animate()
            .scaleY(1f)
            .setDuration(SCALE_DURATION_MS)
            .setListener(null)
            .start()
    }

    /**
     * The selected bubble is centred horizontally on the chosen bubble, then grows back to full
     * height when the glide ends.
     */
    private fun animateBubbleToSpeed() {
        val destination = bubbles[speedIndex]
        val newX = destination.x + (destination.measuredWidth - selectedBubble.measuredWidth) / 2 -
                paddingLeft.toFloat()
        selectedBubble.animate()
            .translationX(newX)
            .setDuration(TRANSLATE_DURATION_MS)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animateBubbleScaleUp()
                }
            })
            .start()
    }

    /**
     * When the glide ends, the finger may have moved during those 100ms, so the bubble jumps to
     * the translation for the latest touchX.
     */
    private fun animateBubbleTranslation(translation: Float) {
        selectedBubble.animate()
            .translationX(translation)
            .setDuration(TRANSLATE_DURATION_MS)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    selectedBubble.translationX = computeBubbleTranslation().toFloat()
                }
            })
            .start()
    }

    /**
     * The target is captured now, but the move waits for the next global layout so that it uses
     * positions updated by new margins. The listener removes itself, so it runs once. It places
     * the bubble by absolute x and y and resets both scales.
     */
    private fun positionBubbleOnLayout() {
        val target = bubbles[speedIndex]
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                selectedBubble.x = target.x + (target.measuredWidth - selectedBubble.measuredWidth) / 2
                selectedBubble.y =
                    target.y + (target.measuredHeight - selectedBubble.measuredHeight) / 2
                selectedBubble.scaleX = 1f
                selectedBubble.scaleY = 1f
            }
        })
    }

    /**
     * The tapped label and info are highlighted at once. The index changes and the listener fires
     * only after the flatten ends, and then the glide runs.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.multipath_options_speed_label_slow,
            R.id.multipath_options_speed_label_slow_info,
            R.id.multipath_options_speed_bubble_slow ->
                {
                    slowLabel.isSelected=true
                    slowInfo.isSelected=true
                    animateBubbleScale(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            setSpeedAndNotify(SLOW_INDEX)
                            animateBubbleToSpeed()
                        }
                    })
                }

            R.id.multipath_options_speed_label_normal,
            R.id.multipath_options_speed_label_normal_info,
            R.id.multipath_options_speed_bubble_normal -> {
                normalLabel.isSelected=true
                normalInfo.isSelected=true
                animateBubbleScale(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        setSpeedAndNotify(NORMAL_INDEX)
                        animateBubbleToSpeed()
                    }
                })
            }

            R.id.multipath_options_speed_label_fast,
            R.id.multipath_options_speed_label_fast_info,
            R.id.multipath_options_speed_bubble_fast ->{
                fastLabel.isSelected=true
                fastInfo.isSelected=true
                animateBubbleScale(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        setSpeedAndNotify(FAST_INDEX)
                        animateBubbleToSpeed()
                    }
                })
            }
        }
    }

    /**
     * Every label and info view is updated, so for an index from 0 to 2 exactly one pair stays
     * selected, and an index outside that range leaves none selected. The listener is called even
     * when the index is unchanged.
     */
    private fun setSpeedAndNotify(@SpeedIndex speed: Int) {
        speedIndex = speed
        slowLabel.isSelected=speed == SLOW_INDEX
        normalLabel.isSelected=speed == NORMAL_INDEX
        fastLabel.isSelected = speed == FAST_INDEX

        slowInfo.isSelected = speed == SLOW_INDEX
        normalInfo.isSelected = speed ==NORMAL_INDEX
        fastInfo.isSelected = speed == FAST_INDEX
        selectedSpeedListener?.onSpeedSelected(speed)
    }

    interface OnSpeedSelectedListener {
        /**
         * Called from setSpeedAndNotify on each release, click or setSelectedSpeed call.
         */
        fun onSpeedSelected(@SpeedIndex speedIndex: Int)
    }



    interface TouchListener {
        /**
         * Receives true on ACTION_DOWN and false after the release or cancel is handled.
         */
        fun onTouchStateChange(touching: Boolean)
    }

    companion object {
        const val SLOW_INDEX = 0
        const val NORMAL_INDEX = 1
        const val FAST_INDEX = 2

        /**
         * Flatten and grow-back each take 150ms, and each glide takes 100ms, so a click takes
         * about 400ms from the tap until the bubble is full height again.
         */
        private const val SCALE_DURATION_MS = 150L
        private const val TRANSLATE_DURATION_MS = 100L
    }
}
