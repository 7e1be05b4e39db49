/*
 * Callbacks from step cards to StepByStepFragment, which implements them to expose the route and
 * to handle card taps and outdoor taps.
 */
package com.calvevel.app.pages.routedetail.stepbystep;

import com.calvevel.common.model.LatLng;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;

public interface StepByStepSummaryListener {

    CalvevelMultiPathRoute getSelectedRoute();

    void onRouteActionClicked(int position);

    void openOutdoor(int position, LatLng location, String panoId);
}
