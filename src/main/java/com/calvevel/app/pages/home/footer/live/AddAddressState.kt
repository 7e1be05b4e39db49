/*
 * A live menu state for adding a favorite of the given type, with no time update to perform.
 */
package com.calvevel.app.pages.home.footer.live

import com.calvevel.app.useraccount.data.CalvevelFavoriteType

data class AddAddressState(val type: CalvevelFavoriteType) : LiveMenuState(NothingToDoHomeLiveTime)
