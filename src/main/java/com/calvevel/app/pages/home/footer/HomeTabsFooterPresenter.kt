/*
 * Runs a category search once the view has its app menu, asking the view to load that menu first
 * when it is missing.
 */
package com.calvevel.app.pages.home.footer

import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu
import com.calvevel.app.map.MapData
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem

class HomeTabsFooterPresenter(val view: HomeTabsFooterView) {

    fun onSearchRequested(item: CategoriesMenuItem, mapData: MapData?) {
        if (view.hasAppMenu()) {
            view.search(
                CalvevelCategoryMenu(item, mapData)
            )
        } else {
            // The search waits inside the load callback, so it runs only if loadAppMenu invokes
            // onMenuLoaded; each path builds its own CalvevelCategoryMenu.
            view.loadAppMenu {
                view.search(
                    CalvevelCategoryMenu(item, mapData)
                )
            }
        }
    }

}
