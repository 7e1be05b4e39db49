/*
 * Adds each loaded tab to the location JSON in the shared holder; in the full load this runs on
 * the main thread.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.json.location.LocationJson
import com.calvevel.webservices.resource.json.location.blocks.LocationCompleteTabJson
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class TabAppender(private val locationRef: Ref.ObjectRef<LocationJson?>) :
    Consumer<LocationCompleteTabJson> {

    override fun accept(json: LocationCompleteTabJson) {
        // TabParamsExtractor must have set the element first; tabs are added in arrival order,
        // which flatMap does not tie to their order in the list.
        locationRef.element!!.addTab(json)
    }
}
