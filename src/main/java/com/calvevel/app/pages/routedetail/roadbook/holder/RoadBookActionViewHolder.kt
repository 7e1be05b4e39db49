/*
 * Renders one roadbook action as a RecyclerView row: a timeline column (line, marker, components),
 * distance and time, title and subtitles, a label, a call-to-action button, road and town signs,
 * POI counts, a collapsible transport summary and an outdoor block at arrival. bind passes the
 * context, wrapper and detail flag to a presenter built on this holder, and that presenter draws
 * the row through the RoadBookActionViewHolderView methods. Those methods share state across
 * calls: the pending Glide marker target, the transport list's expanded flag, its collapse helper
 * and the location tagged on the arrival container. Child views added to the dynamic containers
 * persist between bindings until reset or resetTransportSummary removes them.
 */
package com.calvevel.app.pages.routedetail.roadbook.holder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.calvevel.app.R
import com.calvevel.app.pages.card.block.BlockOutdoorViewHolder
import com.calvevel.app.pages.multipath.widget.components.BindComponentsModeHelper
import com.calvevel.app.pages.multipath.widget.components.CalvevelComponentsTextView
import com.calvevel.app.pages.routedetail.roadbook.wrapper.RoadBookActionWrapper
import com.calvevel.app.util.CollapsableOptionHelper
import com.calvevel.app.util.CalvevelOnClickListener
import com.calvevel.app.util.RoadBookResourceManager
import com.calvevel.app.util.TextUtil
import com.calvevel.app.view.DashedVerticalLine
import com.calvevel.common.model.LatLng
import com.calvevel.calvevel_common_ui.font.FiraRegularSpan
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookActionPOI
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookActionSignpostItem
import com.calvevel.webservices.resource.utils.json.route.Components
import com.calvevel.webservices.resource.utils.json.route.Mode

/**
 * The row inflates roadbook_section_action without attaching it to the parent. The holder also
 * acts as BlockOutdoorViewHolder.Listener so that the outdoor block it builds at arrival can route
 * openOutdoor back to this holder's listener.
 */
class RoadBookActionViewHolder(
        private val inflater: LayoutInflater,
        parent: ViewGroup,
        private val listener: Listener?
) : RecyclerView.ViewHolder(inflater.inflate(R.layout.roadbook_section_action, parent, false)), BlockOutdoorViewHolder.Listener, RoadBookActionViewHolderView {

    /**
     * Selects the padding set that displayTimelineIcons(iconRes, padding) applies to the marker.
     * STEP_MARKER and DEFAULT_MARKER read the same dimensions. NO sets all four paddings to zero.
     */
    enum class TimelineIconPadding {
        STEP_MARKER, ICON_MARKER, DEFAULT_MARKER, NO
    }

    /**
     * Built with this holder as its view; it receives onBind and then calls the display, hide and
     * add methods below.
     */
    private val presenter = RoadBookActionViewHolderPresenter(this)

    private val lineArrow: View = itemView.findViewById(R.id.roadbook_line_arrow)
    private val distanceContainer: View = itemView.findViewById(R.id.roadbook_action_distance_container)
    private val distanceText: TextView = itemView.findViewById(R.id.roadbook_action_distance)
    private val timeText: TextView = itemView.findViewById(R.id.roadbook_section_time)
    private val timeline: DashedVerticalLine = itemView.findViewById(R.id.roadbook_action_timeline)
    private val poiActionsContainer: ViewGroup = itemView.findViewById(R.id.route_poi_actions_container)
    private val routeCtaButton: Button = itemView.findViewById(R.id.route_cta_action)
    private val signContainer: ViewGroup = itemView.findViewById(R.id.route_actions_sign_container)
    private val arrivalOutdoorContainer: ViewGroup = itemView.findViewById(R.id.roadbook_section_outdoor_arrival_container)

    private val timelineMarker: ImageView = itemView.findViewById(R.id.roadbook_section_timeline_marker)
    private val timelineIcon: AutoMappedImageView = itemView.findViewById(R.id.roadbook_action_timeline_icon)
    /**
     * centerVertical is set once at construction, so it holds for every later bindComponents call
     * on this view.
     */
    private val timelineComponents = itemView.findViewById<CalvevelComponentsTextView>(R.id.roadbook_action_timeline_component).apply { centerVertical = true }

    private val instructionsContainer: ViewGroup = itemView.findViewById(R.id.roadbook_action_instructions_container)
    private val actionTitle: CalvevelComponentsTextView = itemView.findViewById(R.id.roadbook_action_title)
    private val actionSubtitles: CalvevelComponentsTextView = itemView.findViewById(R.id.roadbook_action_subtitles)
    /**
     * The Fira span is set once here. Both displayLabel and displayInstructions write into this
     * view, so whichever runs last decides its content.
     */
    private val label: CalvevelComponentsTextView = itemView.findViewById<CalvevelComponentsTextView>(R.id.roadbook_action_label).apply { typefaceSpan = FiraRegularSpan() }

    private val transportSummary: ViewGroup = itemView.findViewById(R.id.roadbook_action_transport_summary)
    private val transportSummaryHeaderBtn: AutoMappedImageView = itemView.findViewById(R.id.roadbook_action_transport_summary_header_btn)
    private val transportSummaryTitle: CalvevelComponentsTextView = itemView.findViewById(R.id.roadbook_action_transport_summary_title)
    private val transportSummaryList: LinearLayout = itemView.findViewById(R.id.roadbook_action_transport_summary_list)

    /**
     * Built by prepareTransportSummaryList and set to null by resetTransportSummary. While it is
     * null, clicks on the summary list do nothing.
     */
    private var collapsableHelper: CollapsableOptionHelper? = null

    /**
     * Glide target of the latest URL marker load. Both marker methods clear it first, so a bitmap
     * that arrives late from an earlier binding cannot overwrite the current marker.
     */
    private var markerTarget: CustomTarget<Bitmap>? = null

    /**
     * One pixel offset with two uses in setPadding: it is the negative top padding of a departure
     * row and the instructions' top margin when the distance is hidden.
     */
    private val textOffsetTop = itemView.resources.getDimensionPixelOffset(R.dimen.roadbook_vertical_timeline_text_offset_top)

    /**
     * Tracks whether the transport list is shown, so the animated show and hide only run when the
     * state actually changes.
     */
    private var transportListExpanded =false

    companion object {
        /**
         * Length of the scaleY expand and collapse of the transport list, in milliseconds.
         */
        private const val ANIMATION_DURATION = 200L
    }

    /**
     * The presenter runs first and fills the row. The row click listener is then replaced on every
     * bind, so it always captures the current action. With a null listener the click does nothing.
     */
    fun bind(detailedRoadBook: Boolean, actionWrapper: RoadBookActionWrapper) {
        presenter.onBind(itemView.context, actionWrapper, detailedRoadBook)
        val action = actionWrapper.action.roadBookAction
        itemView.setOnClickListener(CalvevelOnClickListener { listener?.onActionClick(action) })
    }

    override fun setPadding(departure: Boolean) {
        // A departure row is pulled up by the offset: for an offset of 8 px the top padding
        // becomes -8. Every other row gets 0, and the left, right and bottom padding stay as they
        // are.
        val topPadding = if (departure) -textOffsetTop else 0
        itemView.setPadding(itemView.paddingLeft, topPadding, itemView.paddingRight, itemView.paddingBottom)

        // Manage instructions container top margin
        val layoutParams = instructionsContainer.layoutParams as RelativeLayout.LayoutParams
        // This reads the distance container's current visibility, so it must run after
        // displayDistance or hideDistance for the same row. Otherwise it uses the state left by
        // the previous binding.
        layoutParams.topMargin = if (distanceContainer.visibility == View.GONE) textOffsetTop else 0
    }

    /**
     * Empties and hides the POI, sign and outdoor containers, hides the timeline components and
     * icon, and nulls the outdoor tag so that showOutdoor rejects a location from an earlier
     * binding. The title, the CTA and the transport list are left for their own display, hide or
     * reset methods.
     */
    override fun reset() {
        timelineIcon.visibility = View.GONE
        poiActionsContainer.removeAllViews()
        poiActionsContainer.visibility = View.GONE
        signContainer.removeAllViews()
        signContainer.visibility = View.GONE
        arrivalOutdoorContainer.tag = null
        arrivalOutdoorContainer.removeAllViews()
        arrivalOutdoorContainer.visibility = View.GONE
        timelineComponents.visibility = View.GONE
    }

    /**
     * The GPS button always uses the blue tint, and its click listener is replaced on each call.
     */
    override fun displayGPSAction(gpsLabel: String, actionWrapper: RoadBookActionWrapper) {
        routeCtaButton.text = gpsLabel
        applyTintedCtaStyle(routeCtaButton, ResourcesCompat.getColor(routeCtaButton.resources, R.color.cui_blue, null))
        routeCtaButton.visibility = View.VISIBLE
        routeCtaButton.setOnClickListener(CalvevelOnClickListener { listener?.onGpsClicked(actionWrapper) })
    }

    override fun displayLabel(label: String?) {
        this.label.text = label
        // Visibility follows the resulting text, so a null or empty label hides the view.
        this.label.visibility = if (this.label.text.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun displayInstructions(instructions: List<Mode>) {
        BindComponentsModeHelper.bindComponentsModes(label, instructions, false)
        // Same rule as displayLabel: if the modes produce no text, the label is hidden.
        label.visibility = if (label.text.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun displayTime(dateTime: String) {
        timeText.text = dateTime
        timeText.visibility = View.VISIBLE
    }

    override fun hideTime() {
        // INVISIBLE keeps the time's space so the columns stay aligned. hideDistance uses GONE
        // instead, which also changes the margin that setPadding picks.
        timeText.visibility = View.INVISIBLE
    }

    override fun displayDistance(distanceLabel: String) {
        distanceText.text = distanceLabel
        distanceContainer.visibility = View.VISIBLE
    }

    override fun hideDistance() {
        distanceContainer.visibility = View.GONE
    }

    /**
     * Subtitles are optional: an empty list hides that view. Either way the arrow is then
     * realigned to match what is visible.
     */
    override fun displayActionTitle(components: List<Components>, subtitles: List<Mode>) {
        actionTitle.bindComponents(components)
        actionTitle.visibility = View.VISIBLE

        if (subtitles.isNotEmpty()) {
            BindComponentsModeHelper.bindComponentsModes(actionSubtitles, subtitles, false)
            actionSubtitles.visibility = View.VISIBLE
        } else {
            actionSubtitles.visibility = View.GONE
        }
        updateActionTitleLayout()
    }

    /**
     * updateActionTitleLayout runs after the text is set, so the arrow follows whatever visibility
     * the title and subtitle views end up with.
     */
    override fun displaySpecialActionTitle(title: String?, subTitles: String?) {
        TextUtil.setText(actionTitle, title)
        TextUtil.setText(actionSubtitles, subTitles)
        updateActionTitleLayout()
    }

    override fun hideActionTitle() {
        actionTitle.visibility = View.GONE
        actionSubtitles.visibility = View.GONE
        updateActionTitleLayout()
    }

    /**
     * A valid color tints the button. A null or unparseable color falls back to the default style
     * through applyRouteCtaColor.
     */
    override fun displayDeepLinkAction(actionLabel: String, actionWrapper: RoadBookActionWrapper, color: String?) {
        routeCtaButton.text = actionLabel
        applyRouteCtaColor(color)
        routeCtaButton.visibility = View.VISIBLE
        routeCtaButton.setOnClickListener(CalvevelOnClickListener { listener?.onPartnerLinkClicked(actionWrapper) })
    }

    override fun displayTimeline(lineStyle: DashedVerticalLine.LineStyle, colorCode: String?) {
        // A null code yields null through let. An invalid code such as "#12" makes parseColor
        // throw, which is logged and yields null. Both cases fall back to the default timeline
        // color, while "#FF0000" gives opaque red.
        val colorInt = try {
            colorCode?.let { Color.parseColor(it) }
        } catch (e: Exception) {
            Logger.e(e.message)
            null
        } ?: ContextCompat.getColor(timeline.context, R.color.cui_roadbook_timeline_default_color)
        timeline.setLine(lineStyle, colorInt)
        timeline.visibility = View.VISIBLE
    }

    override fun displayDefaultTimeline() {
        timeline.setLine(DashedVerticalLine.LineStyle.SOLID, ContextCompat.getColor(timeline.context, R.color.cui_roadbook_timeline_default_color))
        timeline.visibility = View.VISIBLE
    }

    override fun displayTimelineComponents(components: List<Components>) {
        timelineComponents.visibility = View.VISIBLE
        // Visibility is set before binding, so the components view shows even when the list is
        // empty.
        timelineComponents.bindComponents(components, 1)
    }

    override fun displayTimelineIcon(action: RoadBookAction) {
        RoadBookResourceManager.setIcon(timelineIcon.context, action, timelineIcon)
    }

    override fun hideTimeline() {
        // INVISIBLE rather than GONE keeps the timeline column's width for alignment.
        timeline.visibility = View.INVISIBLE
    }

    /**
     * Any previous URL load is cancelled before the new one starts. The marker is made visible at
     * once, showing the placeholder with default padding until the bitmap or the error drawable
     * arrives.
     */
    override fun displayTimelineIcons(iconUrl: String) {
        Glide.with(timelineMarker).clear(markerTarget)
        markerTarget = Glide.with(timelineMarker)
                .asBitmap()
                .placeholder(R.drawable.round_roadbook_mode)
                .error(R.drawable.round_roadbook_mode)
                .load(iconUrl)
                .into(object : CustomTarget<Bitmap>() {
                    // A loaded bitmap gets icon padding, the same as ICON_MARKER in the resource
                    // overload.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        timelineMarker.setImageBitmap(resource)
                        applyIconMarkerPadding()
                        timelineMarker.postInvalidate()
                    }

                    override fun onLoadStarted(placeholder: Drawable?) {
                        super.onLoadStarted(placeholder)
                        timelineMarker.setImageDrawable(placeholder)
                        applyDefaultMarkerPadding()
                        timelineMarker.postInvalidate()
                    }

                    // Glide calls this when the target is cleared, for example by the next marker
                    // call. The view then returns to the placeholder with default padding.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        timelineMarker.setImageDrawable(placeholder)
                        applyDefaultMarkerPadding()
                        timelineMarker.postInvalidate()
                    }

                    // The error drawable is the same round mode drawable as the placeholder, so a
                    // failed load looks like a marker that is still loading.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        timelineMarker.setImageDrawable(errorDrawable)
                        applyDefaultMarkerPadding()
                        timelineMarker.postInvalidate()
                    }
                })
        timelineMarker.visibility = View.VISIBLE
    }

    override fun displayTimelineIcons(@DrawableRes iconRes: Int, padding: TimelineIconPadding) {
        // Nulling the target after clearing it means the next call clears nothing, and no URL
        // bitmap can replace this resource.
        Glide.with(timelineMarker).clear(markerTarget)
        markerTarget = null
        timelineMarker.setImageResource(iconRes)
        when (padding) {
            TimelineIconPadding.STEP_MARKER -> applyStepMarkerPadding()
            TimelineIconPadding.ICON_MARKER -> applyIconMarkerPadding()
            TimelineIconPadding.DEFAULT_MARKER -> applyDefaultMarkerPadding()
            TimelineIconPadding.NO -> timelineMarker.setPadding(0, 0, 0, 0)
        }
        timelineMarker.visibility = View.VISIBLE
    }

    override fun hideTimelineIcon() {
        timelineMarker.visibility = View.INVISIBLE
    }

    /**
     * The title is bound whatever the flag. The header toggle button shows only when there are
     * line stops to expand.
     */
    override fun displayTransportSummary(components: List<Components>, hasLineStops: Boolean) {
        transportSummaryTitle.bindComponents(components)
        transportSummary.visibility = View.VISIBLE
        transportSummaryHeaderBtn.visibility = if (hasLineStops) View.VISIBLE else View.GONE
    }

    override fun hideTransportSummary() {
        transportSummary.visibility = View.GONE
    }

    /**
     * root is expected to be a transport sign inflated by addTransportSign. Line signs get a
     * trailing space, so "12" is shown as "12 ".
     */
    override fun addLineSignpost(root: View, signpost: RoadBookActionSignpostItem) {
        val signContainer = root.findViewById(R.id.roadbook_action_town_sign_container) as ViewGroup
        val signView = inflater.inflate(R.layout.roadbook_section_action_transport_sign_line, signContainer, false) as TextView
        signView.text = String.format("%s ", signpost.value)
        applySignpostStyle(signView, signpost)
        signContainer.addView(signView)
    }

    /**
     * Route number signs show the raw value with no trailing space, unlike line signs.
     */
    override fun addRouteSignpost(root: View, signpost: RoadBookActionSignpostItem) {
        val signContainer = root.findViewById(R.id.roadbook_action_route_sign_container) as ViewGroup
        val signView = inflater.inflate(R.layout.roadbook_section_action_transport_sign_number, signContainer, false) as TextView
        signView.text = signpost.value
        applySignpostStyle(signView, signpost)
        signContainer.addView(signView)
    }

    /**
     * The count is turned into text by string concatenation (3 becomes "3"), and the icon is
     * looked up by type in the generic mapping.
     */
    override fun addPoiActionView(type: String, number: Int) {
        val actionView = inflater.inflate(R.layout.roadbook_poi_action_item, poiActionsContainer, false)
        val poiTextView = actionView.findViewById(R.id.roadbook_poi_text) as TextView
        val poiImage = actionView.findViewById(R.id.roadbook_poi_vector) as AutoMappedImageView
        poiTextView.text = "" + number
        poiImage.setImageFromMapping(AutoMappedImageView.FILE.generic, type)
        poiActionsContainer.addView(actionView)
    }

    /**
     * The animated path runs only when the list is expanded. Any other call hides it at once and
     * clears the flag.
     */
    override fun hideTransportSummaryList(animate: Boolean) {
        if (animate && transportListExpanded) {
            transportListExpanded=false
            // A pivot at the top makes the list shrink upward toward its header.
            transportSummaryList.pivotY = 0f
            transportSummaryList.animate()
                    .scaleY(0f)
                    .setDuration(ANIMATION_DURATION)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            transportSummaryList.visibility = View.GONE
                        }
                        override fun onAnimationCancel(animation: Animator?) {
                            // A cancelled collapse still ends with the list GONE.
                            onAnimationEnd(animation)
                        }
                    })
                    .start()
        } else {
            transportListExpanded = false
            transportSummaryList.visibility = View.GONE
        }
    }

    override fun displayTransportSummaryList(animate: Boolean) {
        // Expands from scale 0 to full height. setListener(null) removes the collapse listener,
        // since the animator keeps its listener; without this, the end of the expand would run the
        // collapse's onAnimationEnd and hide the list.
        if (animate && !transportListExpanded) {
            transportListExpanded=true
            transportSummaryList.pivotY = 0f
            transportSummaryList.scaleY = 0f
            transportSummaryList.visibility = View.VISIBLE
            transportSummaryList.animate()
                    .scaleY(1f)
                    .setDuration(ANIMATION_DURATION)
                    .setListener(null)
                    .start()
        } else {
            transportListExpanded = true
            // scaleY is reset to 1 because an earlier animated collapse leaves it at 0.
            transportSummaryList.scaleY = 1f
            transportSummaryList.visibility = View.VISIBLE
        }
    }

    /**
     * One item view is added per mode. The list grows until resetTransportSummary empties it.
     */
    override fun addTransportSummaryView(actionWrapper: RoadBookActionWrapper, mode: Mode) {
        val transportSummaryItem = TransportSummaryItemView(transportSummary.context)
        transportSummaryItem.bind(actionWrapper, mode)
        transportSummaryList.addView(transportSummaryItem)
    }

    /**
     * The tag records the only location that showOutdoor will accept for this binding.
     */
    override fun prepareArrivalOutdoor(calvevelLocation: CalvevelLocation?) {
        arrivalOutdoorContainer.tag = calvevelLocation
    }

    override fun showOutdoor(calvevelLocation: CalvevelLocation) {
        // The block is built at most once per binding (no children yet), and only for the location
        // that prepareArrivalOutdoor tagged. After reset the tag is null, so nothing matches.
        if (arrivalOutdoorContainer.childCount == 0 && arrivalOutdoorContainer.tag == calvevelLocation) {
            arrivalOutdoorContainer.visibility = View.VISIBLE
            val inflater = LayoutInflater.from(arrivalOutdoorContainer.context)
            // This holder is passed as the outdoor block's listener, so its open request goes
            // through openOutdoor below.
            val holder = BlockOutdoorViewHolder(arrivalOutdoorContainer, inflater, true, false, true, this)
            holder.bind(null, calvevelLocation, null, null, null, null)
            arrivalOutdoorContainer.addView(holder.itemView)
        }
    }

    override fun openOutdoor(position: LatLng) {
        listener?.openOutdoor(position)
    }

    override fun hideCTAAction() {
        routeCtaButton.visibility = View.GONE
    }

    /**
     * The sign is added and shown before the callback receives it. The callback can then fill its
     * inner town and route containers through addLineSignpost and addRouteSignpost.
     */
    override fun addTransportSign(onTransportSignAdded: (View) -> Unit) {
        val signView = inflater.inflate(R.layout.roadbook_section_action_transport_sign, signContainer, false)
        signContainer.addView(signView)
        signContainer.visibility = View.VISIBLE
        onTransportSignAdded(signView)
    }

    override fun addEnterTownSign(town: String) {
        addTownSignView(R.layout.roadbook_section_action_town_enter, R.id.roadbook_action_town_enter_lb, town)
    }

    override fun addExitTownSign(town: String) {
        addTownSignView(R.layout.roadbook_section_action_town_exit, R.id.roadbook_action_town_exit_lb, town)
    }

    /**
     * Clears the items, the expanded flag, both click listeners and the helper, so the next
     * binding starts collapsed with no toggle.
     */
    override fun resetTransportSummary() {
        transportSummaryList.removeAllViews()
        transportSummaryList.visibility = View.GONE
        transportListExpanded = false
        transportSummary.setOnClickListener(null)
        transportSummaryList.setOnClickListener(null)
        collapsableHelper = null
    }

    /**
     * The helper starts collapsed when stations are not expanded. Each toggle request reports the
     * new collapsed state to the caller's lambda rather than changing the list here.
     */
    override fun prepareTransportSummaryList(transportStationsExpanded: Boolean, onVisibilityChangedRequested: (Boolean) -> Unit) {
        collapsableHelper = CollapsableOptionHelper(
                transportSummary,
                null,
                transportSummaryHeaderBtn,
                !transportStationsExpanded,
                object : CollapsableOptionHelper.CollapsableCallback {
                    override fun onVisibilityChangeRequested(view: View?, collapsed: Boolean) {
                        onVisibilityChangedRequested.invoke(collapsed)
                    }
                })

        // Clicking the list itself also toggles, through the holder's helper if one is set.
        transportSummaryList.setOnClickListener { onTransportSummaryClicked(this, it) }
    }

    /**
     * Clicking the POI row reports the whole POI list and this action's index.
     */
    override fun displayPOIActionView(actionPOIList: List<RoadBookActionPOI>, index: Int) {
        poiActionsContainer.visibility = View.VISIBLE
        poiActionsContainer.setOnClickListener(CalvevelOnClickListener{listener?.onStepInfoClicked(actionPOIList, index)})
    }

    /**
     * Shared by the enter and exit town signs: it inflates the given layout, fills its label and
     * appends it, making the sign container visible.
     */
    private fun addTownSignView(@LayoutRes layoutId: Int, @IdRes textViewId: Int, text: String) {
        val signView = inflater.inflate(layoutId, signContainer, false)
        val label = signView.findViewById(textViewId) as TextView
        label.text = text
        signContainer.addView(signView)
        signContainer.visibility = View.VISIBLE
    }

    /**
     * Null or empty colors are skipped, and styleInt is passed as the typeface style.
     */
    private fun applySignpostStyle(signView: TextView, item: RoadBookActionSignpostItem) {
        item.foregroundColor?.let {
            if (!it.isNullOrEmpty()) {
                signView.setTextColor(Color.parseColor(it))
            }
        }
        item.backgroundColor?.let {
            if (!it.isNullOrEmpty()) {
                signView.setBackgroundColor(Color.parseColor(it))
            }
        }
        signView.setTypeface(signView.typeface, item.styleInt)
    }

    private fun applyRouteCtaColor(color: String?) {
        // parseColor(null) and malformed strings both throw. Catching Throwable turns either into
        // null, so "#00AA00" tints the button while null gives the default style.
        val colorToApply = try {
            Color.parseColor(color)
        } catch (exception: Throwable) {
            null
        }
        if (colorToApply != null) {
            applyTintedCtaStyle(routeCtaButton, colorToApply)
        } else {
            applyDefaultCtaStyle(routeCtaButton)
        }
    }

    // Default CTA look: untinted rounded background and white-to-green text
    private fun applyDefaultCtaStyle(routeAction: TextView) {
        routeAction.setTextColor(ContextCompat.getColorStateList(routeAction.context, R.color.selector_color_white_to_green_text))
        routeAction.setBackgroundResource(R.drawable.selector_background_button_radius_14)
        // Clearing the filter removes the tint a previous applyTintedCtaStyle might have left on
        // the background.
        routeAction.background.clearColorFilter()
    }

    // Tints the CTA background with the given color; text uses it when pressed, selected or focused
    private fun applyTintedCtaStyle(routeAction: TextView, color: Int) {
        routeAction.setBackgroundResource(R.drawable.selector_background_button_tintable_black_radius_14)
        // The color is combined with the drawable using PorterDuff ADD.
        routeAction.background.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.ADD))
        // The first matching state wins, so the empty set must come last as the fallback. A
        // pressed button shows the tint color, and an idle one shows white text.
        val states = arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_focused),
                IntArray(0)
        )
        val colors = intArrayOf(
                color,
                color,
                color,
                Color.WHITE
        )
        val colorStateList = ColorStateList(states, colors)
        routeAction.setTextColor(colorStateList)
    }

    private fun updateActionTitleLayout() {
        // With a title, the arrow spans from the title's top to the bottom of the subtitles if
        // they are visible, or of the title. Without a title, the arrow is centered vertically.
        val layoutParams = lineArrow.layoutParams as RelativeLayout.LayoutParams
        if (actionTitle.visibility == View.VISIBLE) {
            layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL)
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, actionTitle.id)
            val anchorView: View = if (actionSubtitles.isVisible) actionSubtitles else actionTitle
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, anchorView.id)
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            layoutParams.removeRule(RelativeLayout.ALIGN_TOP)
            layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM)
        }
        // Assigning the params back makes the view request a new layout with the changed rules.
        lineArrow.layoutParams = layoutParams
    }

    private fun onTransportSummaryClicked(actionViewHolder: RoadBookActionViewHolder, view: View) {
        // Does nothing when no helper has been prepared.
        actionViewHolder.collapsableHelper?.toggleCollapsed()
    }

    /**
     * Used for placeholders and errors, and for DEFAULT_MARKER. It reads the step marker
     * dimensions, the same as applyStepMarkerPadding.
     */
    private fun applyDefaultMarkerPadding() {
        val resources = timelineMarker.resources
        val horizontalPadding = resources.getDimensionPixelOffset(R.dimen.roadbook_vertical_timeline_step_marker_padding_horizontal)
        val topPadding = resources.getDimensionPixelOffset(R.dimen.roadbook_vertical_timeline_step_marker_padding_top)
        val bottomPadding = resources.getDimensionPixelOffset(R.dimen.roadbook_vertical_timeline_step_marker_padding_bottom)
        timelineMarker.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding)
    }

    /**
     * Icon dimensions, used for loaded bitmaps and for ICON_MARKER.
     */
    private fun applyIconMarkerPadding() {
        val resources = timelineMarker.resources
        val horizontalPadding = resources.getDimensionPixelOffset(R.dimen.roadbook_vertical_timeline_icon_padding_horizontal)
        val topPadding = resources.getDimensionPixelOffset(R.dimen.roadbook_vertical_timeline_icon_padding_top)
        val bottomPadding = resources.getDimensionPixelOffset(R.dimen.roadbook_vertical_timeline_icon_padding_bottom)
        timelineMarker.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding)
    }

    private fun applyStepMarkerPadding() {
        val resources = timelineMarker.resources
        val horizontalPadding = resources.getDimensionPixelOffset(R.dimen.roadbook_vertical_timeline_step_marker_padding_horizontal)
        val topPadding = resources.getDimensionPixelOffset(R.dimen.roadbook_vertical_timeline_step_marker_padding_top)
        val bottomPadding = resources.getDimensionPixelOffset(R.dimen.roadbook_vertical_timeline_step_marker_padding_bottom)
        timelineMarker.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding)
    }

    /**
     * Every call goes through the nullable listener, so a holder built without one ignores row,
     * CTA, POI and outdoor events.
     */
    interface Listener {
        fun onActionClick(action: RoadBookAction)

        fun onPartnerLinkClicked(actionWrapper: RoadBookActionWrapper)

        fun openOutdoor(position: LatLng)

        fun onStepInfoClicked(actionPOIList: List<RoadBookActionPOI>, index: Int)

        fun onGpsClicked(actionWrapper: RoadBookActionWrapper)
    }
}
