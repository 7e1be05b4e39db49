package com.calvevel.app.pages.home.footer.live.autopromo

import android.content.Context
import android.content.res.AssetManager
import com.google.gson.Gson
import java.io.IOException

/**
 * manages the loading of auto promo items
 */
object AutoPromoManager {

    /**
     * returns all text from the asset specified by [name].
     */
    @Throws(IOException::class)
    private fun AssetManager.readAssetText(name: String) = open(name).bufferedReader().use { it.readText() }

    /**
     * the location of the promo configuration file within the assets directory of the apk
     */
    private const val PROMO_ITEMS_PATH = "properties/promo_items.json"

    /**
     * obtains the [AutoPromoItem] list from the promotions configuration file
     */
    @Throws(IOException::class)
    fun loadAutoPromoItems(context: Context): ArrayList<AutoPromoItem> {
        // obtain all the configuration text
        val configuration = context.assets.readAssetText(PROMO_ITEMS_PATH)

        // convert the configuration json to an auto promo container
        val container = Gson().fromJson(configuration, AutoPromoContainer::class.java)

        // obtain the promo items and shuffle them
        val items = container.items
        // Shuffled in place, so each load can give a different order.
        items.shuffle()

        // This is the list Gson built, so callers may add to it.
        return items
    }
}
