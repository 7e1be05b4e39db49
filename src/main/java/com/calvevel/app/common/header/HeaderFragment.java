/*
 * Drives the page header, switching it between empty search, address, POI, multipath itinerary,
 * route detail and POI-on-route layouts. Each display method hides or shows the container views
 * found in onViewCreated and records the choice in displayMode. The content of each area is
 * delegated to five manager objects created in onCreateView: the fragment forwards calls to them,
 * hands them its listener again whenever it changes, and turns their click handling on in onResume
 * and off in onPause. A summary panel sits above the header's visible area and slides in or out by
 * animating a negative top margin. summaryDisplayed, summaryAnimating and SummaryAnimationListener
 * together handle show or hide requests that arrive while a slide is still running.
 */
package com.calvevel.app.common.header;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import androidx.annotation.FloatRange;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.R;
import com.calvevel.app.common.BackPressHandler;
import com.calvevel.app.common.CalvevelBasePageHeaderFragment;
import com.calvevel.app.common.search.searchhandler.OnRequestSuccessHolder;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;
import com.calvevel.app.util.DialogUtil;
import com.calvevel.app.util.HeaderUtil;
import com.calvevel.app.util.ViewUtils;
import com.calvevel.calvevel_common_ui.ThemeUtil;
import com.calvevel.calvevel_common_ui.utils.ScreenSizeUtil;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;
import com.calvevel.webservices.resource.model.dao.CalvevelPoiFilter;
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction;

import java.util.Date;
import java.util.List;

public final class HeaderFragment extends CalvevelBasePageHeaderFragment<HeaderFragmentInterface> implements BackPressHandler, DialogUtil.OnTimePickerDialogValidate {

    // layout inflation
    public View headerBar;
    public View itineraryContainer;
    public View searchContainer;
    public View infoContainer;
    public View routeDetailsContainer;
    public View summaryContainer;
    public View itineraryOptionContainer;
    public View summaryBackground;
    public View routeDetailsSubContainer;

    // all header manager
    public SearchHeaderManager searchHeaderManager;
    public MultiPathHeaderPresenter multipathHeaderManager;
    public PoiHeaderView poiHeaderManager;
    public RouteHeaderManager routeSummaryManager;
    public RouteDetailHeaderManager routeDetailHeaderManager;

    // State
    public static final String KEY_PREFIX = HeaderFragment.class.getName();
    /**
     * Bundle keys are prefixed with the class name so they cannot clash with other entries in the
     * same arguments or saved-state bundle.
     */
    public static final String ARG_OPACITY = KEY_PREFIX + ".Opacity";
    public static final String ARG_ITINERARY = KEY_PREFIX + ".Complete";
    public static final String ARG_STATUS_BAR = KEY_PREFIX + ".StatusBar";
    /**
     * Restored from saved state in onViewCreated, defaulting to true. It decides both the header
     * init variant and whether the fixed header height includes the status bar height.
     */
    public boolean statusBarEnabled;
    public @DisplayMode
    int displayMode = MODE_EMPTY_SEARCH; // TODO Find a way to find the initial displayed mode

    // mode
    public static final int MODE_EMPTY_SEARCH = 0;
    public static final int MODE_ADDRESS = 1;
    public static final int MODE_POI = 2;
    public static final int MODE_MULTIPATH = 3;
    public static final int MODE_ROUTE_DETAILS = 4;
    public static final int MODE_POI_ON_ROUTE = 5;
    @SuppressWarnings("FieldCanBeLocal")
    public static final long ANIMATION_DURATION_MS = 500;
    @IntDef({MODE_EMPTY_SEARCH, MODE_ADDRESS, MODE_POI, MODE_MULTIPATH, MODE_ROUTE_DETAILS, MODE_POI_ON_ROUTE})
    public @interface DisplayMode {}

    // Summary handling
    public boolean summaryDisplayed = false;
    /**
     * True from the start of a slide until SummaryAnimationListener.onAnimationEnd. While it is
     * set, new show or hide requests are redirected to the running listener instead of starting a
     * second slide.
     */
    public boolean summaryAnimating = false;
    @SuppressWarnings("FieldCanBeLocal")
    public SummaryAnimationListener summaryAnimationListener;
    @SuppressWarnings("FieldCanBeLocal")
    public ValueAnimator summaryAnimator;

    // ---------------------------------------------------------------------------------------
    // CONSTRUCTORS
    // ---------------------------------------------------------------------------------------

    public HeaderFragment() {
        super(HeaderFragmentInterface.class);
    }

    // ---------------------------------------------------------------------------------------
    // PUBLIC METHODS
    // ---------------------------------------------------------------------------------------

    public static HeaderFragment newInstance(@FloatRange(from = 0, to = 1) float backgroundOpacity) {
        // Only the opacity is stored, so ARG_ITINERARY reads back as null in onViewCreated for
        // instances made this way.
        HeaderFragment fragment = new HeaderFragment();
        Bundle args = new Bundle();
        args.putFloat(ARG_OPACITY, backgroundOpacity);
        fragment.setArguments(args);
        return fragment;
    }

    public static HeaderFragment newInstance(@FloatRange(from = 0, to = 1) float backgroundOpacity, ItineraryFormDataHolder itineraryFormData) {
        HeaderFragment fragment = new HeaderFragment();
        Bundle args = new Bundle();
        args.putFloat(ARG_OPACITY, backgroundOpacity);
        // The itinerary form data is handed to the multipath manager's init in onViewCreated.
        args.putParcelable(ARG_ITINERARY, itineraryFormData);
        fragment.setArguments(args);
        return fragment;
    }

    public void changeBackgroundOpacity(float opacity) {
        if (headerBar != null) {
            // Scales opacity to a white background alpha. For example, 0.5 gives (int)(0.5 * 255)
            // = 127, which is roughly half-transparent white. It has no effect before
            // onViewCreated has found headerBar.
            headerBar.setBackgroundColor(Color.argb((int) (opacity * 0xff), 0xff, 0xff, 0xff));
        }
    }

    public void changeHeaderHeight(boolean wrapContentHeight) {
        ViewGroup.LayoutParams params = headerBar.getLayoutParams();
        int height;
        if (wrapContentHeight) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // A fixed height is the search-bar info dimension, plus the status bar height when the
            // header is drawn under the status bar.
            height = headerBar.getResources().getDimensionPixelSize(R.dimen.search_bar_infos_size);
            if (statusBarEnabled) {
                height += ScreenSizeUtil.getStatusBarHeight(getResources());
            }
        }
        params.height = height;
        headerBar.invalidate();
    }

    public void clearRouteSummary() {
        routeSummaryManager.clearRouteSummary();
    }

    public void displayAddressMode(CalvevelLocation location, double score, float myLocationDistance) {
        displayMode = MODE_ADDRESS;
        searchHeaderManager.showLocationSummary(location, score, myLocationDistance);
        summaryBackground.setVisibility(View.VISIBLE);
        showSearchMode();
    }

    public void displayEmptySearchMode() {
        displayMode = MODE_EMPTY_SEARCH;
        searchHeaderManager.clearSearch();
        showSearchMode();
    }

    public void displayFriezeRouteDetailMode(CalvevelMultiPathRoute route) {
        routeDetailHeaderManager.displayFriezeRouteDetailMode(route);
    }

    public void displayListIcon() {
        searchHeaderManager.showListButton();
    }

    public void displayMapIcon() {
        searchHeaderManager.showMapButton();
    }

    public void displayMultipathMode() {
        // True only when the header was already in multipath mode when this is called. That value
        // is passed to the manager's showHeader.
        boolean clearDateTime = displayMode == MODE_MULTIPATH;
        displayMode = MODE_MULTIPATH;
        multipathHeaderManager.showHeader(clearDateTime);
        itineraryContainer.setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.GONE);
        infoContainer.setVisibility(View.GONE);
        routeDetailsContainer.setVisibility(View.GONE);
        itineraryOptionContainer.setVisibility(View.VISIBLE);
        summaryBackground.setVisibility(View.GONE);
        routeDetailsSubContainer.setVisibility(View.GONE);
        // Shows the summary immediately, without the slide.
        displaySummary(true);
    }

    public void displayPOIMode(CalvevelLocation location, float myDistance) {
        displayMode = MODE_POI;
        poiHeaderManager.bindLocation(location, myDistance);
        summaryBackground.setVisibility(View.VISIBLE);
        itineraryContainer.setVisibility(View.GONE);
        itineraryOptionContainer.setVisibility(View.GONE);
        infoContainer.setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.GONE);
        routeDetailsContainer.setVisibility(View.GONE);
        routeDetailsSubContainer.setVisibility(View.GONE);
        // Directions are only enabled for a point with an address
        routeSummaryManager.setGoEnabled(location.getAddress() != null);
    }

    public void displayPoiOnRoute(boolean mapScrolling) {
        displayMode = MODE_POI_ON_ROUTE;
        itineraryContainer.setVisibility(View.GONE);
        searchContainer.setVisibility(View.GONE);
        infoContainer.setVisibility(View.GONE);
        routeDetailsContainer.setVisibility(View.GONE);
        itineraryOptionContainer.setVisibility(View.GONE);
        summaryBackground.setVisibility(View.GONE);
        routeDetailsSubContainer.setVisibility(View.GONE);
        // Reapplies the header layout. Since MODE_POI_ON_ROUTE is not one of the wrap-content
        // modes in reinitHeaderView, the header takes the fixed height.
        enableStatusBar(mapScrolling);
    }

    public void displayRouteDetailMode(ItineraryFormDataHolder itineraryFormDataHolder) {
        displayMode = MODE_ROUTE_DETAILS;
        routeDetailHeaderManager.display(itineraryFormDataHolder);
        routeDetailsContainer.setVisibility(View.VISIBLE);
        itineraryContainer.setVisibility(View.GONE);
        infoContainer.setVisibility(View.GONE);
        searchContainer.setVisibility(View.GONE);
        changeHeaderHeight(true);
        itineraryOptionContainer.setVisibility(View.GONE);
        summaryBackground.setVisibility(View.GONE);

        routeDetailsSubContainer.setVisibility(View.GONE);
        // Hides the summary without animation. The arrival info panel can bring it back via
        // displayRouteDetailsArrivalInfo.
        displaySummary(false, false);
    }

    public void displayRouteDetailsArrivalInfo(CalvevelMultiPathRoute route, RoadBookAction action) {
        routeDetailsSubContainer.setVisibility(View.VISIBLE);
        displaySummary(true, false);
        // An offset of 0 sets the summary background alpha at once to (int)(0.85 * 255) = 216.
        setSummaryBackground(0f, false);
        routeDetailHeaderManager.displayRouteDetailsArrivalInfo(route, action);
    }

    public void displayRouteSummary(CalvevelLocation origin, CalvevelMultiPathRoute route) {
        routeSummaryManager.displayRoute(origin, route);
    }

    public void displaySearchItemBanner(String thumbnailUrl, String title, boolean editEnabled) {
        // Returns without effect when the fragment is not attached, because the views and managers
        // this path touches may not be usable then.
        if (!isAdded()) {
            return;
        }
        displaySearchMode(title, editEnabled);
        searchHeaderManager.loadIconFromUrl(thumbnailUrl);
    }

    public void displaySearchItemBannerByRubricId(String iconUrl, String rubricId, String title, boolean editEnabled) {
        if (!isAdded()) {
            return;
        }
        displaySearchMode(title, editEnabled);
        searchHeaderManager.showRubricIcon(iconUrl, rubricId);
    }

    public void displaySearchMode(String text, boolean editable) {
        searchHeaderManager.setSearchText(text, editable);
        showSearchMode();
    }

    public boolean displaySummary(boolean show) {
        // Both overloads call setSummaryVisible with forced false. They return true only when a
        // slide animation was actually started.
        return setSummaryVisible(show, false, false);
    }

    public boolean displaySummary(boolean show, boolean withAnimation) {
        return setSummaryVisible(show, withAnimation, false);
    }

    public void enableButtons(boolean enabled) {
        searchHeaderManager.setControlsEnabled(enabled);
        poiHeaderManager.setBackEnabled(enabled);
        // Sets all three controls from the single argument, regardless of the current mode.
        routeSummaryManager.setGoEnabled(enabled);
    }

    public void enableStatusBar(boolean enabled) {
        statusBarEnabled = enabled;
        // Applies the new status bar setting to the header at once, which also recomputes its
        // height for the current mode.
        reinitHeaderView();
    }

    @Override
    public boolean handleBackPressed() {
        if (!isAdded()) {
            return false;
        }
        // Consumes the back press only when a child fragment is actually popped. Otherwise it
        // returns false so the caller handles it.
        if (getChildFragmentManager().getBackStackEntryCount() > 0 && getChildFragmentManager().popBackStackImmediate()) {
            return true;
        }
        return false;
    }

    public void hideFriezeRouteDetailMode() {
        routeDetailHeaderManager.hideFriezeRouteDetailMode();
    }

    public void hideRouteDetailsArrivalInfo() {
        routeDetailsSubContainer.setVisibility(View.GONE);
        displaySummary(false, false);
        routeDetailHeaderManager.hideRouteDetailsArrivalInfo();
    }

    public boolean isItineraryValidatedMultiPath() {
        // Returns false, rather than throwing, before onCreateView or after onDestroy has cleared
        // the manager.
        return multipathHeaderManager != null && multipathHeaderManager.isItineraryValidated();
    }

    public boolean isLoadingMyLocationForMultipath() {
        return multipathHeaderManager != null && multipathHeaderManager.isSearchingMyPosition();
    }

    public void microphoneSearch(String speechResult) {
        if (mListener != null) {
            mListener.performSearch(speechResult, true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a parent container no view and no managers are created.
        if (container == null) {
            return null;
        }
        // layout inflation
        View fragmentView = inflater.inflate(R.layout.fragment_search_header, container, false);
        // presenter initialisation
        multipathHeaderManager = new MultiPathHeaderPresenter(this, fragmentView, mHeaderAnimationListener, mListener);
        searchHeaderManager = new SearchHeaderManager(this, fragmentView, mHeaderAnimationListener, mListener);
        poiHeaderManager = new PoiHeaderView(this, fragmentView, mHeaderAnimationListener, mListener);
        routeSummaryManager = new RouteHeaderManager(this, fragmentView, mHeaderAnimationListener, mListener);
        routeDetailHeaderManager = new RouteDetailHeaderManager(this, fragmentView, mHeaderAnimationListener, mListener);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        // The managers are destroyed and set to null here. Methods that check them for null depend
        // on this.
        super.onDestroy();
        searchHeaderManager.destroy();
        searchHeaderManager = null;
        multipathHeaderManager.destroy();
        multipathHeaderManager = null;
        poiHeaderManager.destroy();
        poiHeaderManager = null;
        routeSummaryManager.destroy();
        routeSummaryManager = null;
        routeDetailHeaderManager.destroy();
        routeDetailHeaderManager = null;
    }

    public void onDrawerClosed() {
        searchHeaderManager.hideChipIfNotNeeded();
    }

    public void onDrawerOpened() {
        searchHeaderManager.disableChipDisplay();
    }

    @Override
    public void onHeaderAnimationComplete() {
        if (mListener != null) {
            mListener.onHeaderAnimationComplete();
        }
    }

    public boolean onInputSearchDone(OnRequestSuccessHolder onRequestSuccessHolder) {
        // The result comes straight from the multipath manager's applyRequestResult.
        return multipathHeaderManager.applyRequestResult(onRequestSuccessHolder);
    }

    @Override
    public void onListenerSet() {
        // propagate listener change across presenter
        if (multipathHeaderManager != null) {
            multipathHeaderManager.setHeaderInterface(mListener);
        }
        if (searchHeaderManager != null) {
            searchHeaderManager.setHeaderInterface(mListener);
        }
        if (poiHeaderManager != null) {
            poiHeaderManager.setHeaderInterface(mListener);
        }
        if (routeSummaryManager != null) {
            routeSummaryManager.setHeaderInterface(mListener);
        }
        if (routeDetailHeaderManager != null) {
            routeDetailHeaderManager.setHeaderInterface(mListener);
        }
    }

    public boolean onMyPositionSubmit() {
        return multipathHeaderManager.selectMyLocation();
    }

    @Override
    public void onPause() {
        // Closes the progress dialog and switches off manager clicks while the fragment is not in
        // the foreground. onResume turns the clicks back on.
        multipathHeaderManager.dismissProgressDialog();
        notifyManagersOfVisibility(false);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (searchHeaderManager != null) {
            searchHeaderManager.onPermissionResult(requestCode, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();

        // A measured height of 0 means the view has not been laid out yet, so onHeaderReady waits
        // for the first global layout pass.
        if (view != null && view.getMeasuredHeight() == 0) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so onHeaderReady is sent at most once per
                    // resume from this path.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Warn listener that Header View is correctly measured and ready
                    if (isVisible() && mListener != null) {
                        mListener.onHeaderReady();
                    }
                }
            });
        } else {
            // Warn listener that Header View is correctly measured and ready
            if (isVisible() && mListener != null) {
                mListener.onHeaderReady();
            }
        }

        multipathHeaderManager.dismissProgress();
        notifyManagersOfVisibility(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the status bar flag is stored directly; the multipath manager writes its own state
        // into the same bundle.
        multipathHeaderManager.saveState(outState);
        outState.putBoolean(ARG_STATUS_BAR, statusBarEnabled);
        super.onSaveInstanceState(outState);
    }

    public void onSearchEditEnded() {
        if (searchHeaderManager != null) {
            searchHeaderManager.updateForQueryText();
        }
    }

    public void onSearchEngineFragmentDestroyed() {
        if (isVisible() && multipathHeaderManager != null)
            multipathHeaderManager.onHeaderVisible();
    }

    @Override
    public boolean onValidateClick(boolean isDeparture, String timeChip, Date date) {
        // Callback from the time picker dialog. Whether the value is accepted is decided by the
        // multipath manager's setDateTime.
        return multipathHeaderManager.setDateTime(isDeparture, timeChip, date);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get layout elements variable
        headerBar = view.findViewById(R.id.search_header_bar_container);
        // headerBar must be assigned before this call, because reinitHeaderView does nothing while
        // it is null. With no saved state, the status bar is enabled.
        enableStatusBar(savedInstanceState == null || savedInstanceState.getBoolean(ARG_STATUS_BAR, true));

        itineraryContainer = view.findViewById(R.id.search_header_itinerary_container);
        infoContainer = view.findViewById(R.id.search_header_info_container);
        searchContainer = view.findViewById(R.id.search_header_search_container);
        routeDetailsContainer = view.findViewById(R.id.search_header_route_details_container);
        summaryContainer = view.findViewById(R.id.search_header_summary_container);
        itineraryOptionContainer = view.findViewById(R.id.search_header_itinerary_option_container);
        summaryBackground = view.findViewById(R.id.search_header_summary_background);
        routeDetailsSubContainer = view.findViewById(R.id.search_header_route_details_sub_container);

        // MUTATE is very important, it allow only the summary to have a different alpha background
        Drawable background = summaryContainer.getBackground().mutate();
        // setSummaryBackground later casts this background to ColorDrawable and changes its alpha,
        // so the summary container's background has to be a ColorDrawable.
        ViewUtils.setBackground(summaryContainer, background);

        // Relies on arguments having been set, as both newInstance methods do. The itinerary may
        // still be null.
        ItineraryFormDataHolder itineraryFormDataHolder = getArguments().getParcelable(ARG_ITINERARY);
        multipathHeaderManager.init(getActivity(), savedInstanceState, itineraryFormDataHolder);

        changeBackgroundOpacity(getArguments().getFloat(ARG_OPACITY));

        // Wait for the view to be really drawn to call setupTransitions
        final View conditionnedView = view;
        // The transitions are set up on the first pre-draw, when the views have their sizes. The
        // listener removes itself so this runs once.
        conditionnedView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                conditionnedView.getViewTreeObserver().removeOnPreDrawListener(this);
                multipathHeaderManager.setupTransitions(conditionnedView);
                return true;
            }
        });
    }

    public void reInitWithoutMyLocation() {
        multipathHeaderManager.resetItinerary();
    }

    public void refreshFilterButton(List<CalvevelPoiFilter> appliedFilters, boolean isOnline) {
        if (isAdded()) {
            searchHeaderManager.updateFilterButton(appliedFilters, isOnline);
        }
    }

    public void refreshSearchMode(String text) {
        searchHeaderManager.setQueryText(text);
    }

    public void reinitHeaderView() {
        if (headerBar != null) {
            if (statusBarEnabled) {
                // Besides initialising the header, this makes the activity's status bar
                // transparent so the header can show beneath it.
                HeaderUtil.initFullScreenHeaderWithStatusBar(headerBar);
                ThemeUtil.transparentStatusBar(getActivity());
            } else {
                HeaderUtil.initFullScreenHeaderWithoutStatusBar(headerBar);
            }
            // Route details, POI and multipath modes wrap their content; all other modes get the
            // fixed height computed in changeHeaderHeight.
            changeHeaderHeight(displayMode == MODE_ROUTE_DETAILS || displayMode == MODE_POI || displayMode == MODE_MULTIPATH);
        }
    }

    public void setSummaryBackground(float offset, boolean animated) {
        // The background is used as is, without mutate here
        ColorDrawable background = (ColorDrawable) summaryContainer.getBackground();
        // Maps the offset to an alpha between 85% and 100%
        int target = (int) ((0.85 + (0.15 * offset)) * 255);

        if (summaryAnimator != null) {
            // A running alpha animation is cancelled first so that two animators never write the
            // same drawable. The new animation starts from whatever alpha the old one had reached.
            summaryAnimator.cancel();
            summaryAnimator = null;
        }
        if (animated) {
            summaryAnimator = ValueAnimator.ofInt(background.getAlpha(), target);
            summaryAnimator.addUpdateListener(animation -> {
                background.setAlpha((Integer) animation.getAnimatedValue());
                summaryContainer.invalidate();
            });
            summaryAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears the reference so that the next call does not cancel an animator that
                    // has already finished.
                    summaryAnimator = null;
                }
            });
            summaryAnimator.start();
        } else {
            background.setAlpha(target);
            summaryContainer.invalidate();
        }
    }

    public void updateItineraryInfo() {
        // Starts a new itinerary search through the multipath manager, passing false.
        multipathHeaderManager.searchItinerary(false);
    }

    // ---------------------------------------------------------------------------------------
    // PRIVATE METHODS
    // ---------------------------------------------------------------------------------------

    private void notifyManagersOfVisibility(boolean isVisible) {
        // Enables or disables the click handling of all four managers together; onResume passes
        // true and onPause passes false.
        routeSummaryManager.setGoClickEnabled(isVisible);
        poiHeaderManager.setBackClickListener(isVisible);
        searchHeaderManager.setClickListenersEnabled(isVisible);
        multipathHeaderManager.bindClickListeners(isVisible, getChildFragmentManager());
    }

    private boolean setSummaryVisible(boolean show, boolean withAnimation, boolean forced) {
        // During a slide only the target is updated, and false is returned. The running listener
        // re-issues the request with forced set once the current slide ends.
        if (summaryAnimating && summaryAnimationListener != null) {
            summaryAnimationListener.setTargetVisible(show);
            return false;
        }
        View parent = (View) this.summaryContainer.getParent();
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.summaryContainer.getLayoutParams();
        int height = params.height;
        // A height of 0 or less means the summary has never been sized. It is measured once, and
        // its height is copied to both its own layout params and its parent. A top margin of minus
        // that height places it just above the visible area.
        if (height <= 0) { // We use layout parameters because we want to avoid call measure() more often than is needed
            summaryContainer.setVisibility(View.VISIBLE);
            measureSummary();
            height = summaryContainer.getMeasuredHeight();
            params.height = height;
            params.topMargin = -height;
            summaryContainer.invalidate();

            ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
            parentParams.height = height;
            parent.setLayoutParams(parentParams);

            // On this first sizing a hide request only collapses the parent. summaryDisplayed
            // stays false, which matches its initial value.
            if (!show) {
                parent.setVisibility(View.GONE);
                return false;
            }
        }
        // A request that matches the settled state is reported through summaryAlreadyManaged and
        // changes nothing. forced bypasses this check after a reversed slide, where
        // summaryDisplayed still holds the old state.
        if (!forced && this.summaryDisplayed == show) {
            if (this.mListener != null) {
                mListener.summaryAlreadyManaged(show);
            }
            return false;
        }
        if (!withAnimation) {
            parent.setVisibility(View.VISIBLE);
            // Without animation the margin jumps straight to 0 (shown) or to minus the height
            // (hidden), and the settled state is committed at once.
            params.topMargin = show ? 0 : -height;
            summaryContainer.setLayoutParams(params);
            updateSummaryVisibility(show);
            return false;
        }

        final int start = params.topMargin;
        // The offset is measured from the current margin. For example, with a height of 120,
        // showing from -120 gives +120 so the margin runs from -120 to 0, and hiding from 0 gives
        // -120.
        final int topMarginOffset = show ? 0 - start : (-height) - start; // Negative margin = Summary come back into the header

        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Called on each frame with interpolatedTime running from 0 to 1. Math.round keeps
                // the margin on whole pixels, ending exactly at start plus offset.
                params.topMargin = start + Math.round(interpolatedTime * topMarginOffset);
                summaryContainer.setLayoutParams(params);
            }
        };

        summaryAnimationListener = new SummaryAnimationListener(show);
        animation.setAnimationListener(summaryAnimationListener);
        animation.setDuration(ANIMATION_DURATION_MS);

        if (show) {
            // The parent is made visible before a slide-in so the panel can be seen moving. On a
            // slide-out it is collapsed only at the end, in updateSummaryVisibility.
            parent.setVisibility(View.VISIBLE);
            if (mListener != null) {
                mListener.onHeaderSummaryAnimationBegins();
            }
        }
        summaryContainer.startAnimation(animation);
        // The flag is raised after the animation starts. Until onAnimationEnd clears it, every
        // request goes to summaryAnimationListener.
        summaryAnimating = true;
        if (mHeaderAnimationListener != null) {
            // We dismiss header during its animation
            mHeaderAnimationListener.onHeaderDismissed();
        }

        return true;
    }

    private void measureSummary() {
        // Both dimensions are unspecified, so the summary reports its natural size whatever its
        // parent's size is.
        final int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        summaryContainer.measure(unspecified, unspecified);
    }

    private void showSearchMode() {
        // Leaves summaryBackground unchanged; displayAddressMode sets it before calling this,
        // while displayEmptySearchMode does not.
        itineraryContainer.setVisibility(View.GONE);
        itineraryOptionContainer.setVisibility(View.GONE);
        routeDetailsSubContainer.setVisibility(View.GONE);
        infoContainer.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);
        routeDetailsContainer.setVisibility(View.GONE);
    }

    private void updateSummaryVisibility(boolean show) {
        // Commits the settled state. Hiding makes the summary invisible and collapses its parent
        // so it takes no space in the header.
        summaryDisplayed = show;

        if (!show) {
            if (mListener != null) {
                mListener.onHeaderSummaryRemoved();
            }
            summaryContainer.setVisibility(View.INVISIBLE);
            ((View) summaryContainer.getParent()).setVisibility(View.GONE);
        } else if (mListener != null) {
            summaryContainer.setVisibility(View.VISIBLE);
            mListener.onHeaderSummaryDisplayed();
        }
    }

    /**
     * Listens to one summary slide and remembers the visibility it should end at.
     * setSummaryVisible updates that target when a request arrives mid-slide.
     */
    public class SummaryAnimationListener implements Animation.AnimationListener {

        public boolean targetVisible, directionChanged;

        public SummaryAnimationListener(boolean targetVisible) {
            this.targetVisible = targetVisible;
        }

        public void setTargetVisible(boolean visible) {
            // Requesting the target that is already set leaves directionChanged false, so the
            // slide simply completes.
            if (targetVisible != visible) {
                directionChanged = true;
                targetVisible = visible;
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The flag is cleared before any re-entry, so the setSummaryVisible call below starts
            // a fresh slide instead of being redirected back to this listener.
            summaryAnimating = false;
            if (directionChanged) {
                // Reversal example: the slide was showing, so summaryDisplayed is still false, and
                // then a hide was requested. Without forced, hiding would equal summaryDisplayed
                // and be dropped, leaving the summary on screen. With forced, it slides back from
                // the current margin.
                setSummaryVisible(targetVisible, true, true);
            } else {
                updateSummaryVisibility(targetVisible);
                // Header display callbacks are sent only while the fragment is still attached. The
                // summary state has already been committed above in any case.
                if (isAdded()) {
                    if (mHeaderAnimationListener != null) {
                        mHeaderAnimationListener.onHeaderDisplayed(true);
                    }
                    if (targetVisible && mListener != null) {
                        mListener.onHeaderDisplayed();
                    }
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
