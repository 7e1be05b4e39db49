/*
 * Request contexts that SuggestionHelper uses to choose the server filter and history flag.
 */
package com.calvevel.app.util.suggest

enum class SuggestionOrigin {
    ITINERARY,
    PLACE,
    FAVORITES,
    CATEGORIES_MENU,
    ON_MY_ROUTE;
}
