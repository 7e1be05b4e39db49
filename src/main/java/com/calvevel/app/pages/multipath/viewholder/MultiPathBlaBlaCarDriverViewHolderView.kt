/*
 * View contract that the driver-row presenter drives on each bind.
 */
package com.calvevel.app.pages.multipath.viewholder

interface MultiPathBlaBlaCarDriverViewHolderView {
    fun enableClickListener(enable: Boolean)

    fun displayBottomSeparator(display: Boolean)
}
