/*
 * A list item for the favorites footer that records whether favorites are expanded.
 */
package com.calvevel.app.common.search.wrapper

data class SuggestionFavoriteFooterWrapper(
    val isExpandFavorite: Boolean
) : BaseSuggestionWrapper {

    @BaseSuggestionWrapper.Type
    override val type: Int = BaseSuggestionWrapper.FOOTER_FAVORITE
}
