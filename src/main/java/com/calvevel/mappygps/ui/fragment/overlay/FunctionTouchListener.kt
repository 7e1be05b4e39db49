/*
 * Adapts a Kotlin lambda to View.OnTouchListener; the lambda's result decides whether the touch is
 * consumed.
 */
package com.calvevel.mappygps.ui.fragment.overlay

import android.view.MotionEvent
import android.view.View

class FunctionTouchListener(val function: (View, MotionEvent) -> Boolean) :
    View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean =
        function.invoke(v, event)
}
