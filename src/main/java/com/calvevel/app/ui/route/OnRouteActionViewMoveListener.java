/*
 * Page callbacks: jump to a page, tap an action, or tap the header.
 */
package com.calvevel.app.ui.route;

public interface OnRouteActionViewMoveListener {
    public void onClickAtPosition(int position);
    public void onClick(int position);
    public void onHeaderClick();
}
