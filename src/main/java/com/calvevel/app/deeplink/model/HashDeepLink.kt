/*
 * Parses a slash-separated hash link into tagged fields: the first character of each segment picks
 * the field, and the rest of the segment, URL-decoded, becomes its value. Segments made only of
 * digits, including empty ones, are skipped, and unknown tags are ignored. The itinerary field can
 * later be split on '|' into an ItineraryHolder. removeDeparture edits that same stored string, so
 * getItineraryHolder reflects the removal only when called after it.
 */
package com.calvevel.app.deeplink.model

import androidx.annotation.IntDef
import androidx.annotation.StringDef
import com.calvevel.app.deeplink.ItineraryHolder
import com.calvevel.app.deeplink.ItineraryKeys
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

class HashDeepLink(link: String, val query: String?, val xtor: String?) : DeepLink {

    companion object {

        /**
         * Tag values are character codes, which init compares against the code of each segment's
         * first character.
         */
        const val IMMERSIVE_CARTE_TAG = 'M'.code
        const val CONTEXT_TAG = 'T'.code
        const val ITINERARY_TAG = 'I'.code
        const val BOUNDING_BOX_TAG = 'N'.code
        const val ZOOM_TAG = 'Z'.code
        const val POI_TAG = 'F'.code
        const val ADDRESS_TAG = 'A'.code
        const val SEARCH_S_TAG = 'S'.code

        const val IMMERSIVE = "1"
        const val CARTE = "2"

        const val ITINERARY = "Itinerary"
        const val ITINERARY_HOME = "ItineraryHome"
        const val TRAFFIC = "Traffic"
        const val TRAFFIC_HOME = "TrafficHome"
        const val SEARCH = "Search"
        const val GEOENTITY = "Geoentity"
        const val ADDRESS = "Address"
        const val HOME = "Home"

        /**
         * Each argument is matched to the first ItineraryKeys entry whose key prefixes it, and the
         * value is the argument with that key text removed; arguments that match no key are
         * dropped.
         */
        private fun toItineraryHolder(arguments: List<String>): ItineraryHolder {
            val itineraryHolder = ItineraryHolder()
            arguments.forEach { argument ->
                val key = ItineraryKeys.values().firstOrNull { argument.startsWith(it.key) }
                if (key != null) {
                    itineraryHolder.addField(key, argument.replace(key.key, ""))
                }
            }

            return itineraryHolder
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(HOME, ITINERARY_HOME, TRAFFIC, TRAFFIC_HOME, SEARCH)
    annotation class HashHomeType

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(IMMERSIVE_CARTE_TAG, CONTEXT_TAG, ITINERARY_TAG, BOUNDING_BOX_TAG,
        ZOOM_TAG, POI_TAG, ADDRESS_TAG, SEARCH_S_TAG)
    annotation class Keys

    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(ITINERARY, ITINERARY_HOME, TRAFFIC, TRAFFIC_HOME, SEARCH, GEOENTITY, ADDRESS, HOME)
    annotation class ContextCommand

    //DeepLink
    override val type: Int
        get() = DeepLink.FROM_HASH

    var immersiveCarte: String? = null
        private set
    var context: String? = null
        private set
    var itinerary: String? = null
        private set
    var boundingBox: String? = null
        private set
    var zoomLevel: String? = null
        private set
    var poiId: String? = null
        private set
    var searchA: String? = null
        private set
    var searchS: String? = null
        private set

    init {

        // Example: "/T<ctx>/Z12/34" splits into "", "T<ctx>", "Z12" and "34"; the empty and
        // all-digit parts are skipped and zoomLevel becomes "12".
        val splitUrl = link.split("/")

        for (fragment in splitUrl) {
            val length = fragment.length
            // Skipping empty segments here also keeps fragment[0] below from failing on the empty
            // first part that a leading slash produces.
            if (fragment.isDigitsOnly()) {
                continue
            }
            val firstFragment = fragment[0]
            val encoding = StandardCharsets.UTF_8.displayName()
            val urlDecodedFragment = fragment.substring(startIndex = 1, endIndex = length)
            // The fallback keeps the raw text if the named charset is rejected or the text holds
            // a malformed escape, such as a "%" left by the link's first decoding.
            val decodedFragment = try {
                URLDecoder.decode(urlDecodedFragment, encoding)
            } catch (exception: UnsupportedEncodingException) {
                urlDecodedFragment
            } catch (exception: IllegalArgumentException) {
                urlDecodedFragment
            }

            // There is no else branch, so a segment with an unknown first character is dropped,
            // and a repeated tag overwrites the earlier value.
            when (firstFragment.code) {
                IMMERSIVE_CARTE_TAG -> immersiveCarte = decodedFragment
                CONTEXT_TAG -> context = decodedFragment
                ITINERARY_TAG -> itinerary = decodedFragment
                BOUNDING_BOX_TAG -> boundingBox = decodedFragment
                ZOOM_TAG -> zoomLevel = decodedFragment
                POI_TAG -> poiId = decodedFragment
                ADDRESS_TAG -> searchA = decodedFragment
                SEARCH_S_TAG -> searchS = decodedFragment
            }
        }
    }

    // True when every code point is a digit (also for an empty sequence)
    private fun CharSequence.isDigitsOnly(): Boolean {
        var index = 0
        while (index < length) {
            val codePoint = Character.codePointAt(this, index)
            if (!Character.isDigit(codePoint)) {
                return false
            }
            index += Character.charCount(codePoint)
        }
        return true
    }

    /**
     * Returns null when itinerary is null or empty; otherwise splits on a literal '|', escaped
     * because the pattern is a regex.
     */
    fun getItineraryHolder(): ItineraryHolder? {
        itinerary?.let {
            if (it.isNotEmpty()) {
                val splitIt = itinerary!!.split("\\|".toRegex())
                return toItineraryHolder(splitIt)
            }
        }
        return null
    }

    /**
     * Requires itinerary to be non-null because of the !! dereference. Deletes the first
     * '|'-separated part that starts with the ITI_FROM key; nothing changes if no part matches.
     */
    fun removeDeparture() {
        val splitIt = itinerary!!.split("\\|".toRegex())
        var departureStr: String? = null
        for (argument in splitIt) {
            val key = ItineraryKeys.values().firstOrNull { argument.startsWith(it.key) }
            if (key != null && argument.startsWith(ItineraryKeys.ITI_FROM.key)) {
                departureStr = argument
                break
            }
        }

        departureStr?.let {
            // When the departure is followed by '|', the bar goes with it, so "<departure>|<rest>"
            // becomes "<rest>" rather than "|<rest>".
            if (itinerary!!.contains("$departureStr|")) {
                departureStr += "|"
            }

            itinerary = itinerary!!.replace(departureStr!!, "")
        }
    }
}
