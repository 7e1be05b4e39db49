/*
 * Binds one alert info card layout and drives its look and events. It looks up its child views
 * once, sends activate-button, card and switch events to an optional listener, and offers setters
 * for the title, days, time, transport and addresses. The enabled flags decide whether the map and
 * compound drawables are grayed out. Alert availability switches between the activate button and
 * the detail container with its switch. While the layout listener is attached, the background
 * map's height follows the card's height.
 */
package com.calvevel.app.pages.home.footer.alerting

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.calvevel.app.R
import com.calvevel.calvevel_common_ui.ThemeUtil
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan

/**
 * Every child view is resolved from root once at construction, so root must already hold the whole
 * layout.
 */
class MyAlertingInfoContainer(root: View, tag: String) {

    /**
     * This is resolved through the title view, and setJourneyTitleId and setJourneyLabels use it
     * to look up strings.
     */
    val context: Context
        get() = titleView.context
//////////////////////////////////////////////
// region ATTRIBUTS
//////////////////////////////////////////////

    private val titleView: TextView = root.findViewById(R.id.my_alerting_info_title)
    private val dotView: View = root.findViewById(R.id.my_alerting_info_dot_view)
    private val alertSwitch: SwitchCompat = root.findViewById(R.id.my_alerting_info_switch)
    private val backgroundMap: ImageView = root.findViewById(R.id.my_alerting_info_background_map)
    private val cardView: CardView = root.findViewById(R.id.my_alerting_info_card_view)
    private val departureContainer: ViewGroup =
        root.findViewById(R.id.my_alerting_info_departure_container)
    private val arrivalContainer: ViewGroup =
        root.findViewById(R.id.my_alerting_info_arrival_container)
    private val departureLabel: TextView = root.findViewById(R.id.my_alerting_info_departure_label)
    private val departureAddress: TextView =
        root.findViewById(R.id.my_alerting_info_departure_address)
    private val arrivalLabel: TextView = root.findViewById(R.id.my_alerting_info_arrival_label)
    private val arrivalAddress: TextView = root.findViewById(R.id.my_alerting_info_arrival_address)
    private val activateButton: Button = root.findViewById(R.id.my_alerting_info_activate)
    private val container: LinearLayout = root.findViewById(R.id.my_alerting_info_container)
    private val transportText: TextView = root.findViewById(R.id.my_alerting_info_type_transport)
    private val calendarText: TextView = root.findViewById(R.id.my_alerting_info_calendar)
    private val timeText: TextView = root.findViewById(R.id.my_alerting_info_time)
    /**
     * While null, clicks and switch changes are simply dropped.
     */
    var listener: MyAlertingInfoListener? = null
//endregion

    private val layoutChangeListener =
        View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> onCardLayoutChange(v) }

    //////////////////////////////////////////////
// region INITIALIZATION
//////////////////////////////////////////////

    init {
        // The three handlers only forward to the listener, so no state is kept here.
        activateButton.setOnClickListener { onActivateClick(it) }
        cardView.setOnClickListener { onParentClick(it) }
        // Android also calls this when the checked state changes in code, so setSwitchCheck
        // reaches listener.onActivate as well.
        alertSwitch.setOnCheckedChangeListener { compound, checked ->
            onSwitchCheckedChange(
                compound,
                checked
            )
        }

        // The corner radius dimension sets the rounding, applied after the map image is cropped to
        // fill the view.
        val margin = root.resources.getDimensionPixelOffset(R.dimen.my_alerting_info_map_corner_radius)
        Glide.with(backgroundMap).load(R.drawable.background_plan)
            .transform(CenterCrop(), RoundedCorners(margin))
            .into(backgroundMap)


        // The card starts disabled with address views enabled and empty texts, and the activate
        // button shows instead of the details.
        resetView()
        root.tag = tag
    }


//endregion


///////////////////////////
// region INTERFACE PUBLIC
///////////////////////////

    fun setSwitchCheck(isChecked: Boolean) {
        // This calls listener.onActivate through the switch callback whenever the value really
        // changes.
        alertSwitch.isChecked = isChecked
    }

    /**
     * Sizing runs at once in case the card is already laid out. Removing before adding keeps
     * repeated calls from registering the listener twice.
     */
    fun addOnLayoutChangeListenerCardView() {
        updateMapHeight(cardView)
        cardView.removeOnLayoutChangeListener(layoutChangeListener)
        cardView.addOnLayoutChangeListener(layoutChangeListener)
    }

    /**
     * This undoes addOnLayoutChangeListenerCardView: the map goes back to wrap_content and stops
     * following the card.
     */
    fun removeOnLayoutChangeListenerCardView() {
        // Reset height
        backgroundMap.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        backgroundMap.requestLayout()
        cardView.removeOnLayoutChangeListener(layoutChangeListener)
    }

    fun resetView() {
        setEnable(false, true)
        setJourneyAddress(null, null, false)
        setDaysTitle("")
        setTimeTitle("")
        // A null drawable clears any top compound drawable from the transport text.
        setTransportText("", null)
    }

    fun setDaysTitle(title: String) {
        calendarText.text = title
    }

    /**
     * enable covers the container, the three texts and the map. isEnableAddress only covers the
     * dot and the address containers, so addresses can stay enabled while the rest is grayed.
     */
    fun setEnable(enable: Boolean, isEnableAddress: Boolean) {
        container.isEnabled = enable
        transportText.isEnabled = enable
        calendarText.isEnabled = enable
        timeText.isEnabled = enable
        dotView.isEnabled = isEnableAddress
        departureContainer.isEnabled = isEnableAddress
        arrivalContainer.isEnabled = isEnableAddress
        backgroundMap.isEnabled = enable
        // isEnabled was set just above, so the gray filter is applied exactly when enable is
        // false.
        backgroundMap.setColorFilter(if (backgroundMap.isEnabled) null else ThemeUtil.GRAY_FILTER)

        // Tint compound drawables
        tintCompoundDrawables(transportText)
        // Tinting must come after the isEnabled assignments because tintCompoundDrawables reads
        // each text view's current state.
        tintCompoundDrawables(timeText)
        tintCompoundDrawables(calendarText)
    }

    /**
     * When unavailable, the address texts are cleared. The switch becomes INVISIBLE rather than
     * GONE, so it still takes up layout space.
     */
    fun setJourneyAddress(start: String?, end: String?, isAlertAvailable: Boolean) {
        if (isAlertAvailable) {
            activateButton.visibility = View.GONE
            container.visibility = View.VISIBLE
            departureAddress.text = start
            arrivalAddress.text = end
            departureAddress.visibility = View.VISIBLE
            arrivalAddress.visibility = View.VISIBLE
            alertSwitch.visibility = View.VISIBLE
        } else {
            activateButton.visibility = View.VISIBLE
            container.visibility = View.GONE
            departureAddress.text = ""
            arrivalAddress.text = ""
            departureAddress.visibility = View.GONE
            arrivalAddress.visibility = View.GONE
            alertSwitch.visibility = View.INVISIBLE
        }
    }

    /**
     * Both arguments must be string resource ids, which are turned into text before the labels are
     * built.
     */
    fun setJourneyTitleId(startTitle: Int, endTitle: Int) {
        val start = context.getString(startTitle)
        val end = context.getString(endTitle)
        setJourneyLabels(start, end)
    }

    fun setTimeTitle(title: String) {
        timeText.text = title
    }

    fun setTitle(@StringRes title: Int) {
        titleView.setText(title)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * The filter depends on transportText's current enabled state. A later setEnable tints it
     * again through tintCompoundDrawables.
     */
    fun setTransportText(title: String, drawableTop: Drawable?) {
        drawableTop?.setColorFilter(
            if (transportText.isEnabled) null else ThemeUtil.GRAY_FILTER
        )
        transportText.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null)
        transportText.text = title
    }
//endregion

////////////////////
// region LISTENER
////////////////////

    private fun onActivateClick(view: View) {
        listener?.onClickActivate()
    }

    private fun onParentClick(view: View) {
        listener?.onClickParent()
    }

    private fun onSwitchCheckedChange(compound: CompoundButton?, checked: Boolean) {
        listener?.onActivate(checked)
    }

    private fun onCardLayoutChange(view: View) {
        updateMapHeight(view)
    }
//endregion

////////////////////
// region INTERNAL
////////////////////

    private fun updateMapHeight(view: View) {
        // Before the first layout the height is 0, and skipping that case keeps the map from
        // collapsing. For example, a 300 px card with a 16 px top margin and an 8 px map margin
        // gives a 324 px map.
        if (view.height > 0) {
            // The card's layout params must be MarginLayoutParams, or this cast throws.
            val top = (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin
            // Apply height
            backgroundMap.layoutParams.height = view.height + top +
                    view.resources.getDimensionPixelOffset(R.dimen.my_alerting_info_map_margin)
            backgroundMap.requestLayout()
        }
    }

    /**
     * Only the appended address gets the span, not the prefix. For example, with a four-character
     * prefix the space puts the start at index 5, and the span runs from there to the end.
     */
    private fun setJourneyLabels(start: String, end: String) {
        val departure =
            SpannableStringBuilder(context.getString(R.string.my_alerting_from))
        departure.append(" ")
        val departureBuilderStart = departure.length
        departure.append(start)
        departure.setSpan(
            FiraMediumSpan(),
            departureBuilderStart,
            departure.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // This builds the arrival label the same way, with its own prefix and span bounds.
        val arrival =
            SpannableStringBuilder(context.getString(R.string.my_alerting_to)).apply {
                append(" ")
                val arrivalBuilderStart = length
                append(end)
                setSpan(
                    FiraMediumSpan(),
                    arrivalBuilderStart,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

        departureLabel.text = departure
        arrivalLabel.text = arrival
    }

    private fun tintCompoundDrawables(textView: TextView) {
        val drawables = textView.compoundDrawables
        // compoundDrawables normally holds left, top, right and bottom. Any other size leaves the
        // drawables untinted.
        if (drawables.size != 4) {
            return
        }
        // Tint each drawable
        drawables.forEach {
            // mutate gives the drawable its own state, so the filter does not leak to other views
            // that share the same resource.
            it?.mutate()
            it?.colorFilter =
                if (textView.isEnabled) null else ThemeUtil.GRAY_FILTER
        }
        // Apply tint
        textView.setCompoundDrawablesWithIntrinsicBounds(
            drawables[0],
            drawables[1],
            drawables[2],
            drawables[3]
        )
    }

//endregion
}
