/*
 * A live menu state for a favorite address. It carries the route, address, travel time, transport
 * mode, frieze model, the position and an optional location. Its time state is an
 * UpdateTimeHomeLiveTime stamped with the moment this object is constructed. It is open so that
 * AlreadyThereState can extend it.
 */
package com.calvevel.app.pages.home.footer.live

import com.calvevel.app.common.view.FriezeSummaryViewPolyline
import com.calvevel.app.common.view.IFriezeModel
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

import java.util.Calendar

open class AddressState (val type: CalvevelFavoriteType , val route: CalvevelMultiPathRoute?, val address: String?, val time: TravelTime, val transportMode: TransportModeStoreJson?, val friezeModel: IFriezeModel<FriezeSummaryViewPolyline>?, val latLng: LatLng, val loc: CalvevelLocation?) : LiveMenuState(UpdateTimeHomeLiveTime(Calendar.getInstance().time))
