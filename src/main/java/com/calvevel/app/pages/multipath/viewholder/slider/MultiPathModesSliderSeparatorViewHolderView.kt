/*
 * Empty view contract for the separator cell's presenter.
 */
package com.calvevel.app.pages.multipath.viewholder.slider

interface MultiPathModesSliderSeparatorViewHolderView
