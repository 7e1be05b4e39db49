package com.calvevel.app.util

import android.view.View
import android.view.ViewGroup
import com.calvevel.app.R
import com.calvevel.calvevel_common_ui.utils.extention.dpToPx
import me.everything.android.ui.overscroll.IOverScrollDecor
import me.everything.android.ui.overscroll.IOverScrollState
import me.everything.android.ui.overscroll.IOverScrollStateListener
import me.everything.android.ui.overscroll.IOverScrollUpdateListener
import me.everything.android.ui.overscroll.OverScrollBounceEffectDecoratorBase
import kotlin.math.abs

/**
 * Helps making a bottom list eat free space when the user scrolls more than the bottom of the list.
 */
class ListOverscrollHelper @JvmOverloads constructor(
        decor: OverScrollBounceEffectDecoratorBase,
        private val footerBackgroundView: View,
        private val refreshListener: PullToRefreshListener? = null,
        private vararg val followingViews: View) {
    /**
     * Base top margins captured at construction, index-aligned with followingViews; shifts are
     * always added to these, never to the current margin.
     */
    private val followingMargins: MutableList<Int>

    /**
     * the latest offset received at view update
     */
    var currentOffset: Int = 0
        private set
    private var refreshArmed: Boolean = false

    interface PullToRefreshListener {
        fun onRefreshCancelled()
        fun onRefreshConfirmed()
        fun onReadyToRefresh()
        fun onOverScrollUpdate()
    }

    init {
        // Every following view must already carry MarginLayoutParams, or construction throws
        // ClassCastException.
        this.followingMargins = followingViews.map { (it.layoutParams as ViewGroup.MarginLayoutParams).topMargin }.toMutableList()
    }

    private val scrollUpdateListener = object : IOverScrollUpdateListener {
        // Used for listening offsets only upper than refreshThreshold
        private val refreshThreshold = if (refreshListener != null) footerBackgroundView.resources.getDimensionPixelSize(R.dimen.multipath_swipe_limit_reload) else -1
        override fun onOverScrollUpdate(decor: IOverScrollDecor, state: Int, offset: Float) {
            val offsetAsInt = offset.toInt()
            // Negative offsets (pulling past the end) always land here, since the footer height is
            // never negative; positive offsets do too while below the current footer height.
            if (offsetAsInt < footerBackgroundView.layoutParams.height) {
                // if offset is lower than the footer height
                // then make footer keep the abs height of the offset
                val absHeight = abs(offsetAsInt)
                currentOffset = absHeight
                setFooterHeight(absHeight)
            } else if (offsetAsInt >= 0) {
                // else: then make footer height back to 0
                // for bounce effect to be the origin one
                setFooterHeight(0)
                // Arming uses hysteresis: it arms once on crossing above refreshThreshold and
                // disarms once on dropping back to or below it, so each crossing fires one
                // callback.
                currentOffset = offsetAsInt
                // calculations for switching pull to refresh to receptive modes
                refreshListener?.let {
                    if (state == IOverScrollState.STATE_DRAG_START_SIDE) {
                        if (!refreshArmed && offsetAsInt > refreshThreshold) {
                            refreshArmed = true
                            it.onReadyToRefresh()
                        } else if (refreshArmed && offsetAsInt <= refreshThreshold) {
                            refreshArmed = false
                            it.onRefreshCancelled()
                        }
                    }
                }
            }
            // Called on every update, whichever branch ran.
            refreshListener?.onOverScrollUpdate()
            // Following views move by the signed offset, not by its absolute value.
            shiftFollowingViews(offsetAsInt)
        }
    }

    /**
     * Releasing while armed confirms the refresh; disarming first makes it fire once per pull.
     */
    private val localStateListener = IOverScrollStateListener { _, _, newState ->
        refreshListener?.let {
            if (refreshArmed && newState == IOverScrollState.STATE_BOUNCE_BACK) {
                refreshArmed = false
                it.onRefreshConfirmed()
            }
        }
    }

    /**
     * Must stay below both listener properties: they are initialized in declaration order, so
     * registering earlier would pass nulls.
     */
    init {
        decor.setOverScrollUpdateListener(scrollUpdateListener)
        decor.setOverScrollStateListener(localStateListener)
    }

    /**
     * A view not in followingViews is ignored; the new base takes effect at the next shift.
     */
    fun updateMarginTop(view: View, newMargin: Int) {
        val index = followingViews.indexOf(view)
        if (index in 0..(followingMargins.size - 1)) {
            followingMargins[index] = newMargin
        }
    }

    private fun shiftFollowingViews(offset: Int) {
        followingViews.forEachIndexed { i, view ->
            // Update views' margins if offset is changed
            val margins = view.layoutParams as ViewGroup.MarginLayoutParams
            val newMargin = followingMargins[i] + offset
            if (margins.topMargin == newMargin) {
                return@forEachIndexed
            } else {
                margins.topMargin = newMargin
                view.layoutParams = margins
            }
        }
    }

    private fun setFooterHeight(absHeight: Int) {
        // Update our screen's background size
        val backViewLayoutParams = footerBackgroundView.layoutParams
        // The stored height includes the 20dp padding, so this only matches for 0 or a repeated
        // padded value.
        if (absHeight == backViewLayoutParams.height) {
            return
        }
        // Non-zero heights get 20dp extra: if 20dp is 40px, an offset of 30 gives a height of 70.
        // Zero stays 0.
        backViewLayoutParams.height = (absHeight + if (absHeight > 0) dpToPx(20f) else 0f).toInt()
        footerBackgroundView.layoutParams = backViewLayoutParams
    }
}
