/*
 * Contract between the background-permission onboarding screen and its hosting parent fragment or
 * activity.
 */
package com.calvevel.app.common.onboarding

internal interface RequestBackgroundListener {

    fun isRequestBackgroundLoading(): Boolean

    fun onRetryLoad()

    fun onRequestBackgroundFinished()

    fun onRequestBackgroundDisplayed()
}
