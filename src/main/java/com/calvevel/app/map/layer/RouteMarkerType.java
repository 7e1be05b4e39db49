/*
 * Kinds of route markers: intersection dots, steps, labels, route summaries and focused steps.
 */
package com.calvevel.app.map.layer;

public enum RouteMarkerType
{
	INTERSECTION_DOT,
	STEP,
	LABEL,
	ROUTE_SUMMARY,
	FOCUSED_STEP
}
