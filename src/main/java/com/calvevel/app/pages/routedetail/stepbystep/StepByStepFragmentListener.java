/*
 * Host contract for StepByStepFragment that extends RouteDetailListener with readiness, step
 * selection, step description and outdoor view callbacks, plus a full-screen query.
 */
package com.calvevel.app.pages.routedetail.stepbystep;

import com.calvevel.app.pages.routedetail.RouteDetailListener;
import com.calvevel.common.model.LatLng;

public interface StepByStepFragmentListener extends RouteDetailListener {

    boolean isInFullScreen();

    void onStepByStepReady();

    void onStepDescriptionClicked(int stepNumber);

    void openOutdoor(String outdoorName, LatLng location);

    void selectStep(int position, boolean scrollToMap);
}
