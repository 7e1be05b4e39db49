/*
 * Operations the group cell presenter drives; a null route in bindDuration means no duration is
 * available.
 */
package com.calvevel.app.pages.multipath.viewholder.slider

import com.calvevel.app.routes.MultiPathTransportGroupHolder
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

interface MultiPathModesSliderGroupViewHolderView {
    fun fillIcon(item: MultiPathTransportGroupHolder?)
    fun bindDuration(route: CalvevelMultiPathRoute?)
    fun setSelected(selected: Boolean)
}
