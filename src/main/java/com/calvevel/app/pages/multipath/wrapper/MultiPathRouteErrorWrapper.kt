/*
 * Represents a route error item: either one transport group's error, or a global error when the
 * group is null.
 */
package com.calvevel.app.pages.multipath.wrapper

import com.calvevel.app.routes.MultiPathTransportGroupHolder

class MultiPathRouteErrorWrapper(
  val group: MultiPathTransportGroupHolder?,
  var displayTopSeparator: Boolean = false,
) : MultiPathObjectWrapper() {

  /**
   * Computed once, for example "0_0".hashCode() for a global error. Because it depends only on the
   * group, it stays in line with equals, which ignores displayTopSeparator.
   */
  private val hashKey = "${group?.hashCode() ?: 0}_0".hashCode()

  override val itemType: MultiPathObjectWrapper.ItemType
    get() = MultiPathObjectWrapper.ItemType.ROUTE_ERROR

  val isFavoriteModeGroup: Boolean get() = group?.isFavoriteModeGroup == true

  val isGlobalError: Boolean get() = group == null

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is MultiPathRouteErrorWrapper) {
      return false
    }
    return group == other.group
  }

  override fun hashCode(): Int = hashKey

  companion object {

    fun createGlobalErrorWrapper(displayTopSeparator: Boolean): MultiPathRouteErrorWrapper {
      return MultiPathRouteErrorWrapper(null, displayTopSeparator)
    }
  }
}
