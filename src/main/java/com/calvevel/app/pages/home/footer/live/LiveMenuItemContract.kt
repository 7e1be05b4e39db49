/*
 * A view-presenter contract in which a view attaches to the presenter, forwards bind data with an
 * optional position, and receives LiveMenuState values through updateView.
 */
package com.calvevel.app.pages.home.footer.live

import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.common.model.LatLng

interface LiveMenuItemContract {

    interface Presenter{
        fun attachView(view: View)
        fun onBind(type: CalvevelFavoriteType, latLng: LatLng?)
        fun detachView(view: View)
    }

    interface View{
        fun updateView(state: LiveMenuState)
    }
}
