/*
 * An AddressState for when the user is already at the favorite, with no route, transport mode or
 * frieze, and a default TravelTime.
 */
package com.calvevel.app.pages.home.footer.live

import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

class AlreadyThereState (type: CalvevelFavoriteType, address: String?, latLng: LatLng, loc: CalvevelLocation?) : AddressState(type, null, address, TravelTime(), null , null , latLng, loc)
