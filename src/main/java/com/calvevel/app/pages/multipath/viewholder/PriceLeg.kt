/*
 * Pairs an icon string with a ValueUnitLabel price.
 */
package com.calvevel.app.pages.multipath.viewholder

import com.calvevel.webservices.resource.utils.json.route.ValueUnitLabel

data class PriceLeg(
    val icon: String,
    val price: ValueUnitLabel
)
