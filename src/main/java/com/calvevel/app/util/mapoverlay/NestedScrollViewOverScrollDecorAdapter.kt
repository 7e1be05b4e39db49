/*
 * Lets an overscroll decorator wrap a NestedScrollView, with overscroll at the top able to be
 * switched off.
 */
package com.calvevel.app.util.mapoverlay

import androidx.core.widget.NestedScrollView

import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter

/**
 * Makes it possible to disable top overscrolling for nested recycler view's.
 */
class NestedScrollViewOverScrollDecorAdapter(
    private val scrollView: NestedScrollView
) : IOverScrollDecoratorAdapter {

    var startOverscrollEnabled = true

    override fun getView(): NestedScrollView {
        return scrollView
    }

    override fun isInAbsoluteStart(): Boolean {
        // canScrollVertically(-1) is false only at the top; clearing startOverscrollEnabled makes
        // the top never count as the start.
        return startOverscrollEnabled && !scrollView.canScrollVertically(-1)
    }

    override fun isInAbsoluteEnd(): Boolean {
        return !scrollView.canScrollVertically(1)
    }
}
