/*
 * The contract the presenter drives: check for the app menu, load it, then search.
 */
package com.calvevel.app.pages.home.footer

import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu

interface HomeTabsFooterView {

    fun loadAppMenu(onMenuLoaded: () -> Unit)

    fun hasAppMenu(): Boolean

    fun search(searchItem: CalvevelCategoryMenu)

}
