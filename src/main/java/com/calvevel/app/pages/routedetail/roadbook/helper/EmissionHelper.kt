/*
 * Fills a rating bar with a CO2 emission score, taking the pictogram and the number of items from
 * the inventory data. fillRatingBar passes getEmission a Listener that configures and shows the
 * bar, and getEmission decides which listener method runs.
 */
package com.calvevel.app.pages.routedetail.roadbook.helper

import android.content.Context
import android.view.View
import androidx.annotation.VisibleForTesting
import com.calvevel.app.common.vector.CalvevelRatingBar
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.calvevel_common_ui.mapping.VectorMappingUtil
import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson

object EmissionHelper {

    /**
     * Held in vars so tests can swap in replacements for the icon mapping and the inventory
     * lookup.
     */
    @VisibleForTesting
    var vectorMappingUtil = VectorMappingUtil
    @VisibleForTesting
    var inventoryStoreJsonHelper = InventoryStoreJsonHelper.getInstance()

    fun fillRatingBar(ratingBar: CalvevelRatingBar, score: Double?) {
        val context = ratingBar.context
        getEmission(
            context,
            score,
            object : Listener {
                override fun displayEmissionRating(score: Double, pictoId: String, maxScore: Int) {
                    ratingBar.setNbItem(maxScore)
                    // Only a positive drawable resource id replaces the bar's icon; otherwise the
                    // bar keeps whatever drawable it already had.
                    vectorMappingUtil.getGenericIcon(ratingBar.context, pictoId).let { drawableRes ->
                        if (drawableRes > 0) ratingBar.setDrawableRes(drawableRes)
                    }
                    ratingBar.setRating(score)
                    ratingBar.visibility = View.VISIBLE
                }

                override fun hideEmissionRating() {
                    ratingBar.visibility = View.GONE
                }
            }
        )
    }

    @VisibleForTesting
    fun getEmission(context: Context, score: Double?, listener: Listener) {
        // The bar is shown only when a score is given and the inventory request succeeds with CO2
        // info, and the score is then rated against that info's maximum. A null score, a failed
        // request or missing CO2 info all hide it.
        if (score != null) {
            inventoryStoreJsonHelper.get(context, object : InventoryStoreJsonHelper.InventoryStoreJsonListener {
                override fun onInventoryRequestError() {
                    listener.hideEmissionRating()
                }

                override fun onInventoryRequestSuccess(inventoryStoreJson: InventoryStoreJson) {
                    inventoryStoreJson.co2Info?.let {
                        listener.displayEmissionRating(score, it.picto.pictoId, it.maxScore)
                    } ?: run {
                        listener.hideEmissionRating()
                    }
                }
            })
        } else {
            listener.hideEmissionRating()
        }
    }

    @VisibleForTesting
    interface Listener {
        fun displayEmissionRating(score: Double, pictoId: String, maxScore: Int)
        fun hideEmissionRating()
    }
}
