/*
 * Live menu state whose live-time state is always LoadingHomeLiveTime.
 */
package com.calvevel.app.pages.home.footer.live

class LoadingState : LiveMenuState(LoadingHomeLiveTime)
