/*
 * Single shared HomeLiveTimeState instance that LoadingState always carries.
 */
package com.calvevel.app.pages.home.footer.live

object LoadingHomeLiveTime : HomeLiveTimeState()
