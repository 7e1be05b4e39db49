/*
 * Provides two chainable ValueAnimator extensions. One removes every lifecycle and update
 * listener. The other attaches one adapter that forwards each lifecycle callback to an optional
 * lambda, and adds an optional update listener. Both return the same animator, and updateListeners
 * only adds listeners, so calling cleanListeners first replaces earlier listeners instead of
 * stacking them.
 */
package com.calvevel.mappygps.utils.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

fun ValueAnimator.cleanListeners(): ValueAnimator {
    removeAllListeners()
    removeAllUpdateListeners()
    return this
}

/**
 * Each call registers a new adapter even when every lambda is null, so repeated calls make each
 * callback fire once per registration.
 */
fun ValueAnimator.updateListeners(
    updateListener: ((ValueAnimator) -> Unit)? = null,
    onStart: ((Animator) -> Unit)? = null,
    onPause: ((Animator) -> Unit)? = null,
    onResume: ((Animator) -> Unit)? = null,
    onRepeat: ((Animator) -> Unit)? = null,
    onCancel: ((Animator) -> Unit)? = null,
    onEnd: ((Animator) -> Unit)? = null
): ValueAnimator {
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            onStart?.invoke(animation)
        }

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            onEnd?.invoke(animation)
        }

        override fun onAnimationCancel(animation: Animator) {
            super.onAnimationCancel(animation)
            onCancel?.invoke(animation)
        }

        override fun onAnimationRepeat(animation: Animator) {
            super.onAnimationRepeat(animation)
            onRepeat?.invoke(animation)
        }

        override fun onAnimationPause(animation: Animator) {
            super.onAnimationPause(animation)
            onPause?.invoke(animation)
        }

        override fun onAnimationResume(animation: Animator) {
            super.onAnimationResume(animation)
            onResume?.invoke(animation)
        }
    })
    // Skipped when null, so no update listener is registered.
    updateListener?.let {
        addUpdateListener(updateListener)
    }
    return this
}
