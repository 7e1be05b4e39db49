/*
 * Static string helpers for Java callers: joining with a separator and removing accents.
 */
package com.calvevel.app.util

import java.text.Normalizer

object StringUtils {

    @JvmStatic
    fun joinToString(strings: Array<String>, separator: String): String {
        return strings.joinToString(separator)
    }

    @JvmStatic
    fun stripAccents(s: String): String {
        // NFD splits each accented letter into its base letter plus combining marks, which the
        // regex then deletes, so "é" becomes "e".
        val decomposedString = Normalizer.normalize(s, Normalizer.Form.NFD)
        return this.combiningMarksRegex.replace(decomposedString, "")
    }

    @JvmStatic
    fun joinToString(strings: List<String>, separator: String): String {
        return strings.joinToString(separator)
    }

    private val combiningMarksRegex = Regex("\\p{InCombiningDiacriticalMarks}+")
}
