/*
 * A list item that wraps one suggestion and uses its type enum's ordinal as the view type.
 */
package com.calvevel.app.common.search.wrapper

import com.calvevel.webservices.resource.json.Suggestion

data class SuggestionWrapper(val suggestion: Suggestion, val withSeparator: Boolean) : BaseSuggestionWrapper {

    @BaseSuggestionWrapper.Type
    override val type: Int = suggestion.type.ordinal
}
