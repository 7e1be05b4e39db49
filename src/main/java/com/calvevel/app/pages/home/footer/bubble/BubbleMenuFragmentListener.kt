/*
 * Defines the callbacks that the host of a BubbleMenuFragment must implement: header filter and
 * microphone clicks, category and free-text searches, and VDE clicks. It also supplies the map
 * data the fragment reads when it is shown.
 */
package com.calvevel.app.pages.home.footer.bubble

import com.calvevel.app.map.MapData
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.app.pages.home.footer.TabFragmentListener
import com.calvevel.app.pages.poionroute.PoiOnRouteDataHolder
import com.calvevel.app.util.suggest.SuggestionOrigin
import com.calvevel.webservices.resource.model.dao.CalvevelVde

interface BubbleMenuFragmentListener : TabFragmentListener {

    fun onBubbleHeaderFilterClicked(calvevelVde: CalvevelVde?)

    fun onBubbleHeaderMicrophoneClicked(calvevelVde: CalvevelVde?)

    fun onSearchRequested(categoriesMenuItem: CategoriesMenuItem)

    /**
     * Read when the menu is displayed; null skips the VDE bounds update.
     */
    val mapData: MapData?

    fun searchText(mapData: MapData?, query: String, origin: SuggestionOrigin, dataHolder: PoiOnRouteDataHolder?, )

    fun onVDEClicked(calvevelVde: CalvevelVde)
}
