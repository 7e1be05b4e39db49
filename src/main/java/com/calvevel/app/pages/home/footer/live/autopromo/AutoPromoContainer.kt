package com.calvevel.app.pages.home.footer.live.autopromo

import com.google.gson.annotations.SerializedName

/**
 * a data structure for containing a collection of [AutoPromoItem] objects.
 */
data class AutoPromoContainer(
        @SerializedName("promo_items")
        val items: ArrayList<AutoPromoItem>
)
