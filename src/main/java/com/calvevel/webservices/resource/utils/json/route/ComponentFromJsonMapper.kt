/*
 * Wraps the Components JSON constructor as a function for mapping fallback arrays.
 */
package com.calvevel.webservices.resource.utils.json.route

import org.json.JSONObject

object ComponentFromJsonMapper : Function1<JSONObject, Components> {
  override fun invoke(json: JSONObject) = Components(json)
}
