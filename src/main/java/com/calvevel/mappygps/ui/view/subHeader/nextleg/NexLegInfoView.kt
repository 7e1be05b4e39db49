package com.calvevel.mappygps.ui.view.subHeader.nextleg

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.UiThread
import androidx.constraintlayout.widget.ConstraintLayout
import com.calvevel.mappygps.R
import com.calvevel.mappygps.model.Provider
import com.calvevel.mappygps.ui.view.subHeader.RouteLegChooserCallback

/**
 * Header view with a next-leg label and a button. All three constructors inflate the same layout,
 * so the child views exist however the view is built.
 */
class NexLegInfoView : ConstraintLayout {

    /**
     * Stays null until setCallback is called, so button clicks before then do nothing.
     */
    private var callback: RouteLegChooserCallback? = null
    lateinit var nextLegText: TextView
    lateinit var nexLegButton: Button

    /**
     * Default [ConstraintLayout] constructor override.
     */
    @UiThread
    constructor(context: Context) : super(context) {
        initViews(context)
    }

    /**
     * Default [ConstraintLayout] constructor override.
     */
    @UiThread
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    /**
     * Default [ConstraintLayout] constructor override.
     */
    @UiThread
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        // Attaching to this view makes the layout's views children of this ConstraintLayout.
        LayoutInflater.from(context).inflate(R.layout.gps_layout_gps_next_leg_alert, this, true)
        // Only horizontal padding is applied; top and bottom are forced to zero.
        val padding = context.resources.getDimensionPixelSize(R.dimen.gps_next_leg_view_padding)
        setPadding(
                padding, 0, padding, 0
        )

        // Must follow the inflate call; the lateinit fields are only valid after construction.
        nextLegText = findViewById(R.id.layout_next_leg_text)
        nexLegButton = findViewById(R.id.start_next_leg_button)

        // The callback is read at click time, so a callback set later still receives clicks.
        nexLegButton.setOnClickListener { callback?.navigateNextRouteLeg() }

    }

    /**
     * Allow to know if the view is displayed.
     * @return true if displayed; false otherwise
     */
    fun isDisplayed() = visibility == View.VISIBLE && alpha == 1.0f

    /**
     * Allows to set the callback navigate to next leg
     * @param callback [RouteLegChooserCallback] send click events regarding the next leg button
     */
    fun setCallback(callback: RouteLegChooserCallback) {
        this.callback = callback
    }

    /**
     * Allows to set the text of the next leg view
     */
    @UiThread
    fun setText(nextLegProvider: String) {
        // Any provider other than the two known ones clears the text.
        nextLegText.text = nextLegProvider.getNextLegProviderText(context)
    }
}

/**
 * Matching is exact: "bike" and "walk" map to strings, and anything else (including "Bike") gives
 * an empty string.
 */
fun String.getNextLegProviderText(context: Context): String =
        when (this) {
            Provider.BIKE -> context.getString(R.string.gps_start_bike_provider)
            Provider.WALK -> context.getString(R.string.gps_start_walk_provider)
            else -> ""
        }
