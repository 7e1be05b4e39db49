/*
 * A live menu failure state holding a caller-supplied time state, the favorite type, the travel
 * time and an address that defaults to null.
 */
package com.calvevel.app.pages.home.footer.live

import com.calvevel.app.useraccount.data.CalvevelFavoriteType

class ErrorState(homeLiveTimeState: HomeLiveTimeState, val type: CalvevelFavoriteType, val time: TravelTime, val address: String? = null) : LiveMenuState(homeLiveTimeState)
