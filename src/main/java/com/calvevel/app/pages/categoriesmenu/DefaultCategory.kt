/*
 * A fixed set of categories, each tied to the string resource id of its label.
 */
package com.calvevel.app.pages.categoriesmenu

import androidx.annotation.StringRes
import com.calvevel.app.R

enum class DefaultCategory(@StringRes val label: Int) {
    RESTAURANT(R.string.address_near_pois_label_restaurant),
    HOSTEL(R.string.address_near_pois_label_hostel),
    SUPERMARKET(R.string.address_near_pois_label_supermarket);
}
