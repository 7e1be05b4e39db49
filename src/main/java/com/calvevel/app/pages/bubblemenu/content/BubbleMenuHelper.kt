/*
 * Shows short toasts confirming that an item was added to or removed from favorites. Rubric items
 * get one message and every other type gets a store message. @JvmStatic lets Java callers use both
 * functions without going through Companion.
 */
package com.calvevel.app.pages.bubblemenu.content

import android.content.Context
import android.widget.Toast
import com.calvevel.app.R
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.utils.CalvevelToast

class BubbleMenuHelper {

    companion object {

        @JvmStatic
        fun showToastMarkedFavorite(context: Context, item: CategoriesMenuItem) {
            // For example, a TYPE_RUBRIC item gives categories_menu_added_to_favorite, and any
            // other type gives categories_menu_store_added_to_favorite.
            val stringId =
                if (item.type == CategoriesMenuItem.TYPE_RUBRIC)
                    R.string.categories_menu_added_to_favorite
                else
                    R.string.categories_menu_store_added_to_favorite
            CalvevelToast.makeText(context, stringId, Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        fun showToastUnmarkedFavorite(context: Context, item: CategoriesMenuItem) {
            // Uses the same rubric-versus-other split as the function above, with the removal
            // strings.
            val stringId =
                if (item.type == CategoriesMenuItem.TYPE_RUBRIC)
                    R.string.categories_menu_removed_from_favorite
                else
                    R.string.categories_menu_store_removed_from_favorite
            CalvevelToast.makeText(context, stringId, Toast.LENGTH_SHORT).show()
        }
    }
}
