/*
 * Adapts getComponentAsset to a function so JSON arrays map to nullable assets.
 */
package com.calvevel.webservices.resource.utils.json.route

import org.json.JSONObject

object ComponentAssetFromJsonMapper : Function1<JSONObject, ComponentAsset?> {
  override fun invoke(asset: JSONObject) = ComponentAsset.getComponentAsset(asset)
}
