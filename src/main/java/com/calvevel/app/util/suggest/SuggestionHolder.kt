/*
 * Tags one source's suggestions with a SuggestionType.
 */
package com.calvevel.app.util.suggest

import com.calvevel.app.util.suggest.SuggestionHelper.SuggestionType
import com.calvevel.webservices.resource.json.Suggestion

data class SuggestionHolder(@SuggestionType
                            val type: Int,
                            val suggestions: List<Suggestion>) {

    /**
     * A null suggestion gives an empty list; otherwise the list holds one element.
     */
    @JvmOverloads
    constructor(@SuggestionType type: Int = SuggestionHelper.NONE, suggestion: Suggestion? = null) :
            this(type, suggestion?.let { listOf(it) } ?: emptyList())

}
