/*
 * Wraps all of one provider's routes as a single "other route" list item. Its display values are
 * read once at construction. The label comes from the group, preferring the provider's own label.
 * Duration, low-emission label and CO2 score come from the provider's fastest route, and the price
 * comes from its cheapest route. Whether the price may be shown is decided by the swappable helper
 * in the companion. The display-stat flag lives on the provider holder, so every wrapper built
 * around the same provider sees and changes one shared value.
 */
package com.calvevel.app.pages.multipath.wrapper

import androidx.annotation.VisibleForTesting
import com.calvevel.app.pages.multipath.helper.MultiPathRouteHelper
import com.calvevel.app.pages.multipath.holder.OrderType
import com.calvevel.app.routes.CalvevelMultiPathProviderHolder
import com.calvevel.app.routes.MultiPathTransportGroupHolder
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathTransportModeGroup

class MultiPathOtherRouteWrapper(
  val transportGroupHolder: MultiPathTransportGroupHolder,
  val provider: CalvevelMultiPathProviderHolder,
  val type: OrderType,
) : MultiPathObjectWrapper() {
  /**
   * The helper sits in the companion, so replacing it in a test affects every instance built after
   * the change.
   */
  companion object {
    @VisibleForTesting
    var multiPathRouteHelper: MultiPathRouteHelper = MultiPathRouteHelper
  }

  val multiPathTransportModeGroup: MultiPathTransportModeGroup = transportGroupHolder.multiPathTransportModeGroup
  /**
   * This is a snapshot taken at construction, so routes added to the provider later are not
   * counted.
   */
  val totalRoutes = provider.routes.size
  val label: String? = multiPathTransportModeGroup.getProviderLabel(provider.provider) ?: multiPathTransportModeGroup.label
  val routesFastestDurationLabel: String?
  val routesLowEmissionLabel: String?
  val routeScoreCo2: Double?
  val routesCheapestPrice: String?
  val canDisplayPriceLabel: Boolean

  /**
   * Fastest and cheapest may be different routes. When the provider has no fastest route, the
   * duration, emission and CO2 fields stay null. When it has no cheapest route, the price is null
   * and the label is hidden.
   */
  init {
    val fastestRouteHolder = provider.fastestRoute
    routesFastestDurationLabel = fastestRouteHolder?.calvevelMultiPathRoute?.routeDurationLabel
    routesLowEmissionLabel = fastestRouteHolder?.calvevelMultiPathRoute?.routeLowEmissionLabel
    routeScoreCo2 = fastestRouteHolder?.calvevelMultiPathRoute?.providerInfo?.scoreCo2
    val cheapestRouteHolder = provider.cheapestRoute
    routesCheapestPrice = cheapestRouteHolder?.calvevelMultiPathRoute?.minMainPriceLabel
    canDisplayPriceLabel = cheapestRouteHolder?.let { multiPathRouteHelper.canDisplayPriceLabel(it.calvevelMultiPathRoute, it.calvevelMultiPathRoute.minMainPriceValue) } ?: false
  }

  override val itemType: MultiPathObjectWrapper.ItemType
    get() = MultiPathObjectWrapper.ItemType.OTHER_ROUTE

  override var isDisplayStatSent: Boolean
    get() = provider.isDisplayStatSent
    internal set(value) {
      provider.isDisplayStatSent = value
    }

  /**
   * Only the provider is compared, so two wrappers over the same provider are equal even if their
   * group or order type differ.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is MultiPathOtherRouteWrapper) {
      return false
    }
    return provider == other.provider
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + provider.hashCode()
    return result
  }

  override fun toString() = "MultiPathOtherRouteWrapper[$label]"
}
