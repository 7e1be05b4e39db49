/*
 * Turns a URL string, or a contact-address intent, into a DeepLink. A URL on the Calvevel hosts is
 * decoded and stripped of its scheme and host. Its "#xtor=" suffix is then split off. After that,
 * a fragment goes to the hash-based links, and a path with an optional query goes to path matchers
 * tried in a fixed order. Any other URL is passed undecoded to the Google matchers. In each chain
 * the first predicate that matches decides the type, so reordering the checks changes the results.
 */
package com.calvevel.app.deeplink.model

import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import androidx.annotation.VisibleForTesting
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.regex.Pattern

object DeepLinkParser {
    /**
     * Accepts http, https or calvevel schemes on fr.calvevel.com and its two suffixed hosts. The dots
     * are escaped so other hosts do not match.
     */
    private const val BASE_URL_REGEX = "(?:https?|calvevel)://fr\\.calvevel(?:recette|snap)?\\.com"

    /**
     * Used with matches(), so the base must start the string; removeBaseUrl uses the unanchored
     * form and strips every occurrence.
     */
    private const val ABSOLUTE_URL_REGEX = "^$BASE_URL_REGEX.*"

    /**
     * In each two-group pattern below, group 1 is the part before the separator and group 2 the
     * part after it.
     */
    private const val XTOR_VALUE_GROUP = 2
    private const val SECTION_VALUE_GROUP = 2
    private const val XTOR_BASE_GROUP = 1

    private const val QUERY_VALUE_GROUP = 2
    private const val HASH_VALUE_GROUP = 2
    private const val QUERY_BASE_GROUP = 1

    private const val PATH_VALUE_GROUP = 2
    private const val PATH_BASE_GROUP = 1

    private const val ITEM_VALUE_GROUP = 2
    private const val ITEM_BASE_GROUP = 1

    /**
     * The greedy prefix makes the last "#xtor=" the split point: "/poi/1#xtor=AB-3" gives base
     * "/poi/1" and xtor "AB-3". At least one character must come before it.
     */
    private val XTOR_PATTERN = Pattern.compile("(.+)#xtor=(.+)")
    /**
     * Splits at the last '#'. The base may be empty, so "#plan" gives base "" and hash "plan".
     */
    private val SECTION_PATTERN = Pattern.compile("(.*)#(.+)")
    /**
     * Splits at the last '?', and the query must not be empty.
     */
    private val QUERY_PATTERN = Pattern.compile("(.*)\\?(.+)")

    /**
     * Only contact postal-address items are handled. A null data URI throws. A null cursor or a
     * result with no rows gives null.
     */
    private fun parsePostalAddress(intent: Intent, context: Context): PostalAddressDeepLink? {
        // Only an intent that resolves to a single contact postal-address item is read; any other
        // type gives null.
        return if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE == intent.resolveType(context)) {
            var address: PostalAddressDeepLink? = null
            val uri = intent.data
            val projection = arrayOf(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)
            // A null cursor returns null right away, before anything would need closing.
            val cursor = context.contentResolver.query(uri!!, projection, null, null, null) ?: return null
            if (cursor.moveToFirst()) {
                val column = cursor
                        .getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS))
                address = PostalAddressDeepLink(column)
            }
            // The cursor is closed whether or not a row was found; when no row was found the
            // result is null.
            cursor.close()
            address
        } else {
            null
        }
    }

    @JvmStatic
    fun parse(url: String): DeepLink? {
        var deepLink: DeepLink? = null
        // Decoded once before any matching, so an encoded '#' or '?' acts as a separator. A
        // malformed escape leaves the url undecoded.
        val decodedUrl = try {
            URLDecoder.decode(url, Charsets.UTF_8.displayName())
        } catch (exception: IllegalArgumentException) {
            url
        }
        // The whole decoded string must match, so the host has to come straight after the scheme
        // at the start.
        if (decodedUrl.matches(ABSOLUTE_URL_REGEX.toRegex())) {
            var workingLink = removeBaseUrl(decodedUrl)
            var xtor: String? = null
            // Split off the trailing "#xtor=" tracking parameter first
            run {
                val xtorMatcher = XTOR_PATTERN.matcher(workingLink)
                if (xtorMatcher.find() && xtorMatcher.groupCount() == 2) {
                    xtor = xtorMatcher.group(XTOR_VALUE_GROUP)
                    workingLink = xtorMatcher.group(XTOR_BASE_GROUP)
                }
            }
            // This runs on the link after the xtor split, so an "#xtor=" suffix never reaches the
            // hash branch.
            val sectionMatcher = SECTION_PATTERN.matcher(workingLink)
            if (sectionMatcher.find() && sectionMatcher.groupCount() == SECTION_VALUE_GROUP) {
                var hash: String? = sectionMatcher.group(SECTION_VALUE_GROUP)
                var query: String? = null
                // A query can follow the fragment: "#section?x=1" gives hash "section" and query
                // "x=1".
                val queryMatcher = QUERY_PATTERN.matcher(hash)
                if (queryMatcher.find()) {
                    when (queryMatcher.groupCount()) {
                        QUERY_VALUE_GROUP -> {
                            hash = queryMatcher.group(QUERY_BASE_GROUP)
                            query = queryMatcher.group(QUERY_VALUE_GROUP)
                        }
                        QUERY_BASE_GROUP -> hash = queryMatcher.group(QUERY_BASE_GROUP)
                    }
                }
                // The path before '#' decides between the Nessie hash link and the plain hash
                // link.
                val baseLink = sectionMatcher.group(XTOR_BASE_GROUP)
                deepLink = parseWithHash(baseLink, hash, query, xtor)
            } else {
                var link = workingLink
                var query: String? = null
                val queryMatcher = QUERY_PATTERN.matcher(link)
                if (queryMatcher.find()) {
                    when (queryMatcher.groupCount()) {
                        QUERY_VALUE_GROUP -> {
                            link = queryMatcher.group(QUERY_BASE_GROUP)
                            query = queryMatcher.group(QUERY_VALUE_GROUP)
                        }
                        QUERY_BASE_GROUP -> link = queryMatcher.group(QUERY_BASE_GROUP)
                    }
                }
                // The raw url, with its host and encoding, is passed along for the web-view case.
                deepLink = parseWithoutHash(link, query, xtor, url)
            }
        } else {
            // Non-Calvevel URLs are handed over undecoded to the Google parsers.
            deepLink = parseFromOutSide(url)
        }
        return deepLink
    }


    @JvmStatic
    @VisibleForTesting
    fun parseFromOutSide(link: String?): DeepLink? {
        var deepLink: DeepLink? = null
        if (!link.isNullOrEmpty()) {
            // Google Maps geo links are tried first, then plain geo, Maps navigation and plain
            // navigation; no match gives null.
            if (GoogleMapsGeoDeepLink.isGoogleMapsDeepLink(link)) {
                deepLink = GoogleMapsGeoDeepLink(link)
            } else
                when {
                    GoogleGeoDeepLink.isGoogleGeoDeepLink(link) -> deepLink = GoogleGeoDeepLink(link)
                    GoogleMapsNavigationDeepLink.isGoogleMapsNavigationDeepLink(link) ->
                        deepLink = GoogleMapsNavigationDeepLink(link)
                    GoogleNavigationDeepLink.isGoogleNavigationDeepLink(link) ->
                        deepLink = GoogleNavigationDeepLink(link)
                }
        }
        return deepLink
    }

    @JvmStatic
    @VisibleForTesting
    fun parseWithHash(baseLink: String, link: String?, query: String?, urlXtor: String?): DeepLink? {
        var deepLink: DeepLink? = null
        // An empty or null fragment gives no deep link.
        if (!link.isNullOrEmpty()) {
            deepLink = when {
                // Compared by exact string equality, so the base path must match BASE_LINK
                // exactly, trailing slash included.
                baseLink == NessieHashDeepLink.BASE_LINK -> NessieHashDeepLink(link, query, urlXtor)
                else -> HashDeepLink(link, query, urlXtor)
            }
        }
        return deepLink
    }

    @JvmStatic
    @VisibleForTesting
    @Throws(UnsupportedEncodingException::class)
    fun parseWithoutHash(link: String?, query: String?, urlXtor: String?, originalUrl: String): DeepLink? {
        var deepLink: DeepLink? = null
        // The first predicate that matches wins, so a link fitting several patterns gets the
        // earliest type. Only the user-account check also looks at the query. No match gives null.
        if (!link.isNullOrEmpty()) {
            if (ItineraryDeepLink.isItineraryDeepLink(link)) {
                deepLink = ItineraryDeepLink(link, query, urlXtor)
            } else if (PoiDeepLink.isPoiDeepLink(link)) {
                deepLink = PoiDeepLink(link, query, urlXtor)
            } else if (InfoTraficDeepLink.isInfoTraficDeepLink(link)) {
                deepLink = InfoTraficDeepLink(link, query, urlXtor)
            } else if (ActiviteDeepLink.isActiviteDeepLink(link)) {
                deepLink = ActiviteDeepLink(link, query, urlXtor)
            } else if (PlanDeepLink.isPlanDeepLink(link)) {
                deepLink = PlanDeepLink(link, query, urlXtor)
            } else if (AppDeepLink.isAppDeepLink(link)) {
                deepLink = AppDeepLink(link, query, urlXtor)
            } else if (GpsDeepLink.isGpsDeepLink(link)) {
                deepLink = GpsDeepLink(link, query, urlXtor)
            } else if (UserAccountDeepLink.isUserAccountDeepLink(link, query)) {
                deepLink = UserAccountDeepLink(link, query, urlXtor)
            } else if (FavoriteDeepLink.isFavoriteDeepLink(link)) {
                deepLink = FavoriteDeepLink(link, query, urlXtor)
            } else if (WebViewDeepLink.isWebViewDeepLink(link)) {
                // Built from the full original URL rather than from the stripped path.
                deepLink = WebViewDeepLink(originalUrl)
            }
        }
        return deepLink
    }

    @JvmStatic
    @VisibleForTesting
    fun removeBaseUrl(url: String): String {
        // Removes every occurrence of a Calvevel scheme and host, wherever it appears, and not
        // only the leading one.
        return url.replace(BASE_URL_REGEX.toRegex(), "")
    }

    @JvmStatic
    fun parse(context: Context, intent: Intent): DeepLink? {
        // Only contact postal addresses are recognised from an intent.
        return parsePostalAddress(intent, context)
    }
}
