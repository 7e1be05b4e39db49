package com.calvevel.app.common.view

/**
 * Common interface for module frieze views.
 */
interface FriezeView {
    /**
     * Method called to display a model on a view.
     * @param model the model which represents the polyline drawing or its rendering.
     */
    public fun displayModel(model: IFriezeModel<out IFriezePolyline>): Unit?;
}
