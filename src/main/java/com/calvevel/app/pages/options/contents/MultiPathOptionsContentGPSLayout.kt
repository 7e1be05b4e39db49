/*
 * Inflates the GPS options layout into itself and sends click listeners to the inner link
 * container. A listener set on this view therefore fires only for taps on that container, not on
 * the rest of the layout.
 */
package com.calvevel.app.pages.options.contents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.calvevel.app.R

internal class MultiPathOptionsContentGPSLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val linkContainer: View

    init {

        View.inflate(context, R.layout.layout_multipath_options_content_gps, this)

        linkContainer = findViewById(R.id.multipath_options_content_gps_link_container)
    }

    override fun setOnClickListener(onClickListener: OnClickListener?) {

        linkContainer.setOnClickListener(onClickListener)
    }
}
