/*
 * Maps a free-text search query to a hidden entry that carries a location, a drawable, a title and
 * a description. hasSearchEasterEgg normalizes both the query and each entry's trigger by
 * trimming, uppercasing with the default locale and stripping accents. It returns the first entry
 * whose trigger appears inside the query.
 */
package com.calvevel.app.common.search

import androidx.annotation.DrawableRes
import com.calvevel.app.R
import com.calvevel.common.model.LatLng
import java.text.Normalizer
import java.util.Locale

enum class SearchEasterEgg(
        val query: String,
        val location: LatLng,
        @DrawableRes val drawable: Int,
        val title: String,
        val description: String) {


    MARGOT_BORN("#Mais où donc est née Camille?#",
            LatLng(43.58715, 1.44441),
            R.drawable.margot_born,
            "Mais où donc est née Camille?",
            "Localisation du laboratoire secret !");

    companion object {
        private val combiningMarksPattern = "\\p{InCombiningDiacriticalMarks}+".toRegex()

        private fun CharSequence.stripDiacritics(): String {
            // NFD splits an accented letter such as é into a base letter and a combining mark, and
            // the regex removes the mark, leaving e.
            val nrdForm = Normalizer.normalize(this, Normalizer.Form.NFD)
            return nrdForm.replace(combiningMarksPattern, "")
        }

        fun hasSearchEasterEgg(query: String?): SearchEasterEgg? {
            for (searchEasterEgg in values()) {
                query?.let {
                    val trimmedUpperQuery = it.trim().uppercase(Locale.getDefault()).stripDiacritics()
                    val trimmedUpperExpectedQuery = searchEasterEgg.query.trim().uppercase(Locale.getDefault()).stripDiacritics()
                    // This is a substring match, so extra text around the trigger still matches; a
                    // null query matches nothing and the method returns null.
                    if (trimmedUpperQuery.contains(trimmedUpperExpectedQuery)) {
                        return searchEasterEgg;
                    }
                }
            }
            return null;
        }

    }
}
