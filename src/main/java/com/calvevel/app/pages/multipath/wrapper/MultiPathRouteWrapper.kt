/*
 * Wraps a single route holder as a list item. Every accessor reads through to the holder at call
 * time, so the values always reflect its current state. Per-route stat state lives on the route
 * holder. The display stat lives on the parent provider, so all routes of one provider share it.
 */
package com.calvevel.app.pages.multipath.wrapper

import androidx.annotation.IntRange
import com.calvevel.app.pages.multipath.holder.OrderType
import com.calvevel.app.routes.CalvevelMultiPathProviderHolder
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

class MultiPathRouteWrapper(
  val routeHolder: CalvevelMultiPathRouteHolder,
  val type: OrderType,
  val displayTopSeparator: Boolean = false,
) : MultiPathObjectWrapper() {

  override val itemType: MultiPathObjectWrapper.ItemType
    get() = MultiPathObjectWrapper.ItemType.ROUTE

  /**
   * With no parent provider the getter reports false and the setter does nothing.
   */
  override var isDisplayStatSent: Boolean
    get() = provider?.isDisplayStatSent ?: false
    internal set(value) {
      provider?.isDisplayStatSent = value
    }

  val route: CalvevelMultiPathRoute
    get() = routeHolder.calvevelMultiPathRoute

  val provider: CalvevelMultiPathProviderHolder?
    get() = routeHolder.parentProvider

  @get:IntRange(from = 0)
  val itemPosition: Int
    get() = routeHolder.indexInGroup

  @get:IntRange(from = 0)
  val originalPosition: Int
    get() = routeHolder.originalPosition

  val isStatSent: Boolean
    get() = routeHolder.isStatSent

  val isSelected: Boolean
    get() = routeHolder.isSelected

  /**
   * This marks only this route holder, unlike isDisplayStatSent, which is shared at provider
   * level.
   */
  fun notifyStatSent() {
    routeHolder.isStatSent = true
  }

  /**
   * Only the route holder is compared; order type and separator are ignored.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is MultiPathRouteWrapper) {
      return false
    }
    return routeHolder == other.routeHolder
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + routeHolder.hashCode()
    return result
  }

  override fun toString() = "MultiPathRouteWrapper{transportMode=${route.transportMode}, title=${route.title}}"
}
