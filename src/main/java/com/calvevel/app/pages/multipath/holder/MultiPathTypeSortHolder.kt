/*
 * Lists the sort choices, each pairing a title string resource with an icon drawable resource.
 */
package com.calvevel.app.pages.multipath.holder

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.calvevel.app.R

enum class MultiPathTypeSortHolder(
    @StringRes val titleId: Int,
    @DrawableRes val drawableResId: Int
) {
    SORT(R.string.sort, R.drawable.icon_multipath_sort),
    DURATION(R.string.duration, R.drawable.cui_generic_history),
    PRICE(R.string.price, R.drawable.cui_generic_prix_cercle),
    LOW_EMISSION(R.string.low_emission, R.drawable.cui_generic_feuille_co2);
}
