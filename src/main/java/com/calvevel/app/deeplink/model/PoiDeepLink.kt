/*
 * Takes the third slash-separated part of a "/poi" link as the uuid: "/poi/abc" gives "abc", while
 * "/poi" or "/poi/" give null.
 */
package com.calvevel.app.deeplink.model

class PoiDeepLink(link: String, val query: String?, val xtor: String?) : DeepLink {

    companion object {

        const val POI_PATH = "/poi"

        internal fun isPoiDeepLink(link: String): Boolean =
            link.startsWith(POI_PATH)
    }

    override val type: Int
        get() = DeepLink.POI
    val uuid: String?

    init {
        val splitLink = link.split("/")
        uuid = splitLink.dropLastWhile { it.isEmpty() }.let {
            if (it.size > 2) splitLink[2] else null
        }
    }
}
