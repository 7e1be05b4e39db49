/*
 * Shows a route's detailed road-book actions as paged step cards and keeps the shown card in
 * agreement with the host's selected step. onCreateView reads the position type and form holder
 * from the arguments, takes the route from the listener's selected route holder, picks the
 * starting page and builds a RouteStepAdapter. Swipes and card taps both go through selectStepAt,
 * which tells the listener to select the step and then moves the pager. The page-change listener
 * is attached in onResume or performMapSetting and removed in onPause.
 */
package com.calvevel.app.pages.routedetail.stepbystep;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageFragment;
import com.calvevel.app.pages.multipath.MyPositionType;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;
import com.calvevel.app.push.PushInAppManager;
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.stats.StatsWrapper;
import com.calvevel.app.util.CrashDescriptionUtils;
import com.calvevel.common.model.LatLng;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction;

import java.util.List;

public class StepByStepFragment extends CalvevelBasePageFragment<StepByStepFragmentListener> implements StepByStepSummaryListener {
    public static final int initialPosition = 0;
    /**
     * Prefixing the keys with the class name keeps them apart from keys that other classes put in
     * the same bundle.
     */
    public static final String classNameKey = StepByStepFragment.class.getName();
    public static final String myPositionTypeArg = classNameKey + ".MyPositionType";
    public static final String selectedSummaryStepArg = classNameKey + ".SelectedSummaryStep";
    public static final String selectedPositionArg = classNameKey + ".SelectedPosition";
    public static final String completeSearchArg = classNameKey + ".CompleteSearch";
    public CalvevelMultiPathRoute route;
    public List<RoadBookAction> roadBookActions;
    public RouteStepAdapter pagerAdapter;
    /**
     * A page index into roadBookActions, not a summary step number.
     */
    public int selectedPosition = initialPosition;
    public ViewPager viewPager;
    /**
     * One-shot flag: when true, the next performMapSetting skips reselecting the current step and
     * clears the flag.
     */
    public boolean suppressSelection;
    public ItineraryFormDataHolder formDataHolder;
    /**
     * Keeping one shared instance lets attachPageListener remove it before adding it again.
     */
    public final PageChangeListener pageChangeListener = new PageChangeListener();

    public StepByStepFragment() {
        super(StepByStepFragmentListener.class);
    }

    /**
     * The position type is stored by ordinal, so reordering the MyPositionType constants changes
     * what existing arguments decode to.
     */
    public static StepByStepFragment newInstance(MyPositionType myPositionType, int selectedSummaryIndex, ItineraryFormDataHolder formDataHolder) {
        StepByStepFragment fragment = new StepByStepFragment();
        Bundle args = new Bundle();
        args.putInt(myPositionTypeArg, myPositionType.ordinal());
        args.putInt(selectedSummaryStepArg, selectedSummaryIndex);
        args.putParcelable(completeSearchArg, formDataHolder);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Appends the departure, optional step and arrival locations, one per line, then the vehicle;
     * a null route prints the text null. It reads formDataHolder, so it needs onCreateView to have
     * run.
     */
    public void completeDescription(StringBuilder completeDescription) {
        CalvevelLocation departureLocation = null;
        CalvevelLocation arrivalLocation = null;
        CalvevelLocation stepLocation = null;
        if (formDataHolder.getDepartureHolder() != null) {
            departureLocation = formDataHolder.getDepartureHolder().getCalvevelLocation();
        }
        if (formDataHolder.getStepHolder() != null) {
            stepLocation = formDataHolder.getStepHolder().getCalvevelLocation();
        }

        if (formDataHolder.getArrivalHolder() != null) {
            arrivalLocation = formDataHolder.getArrivalHolder().getCalvevelLocation();
        }

        completeDescription.append(CrashDescriptionUtils.locationToStringBuilder("Départ", departureLocation));
        completeDescription.append("\n");
        if (stepLocation != null) {
            completeDescription.append(CrashDescriptionUtils.locationToStringBuilder("Etape", stepLocation));
            completeDescription.append("\n");
        }

        completeDescription.append(CrashDescriptionUtils.locationToStringBuilder("Arrivée", arrivalLocation));
        completeDescription.append("\n");
        completeDescription.append("Véhicule : ");
        completeDescription.append(route != null ? route.getVehicle() : "null");
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        public PageChangeListener() {
        }

        @Override
        public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Stored before selectStepAt and the stat, because both of them read it.
            selectedPosition = position;
            selectStepAt(selectedPosition);
            new StatsBuilder().setConnectivity(getContext()).setItineraryStep(selectedPosition)
                    .sendDisplayStat(R.id.route_step_by_step);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public CalvevelMultiPathRoute getSelectedRoute() {
        return route;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The padding depends on screen width, so it is recomputed whenever the configuration
        // changes.
        updatePagePadding();
        super.onConfigurationChanged(configuration);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_step_by_step_itinerary, container, false);
        viewPager = view.findViewById(R.id.step_by_step_pager_viewer_id);
        updatePagePadding();

        Bundle args = getArguments();
        MyPositionType myPositionType = MyPositionType.values()[args.getInt(myPositionTypeArg)];
        formDataHolder = args.getParcelable(completeSearchArg);

        // Without a listener or a selected route holder, route and roadBookActions keep their
        // previous values. On first creation those are null, which gives an empty pager.
        if (mListener != null) {
            CalvevelMultiPathRouteHolder selectedRouteHolder = mListener.getSelectedRouteHolder();
            if (selectedRouteHolder != null) {
                route = selectedRouteHolder.getCalvevelMultiPathRoute();
                roadBookActions = route.getDetailedRoadBookActions();
            }
        }
        // On a fresh start the summary step is mapped to a page: the first action whose step
        // number matches supplies its detailed step number. Example: if summary step 2 is passed
        // and the third action is the first with step number 2, that action's detailed step number
        // becomes the page. With no match, the pager opens at page 0. A restored state uses the
        // saved page instead.
        if (savedInstanceState == null) {
            int selectedSummaryStep = args.getInt(selectedSummaryStepArg, initialPosition);
            selectedPosition = initialPosition;
            if (roadBookActions != null) {
                for (RoadBookAction action : roadBookActions) {
                    if (action.getStepNumber() == selectedSummaryStep) {
                        selectedPosition = action.getDetailedStepNumber();
                        break;
                    }
                }
            }
        } else {
            selectedPosition = savedInstanceState.getInt(selectedPositionArg, initialPosition);
        }
        pagerAdapter = new RouteStepAdapter(getChildFragmentManager(), myPositionType, roadBookActions, formDataHolder);
        viewPager.setAdapter(pagerAdapter);
        // Runs before the page-change listener is attached in onResume, so opening on this page
        // sends no selection to the listener.
        viewPager.setCurrentItem(selectedPosition);

        // Reports readiness once, after the pager's first layout and only while the fragment is
        // visible. The listener removes itself, so later layouts do not repeat it.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (isVisible() && mListener != null) {
                    mListener.onStepByStepReady();
                }
            }
        });

        return view;
    }

    /**
     * Captures the current page now. After the next layout pass, and only while the fragment is
     * visible with a listener, the same adapter is set again, that page is restored and a data
     * change is signalled.
     */
    public void onOrientationChanged() {
        final int currentItem = viewPager.getCurrentItem();
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (isVisible() && mListener != null) {
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(currentItem);
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Detached while paused, so page moves during that time send no selection or stats.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A display stat for the current page goes out on every resume, as well as on each page
        // change.
        new StatsBuilder().setConnectivity(viewPager.getContext()).setItineraryStep(selectedPosition)
                .sendDisplayStat(R.id.route_step_by_step);
        attachPageListener();
        if (mListener != null) {
            mListener.onRouteDetailResumed();
        }
    }

    @Override
    public void onRouteActionClicked(int position) {
        if (!isAdded()) {
            return;
        }
        // A tap on another card only selects it. A tap on the shown card opens its description,
        // passing the action's summary step number rather than the page index.
        if (position != selectedPosition) {
            selectStepAt(position);
        } else {
            if (mListener != null) {
                StatsWrapper.INSTANCE.backStatPageContext();
                RoadBookAction roadBookAction = roadBookActions.get(position);
                mListener.onStepDescriptionClicked(roadBookAction.getStepNumber());
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Read back in onCreateView, so a recreated fragment reopens this page instead of
        // remapping the summary step.
        outState.putInt(selectedPositionArg, selectedPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void openOutdoor(int position, LatLng location, String panoId) {
        // Same two-tap rule as onRouteActionClicked: a tap on another card selects it first, and
        // only a tap on the shown card opens the outdoor view.
        if (position != selectedPosition) {
            selectStepAt(position);
        } else {
            if (mListener != null) {
                mListener.openOutdoor(panoId, location);
            }
        }
    }

    public void performMapSetting() {
        if (suppressSelection) {
            suppressSelection = false;
        } else {
            selectStepAt(selectedPosition);
        }
        // Attached whether or not a selection was made.
        attachPageListener();
    }

    @Override
    public void setInAppContextView() {
        PushInAppManager.getInstance(viewPager.getContext()).setUnknownContextView();
    }

    public void updateCurrentItem(int position) {
        viewPager.setCurrentItem(position, false);
    }

    private void selectStepAt(int position) {
        // With no listener, the step is not selected and the pager is not moved.
        if (mListener != null) {
            mListener.selectStep(position, true);
            updateCurrentItem(position);
        }
    }

    private void attachPageListener() {
        // Removing first keeps at most one registration; a second one would double each selection
        // and stat.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    // Centers the current page by padding the pager on both sides
    private void updatePagePadding() {
        if (viewPager != null && getActivity() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Example: a 1080 px wide screen, a 600 px item and 40 px spacing give (1080 - 600) /
            // 2 - 40 = 200 px on each side.
            int padding = (metrics.widthPixels - getResources().getDimensionPixelOffset(R.dimen.step_by_step_item_width)) / 2 - getResources().getDimensionPixelOffset(R.dimen.step_by_step_between_items_space);
            viewPager.setPadding(padding, 0, padding, 0);
        }
    }
}
