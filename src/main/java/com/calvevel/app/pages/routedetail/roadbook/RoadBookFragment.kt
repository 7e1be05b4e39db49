/*
 * Shows a road book as a RecyclerView that works as a bottom sheet over a map, and keeps the
 * sheet's peek height, the map overlay and a pending scroll position in step. newInstance puts the
 * search holder and a position into the arguments. onViewCreated reads the pending position and
 * starts the presenter, which calls back fillRoadBook to install a fresh adapter.
 * adjustMapAndFooter sizes the sheet once the coordinator has a height, then after the next layout
 * pass tells the listener and scrolls to the pending item. onResume builds the overlay helper and
 * registers the sheet callback, onPause tears both down, and most UI events are forwarded to
 * mListener.
 */
package com.calvevel.app.pages.routedetail.roadbook

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.calvevel.app.R
import com.calvevel.app.common.BackPressHandler
import com.calvevel.app.common.CalvevelBasePageFragment
import com.calvevel.app.pages.card.block.BlockOutdoorViewHolder
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.pages.routedetail.roadbook.helper.RoadBookStatHelper
import com.calvevel.app.pages.routedetail.roadbook.stepInfo.RoadBookFragmentListener
import com.calvevel.app.pages.routedetail.roadbook.wrapper.BaseRoadBookWrapper
import com.calvevel.app.pages.routedetail.roadbook.wrapper.RoadBookActionWrapper
import com.calvevel.app.push.PushInAppManager
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.stats.StatsWrapper
import com.calvevel.app.util.ListOverscrollHelper
import com.calvevel.app.util.ReducedMapsHelper
import com.calvevel.app.util.mapoverlay.MapOverlayBehavior
import com.calvevel.app.util.mapoverlay.MapOverlayHelper
import com.calvevel.app.util.mapoverlay.NestedRecyclerViewOverScrollDecorAdapter
import com.calvevel.common.model.LatLng
import com.calvevel.utils.CalvevelToast
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookActionPOI
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator

/**
 * Acts as the RoadBookView for its presenter and as the listener for the adapter, the outdoor
 * block and the map overlay gestures.
 */
class RoadBookFragment : CalvevelBasePageFragment<RoadBookFragmentListener>(RoadBookFragmentListener::class.java)
, BackPressHandler
, BlockOutdoorViewHolder.Listener
, RoadBookAdapter.Listener
, MapOverlayHelper.MapOverlayGestureListener
, RoadBookView {
	// region Attributes -------------------------------------------------------

	private val presenter = RoadBookPresenter(this)

	private lateinit var recyclerView: RecyclerView
	private lateinit var headerView: View
	private lateinit var roadBookAdapter: RoadBookAdapter
	private lateinit var layoutManager: LinearLayoutManager

	// Holds a list position still to be scrolled to; it is reset to NO_POSITION once consumed, in
	// onPause and in updateFullScreen, and it is passed through roadBookAdapter.findActionPosition
	// before scrolling.
	private var pendingPosition = NO_POSITION
	private lateinit var coordinatorLayout: CoordinatorLayout
	private var mapOverlayHelper: MapOverlayHelper? = null
	// Stays 0 until adjustMapAndFooter computes it, so a helper built in onResume before that gets
	// a map height of 0.
	private var reducedMapSize: Int = 0
	private lateinit var mapOverlayBehavior: MapOverlayBehavior<View>
	private lateinit var overScrollAdapter: NestedRecyclerViewOverScrollDecorAdapter

	private val mapOverlayCallback = object : MapOverlayBehavior.MapOverlayCallback {
		override fun onStateChanged(bottomSheet: View, newState: Int) {
			// Top bounce over-scroll is turned off only while the sheet is fully expanded and back
			// on for every other state.
			overScrollAdapter.startOverScrollEnabled = newState != BottomSheetBehavior.STATE_EXPANDED
		}

		override fun onSlide(bottomSheet: View, slideOffset: Float) {}
	}
	// endregion

	// region Listeners --------------------------------------------------------------------------

	override fun onDebugDataXYClicked() {
		mListener?.onDebugDataXYClicked()
	}

	override fun onDebugMenu() {
		mListener?.onDebugMenu()
	}

	override fun onFullScreenRequested() {
		mListener?.onFullScreenRequested()
	}

	override fun onFooterReady() {}

	override fun onHelpClicked() {
		mListener?.onHelpClicked()
	}

	override fun onInfoClicked() {
		mListener?.onInfoClicked()
	}

	override fun onOpinionClicked() {
		mListener?.onOpinionClicked()
	}

	override fun shareApp(context: Context) {
		mListener?.shareApp(context)
	}

	override fun shareAppWithFacebook(context: Context) {
		mListener?.shareAppWithFacebook(context)
	}

	override fun shareAppWithTwitter(context: Context) {
		mListener?.shareAppWithTwitter(context)
	}


	// endregion ---------------------------------------------------------------------------------


	// region Overridden Methods -----------------------------------------------------------------

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_roadbook, container, false)

		recyclerView = view.findViewById(R.id.roadbook_list)
		coordinatorLayout = view.findViewById(R.id.roadbook_coordinator_layout)
		mapOverlayBehavior = MapOverlayBehavior.from(recyclerView)

		layoutManager = LinearLayoutManager(recyclerView.context)
		recyclerView.layoutManager = layoutManager

		headerView = inflater.inflate(R.layout.item_content_shadow_top, recyclerView, false)

		// OverScrollDecorApp
		overScrollAdapter = NestedRecyclerViewOverScrollDecorAdapter(recyclerView)
		VerticalOverScrollBounceEffectDecorator(overScrollAdapter).apply {
			ListOverscrollHelper(this,
					view.findViewById<View>(R.id.roadbook_footer_background))
		}

		return view
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Requires arguments, as set by newInstance; a fragment created without them fails here.
		val arguments = arguments!!

		// Saved state wins over the arguments; with neither, the value is NO_POSITION.
		pendingPosition = savedInstanceState?.getInt(positionKey) ?: arguments.getInt(positionKey, NO_POSITION)
		// call presenter and get data to setup the view
		val itineraryFormDataHolder = arguments.getParcelable<ItineraryFormDataHolder>(completeSearchKey)!!

		// Without a listener or a selected route holder the presenter is never started and the
		// list stays empty.
		mListener?.getSelectedRouteHolder()?.let {
			presenter.onViewInitialized(itineraryFormDataHolder, it)
		}
	}

	override fun onResume() {
		super.onResume()

		StatsBuilder().sendDisplayStat(R.id.roadbook_fragment)

		mListener?.onRouteDetailResumed()

		val fragment = mListener?.getMapFragment()
		if (fragment != null) {
			// The comparison with true turns a null result from the safe call into false.
			val fullScreen = mListener?.isInFullscreen() == true
			mapOverlayHelper = MapOverlayHelper(coordinatorLayout, fragment, reducedMapSize.toFloat(), this, fullScreen)
		}
		mapOverlayBehavior.addMapOverlayCallback(mapOverlayCallback)
	}

	override fun onPause() {
		// The helper is released and nulled so the next onResume builds a new one.
		mapOverlayHelper?.release()
		mapOverlayHelper = null

		mapOverlayBehavior.removeMapOverlayCallback(mapOverlayCallback)
		// A position not yet scrolled to is dropped here, so a later onBannerDisplayed will not
		// scroll.
		pendingPosition = NO_POSITION
		super.onPause()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		outState.putInt(positionKey, layoutManager.findFirstVisibleItemPosition())
	}

	override fun setInAppContextView() {
		PushInAppManager.getInstance(recyclerView.context).setContextView("RouteListAndroid")
	}

	override fun handleBackPressed(): Boolean = false
	// endregion ---------------------------------------------------------------------------------

	// region HelperMethods ----------------------------------------------------------------------

	/**
	 * Replace list of RoadBookWrapper in adapter
	 */
	override fun fillRoadBook(items: List<BaseRoadBookWrapper>, detailedRoadBook: Boolean) {
		// A new adapter is built on each call; scrollToPendingItem reads roadBookAdapter, so this
		// must have run before any pending scroll.
		roadBookAdapter = RoadBookAdapter(detailedRoadBook, headerView, this)
		roadBookAdapter.setItems(items)
		recyclerView.adapter = roadBookAdapter
		mListener?.onRoadBookReady()
	}

	fun adjustMapAndFooter() {
		val listener = mListener ?: return
		// if the fragment is not visible do not rescale/update the map
		if (!isVisible) {
			return
		}

		// A height of 0 means the coordinator is not laid out yet; the method re-posts itself
		// until it has a height.
		if (coordinatorLayout.height == 0) {
			coordinatorLayout.post { adjustMapAndFooter() }
			return
		}

		// Calculate the size of the top area which is visible by default (footer/map header/...)
		reducedMapSize = ReducedMapsHelper.getReducedMapSize(headerView.context)
		// For example, a 1600 px coordinator and a 500 px reduced map give 1100, and with an 8 px
		// shadow offset the peek height becomes 1108.
		val peekHeight = coordinatorLayout.height - reducedMapSize
		mapOverlayBehavior.peekHeight = peekHeight + recyclerView.resources.getDimensionPixelOffset(R.dimen.map_footer_shadow_height)
		// The helper is created here only if onResume found no map fragment; otherwise only its
		// map height is updated.
		if (mapOverlayHelper == null) {
			listener.getMapFragment()?.let { mapFragment ->
				mapOverlayHelper = MapOverlayHelper(coordinatorLayout, mapFragment, getMapHeight().toFloat(), this, listener.isInFullscreen())
			}

		} else {
			mapOverlayHelper?.mapHeight = getMapHeight().toFloat()
		}

		recyclerView.viewTreeObserver.addOnGlobalLayoutListener(
				object : ViewTreeObserver.OnGlobalLayoutListener {
					override fun onGlobalLayout() {
						// The listener removes itself first so that it runs once per
						// adjustMapAndFooter call.
						recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
						listener.onMapPlaceHolderResized()
						scrollToPendingItem()
					}
				})
	}

	private fun scrollToPendingItem() {
		if (pendingPosition == NO_POSITION)
			return
		// A negative result means the position was not found, and nothing is scrolled.
		val position = roadBookAdapter.findActionPosition(pendingPosition)
		pendingPosition = NO_POSITION
		// we make sure the position is visible and the map takes the full Screen
		if (position >= 0) {
			// Position 0 is scrolled to without expanding the sheet; any later position expands it
			// and disables top over-scroll to match the callback's rule.
			if (position > 0) {
				mapOverlayBehavior.state = BottomSheetBehavior.STATE_EXPANDED
				overScrollAdapter.startOverScrollEnabled = false
			}

			// we wait to be sure everything was measured ...
			recyclerView.post {
				smoothScrollTo(this, position)
			}
		}
	}

	fun getMapHeight(): Int {
		return reducedMapSize
	}

	fun updateFullScreen(fullScreen: Boolean) {
		// Switching full screen cancels any pending scroll before updating the helper.
		pendingPosition = NO_POSITION
		mapOverlayHelper?.setFullScreen(fullScreen)
	}

	//  RoadBookAdapter.Listener method
	override fun onActionClick(action: RoadBookAction) {
		StatsWrapper.backStatPageContext()
		mListener?.onActionSelected(action.stepNumber)
	}

	//  RoadBookAdapter.Listener method
	override fun onStepInfoClicked(actionPOIList: List<RoadBookActionPOI>, index: Int) {
		mListener?.onStepInfoClicked(actionPOIList, index)
	}

	//  RoadBookAdapter.Listener method
	override fun onGpsClicked(actionWrapper: RoadBookActionWrapper) {
		RoadBookStatHelper.sendGPSClickStat(recyclerView.context, actionWrapper)
		mListener?.startGps(actionWrapper)
	}

	//  RoadBookAdapter.Listener method
	override fun onPartnerLinkClicked(actionWrapper: RoadBookActionWrapper) {
		RoadBookStatHelper.sendPartnerLinkClickStat(recyclerView.context, actionWrapper)
		// Requires a non-null CTA link on the action; a null one throws here.
		openUrl(actionWrapper.action.roadBookAction.roadBookCtaLink!!.urlAppMobile)
	}

	// listener on partner link click
	private fun openUrl(url: String) {
		mListener?.let {
			// The toast shows only when the listener reports that it could not open the URL; with
			// no listener nothing happens.
			if (!it.openUrl(url))
				CalvevelToast.makeText(recyclerView.context, R.string.multipath_route_deep_link_error, Toast.LENGTH_LONG).show()
		}
	}

	/**
	 * open Outdoor results screen at the specified location
	 */
	override fun openOutdoor(position: LatLng) {
		mListener?.openOutdoor(position)
	}

	override fun onBannerDisplayed() {
		// pendingPosition stays set until it is scrolled to, onPause or updateFullScreen, so a banner
		// display scrolls only while a position is still pending.
		if (pendingPosition != NO_POSITION) {
			scrollToPendingItem()
		}
	}

	// endregion

	companion object {
		const val tag = "RoadBookFragment"

		// region Properties and constants -------------------------------

		const val positionKey = "RoadBookFragment.Position"
		/**
		 * Argument and saved-state keys; positionKey is used both by newInstance and by
		 * onSaveInstanceState.
		 */
		const val completeSearchKey = "RoadBookFragment.CompleteSearch"

		// no pending position to scroll to
		const val NO_POSITION = -2
		// endregion

		// region Constructor

		private fun smoothScrollTo(fragment: RoadBookFragment, position: Int) {
			val smoothScroller = object : LinearSmoothScroller(fragment.recyclerView.context) {
				override fun getVerticalSnapPreference(): Int {
					// SNAP_TO_END aligns the target item's bottom with the list's bottom when the
					// item starts off screen.
					return LinearSmoothScroller.SNAP_TO_END
				}
			}
			smoothScroller.targetPosition = position
			fragment.layoutManager.startSmoothScroll(smoothScroller)
		}

		@JvmStatic
		@JvmOverloads
		fun newInstance(holder: ItineraryFormDataHolder, position: Int = NO_POSITION): RoadBookFragment {
			// The position defaults to NO_POSITION, so by default no initial scroll happens.
			return RoadBookFragment().apply {
				arguments = Bundle().apply {
					putInt(positionKey, position)
					putParcelable(completeSearchKey, holder)
				}
			}
		}
		// endregion


	}
}
