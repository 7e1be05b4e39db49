/*
 * Wires the footer's buttons to a Listener, chooses which separator and debug views are shown, and
 * plays a rocket animation when the rocket button is tapped. Construction finds every view under
 * root, creates the ShareAppViewDelegate, attaches one shared click handler, sets visibilities and
 * finally calls onFooterReady. notifyIsDisplayed marks the footer as displayed after a delay on
 * the main thread and tells the delegate to display. After that, each layout change with a
 * non-zero height repeats this at once. A rocket flight adds a floating ImageView to the root view
 * and moves it through setRocketLoc; rocketImageView and lastLoc hold that flight's state until
 * removeRocket clears them.
 */
package com.calvevel.app.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import androidx.annotation.Keep
import com.airbnb.lottie.LottieAnimationView
import com.pellenia.DataXYHelper
import com.calvevel.app.R
import com.calvevel.app.pages.dialogs.DataXYSettingsDialog
import com.calvevel.app.util.CalvevelOnClickListener
import com.calvevel.app.view.animator.AnimatorPath
import com.calvevel.app.view.animator.PathEvaluator
import com.calvevel.app.view.animator.PathPoint
import com.calvevel.utils.BuildUtil
import java.util.concurrent.TimeUnit
import kotlin.math.atan
import kotlin.random.Random
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Container for the app footer
 */
class FooterContainer(
    root: View,
    displaySeparator: Boolean = true,
    private val displayDebugMenu: Boolean = false,
    private var listener: Listener?
) {

    companion object {
        /**
         * Delay in milliseconds used by notifyIsDisplayed when no delay is passed.
         */
        const val DEFAULT_DELAY = 200L
    }

    /**
     * Extends the share delegate's listener so the same callback object can be handed to
     * ShareAppViewDelegate, as init and setListener do.
     */
    interface Listener : ShareAppViewDelegate.Listener {
        /**
         * Called once, at the end of init, after all views are set up; a listener set later
         * through setListener does not receive it.
         */
        fun onFooterReady()

        fun onHelpClicked()
        fun onOpinionClicked()
        fun onInfoClicked()
        fun onDebugDataXYClicked()
        /**
         * Only sent for non-release builds when displayDebugMenu is true; the click handler checks
         * this again.
         */
        fun onDebugMenu()
    }

    private val separatorView = root.findViewById<View>(R.id.green_screen_footer_separator)

    private val debugView = root.findViewById<View>(R.id.green_screen_footer_debug)
    private val opinionView = root.findViewById<View>(R.id.green_screen_footer_opinion)
    private val helpView = root.findViewById<View>(R.id.green_screen_footer_help)
    private val infosView = root.findViewById<View>(R.id.green_screen_footer_infos)
    private val shareAppView = root.findViewById<View>(R.id.footer_share_app)
    private val rocketView = root.findViewById<View>(R.id.green_screen_footer_rocket)
    private val dataXYView = root.findViewById<View>(R.id.green_screen_footer_debug_dataxy)
    private val dataXYSettingsView = root.findViewById<View>(R.id.green_screen_footer_debug_dataxy_settings)

    /**
     * Assigned in init because it needs both shareAppView and the constructor listener.
     */
    private val shareAppDelegate: ShareAppViewDelegate
    /**
     * Set to true by the first notifyIsDisplayed timer and never reset here; the layout listener
     * in init reads it.
     */
    private var isDisplayed = false

    fun isOnScreen(): Boolean {
        return shareAppDelegate.isOnScreen()
    }

    fun isShareAnimated(): Boolean {
        return shareAppDelegate.isShareAnimated
    }

    @JvmOverloads
    fun notifyIsDisplayed(delay: Long = DEFAULT_DELAY) {
        // The timer's result is moved to the main thread with observeOn, so the flag and the
        // delegate's view work run on the UI thread.
        Observable.timer(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe{
            isDisplayed = true
            shareAppDelegate.display()
        }
    }

    /**
     * Also passes the callback to the delegate so both send events to the same receiver; null
     * detaches both.
     */
    fun setListener(callback: Listener?) {
        listener = callback
        shareAppDelegate.listener = callback
    }

    /**
     * Non-null only while a rocket is flying, so setRocketLoc has a view to move.
     */
    private var rocketImageView: ImageView? = null
    /**
     * Previous path point, used to work out the rocket's heading.
     */
    private var lastLoc: PathPoint? = null
    private var lastRotation: Float? = null

    /**
     * One handler serves every footer button and dispatches on the view id; other ids are ignored.
     */
    private val onClick = CalvevelOnClickListener { v ->
        when (v.id) {
            R.id.green_screen_footer_debug -> if (!BuildUtil.isRelease && displayDebugMenu) listener?.onDebugMenu()
            R.id.green_screen_footer_rocket -> animateRocket()
            R.id.green_screen_footer_infos -> listener?.onInfoClicked()
            R.id.green_screen_footer_help -> listener?.onHelpClicked()
            R.id.green_screen_footer_opinion -> listener?.onOpinionClicked()
            R.id.green_screen_footer_debug_dataxy -> listener?.onDebugDataXYClicked()
            // The settings dialog is opened directly with the view's context instead of going
            // through the listener.
            R.id.green_screen_footer_debug_dataxy_settings -> {
                val context = dataXYSettingsView.context
                DataXYSettingsDialog.displayDialogConfigure(context)
            }
            else -> Unit
        }
    }

    init {

        // Must be created before anything that can reach notifyIsDisplayed or the listener
        // callbacks.
        shareAppDelegate = ShareAppViewDelegate(shareAppView, listener)

        debugView.setOnClickListener(onClick)
        opinionView.setOnClickListener(onClick)
        helpView.setOnClickListener(onClick)
        infosView.setOnClickListener(onClick)
        rocketView.setOnClickListener(onClick)
        dataXYView.setOnClickListener(onClick)
        dataXYSettingsView.setOnClickListener(onClick)

        separatorView.visibility = if (displaySeparator) View.VISIBLE else View.GONE
        debugView.visibility = if (!BuildUtil.isRelease && displayDebugMenu) View.VISIBLE else View.GONE
        // Depends only on whether DataXYHelper's event log is enabled, not on the build type or
        // displayDebugMenu.
        dataXYView.visibility = if (DataXYHelper.isEventsLogEnabled()) View.VISIBLE else View.GONE
        dataXYSettingsView.visibility = if (!BuildUtil.isRelease && displayDebugMenu) View.VISIBLE else View.GONE

        shareAppView.visibility = View.VISIBLE
        // Once the footer has been displayed, every later relayout with a non-zero measured height
        // calls notifyIsDisplayed with no delay, so the share view is shown again.
        shareAppView.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            if (view?.measuredHeight != 0) {
                if (isDisplayed) {
                    notifyIsDisplayed(delay = 0)
                }
            }
        }

        listener?.onFooterReady()
    }

    @Keep
    fun setRocketLoc(
            newLoc: PathPoint
    ) {
        // Does nothing when no rocket is flying, but lastLoc is still updated below.
        rocketImageView?.let { rocket ->
            rocket.translationX = newLoc.mX
            rocket.translationY = newLoc.mY
            // Shrinks the rocket by 0.003 on each animation frame from the 1.2 set at start until
            // it is no longer above 0.33, so the shrinking takes about 290 frames.
            if (rocket.scaleX > 0.33f) {
                rocket.scaleX -= 0.003f
                rocket.scaleY -= 0.003f
            }
            lastLoc?.let { lastLoc ->
                val diffX = newLoc.mX - lastLoc.mX
                val diffY = newLoc.mY - lastLoc.mY

                // atan(dx/dy) gives the angle from vertical. For example, dx=10 and dy=-10 (moving
                // up and right) gives atan(-1) = -45°, then rotation 45°, which tilts the image
                // clockwise. If dy=0 and dx≠0, the ratio is infinite and atan gives ±90°. If both
                // are 0, the result is NaN, so the previous rotation is kept.
                var rotation = Math.toDegrees(atan((diffX / diffY).toDouble()))
                if (!rotation.isNaN()) {

                    // atan only covers -90° to 90°, so movement downward or level turns the rocket
                    // around; e.g. dx=0, dy=5 gives 0°+180°, then rotation -180°.
                    if (newLoc.mY >= lastLoc.mY) {
                        rotation += 180
                    }

                    rocket.rotation = -1f * rotation.toFloat()
                }
            }
        }
        lastLoc = newLoc
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun animateRocket() {
        // The rocket is added to the root view so it can fly outside the footer; the cast requires
        // the root to be a ViewGroup.
        val rocketViewHost = rocketView.rootView as ViewGroup
        val imageView = ImageView(rocketView.context)
        imageView.setImageResource(R.drawable.rocket)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER

        rocketViewHost.addView(imageView, ViewGroup.LayoutParams(rocketView.measuredWidth, rocketView.measuredHeight))
        rocketImageView = imageView

        val rocketViewLoc = IntArray(2)
        // The button's screen coordinates are used directly as the rocket's translations along the
        // path.
        rocketView.getLocationOnScreen(rocketViewLoc)

        val startX = rocketViewLoc[0].toFloat()
        val startY = rocketViewLoc[1].toFloat()

        // Climbs between a fifth and a third of startY; with startY=1500, nextInt(300, 500) gives
        // 300 to 499. nextInt needs startY/3 to be greater than startY/5 after conversion to Int.
        val height = Random.nextInt((startY / 5).toInt(), (startY / 3).toInt()) // how high should the rocket go
        // Sideways drift is from -100 to 49 pixels.
        val width = Random.nextInt(-100, 50) // horizontal offset of the climb
        val halfHeight = height / 2

        val rocketPath = AnimatorPath()
        rocketPath.moveTo(startX, startY)

        // Straight climb; e.g. start (500,1500), height 300, width -50 ends at (450,1200).
        rocketPath.lineTo(startX + width, startY - height)

        val cx1 = startX + width
        val cy1 = startY - height - halfHeight
        val cx2 = startX + width - halfHeight * 2
        val cy2 = startY - height - halfHeight

        // With halfHeight 150, this arcs over to (150,1200) through control points at y=1050; the
        // next curve comes back under to (450,1200). Together they form a loop.
        rocketPath.curveTo(cx1, cy1, cx2, cy2, startX + width - halfHeight * 2, startY - height)

        rocketPath.curveTo(startX + width - halfHeight * 2, startY - height + halfHeight,
                startX + width, startY - height + halfHeight, startX + width, startY - height)

        // Final curve from the top of the loop to (0,0), pulled upward by a control point
        // 3×halfHeight above it.
        rocketPath.curveTo(startX + width, startY - height - halfHeight * 3,
                halfHeight * 2.0f, 0f, 0f, 0f)

        val evaluator = PathEvaluator()

        // ObjectAnimator calls setRocketLoc with each point that PathEvaluator computes between
        // the path's PathPoints.
        val objectAnimator = ObjectAnimator.ofObject(this, "rocketLoc", evaluator, *rocketPath.points.toTypedArray())
        // Starts slowly and speeds up over the 5-second flight.
        objectAnimator.interpolator = AccelerateInterpolator()
        objectAnimator.duration = 5000
        objectAnimator.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator?) {
                // Hides the real button while its copy flies.
                rocketView.visibility = View.INVISIBLE
                imageView.scaleX = 1.2f
                imageView.scaleY = 1.2f
                imageView.visibility = View.VISIBLE
            }

            // On cancel, Lottie fireworks play at the rocket's current position and remove
            // themselves when finished. Android then also calls onAnimationEnd, so the rocket is
            // removed and the button restored in this case too.
            override fun onAnimationCancel(animation: Animator?) {
                val fireWorkAnimView = LottieAnimationView(rocketViewHost.context)
                fireWorkAnimView.setAnimation(R.raw.national_day_lottie_fireworks)
                rocketViewHost.addView(fireWorkAnimView, ViewGroup.LayoutParams(rocketView.measuredWidth, rocketView.measuredHeight))
                fireWorkAnimView.x = imageView.x
                fireWorkAnimView.y = imageView.y
                fireWorkAnimView.translationX = imageView.translationX
                fireWorkAnimView.translationY = imageView.translationY

                fireWorkAnimView.addAnimatorListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation2: Animator) {
                        rocketViewHost.removeView(fireWorkAnimView)
                    }
                })
                fireWorkAnimView.playAnimation()
            }

            override fun onAnimationEnd(animation: Animator?) {
                removeRocket(rocketViewHost, imageView)
                rocketView.visibility = View.VISIBLE
            }
        })
        objectAnimator.start()
        // nextInt(100) gives 0 to 99, so only 81 to 99 pass: 19 in 100 flights are cancelled
        // between 2000 and 4899 ms, which triggers the fireworks.
        if (Random.nextInt(100) > 80) {
            val randomDelay = Random.nextLong(2000, 4900)
            rocketViewHost.postDelayed({ objectAnimator.cancel() }, randomDelay)
        }
    }


    /**
     * Clearing lastLoc means the next flight's first point does not compute a heading from this
     * flight's last point.
     */
    private fun removeRocket(rocketHost: ViewGroup, rocket: View) {
        rocketHost.removeView(rocket)
        rocketImageView = null
        lastLoc = null
        lastRotation = null
    }
}
