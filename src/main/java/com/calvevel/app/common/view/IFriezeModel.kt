package com.calvevel.app.common.view

/**
 * Interface which represents the polyline drawing, or its rendering.
 *
 * @param T type of polyline in the model.
 * @property list the list of polylines that should be displayed.
 * @property max the max length for polylines.
 * @property nbSections depending on the view, an amount of sections to use for the drawing.
 */
interface IFriezeModel<T : IFriezePolyline> {
    /**
     * T only appears in read-only members, so a model of any polyline subtype fits where
     * IFriezeModel<out IFriezePolyline> is expected.
     */
    val list: List<T>
    val max: Int
    val nbSections: Int
}
