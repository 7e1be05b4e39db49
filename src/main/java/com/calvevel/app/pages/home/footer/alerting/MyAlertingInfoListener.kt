/*
 * Click and toggle callbacks that a card delegate sends to its fragment.
 */
package com.calvevel.app.pages.home.footer.alerting

interface MyAlertingInfoListener {
    fun onClickParent()
    fun onClickActivate()
    fun onActivate(activate: Boolean)
}
