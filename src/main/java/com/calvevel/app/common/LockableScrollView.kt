package com.calvevel.app.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class LockableScrollView
/**
 * @see ScrollView
 */
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : ScrollView(context, attrs, defStyleAttr, defStyleRes) {

    // When false, drags never scroll and touches are not consumed here, so they go back to the
    // parent.
    var scrollable = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return scrollable && super.onInterceptTouchEvent(ev)

        // Don't do anything with intercepted touch events if
        // we are not scrollable
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return scrollable && super.onTouchEvent(ev)
    }
}
