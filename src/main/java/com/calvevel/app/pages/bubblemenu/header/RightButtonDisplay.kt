/*
 * Gives each right button state its icon, tint selector and content description resource.
 * updateRightButton picks an entry from the presenter's constant and passes these fields to the
 * layout.
 */
package com.calvevel.app.pages.bubblemenu.header

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.calvevel.app.R

internal enum class RightButtonDisplay(@DrawableRes val vector: Int,
                                       @ColorRes val tint: Int,
                                       @StringRes val contentDescription: Int) {
    Clear(R.drawable.cui_generic_remove, R.color.selector_color_grey2_to_green, R.string.address_header_clear),
    Microphone(R.drawable.cui_generic_micro, R.color.selector_color_grey2_to_green, R.string.micro_content_description),
    Search(R.drawable.cui_generic_default_suggest, R.color.selector_color_green_to_grey, R.string.categories_menu_header_search)
}
