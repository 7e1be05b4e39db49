/*
 * Declares one callback that receives the selected CategoriesMenuItem.
 */
package com.calvevel.app.pages.bubblemenu.content

import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem

interface BubbleMenuItemListener {
    fun onBubbleMenuItemSelected(item: CategoriesMenuItem)
}
