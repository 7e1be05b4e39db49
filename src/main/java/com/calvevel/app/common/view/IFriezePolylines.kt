package com.calvevel.app.common.view

/**
 * Common interface for any class representing some polylines to draw on the frieze.
 * In particular, separate polyline parameters into a "parent" polyline, and the polylines that can belong as a child to it.
 * Implementations will be able to distinguish wether they receive a polyline as a parent or a child of another.
 *
 * For example, a polyline that can contain other polylines will be represented this way, as opposed to a polyline which
 * will not contain another polyline.
 *
 * see [IFriezePolyline] for more information.
 */
interface IFriezePolylines : IFriezePolyline
{
    // This is read-only here. FriezeSummaryViewPolyline narrows it to an ArrayList of
    // FriezePolyline, and its shown code treats child positions as relative to the parent's start.
    val child: List<IFriezePolyline>
}
