/*
 * Fills placeholders in templated URLs with fixed values chosen by an app id. getUrl looks up that
 * app's map in TEMPLATES, then replaces each placeholder key in turn. If any brace remains
 * afterwards, the result is rejected as null. Unknown app ids pass the URL through unchanged, and
 * a null URL always yields null.
 */
package com.calvevel.webservices.resource.model.block

object TemplatizedUrlFiller {
    val TEMPLATE_ACCOR = mapOf(
            "{accor-sourceid}" to "andr",
            "{accor-host}" to "all.accor.com",
            "{accor-merchantid}" to "YOUR_ACCOR_MERCHANT_ID",
            "{accor-xtor}" to "[fr]-[FDH]-[andr]-0]"
    )


    val TEMPLATE_BESTWESTERN = mapOf(
            "{bestwestern-iata}" to "YOUR_BESTWESTERN_IATA",
            "{bestwestern-sob}" to "A18"
    )

    val TEMPLATE_BOOKING =mapOf(
            "{booking-aid}" to "YOUR_BOOKING_AID",
            "{booking-tab}" to "&activeTab=htReviews"
    )

    val TEMPLATE_BBHOTEL = mapOf(
            "{epi}" to "andr",
            "{epi2}" to "andr"
    )

    val TEMPLATE_LAFOURCHETTE = mapOf(
            "{lafourchette-sourceid}" to "YOUR_LAFOURCHETTE_SOURCE_ID"
    )

    val TEMPLATE_MCDONALDS = mapOf(
            "{mcdonalds-host}" to "https://m.restaurants.mcdonalds.fr",
            "{mcdonalds-esp-host}" to "https://m.restaurants.mcdonalds.fr"
    )

    val TEMPLATE_PJ = mapOf(
            "{pjdoc-xtor}" to "372"
    )

    /**
     * Keys are the app ids given to getUrl. Each value maps literal placeholder text, braces
     * included, to its replacement.
     */
    val TEMPLATES = mapOf(
            "accor" to TEMPLATE_ACCOR,
            "bestwestern" to TEMPLATE_BESTWESTERN,
            "booking" to TEMPLATE_BOOKING,
            "bbhotel" to TEMPLATE_BBHOTEL,
            "lafourchette" to TEMPLATE_LAFOURCHETTE,
            "mcdonalds" to TEMPLATE_MCDONALDS,
            "pj" to TEMPLATE_PJ
    )

    /**
     * Matches a single brace character. After filling, any unfilled placeholder or literal brace
     * in the URL makes getUrl return null.
     */
    val REMAINING_TEMPLATE = Regex("[{}]")

    fun getUrl(appId: String, templatizedUrl: String?):String?{
        if(templatizedUrl != null){

            val templateValues = TEMPLATES[appId]
            if(templateValues != null){
                var url = templatizedUrl

                // Plain text replacement of every occurrence, in map order. For example, with
                // appId "pj", "a={pjdoc-xtor}" becomes "a=372", but "a={pjdoc-xtor}&b={x}" still
                // holds braces and yields null.
                templateValues.entries.forEach {
                    url = url!!.replace(it.key, it.value)
                }

                // A leftover brace means some placeholder could not be filled
                return if(REMAINING_TEMPLATE.containsMatchIn(url!!)) {
                    null
                }else{
                    url
                }
            }else{
               // An unrecognised app id returns the URL untouched, even if it still contains
               // braces.
               return templatizedUrl
            }
        }
        return null
    }
}
