/*
 * Sealed base for live menu states, each carrying its matching live-time state.
 */
package com.calvevel.app.pages.home.footer.live

sealed class LiveMenuState(val homeLiveTimeState: HomeLiveTimeState)
