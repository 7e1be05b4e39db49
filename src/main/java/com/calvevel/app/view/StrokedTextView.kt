package com.calvevel.app.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView

/**
 * A textview displaying an emphased stroke around the text.
 */
class StrokedTextView : TextView {
    /**
     * Standard constructor
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle)

    override fun onDraw(canvas: Canvas) {
        // Draw the text several times on top of itself to thicken it
        var i = 0
        // Six passes, with i from 0 to 5. Each pass adds to the outline and costs one more text
        // draw.
        while (i <= 5) {
            super.onDraw(canvas)
            i++
        }
    }
}
