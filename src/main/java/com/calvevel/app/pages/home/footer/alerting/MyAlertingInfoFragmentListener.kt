/*
 * Host-side callback used to open the alerting screen for one direction.
 */
package com.calvevel.app.pages.home.footer.alerting

import com.calvevel.app.pages.home.footer.GenericTabFragmentListener

interface MyAlertingInfoFragmentListener : GenericTabFragmentListener {
    fun openMyAlerting(homeToWork: Boolean)
}
