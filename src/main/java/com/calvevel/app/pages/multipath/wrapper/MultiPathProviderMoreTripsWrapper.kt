/*
 * Builds the "more trips" list item for one provider from the provider info of its first route.
 */
package com.calvevel.app.pages.multipath.wrapper

import androidx.annotation.VisibleForTesting
import com.calvevel.app.routes.CalvevelMultiPathProviderHolder
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.app.routes.MultiPathTransportGroupHolder
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathRouteProviderInfo

data class MultiPathProviderMoreTripsWrapper(
  val group: MultiPathTransportGroupHolder,
  val provider: CalvevelMultiPathProviderHolder,
) : MultiPathObjectWrapper() {

  /**
   * first() throws if the provider has no routes, so a provider with at least one route is a
   * precondition for construction.
   */
  val providerRouteHolder: CalvevelMultiPathRouteHolder = provider.routes.first()

  @VisibleForTesting
  val providerInfo: MultiPathRouteProviderInfo? = providerRouteHolder.calvevelMultiPathRoute.providerInfo

  val moreTripsLabel: String? by lazy { providerInfo?.moreTripsLabel }

  val moreTripsLink: String? by lazy { providerInfo?.moreTripsLink }

  val moreTripsDeepLink: String? by lazy { providerInfo?.moreTripsDeepLink }

  val isWithCalendar: Boolean by lazy { providerRouteHolder.calvevelMultiPathRoute.isWithOuiSNCFCalendar }

  override val itemType: MultiPathObjectWrapper.ItemType
    get() = MultiPathObjectWrapper.ItemType.MORE_TRIPS

  /**
   * This uses a flag separate from the one the route items use, so the more-trips display stat is
   * tracked on its own for the same provider.
   */
  override var isDisplayStatSent: Boolean
    get() = provider.isDisplayStatSentMoreTrips
    internal set(value) {
      provider.isDisplayStatSentMoreTrips = value
    }

  /**
   * Equality is overridden here instead of using the data-class version: only the group and the
   * provider-info name count. Two providers whose first routes carry no provider info compare
   * equal within the same group.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is MultiPathProviderMoreTripsWrapper) return false
    return group == other.group && providerInfo?.name == other.providerInfo?.name
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + group.hashCode()
    result = 31 * result + (providerInfo?.name?.hashCode() ?: 0)
    return result
  }
}
