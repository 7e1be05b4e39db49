/*
 * Parses route links by their first path segment: "vers" gives a destination, "recherche" gives a
 * start and an end, and anything else is read positionally as mode, from, to and provider, with
 * optional route or roadbook parts. Each parse step that succeeds overwrites typeCommand, so the
 * deepest matched step decides the command. The parsed fields are later copied into an
 * ItineraryHolder, which skips null or empty ones.
 */
package com.calvevel.app.deeplink.model

import com.calvevel.app.deeplink.ItineraryHolder
import com.calvevel.app.deeplink.ItineraryKeys

class NessieHashDeepLink(link: String, val query: String?, val xtor: String?):
    DeepLink {

    companion object {
        const val TO_KEYWORD = "vers"
        const val SEARCH_KEYWORD = "recherche"
        const val ROADBOOK_KEYWORD = "feuille_de_route"
        const val EXPENSE_REPORT_KEYWORD = "note_de_frais"
        const val BASE_LINK = "/itineraire"
    }

    enum class Command {
        DEFAULT,
        ROUTE_ITINERARY_TO,
        ROUTE_ITINERARY_COMPUTING,
        ROUTE_ITINERARY_RESULTS_BY_PROVIDER,
        ROUTE_ITINERARY_RESULTS_BY_ROUTE,
        ROUTE_ITINERARY_ROADBOOK,
        ROUTE_ITINERARY_EXPENSE_REPORT;
    }

    override val type: Int
        get() = DeepLink.FROM_NESSIE_HASH

    var mode : String? = null
        private set
    var from : String? = null
        private set
    var to : String? = null
        private set
    var provider : String? = null
        private set
    var routeId : String? = null
        private set
    /**
     * Starts at DEFAULT and stays there when nothing matches; the setter is public, so callers can
     * change it after parsing.
     */
    var typeCommand : Command? = Command.DEFAULT

    init {
        // The split keeps trailing empty parts, so "/vers/" sets to to an empty string with
        // command ROUTE_ITINERARY_TO, and the holder later skips that empty value.
        val splitLink = link.split("/")
        // Index 0 is the empty text before the leading slash, so a keyword plus at least one more
        // segment is needed.
        if (splitLink.size > 2) {
            when (splitLink[1]) {
                TO_KEYWORD -> parseTo(splitLink.subList(2, splitLink.size))
                SEARCH_KEYWORD -> parseComputing(splitLink.subList(2, splitLink.size))
                else -> parseResultsByProvider(splitLink.subList(1, splitLink.size))
            }
        }
    }

    private fun parseTo(parameters : List<String>) {
        if (parameters.isNotEmpty()) {
            to = parameters[0]
            typeCommand = Command.ROUTE_ITINERARY_TO
        }
    }

    private fun parseComputing(parameters : List<String>) {
        if (parameters.size >= 2) {
            from = parameters[0]
            to = parameters[1]
            typeCommand = Command.ROUTE_ITINERARY_COMPUTING
        }
    }

    /**
     * Receives the segments starting at the mode. For example,
     * "/car/A/B/p/feuille_de_route/3/note_de_frais" sets mode car, from A, to B, provider p and
     * routeId 3, and ends with ROUTE_ITINERARY_EXPENSE_REPORT.
     */
    private fun parseResultsByProvider(parameters : List<String>) {
        if (parameters.size >= 4) {
            mode = parameters[0]
            from = parameters[1]
            to = parameters[2]
            provider = parameters[3]
            typeCommand = Command.ROUTE_ITINERARY_RESULTS_BY_PROVIDER
            if (parameters.size >= 5) {
                if (parameters[4] == ROADBOOK_KEYWORD) {
                    parseRoadbook(parameters.subList(5, parameters.size))
                } else {
                    // Any fifth segment other than the roadbook keyword is taken as the route id.
                    parseResultsByRoute(parameters.subList(4, parameters.size))
                }
            }
        }
    }

    private fun parseResultsByRoute(parameters : List<String>) {
        if (parameters.isNotEmpty()) {
            routeId = parameters[0]
            typeCommand = Command.ROUTE_ITINERARY_RESULTS_BY_ROUTE
        }
    }

    private fun parseRoadbook(parameters: List<String>) {
        if (parameters.isNotEmpty()) {
            routeId = parameters[0]
            typeCommand = Command.ROUTE_ITINERARY_ROADBOOK
            // The expense-report keyword counts only when it comes directly after the route id.
            if (parameters.size > 1 && parameters[1] == EXPENSE_REPORT_KEYWORD) {
                parseExpenseReport(parameters.subList(1, parameters.size))
            }
        }
    }

    private fun parseExpenseReport(parameters: List<String>) {
        if (parameters.isNotEmpty()) {
            typeCommand = Command.ROUTE_ITINERARY_EXPENSE_REPORT
        }
    }

    val itineraryHolder: ItineraryHolder
        get() {
            return buildItineraryHolder()
        }

    private fun buildItineraryHolder() : ItineraryHolder {
        val holder = ItineraryHolder()
        provider?.let {
            if (it.isNotEmpty()) {
                holder.addField(ItineraryKeys.ITI_PR, it)
            }
        }
        mode?.let {
            if (it.isNotEmpty()) {
                holder.addField(ItineraryKeys.ITI_MODE, it)
            }
        }
        from?.let {
            if (it.isNotEmpty()) {
                holder.addField(ItineraryKeys.ITI_FROM, it)
            }
        }
        to?.let {
            if (it.isNotEmpty()) {
                holder.addField(ItineraryKeys.ITI_TO, it)
            }
        }
        routeId?.let {
            if (it.isNotEmpty()) {
                holder.addField(ItineraryKeys.ITI_ROUTE_IDX, it)
            }
        }

        return holder
    }
}
