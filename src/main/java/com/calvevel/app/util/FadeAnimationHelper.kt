/*
 * Shows or hides a view by fading its alpha over 200 ms, or instantly, and tracks the last
 * requested state so repeated animated requests are ignored. Only one animator is kept, and each
 * new fade cancels the running one before it starts.
 */
package com.calvevel.app.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

class FadeAnimationHelper(val view: View) {

    private var visible = false
    private var animator: ObjectAnimator? = null

    fun setViewVisibleWithAnimation(visible: Boolean, withAnimation: Boolean) {
        // Instant mode cancels any running fade and always applies the state, even when it matches
        // the tracked one.
        if (!withAnimation) {
            animator?.cancel()
            if (visible) view.alpha = 1F
            view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            this.visible = visible
            return
        }
        if (this.visible == visible) {
            // Already in that state.
            return
        }
        this.visible = visible
        // The running fade is cancelled before visibility is changed below, because cancel also
        // fires onAnimationEnd, and a cancelled hide must not make the view invisible after it is
        // shown.
        animator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }

        animator = ObjectAnimator.ofFloat(view, View.ALPHA, (if (visible) 1 else 0).toFloat()).setDuration(200)
        if (!visible) {
            animator!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.INVISIBLE
                }
            })
        } else {
            // Starts from full transparency, so a fade-in always runs from 0 to 1, even after an
            // interrupted hide.
            view.alpha = 0F
            view.visibility = View.VISIBLE
        }

        animator?.start()
    }
}
