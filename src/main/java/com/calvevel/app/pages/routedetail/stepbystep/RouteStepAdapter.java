/*
 * Supplies a ViewPager with one RouteActionFragment per road-book action. Each page receives its
 * action and index, the position type, and the coordinates of the following action. It also
 * receives the departure, optional intermediate and arrival locations taken from the form holder.
 */
package com.calvevel.app.pages.routedetail.stepbystep;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calvevel.app.pages.multipath.MyPositionType;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;
import com.calvevel.common.model.LatLng;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction;

import java.util.List;

public final class RouteStepAdapter extends FragmentPagerAdapter {
    public final MyPositionType positionType;
    public final List<RoadBookAction> roadBookActions;
    public final ItineraryFormDataHolder formDataHolder;

    public RouteStepAdapter(FragmentManager fm, MyPositionType positionType, List<RoadBookAction> roadBookActions,
                            ItineraryFormDataHolder formDataHolder) {
        super(fm);
        this.positionType = positionType;
        this.roadBookActions = roadBookActions;
        this.formDataHolder = formDataHolder;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is not asked for any position.
        return roadBookActions != null ? roadBookActions.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        RoadBookAction roadBookAction = roadBookActions.get(position);
        CalvevelLocation departureLocation = formDataHolder.getDepartureHolder().getCalvevelLocation();
        CalvevelLocation stepLocation = null;
        // The intermediate step is optional; without a step holder the page gets a null step
        // location.
        if (formDataHolder.getStepHolder() != null) {
            stepLocation = formDataHolder.getStepHolder().getCalvevelLocation();
        }
        CalvevelLocation arrivalLocation = formDataHolder.getArrivalHolder().getCalvevelLocation();

        LatLng nextPosition = null;
        // Example: with 3 actions, pages 0 and 1 receive the next action's coordinates, and page
        // 2, the last, receives null.
        if (position + 1 < roadBookActions.size()) {
            RoadBookAction nextRoadBookAction = roadBookActions.get(position + 1);
            nextPosition = nextRoadBookAction.getCoordinates();
        }

        return RouteActionFragment.Companion.newInstance(roadBookAction, departureLocation, stepLocation, arrivalLocation, positionType, nextPosition, position);
    }
}
