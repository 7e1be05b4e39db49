package com.calvevel.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A bottom sheet that also rests at an anchor (its half expanded state), given as the part of the parent's height
 * that the sheet shows there.
 */
class AnchorSheetBehavior<V : View> : BottomSheetBehavior<V> {

    interface AnchorSheetCallback {
        fun onSlide(bottomSheet: View, slideOffset: Float)

        fun onStateChanged(bottomSheet: View, newState: Int)
    }

    private var parentHeight = 0
    private var anchorSheetCallback: BottomSheetCallback? = null

    /**
     * Top of the sheet at the anchor, in pixels from the parent's top.
     */
    val anchorOffset: Int
        get() = (parentHeight * (1 - halfExpandedRatio)).toInt()

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onLayoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int): Boolean {
        parentHeight = parent.height
        return super.onLayoutChild(parent, child, layoutDirection)
    }

    /**
     * A sheet that holds nothing (its fragment removed when the home page gives way) lets the touches through to the
     * page under it.
     */
    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean =
        (child as? ViewGroup)?.childCount != 0 && super.onTouchEvent(parent, child, event)

    fun setAnchorOffset(ratio: Float) {
        halfExpandedRatio = ratio
    }

    /**
     * Material places a sheet that is not laid out yet at once and slides a shown one, whatever animate says.
     */
    fun setState(state: Int, animate: Boolean) {
        this.state = state
    }

    fun setAnchorSheetCallback(callback: AnchorSheetCallback) {
        anchorSheetCallback?.let { removeBottomSheetCallback(it) }
        anchorSheetCallback = object : BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) = callback.onStateChanged(bottomSheet, newState)

            override fun onSlide(bottomSheet: View, slideOffset: Float) = callback.onSlide(bottomSheet, slideOffset)
        }.also { addBottomSheetCallback(it) }
    }

    companion object {
        @JvmStatic
        fun <V : View> from(view: V?): AnchorSheetBehavior<V> {
            val behavior = (view?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior
            @Suppress("UNCHECKED_CAST")
            return behavior as? AnchorSheetBehavior<V> ?: throw IllegalArgumentException("The view has no AnchorSheetBehavior")
        }
    }
}
