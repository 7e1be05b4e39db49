/*
 * Holds the visibility and timeout state of the reload banner. Each setter also raises a
 * pending-update flag, but only when the value really changes. Nothing in this class clears those
 * flags.
 */
package com.calvevel.app.pages.multipath.wrapper

data class MultiPathReloadRoutesBannerWrapper(
  var isVisibilityUpdated: Boolean = false,
  var isTimeOutModeUpdated: Boolean = false,
  private var _isTimeOutMode: Boolean = false,
  private var _isDisplayed: Boolean = false,
) : MultiPathObjectWrapper() {

  override val itemType: MultiPathObjectWrapper.ItemType
    get() = MultiPathObjectWrapper.ItemType.RELOAD_ROUTES_BANNER

  val isDisplayed: Boolean
    get() = _isDisplayed

  val isTimeOutMode: Boolean
    get() = _isTimeOutMode

  fun setDisplayed(displayed: Boolean) {
    if (_isDisplayed != displayed) {
      isVisibilityUpdated = true
      _isDisplayed = displayed
    }
  }

  /**
   * On a real change, the pending flag is overwritten with animateUpdate. A change made with false
   * therefore clears an earlier pending true.
   */
  fun setTimeOutMode(timeOutMode: Boolean, animateUpdate: Boolean) {
    if (_isTimeOutMode != timeOutMode) {
      isTimeOutModeUpdated = animateUpdate
      _isTimeOutMode = timeOutMode
    }
  }

  override fun toString() = "MultiPathReloadRoutesBannerWrapper"
}
