/*
 * Renders the navigation header that shows the next maneuver's icon, remaining step distance and
 * name. It observes two LiveData streams on the activity-scoped NavigationGPSViewModel: trip
 * progress updates the distance text and the formatter, and banner instructions redraw the icon
 * and the label. The views are bound in onCreateView before onViewCreated registers the observers,
 * because the observers write to those lateinit fields. A header click hides the keyboard and is
 * forwarded to a host callback. That callback is resolved in onAttach and cleared in onDetach.
 */
package com.calvevel.app.gps.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.mapbox.api.directions.v5.models.BannerInstructions
import com.mapbox.api.directions.v5.models.BannerText
import com.mapbox.navigation.base.formatter.DistanceFormatter
import com.calvevel.app.R
import com.calvevel.app.util.KeyboardUtil
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.mappygps.CalvevelGPSUtils
import com.calvevel.mappygps.utils.formatter.CalvevelDistanceFormatter
import com.calvevel.mappygps.viewmodel.navigation.NavigationGPSViewModel
import com.calvevel.mappygps.viewmodel.navigation.model.TripProgress
import com.calvevel.utils.StatusBarUtil

class TransverseNavigationHeaderFragment : Fragment() {

    /**
     * This is scoped to the activity, so the fragment reads the same navigation state as the other
     * screens in that activity.
     */
    private val navigationViewModel: NavigationGPSViewModel by activityViewModels()
    private lateinit var nextMoveIcon: AutoMappedImageView
    private lateinit var nextMoveDistance: TextView
    private lateinit var nextMoveName: TextView

    /**
     * This is replaced whenever a Begin progress arrives, so later distances use that trip's
     * formatting options.
     */
    private var distanceFormatter: DistanceFormatter? = null
    private var callback: TransverseNavigationHeaderCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A parent fragment that implements the callback takes precedence over the activity. If
        // neither implements it, callback stays null and clicks only hide the keyboard.
        val frag = when {
            parentFragment is TransverseNavigationHeaderCallback -> parentFragment
            activity is TransverseNavigationHeaderCallback -> activity
            else -> null
        }
        callback = (frag as? TransverseNavigationHeaderCallback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_transverse_navigation_header, container, false).apply {
            setOnClickListener { view -> handleHeaderClick(view) }
            nextMoveIcon = findViewById(R.id.fragment_transverse_navigation_header_next_move_icon)
            nextMoveDistance = findViewById(R.id.fragment_transverse_navigation_header_next_move_distance_text)
            nextMoveName = findViewById(R.id.fragment_transverse_navigation_header_next_move_name)
        }
    }

    /**
     * The host reference is dropped here so the fragment does not keep it after detaching.
     */
    override fun onDetach() {
        callback = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Top padding is set to the status bar height
        view.setPadding(view.paddingLeft,
                StatusBarUtil.getStatusBarHeight(view.context),
                view.paddingRight,
                view.paddingBottom)
        // Uses the formatter from the trip's Begin options if navigation already began. Otherwise
        // it uses the default CalvevelDistanceFormatter until a Begin arrives.
        distanceFormatter = createDistanceFormatter(navigationViewModel.navigationBegan)

        // A Begin only swaps the formatter; the visible text changes on the next Route. Arrival
        // uses invisible rather than gone, so the header keeps its layout space.
        navigationViewModel.tripProgress.observe(viewLifecycleOwner) { progress ->
            when (progress) {
                is TripProgress.Begin -> distanceFormatter = createDistanceFormatter(progress)
                is TripProgress.Route -> {
                    // This makes the text visible again in case an earlier Arrival hid it.
                    nextMoveDistance.apply {
                        isVisible = true
                        text = formatRemainingDistance(progress)
                    }
                }
                is TripProgress.Arrival -> nextMoveDistance.isInvisible = true
            }
        }

        // If the instructions have neither primary nor secondary text, the bitmap is null and the
        // icon is cleared.
        navigationViewModel.bannerInstructions.observe(viewLifecycleOwner) { instructions ->
            nextMoveIcon.setImageBitmap(createManeuverBitmap(instructions))
            CalvevelGPSUtils.fillLabelManeuver(nextMoveName, instructions.primary())
        }
    }

    private fun createDistanceFormatter(begin: TripProgress.Begin?): DistanceFormatter {
        // This falls back to a new CalvevelDistanceFormatter when begin is null, when it has no
        // option, or when the option has no formatter.
        return begin?.option?.distanceFormatter ?: CalvevelDistanceFormatter()
    }

    private fun createManeuverBitmap(instructions: BannerInstructions): Bitmap? {
        // The primary text is preferred; if it is missing, the icon is drawn from the secondary
        // text instead.
        val text = instructions.primary() ?: instructions.secondary() ?: return null

        return renderManeuverBitmap(text)
    }

    private fun formatRemainingDistance(progress: TripProgress.Route): Spannable? {
        // Any null in the leg, step or distance chain yields null, which empties the distance
        // text. The value is converted to Double for the formatter.
        val distanceRemaining = progress.progress.currentLegProgress?.currentStepProgress?.distanceRemaining
        return distanceRemaining?.let { distanceFormatter?.formatDistance(it.toDouble()) }
    }

    private fun handleHeaderClick(view: View) {
        KeyboardUtil.hideKeyBoard(view)
        callback?.onTransverseNavigationHeaderClick(view)
    }

    private fun renderManeuverBitmap(text: BannerText): Bitmap {
        // The bitmap is square, with both sides equal to this dimension in pixels.
        val dimension = resources.getDimensionPixelSize(R.dimen.poi_transverse_header_navigation_icon_size)
        val bitmap = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            // The current trip progress is read at draw time and may be null before any progress
            // has been posted.
            CalvevelGPSUtils.drawDrawableManeuver(resources, this, bannerText = text, trip = navigationViewModel.tripProgress.value)
        }

        return bitmap
    }

    /**
     * The parent fragment or the host activity implements this to react to header taps.
     */
    interface TransverseNavigationHeaderCallback {
        fun onTransverseNavigationHeaderClick(v: View)
    }

    companion object {

        @JvmStatic
        fun newInstance(): TransverseNavigationHeaderFragment = TransverseNavigationHeaderFragment().apply {
            arguments = Bundle()
        }
    }
}
