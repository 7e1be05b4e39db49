package com.calvevel.app.util.mapoverlay

import androidx.recyclerview.widget.RecyclerView

import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter

/**
 * Makes it possible to disable start overscrolling for recycler view nested in a nested scroll view.
 */
class NestedRecyclerViewOverScrollDecorAdapter(
    recyclerView: RecyclerView
) : RecyclerViewOverScrollDecorAdapter(recyclerView) {

    var startOverScrollEnabled = true

    override fun isInAbsoluteStart(): Boolean {
        // Reporting false keeps the decorator from starting a start overscroll; the end edge is
        // unaffected.
        return startOverScrollEnabled && super.isInAbsoluteStart()
    }
}
