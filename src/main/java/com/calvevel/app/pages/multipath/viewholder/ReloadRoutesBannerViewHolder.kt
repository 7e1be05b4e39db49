/*
 * A list row for the reload banner. It slides in and out by animating its root's bottom margin
 * between 0 and minus the banner height, and it turns two arrow views between the pull-to-refresh
 * and time-out angles. The presenter first picks a mode fill, then calls displayBanner.
 * currentAnimation holds the target visibility and any running animator, so a repeated request for
 * the same target is ignored. A request for the opposite target cancels the running animator and
 * starts again from the current margin. In time-out mode, tapping the row asks the listener to
 * refresh; in pull-to-refresh mode the row has no click action.
 */
package com.calvevel.app.pages.multipath.viewholder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.pages.multipath.wrapper.MultiPathReloadRoutesBannerWrapper
import com.calvevel.app.util.CalvevelOnClickListener

/**
 * ViewHolder to display the time-out reload banner.
 */
class ReloadRoutesBannerViewHolder(
    layoutInflater: LayoutInflater,
    parent: ViewGroup,
    private val listener: Listener?
) : RecyclerView.ViewHolder(
    layoutInflater.inflate(R.layout.item_multipath_reload_routes_banner, parent, false)
),
    ReloadRoutesBannerViewHolderView {

    private val rootView: View = itemView.findViewById(R.id.multipath_reload_banner_root)
    private val leftArrow: View = itemView.findViewById(R.id.multipath_reload_banner_arrow_left)
    private val rightArrow: View = itemView.findViewById(R.id.multipath_reload_banner_arrow_right)
    private val titleView: View = itemView.findViewById(R.id.multipath_reload_banner_title)
    private val descriptionView: TextView = itemView.findViewById(R.id.multipath_reload_banner_description)
    /**
     * The bottom margin used when the banner is hidden is the negative of this size.
     */
    private val bannerHeight = itemView.resources.getDimensionPixelSize(R.dimen.multipath_reload_banner_height)
    private val presenter = ReloadRoutesBannerViewHolderPresenter(this)
    /**
     * first holds the target visibility of the last displayBanner call that took effect. second
     * holds the animator still running toward that target, or null once it has ended or the change
     * was applied without animation. The whole pair is null before the first call.
     */
    private var currentAnimation: Pair<Boolean, ValueAnimator?>? = null

    fun bind(wrapper: MultiPathReloadRoutesBannerWrapper) {
        presenter.onBind(wrapper)
    }

    /**
     * The animated value is written into the same params object, which is then reassigned to the
     * view so that its layout is redone on each frame.
     */
    private fun updateBottomMargin(params: ViewGroup.MarginLayoutParams, animator: ValueAnimator) {
        params.bottomMargin = animator.animatedValue as Int
        rootView.layoutParams = params
    }

    private fun applyArrowRotation(animator: ValueAnimator) {
        setArrowRotation(animator.animatedValue as Float)
    }

    private fun setArrowRotation(rotation: Float) {
        leftArrow.rotation = rotation
        rightArrow.rotation = rotation
    }

    /**
     * When animate is false, the arrows jump straight to the target angle. The arrow animator gets
     * no explicit duration, so ValueAnimator's default applies.
     */
    private fun animateArrows(from: Float, to: Float, animate: Boolean) {
        if (animate) {
            val animator = ValueAnimator.ofFloat(from, to)
            animator.addUpdateListener(::applyArrowRotation)
            animator.start()
        } else {
            setArrowRotation(to)
        }
    }

    override fun displayBanner(display: Boolean, animate: Boolean, callback: () -> Unit) {
        // Example: with a bannerHeight of 120 px, the target margin is 0 when shown and -120 when
        // hidden.
        val to = if (display) 0 else -bannerHeight
        val params = rootView.layoutParams as ViewGroup.MarginLayoutParams
        if (animate) {
            val cur = currentAnimation
            // A request that matches the running or settled target is skipped, so rebinding in the
            // middle of an animation does not restart it. The callback is not invoked in that
            // case.
            if (cur == null || cur.first != display) {
                cur?.second?.cancel()
                // The animation starts from the current margin, so a reversed slide continues from
                // wherever the cancelled one had reached.
                val animator = ValueAnimator.ofInt(params.bottomMargin, to)
                animator.addUpdateListener { updateBottomMargin(params, it) }
                animator.duration = ANIMATION_DURATION
                animator.addListener(
                    object : AnimatorListenerAdapter() {
                        // The listener is notified after both showing and hiding. The animator is
                        // then dropped from currentAnimation before the presenter's callback runs.
                        override fun onAnimationEnd(animation: Animator?) {
                            listener?.onReloadBannerDisplayed()
                            currentAnimation = Pair(display, null)
                            callback()
                        }
                    }
                )
                animator.start()
                currentAnimation = Pair(display, animator)
            }
        } else {
            // Without animation, the margin is set at once and the callback runs synchronously.
            // onReloadBannerDisplayed is not called on this path.
            currentAnimation = Pair(display, null)
            params.bottomMargin = to
            rootView.layoutParams = params
            callback()
        }
    }

    override fun fillWithPullToRefresh(animate: Boolean) {
        titleView.visibility = View.GONE
        descriptionView.setText(R.string.multipath_reload_banner_pulltorefresh)
        // Given the argument order, the arrows end at 270 degrees in this mode and at 90 degrees
        // in fillWithTimeOut.
        animateArrows(PULL_TO_REFRESH_ROTATION, TIME_OUT_ROTATION, animate)
        // This removes the refresh action that fillWithTimeOut installs on the row.
        itemView.setOnClickListener(null)
    }

    override fun fillWithTimeOut(animate: Boolean) {
        titleView.visibility = View.VISIBLE
        descriptionView.setText(R.string.multipath_reload_banner_descr)
        animateArrows(TIME_OUT_ROTATION, PULL_TO_REFRESH_ROTATION, animate)
        itemView.setOnClickListener(CalvevelOnClickListener { listener?.onRefreshRequested() })
    }

    interface Listener {
        /** The banner is displayed. */
        fun onReloadBannerDisplayed()

        /** The user asked to refresh. */
        fun onRefreshRequested()
    }

    /**
     * The rotations are in degrees. ANIMATION_DURATION is in milliseconds and applies only to the
     * margin slide.
     */
    companion object {
        private const val PULL_TO_REFRESH_ROTATION = 90F
        private const val TIME_OUT_ROTATION = 270F
        private const val ANIMATION_DURATION = 200L
    }
}
