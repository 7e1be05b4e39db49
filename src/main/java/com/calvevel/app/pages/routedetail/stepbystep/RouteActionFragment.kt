/*
 * Shows one road-book action as a card with a text label, an icon and, when the presenter supplies
 * a panorama id, an outdoor preview image loaded with Glide. The fragment acts as a passive view.
 * Arguments built by newInstance are unpacked in onCreate and handed to RouteActionPresenter,
 * which then calls the view methods here to set text, load the icon, request a location and show
 * or hide the preview. Clicks on the card and on the preview go to the presenter first and reach
 * the parent fragment through StepByStepSummaryListener. A per-instance flag and a counter shared
 * by all instances track which previews are still loading.
 */
package com.calvevel.app.pages.routedetail.stepbystep

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBaseFragment
import com.calvevel.app.pages.multipath.MyPositionType
import com.calvevel.app.util.CalvevelClickListener
import com.calvevel.app.util.RoadBookResourceManager
import com.calvevel.common.model.LatLng
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.panoramic.OutdoorUrlProvider
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.requests.GetLocationByCoordinatesRequest
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction
import com.calvevel.webservices.resource.store.LocationStore
import kotlin.jvm.JvmStatic

class RouteActionFragment : CalvevelBaseFragment(), RouteActionView {

    // view
    private lateinit var root: View
    private lateinit var routeAction: TextView
    private lateinit var routeActionOutdoor: AutoMappedImageView
    // listeners
    private var listener: StepByStepSummaryListener? = null
    // presenter
    private val presenter = RouteActionPresenter(this)
    // whether this fragment's outdoor preview is counted in outdoorViewLoadingCounter
    private var outdoorLoading = false

    /**
     * Reads through root, so it only works after onCreateView has run; calling it earlier throws
     * because root is lateinit.
     */
    override fun getMyLocation(): String = root.resources.getString(R.string.my_location)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (parentFragment as? StepByStepSummaryListener)?.let {
            listener = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are expected to come from newInstance. A missing bundle, action, departure or
        // arrival throws here, while step and next position may be null.
        val args = arguments!!
        val position = args.getInt(POSITION_KEY)
        val action = args.getParcelable<RoadBookAction>(ACTION_KEY)!!
        val nextPosition = args.getParcelable<LatLng>(NEXT_POSITION_KEY)
        val departure = args.getParcelable<CalvevelLocation>(DEPARTURE_KEY)!!
        val step = args.getParcelable<CalvevelLocation>(STEP_KEY)
        val arrival = args.getParcelable<CalvevelLocation>(ARRIVAL_KEY)!!
        // The position type arrives as an ordinal. A missing key falls back to 0, the first enum
        // constant, and an out-of-range value throws.
        presenter.initialize(position, action, nextPosition, departure, step, arrival, MyPositionType.values()[args.getInt(MY_POSITION_KEY, 0)])
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_route_action, container, false)
        routeAction = root.findViewById(R.id.route_action)
        routeActionOutdoor = root.findViewById(R.id.route_action_outdoor)
        return root
    }

    override fun onDestroyView() {
        presenter.onViewDestroyed()
        // Releases this fragment's share of the shared counter when the view goes away, so a
        // preview whose Glide callback never arrives does not leave the counter raised.
        finishOutdoorLoading()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onViewReady()
    }

    override fun onPause() {
        // The click listener exists only between onResume and onPause, so taps on a paused card
        // are ignored.
        root.setOnClickListener(null)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        root.setOnClickListener(object : CalvevelClickListener() {
            override fun performClick(v: View) {
                presenter.onRouteActionClicked()
            }
        })
    }

    override fun onRouteActionClicked(position: Int) {
        listener?.onRouteActionClicked(position)
    }

    override fun cancelRequest(requestKey: String) {
        CalvevelDownloadManager.cancelGetLocationByCoordinatesWithPanoramicIdRequest(requestKey)
    }

    /**
     * The number and the label are passed in that order to the format resource; for example,
     * actionNumber 3 and label "Turn left" fill its first and second placeholders.
     */
    override fun getFormattedActionLabel(label: String?, actionNumber: Int): String {
        return root.context.getString(R.string.roadbook_formatted_action_label, actionNumber, label)
    }

    override fun getLocationByCoordinatesWithPanoramicId(params: GetLocationByCoordinatesRequest.Params,
                                                         callback: com.calvevel.services.RequestListener<LocationStore>): String {
        return CalvevelDownloadManager.getLocationByCoordinatesWithPanoramicId(params, callback)
    }

    override fun loadIcon(roadBookAction: RoadBookAction) {
        val context = root.context
        // The icon view is looked up on each call rather than kept in a field.
        val routeActionIcon = root.findViewById<AutoMappedImageView>(R.id.route_action_icon)
        val resources = context.resources
        // Departure and waypoint icons are drawn unscaled in the middle of the view, and all other
        // actions are scaled to fit inside it.
        if (roadBookAction.isRouteDeparture || roadBookAction.type == RoadBookAction.ActionType.WAYPOINT) {
            routeActionIcon.scaleType = ImageView.ScaleType.CENTER
        } else {
            routeActionIcon.scaleType = ImageView.ScaleType.FIT_CENTER
        }
        RoadBookResourceManager.setIcon(context, roadBookAction, routeActionIcon,
                resources.getDimensionPixelSize(R.dimen.step_action_icon_height),
                resources.getDimensionPixelSize(R.dimen.step_action_icon_width),
                resources.getDimensionPixelSize(R.dimen.step_special_action_icon_height))
    }

    override fun loadOutdoor(pointToLookAt: LatLng, panoId: String) {
        // The work is posted to the view's queue, so it runs on the UI thread after the current
        // pass rather than inside the presenter's call.
        routeActionOutdoor.post {
            val url = OutdoorUrlProvider.getPreviewUrl(pointToLookAt, false, panoId)
            Logger.d(url)
            routeActionOutdoor.visibility = View.VISIBLE
            // Shared by every instance because it lives in the companion object. It is raised
            // before the request and lowered in both callbacks or when the view is destroyed, so it
            // counts the previews still in flight across all fragments.
            if (!outdoorLoading) {
                // The flag stops one fragment from counting twice. Two calls before any callback
                // raise the counter by 1, and the first callback lowers it back.
                outdoorLoading = true
                outdoorViewLoadingCounter++
            }
            Glide.with(routeActionOutdoor)
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(object : RequestListener<Drawable> {

                        override fun onLoadFailed(
                                e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            finishOutdoorLoading()
                            presenter.onOutdoorLoadingFailed()
                            // Returning false leaves the failure to Glide's normal handling of the
                            // target.
                            return false
                        }

                        override fun onResourceReady(
                                resource: Drawable, model: Any, target: Target<Drawable>?,
                                dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            finishOutdoorLoading()
                            presenter.onOutdoorLoadingSuccess(pointToLookAt, panoId)
                            // Returning false lets Glide still put the drawable into the view with
                            // the cross-fade.
                            return false
                        }
                    })
                    .into(routeActionOutdoor)
        }
    }

    private fun finishOutdoorLoading() {
        // The guard pairs each decrement with exactly one increment, even when a callback and
        // onDestroyView both call this.
        if (outdoorLoading) {
            outdoorLoading = false
            outdoorViewLoadingCounter--
        }
    }

    override fun openOutdoor(position: Int, panoId: String, pointToLookAt: LatLng) {
        // The listener takes the point before the pano id, the reverse of this method's parameter
        // order.
        listener?.openOutdoor(position, pointToLookAt, panoId)
    }

    override fun removeOutdoorView() {
        // Clearing the click listener as well as hiding the view means a removed preview cannot
        // open the outdoor screen.
        routeActionOutdoor.visibility = View.GONE
        routeActionOutdoor.setOnClickListener(null)
    }

    override fun setRouteAction(@StringRes prefixId: Int, action: String) {
        // A prefixId of 0 means no prefix. For example, the prefix "Then " with the action "turn
        // right" shows "Then turn right" with only the first 5 characters in the medium font.
        routeAction.text = if (prefixId != 0) formatRouteAction(routeAction.context.getString(prefixId), action) else action
    }

    override fun showOutdoorView(pointToLookAt: LatLng, panoId: String) {
        // The preview becomes clickable only here, separately from loadOutdoor; removeOutdoorView
        // takes the click away again.
        routeActionOutdoor.setOnClickListener { presenter.onOutdoorViewClicked(pointToLookAt, panoId) }
    }

    companion object {

        const val TAG = "RouteActionFragment"

        /**
         * Every key is prefixed with TAG so it stays distinct within the arguments bundle.
         */
        const val ACTION_KEY = TAG + ".Action"
        const val ARRIVAL_KEY = TAG + ".Arrival"
        const val DEPARTURE_KEY = TAG + ".Departure"
        const val STEP_KEY = TAG + ".Step"
        const val MY_POSITION_KEY = TAG + ".MyPosition"
        const val POSITION_KEY = TAG + ".Position"
        const val NEXT_POSITION_KEY = TAG + ".NextPosition"

        @JvmStatic
        fun newInstance(
                roadBookAction: RoadBookAction,
                departure: CalvevelLocation,
                step: CalvevelLocation?,
                arrival: CalvevelLocation,
                myPositionType: MyPositionType,
                nextCoordinate: LatLng?,
                itemPosition: Int): RouteActionFragment {
            return RouteActionFragment().also {
                it.arguments = Bundle().apply {
                    putParcelable(DEPARTURE_KEY, departure)
                    putParcelable(ARRIVAL_KEY, arrival)
                    putParcelable(ACTION_KEY, roadBookAction)
                    // Step and next coordinate may be null; onCreate reads them back without
                    // asserting.
                    putParcelable(STEP_KEY, step)
                    putParcelable(NEXT_POSITION_KEY, nextCoordinate)
                    // Stored as an ordinal that onCreate indexes into values(), so reordering the
                    // enum constants changes what existing arguments mean.
                    putInt(MY_POSITION_KEY, myPositionType.ordinal)
                    putInt(POSITION_KEY, itemPosition)
                }
            }
        }

        // number of outdoor previews currently loading
        @VisibleForTesting
        var outdoorViewLoadingCounter: Int = 0

        private fun formatRouteAction(prefix: String, action: String): SpannableString {
            val spannableString = SpannableString(prefix + action)
            // The span covers only the prefix range and is exclusive at both ends, so text
            // inserted at its edges does not take the medium font.
            spannableString.setSpan(FiraMediumSpan(), 0, prefix.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannableString
        }
    }
}
