/*
 * Binds a footer's three share buttons to a Listener and plays a staggered bounce-in animation for
 * them. On the first display() each button's laid-out x/y is captured as its animation target.
 * Each button starts with its bottom on the separator's top edge, shifted left, centred or right.
 * isShareAnimated lets the animation run once until resetAnimation() hides the buttons and clears
 * the captured targets. That reset happens when a button is found off screen as its delay fires or
 * as its animation ends.
 */
package com.calvevel.app.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.View
import com.calvevel.app.R
import com.calvevel.app.util.CalvevelAppBuildUtil
import com.calvevel.app.util.CalvevelOnClickListener
import com.calvevel.app.view.BetterBounceInterpolator

class ShareAppViewDelegate(private val rootView: View, var listener: Listener?) {

    private val facebookButton: View = rootView.findViewById(R.id.footer_share_facebook)
    private val twitterButton: View = rootView.findViewById(R.id.footer_share_twitter)
    private val otherButton: View = rootView.findViewById(R.id.footer_share_other)
    private val buttonsSeparator: View = rootView.findViewById(R.id.footer_share_buttons_separator)

    /**
     * Captured target positions; 0/0 means "not captured yet", and resetAnimation() puts them back
     * to that.
     */
    private var facebookX: Float = 0.toFloat()
    private var facebookY: Float = 0.toFloat()
    private var twitterX: Float = 0.toFloat()
    private var twitterY: Float = 0.toFloat()
    private var otherX: Float = 0.toFloat()
    private var otherY: Float = 0.toFloat()
    /**
     * True while the animation is still owed; display() clears it after scheduling and
     * resetAnimation() sets it again.
     */
    var isShareAnimated: Boolean = true
        private set

    /**
     * One listener serves all three buttons and dispatches on view id; clicks do nothing while
     * listener is null.
     */
    private val clickListener = CalvevelOnClickListener { v ->
        val context = v.context
        when (v.id) {
            R.id.footer_share_facebook -> listener?.shareAppWithFacebook(context)
            R.id.footer_share_twitter -> listener?.shareAppWithTwitter(context)
            R.id.footer_share_other -> listener?.shareApp(context)
        }
    }

    init {
        facebookButton.setOnClickListener(clickListener)
        twitterButton.setOnClickListener(clickListener)
        otherButton.setOnClickListener(clickListener)
    }

    /**
     * Hides the buttons and forgets the targets so the next display() re-measures them and replays
     * the animation; each animateShareButton call receives this as its reset callback.
     */
    internal fun resetAnimation() {
        isShareAnimated = true

        facebookButton.visibility = View.INVISIBLE
        twitterButton.visibility = View.INVISIBLE
        otherButton.visibility = View.INVISIBLE

        facebookX = 0.0f
        facebookY = 0.0f
        twitterX = 0.0f
        twitterY = 0.0f
        otherX = 0.0f
        otherY = 0.0f
    }

    private fun isViewWindowVisible(view: View): Boolean {
        return view.windowVisibility == View.VISIBLE
    }

    fun display() {
        if (!isShareAnimated) {
            return
        }

        // Returns without clearing isShareAnimated when any button's window is not visible, so a
        // later call can try again.
        if (!isViewWindowVisible(facebookButton) || !isViewWindowVisible(twitterButton) || !isViewWindowVisible(otherButton)) {
            return
        }

        if (isViewWindowVisible(facebookButton)) {
            if (facebookX == 0.0f && facebookY == 0.0f) {
                facebookX = facebookButton.x
                facebookY = facebookButton.y
            }

            // Delays are 200, 400 and 600 ms, so the buttons drop in one after another; start x
            // offsets are -width, 0 and +width from half the separator's width.
            animateShareButton(facebookButton, facebookX, facebookY, ANIMATION_DELAY, -facebookButton.width, ::resetAnimation)
        }

        if (isViewWindowVisible(twitterButton)) {
            if (twitterX == 0.0f && twitterY == 0.0f) {
                twitterX = twitterButton.x
                twitterY = twitterButton.y
            }

            animateShareButton(twitterButton, twitterX, twitterY, ANIMATION_DELAY * 2L, 0, ::resetAnimation)
        }

        if (isViewWindowVisible(otherButton)) {
            if (otherX == 0.0f && otherY == 0.0f) {
                otherX = otherButton.x
                otherY = otherButton.y
            }

            animateShareButton(otherButton, otherX, otherY, ANIMATION_DELAY * 3L, otherButton.width, ::resetAnimation)
        }

        // Cleared right after scheduling, so further calls during the delays do nothing.
        isShareAnimated = false
    }

    fun isOnScreen(): Boolean {
        return isViewOnScreen(rootView)
    }


    /**
     * Only the top-left corner is tested against the display size: on a 1080x1920 display a view
     * at (100, 2000) is off screen, while one at (100, 1900) counts as on screen.
     */
    private fun isViewOnScreen(view: View): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)

        val xLoc = location[0]
        val yLoc = location[1]

        val dm = view.resources.displayMetrics
        val screenHeight = dm.heightPixels
        val screenWidth = dm.widthPixels

        val xOverScreen = xLoc > screenWidth
        val yOverScreen = yLoc > screenHeight
        val xUnderScreen = xLoc < 0
        val yUnderScreen = yLoc < 0

        return !xOverScreen && !yOverScreen && !xUnderScreen && !yUnderScreen
    }

    private fun animateShareButton(view: View, x: Float, y: Float, delay: Long, initialX: Int, resetAnimation: () -> Unit) {
        // Skip animation on tests
        if (CalvevelAppBuildUtil.isForTest()) {
            view.visibility = View.VISIBLE
            view.x = x
            view.y = y

            return
        }

        // With no captured target and the button already visible, there is no destination to
        // animate to.
        if (x == 0f && y == 0f && view.visibility == View.VISIBLE) {
            return
        }
        // On-screen state is checked again when the delay fires; if the button is off screen, the
        // whole animation is reset so display() can replay it.
        view.postDelayed({
            if (isViewOnScreen(view)) {
                view.visibility = View.INVISIBLE
                // Start point: x is half the separator width plus initialX, and y puts the
                // button's bottom edge on the separator's top.
                view.x = (buttonsSeparator.width / 2).toFloat() + initialX
                view.y = buttonsSeparator.y - view.height
                view.animate()
                        .x(x)
                        .y(y)
                        .setDuration(BOUNCE_ANIMATION_DURATION)
                        .setInterpolator(BetterBounceInterpolator(1))
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator?) {
                                view.visibility = View.VISIBLE
                            }

                            // A cancelled animation snaps the button to its target, so it is not
                            // left hidden or part-way.
                            override fun onAnimationCancel(animation: Animator?) {
                                view.visibility = View.VISIBLE
                                view.x = x
                                view.y = y
                            }
                        })
                        .withEndAction {
                            if (!isViewOnScreen(view)) {
                                resetAnimation()
                            }
                        }
                        .start()
            } else {
                resetAnimation()
            }
        }, delay)
    }

    interface Listener {

        fun shareApp(context: Context)

        fun shareAppWithFacebook(context: Context)

        fun shareAppWithTwitter(context: Context)
    }

    companion object {

        /**
         * Length of each bounce; ANIMATION_DELAY, the stagger step, is half of it, i.e. 200 ms.
         */
        const val BOUNCE_ANIMATION_DURATION = 400L
        const val ANIMATION_DELAY = BOUNCE_ANIMATION_DURATION / 2L
    }
}
