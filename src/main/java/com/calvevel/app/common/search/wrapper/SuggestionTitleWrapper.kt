/*
 * A list item for a section header whose title is a string resource.
 */
package com.calvevel.app.common.search.wrapper

import androidx.annotation.StringRes

data class SuggestionTitleWrapper(
    @StringRes
    val title: Int
) : BaseSuggestionWrapper {

    @BaseSuggestionWrapper.Type
    override val type: Int = BaseSuggestionWrapper.TITLE
}
