/*
 * Builds an Animator.AnimatorListener from four lambdas, each a no-op by default, and installs it
 * on a ViewPropertyAnimator, which holds a single listener, so this replaces any listener set
 * before.
 */
package com.calvevel.mappygps.utils.extensions

import android.animation.Animator
import android.view.ViewPropertyAnimator

fun ViewPropertyAnimator.setListener(
    animationStart: (Animator) -> Unit = {},
    animationEnd: (Animator) -> Unit = {},
    animationCancel: (Animator) -> Unit = {},
    animationRepeat: (Animator) -> Unit = {}
) {
    // Passing an object here resolves to the member setListener, not back to this extension.
    setListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) = animationRepeat.invoke(animation)
        override fun onAnimationEnd(animation: Animator) = animationEnd.invoke(animation)
        override fun onAnimationCancel(animation: Animator) = animationCancel.invoke(animation)
        override fun onAnimationStart(animation: Animator) = animationStart.invoke(animation)
    })
}
