/*
 * A FrameLayout that inflates a GPS alert header layout and offers chainable setters that fill in
 * a title, description, icon and action button, making each one visible. Each setter stores a day
 * and night color pair in an array for that element, indexed by DAY_INDEX and NIGHT_INDEX, and
 * private getters pick the entry that matches the current nightMode flag. onNightModeChanged flips
 * the flag and reapplies every color, including the content background. resetLayout hides all
 * parts. invalidateLayout reads which parts are visible to choose horizontal centering, so it has
 * to run after the setters. Both of them refresh displayTimeStamp.
 */
package com.calvevel.mappygps.ui.view.subHeader.alert

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.mappygps.R

class HeaderAlertView : FrameLayout {

    /**
     * Starts false and changes only through onNightModeChanged. Setters read it at call time to
     * pick which color to apply immediately.
     */
    private var nightMode = false

    /**
     * Lazy, so each findViewById runs on first use, after a constructor has already inflated the
     * layout into this view.
     */
    private val alertContent: ViewGroup by lazy { findViewById<ViewGroup>(R.id.layout_gps_alert_content) }
    private val alertTitle: TextView by lazy { findViewById<TextView>(R.id.layout_gps_alert_title) }
    private val alertDescription: TextView by lazy { findViewById<TextView>(R.id.layout_gps_alert_description) }
    private val alertButton: TextView by lazy { findViewById<TextView>(R.id.layout_gps_alert_button) }
    private val alertIcon: AutoMappedImageView by lazy { findViewById<AutoMappedImageView>(R.id.layout_gps_alert_icon) }
    private val alertContainer: View by lazy { findViewById<View>(R.id.layout_gps_alert_container) }

    /**
     * Display timestamp
     */
    var displayTimeStamp: Long = System.currentTimeMillis()
        /**
         * Set at construction and refreshed by both invalidateLayout and resetLayout. Only this
         * class writes it.
         */
        private set

    /**
     * Every color array holds two entries, read by the getters at DAY_INDEX or NIGHT_INDEX. This
     * one is never overwritten and is used only in applyTheme, as the content background resource.
     */
    @ColorRes
    private val parentBackgroundColors = arrayOf(R.color.eta_background_color_day, R.color.eta_background_color_night)

    /**
     * Both entries are replaced on every setTitle call, so these initial values apply only until a
     * title is set.
     */
    @ColorRes
    private val titleColors = arrayOf(R.color.cui_blue, R.color.cui_blue_2)

    @ColorRes
    private val descriptionColors = arrayOf(R.color.cui_grey_2, R.color.cui_white)

    @ColorRes
    private val iconColors = arrayOf(R.color.cui_blue, R.color.cui_blue_2)

    @DrawableRes
    private val actionBackgroundColors = arrayOf(
        R.drawable.gps_selector_background_button_border_grey_radius_14,
        R.drawable.gps_selector_background_button_border_white_radius_14
    )

    @DrawableRes
    private val actionColors = arrayOf(R.color.cui_selector_color_grey2_to_white, R.color.gps_marine_blue_three)

    @UiThread
    constructor(context: Context) : super(context) {
        // attachToRoot is true, so the inflated layout becomes a child of this FrameLayout and the
        // lazy lookups search inside it.
        LayoutInflater.from(context).inflate(R.layout.gps_layout_gps_header_alert, this, true)
    }

    @UiThread
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.gps_layout_gps_header_alert, this, true)
    }

    @UiThread
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.gps_layout_gps_header_alert, this, true)
    }

    /**
     * Resolves the string and delegates. The defaults are grey by day and white by night, which
     * differ from the initial titleColors.
     */
    fun setTitle(@StringRes titleRes: Int, @ColorRes colorResDay: Int = R.color.cui_grey_2, @ColorRes colorResNight: Int = android.R.color.white): HeaderAlertView {
        return setTitle(context.getString(titleRes), colorResDay, colorResNight)
    }

    fun setTitle(title: CharSequence, @ColorRes colorResDay: Int = R.color.cui_grey_2, @ColorRes colorResNight: Int = android.R.color.white): HeaderAlertView {
        // Stored rather than only applied, so a later night-mode switch through applyTheme
        // recolors the title with this pair.
        titleColors[DAY_INDEX] = colorResDay
        titleColors[NIGHT_INDEX] = colorResNight

        alertTitle.setTextColor(ContextCompat.getColor(context, titleColor))
        alertTitle.text = title
        alertTitle.visibility = VISIBLE
        return this
    }

    fun setDescription(@StringRes descriptionRes: Int, @ColorRes colorResDay: Int = R.color.cui_grey_2, @ColorRes colorResNight: Int = android.R.color.white): HeaderAlertView {
        return setDescription(context.getString(descriptionRes), colorResDay, colorResNight)
    }

    /**
     * Works like the CharSequence setTitle: the pair is stored for later theme switches, the color
     * for the current mode is applied, and the view is shown.
     */
    fun setDescription(description: CharSequence, @ColorRes colorResDay: Int = R.color.cui_grey_2, @ColorRes colorResNight: Int = android.R.color.white): HeaderAlertView {
        descriptionColors[DAY_INDEX] = colorResDay
        descriptionColors[NIGHT_INDEX] = colorResNight

        alertDescription.setTextColor(ContextCompat.getColor(context, descriptionColor))
        alertDescription.text = description
        alertDescription.visibility = VISIBLE

        return this
    }

    /**
     * By default both modes use the same grey, so the icon tint does not change on a theme switch
     * unless distinct colors are passed.
     */
    fun setIcon(@DrawableRes icon: Int, @ColorRes colorResDay: Int = R.color.cui_grey_2, @ColorRes colorResNight: Int = R.color.cui_grey_2): HeaderAlertView {

        iconColors[DAY_INDEX] = colorResDay
        iconColors[NIGHT_INDEX] = colorResNight

        alertIcon.setTintRes(iconColor)
        alertIcon.setImageResource(icon)
        alertIcon.visibility = VISIBLE

        return this
    }

    /**
     * The button takes no color parameters. Its background and text color always come from the
     * fixed action arrays.
     */
    fun setButtonText(@StringRes buttonText: Int, callback: () -> Unit): HeaderAlertView {
        return showAlertButton(context.getString(buttonText), callback)
    }

    private fun showAlertButton(buttonText: String, callback: () -> Unit): HeaderAlertView {
        alertButton.setBackgroundResource(actionBackgroundColor)
        alertButton.setTextColor(ContextCompat.getColor(context, actionColor))
        alertButton.text = buttonText
        // Each call replaces any earlier listener, so only the latest callback fires.
        alertButton.setOnClickListener { callback() }
        alertButton.visibility = VISIBLE

        return this
    }

    fun invalidateLayout(): HeaderAlertView {
        displayTimeStamp = System.currentTimeMillis()
        val alertTitleLayoutParams = alertTitle.layoutParams as RelativeLayout.LayoutParams
        val alertDescriptionLayoutParams = alertDescription.layoutParams as RelativeLayout.LayoutParams
        val alertContainerLayoutParams = alertContainer.layoutParams as RelativeLayout.LayoutParams

        // The checks run in priority order. Example: with the button and icon both visible, the
        // button branch wins and the container stays full width. addRule(verb, 0) removes a rule,
        // so every branch clears or sets each rule explicitly and no state carries over from an
        // earlier layout.
        if (alertButton.isVisible) {
            alertContainerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0)
            alertContainerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            alertTitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0)
            alertDescriptionLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0)
        } else if (alertIcon.isVisible) {
            alertContainerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            alertContainerLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            alertTitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0)
            alertDescriptionLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0)
        } else {
            alertContainerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0)
            alertContainerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            alertTitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            alertDescriptionLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        }

        // Reassigning the params makes the modified rules and width take effect.
        alertContainer.layoutParams = alertContainerLayoutParams
        alertDescription.layoutParams = alertDescriptionLayoutParams
        alertTitle.layoutParams = alertTitleLayoutParams
        return this
    }

    fun isDisplayed(): Boolean {
        // The alpha must be exactly 1.0f, so a view that is partly faded counts as not displayed.
        return visibility == VISIBLE && alpha == 1.0f
    }

    fun onNightModeChanged(nightMode: Boolean) {
        this.nightMode = nightMode
        applyTheme()
    }

    fun resetLayout(): HeaderAlertView {
        displayTimeStamp = System.currentTimeMillis()
        // Using GONE lets invalidateLayout's isVisible checks treat these parts as absent. Texts,
        // listener and stored colors are kept.
        alertTitle.isGone = true
        alertButton.isGone = true
        alertIcon.isGone = true
        alertDescription.isGone = true
        return this
    }

    /**
     * Each getter selects the night entry when nightMode is true and the day entry otherwise.
     */
    private val actionBackgroundColor: Int
        get() = actionBackgroundColors[if (nightMode) NIGHT_INDEX else DAY_INDEX]

    private val actionColor: Int
        get() = actionColors[if (nightMode) NIGHT_INDEX else DAY_INDEX]

    private val descriptionColor: Int
        get() = descriptionColors[if (nightMode) NIGHT_INDEX else DAY_INDEX]

    private val iconColor: Int
        get() = iconColors[if (nightMode) NIGHT_INDEX else DAY_INDEX]

    private val parentBackgroundColor: Int
        get() = parentBackgroundColors[if (nightMode) NIGHT_INDEX else DAY_INDEX]

    private val titleColor: Int
        get() = titleColors[if (nightMode) NIGHT_INDEX else DAY_INDEX]

    /**
     * Recolors every element, hidden ones included. The content background is set only here, so it
     * keeps the layout's own background until onNightModeChanged is called.
     */
    private fun applyTheme() {
        alertTitle.setTextColor(ContextCompat.getColor(context, titleColor))
        alertDescription.setTextColor(ContextCompat.getColor(context, descriptionColor))
        alertIcon.setTintRes(iconColor)
        alertButton.setBackgroundResource(actionBackgroundColor)
        alertButton.setTextColor(ContextCompat.getColor(context, actionColor))
        alertContent.setBackgroundResource(parentBackgroundColor)
    }

    companion object {
        const val DAY_INDEX = 0
        const val NIGHT_INDEX = 1
    }
}
