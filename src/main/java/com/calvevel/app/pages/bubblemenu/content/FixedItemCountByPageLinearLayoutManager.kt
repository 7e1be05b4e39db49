/*
 * Lays out a RecyclerView so that itemsPerPage children fill its length along the scroll axis.
 * Every LayoutParams this manager generates passes through applySize, which sets the child's width
 * for a horizontal list or its height for a vertical one. checkLayoutParams rejects params whose
 * width differs from the computed size, which makes RecyclerView generate new, resized ones. The
 * size is recomputed from the current container width or height on each call.
 */
package com.calvevel.app.pages.bubblemenu.content

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FixedItemCountByPageLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean, private val itemsPerPage: Float) : LinearLayoutManager(context, orientation, reverseLayout) {
    private fun applySize(layoutParams: RecyclerView.LayoutParams): RecyclerView.LayoutParams {
        when (orientation) {
            HORIZONTAL -> layoutParams.width = computeItemSize()
            VERTICAL -> layoutParams.height = computeItemSize()
        }
        return layoutParams
    }

    override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
        return super.checkLayoutParams(lp) && lp!!.width == computeItemSize()
    }

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams?): RecyclerView.LayoutParams {
        val regularLayoutParams = super.generateLayoutParams(lp)
        return applySize(regularLayoutParams)
    }

    override fun generateLayoutParams(c: Context?, attrs: AttributeSet?): RecyclerView.LayoutParams {
        val regularLayoutParams = super.generateLayoutParams(c, attrs)
        return applySize(regularLayoutParams)
    }

    private fun computeItemSize(): Int {
        // Before the list is measured, width or height is 0, so each item size comes out as 0.
        val containerLength = if (orientation == HORIZONTAL) width else height
        // For example, 900 / 4.5 gives 200 px per item, and 1000 / 4.5 = 222.2, which rounds to
        // 222.
        return Math.round(containerLength / itemsPerPage)
    }
}
