package com.calvevel.app.common.search.wrapper

import androidx.annotation.IntDef

sealed interface BaseSuggestionWrapper {

    /**
     * The allowed values of type; suggestion rows use enum ordinals instead.
     */
    @IntDef(TITLE, SUGGESTION, FOOTER_FAVORITE)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Type

    @Type
    val type: Int

    // Negative so they never clash with the suggestion type ordinals
    companion object {
        const val TITLE = -1
        const val SUGGESTION = -3
        const val FOOTER_FAVORITE = -4
    }
}
