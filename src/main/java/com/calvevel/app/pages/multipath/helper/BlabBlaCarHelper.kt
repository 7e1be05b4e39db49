package com.calvevel.app.pages.multipath.helper

import com.calvevel.services.utils.UrlBuilder
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

object BlabBlaCarHelper {

  /**
   * Return the BlablaCar URL for the direct driver offer
   *
   * @param locationDeparture the departure location, required
   * @param locationArrival the arrival location, required
   *
   * @return the BlablaCar URL ready to be opened with an URI intent.
   */
  @JvmStatic
  fun getDriverUrl(locationDeparture: CalvevelLocation, locationArrival: CalvevelLocation): String {
    val builder = UrlBuilder("https://redirect.blablacar.com/publish")
    val targetUrlBuilder = UrlBuilder("https://www.blablacar.fr/offer-seats")
    val addressDeparture = locationDeparture.address

    // Empty labels are skipped, so no blank from/to parameters are sent. The same label goes into
    // both the redirect URL and the target URL.
    addressDeparture.label.takeIf {
      it.isNotEmpty()
    }?.let {
      builder.appendQueryParameter("from", it)
      targetUrlBuilder.appendQueryParameter("fn", it)
    }

    val addressArrival = locationArrival.address

    addressArrival.label.takeIf {
      it.isNotEmpty()
    }?.let {
      builder.appendQueryParameter("to", it)
      targetUrlBuilder.appendQueryParameter("tn", it)
    }

    builder.appendQueryParameter("comuto_cmkt", "fr_calvevel_acq_drvr_app_sudr")
      .appendQueryParameter("utm_campaign", "fr_calvevel_acq_drvr_app_sudr")
      .appendQueryParameter("utm_source", "CALVEVEL")
      .appendQueryParameter("utm_medium", "partnership")

    // targetUrlBuilder is turned into a string here, so all its parameters must be added before
    // this line. Anything added later would not reach the result.
    return builder.appendQueryParameter("_target", targetUrlBuilder.toString()).toString()
  }
}
