/*
 * Pairs a transport mode with whether the grid shows it as selected.
 */
package com.calvevel.app.pages.options.contents.favorites

import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson

data class TransportModeHolder(val transportMode: TransportModeStoreJson, val selected: Boolean)
