/*
 * Host callbacks from the route action pager: taps, page changes and remaining-step text.
 */
package com.calvevel.app.ui.route;

public interface OnRouteActionViewListener {
	public void onRouteActionClick(int routeIndex, int actionIndex);
	public void onRouteHeaderClick(int routeIndex);
	public void onRouteChanged(int routeIndex, int actionIndex);
	public void onRouteStepInformationChanged(String stepInfo);
}
