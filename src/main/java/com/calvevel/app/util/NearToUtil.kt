/*
 * Builds a French "near" phrase from a place label by choosing a prefix from its first character
 * and first word; rules are tried in order and the first match wins.
 */
package com.calvevel.app.util

import kotlin.jvm.JvmStatic

object NearToUtil {

    @JvmStatic
    fun getNearTo(label: String): String {
        val firstWord = label.split(" ")[0]
        // The label must not be empty; label[1] is read only when the label has a second
        // character. Only uppercase vowels count.
        return if (vowels.contains(label[0])) {
            // A leading uppercase vowel beats every word list: "Avenue X" becomes "Près de
            // l'Avenue X".
            prefixBeforeVowel + label
        } else if (roadPrefixWords.contains(firstWord) || label[0].isDigit()) {
            // Whole first word, case-sensitive: "Quai X" gives "Près du Quai X" and "12 rue X"
            // gives "Près du 12 rue X", while "quai X" falls through.
            prefixDuAlt + label
        } else if (roadTypeWords.contains(firstWord) || (label.length > 1 && label[1].isDigit())) {
            // A digit as second character also matches, so "N7" becomes "Près de la N7".
            prefixFeminine + label
        } else if (articleLe == firstWord) {
            // Drops the article and its space: "Le Val X" becomes "Près du Val X", and "Les
            // Halles" becomes "Près des Halles".
            prefixDu + label.substring(3)
        } else if (articleLes == firstWord) {
            prefixDes + label.substring(4)
        } else {
            prefixDe + label
        }
    }

    const val DISTANCE_NOT_TO_BE_NEAR = 20
    private val vowels = arrayOf('A', 'E', 'I', 'O', 'U', 'Y')
    private val roadTypeWords = arrayOf("Bretelle", "Cité", "Cour", "Ferme", "Forêt", "Grande", "Mairie", "Passerelle", "Place", "Promenade", "Résidence", "Route", "Rue", "Sente", "Voie", "Zone")
    private val roadPrefixWords = arrayOf("Bois", "Boulevard", "Chemin", "Jardin", "Parc", "Passage", "Pont", "Port", "Quai", "Sentier", "Souterrain", "Val", "Vieux")
    private const val prefixBeforeVowel = "Près de l'"
    private const val prefixFeminine = "Près de la "
    private const val prefixDe = "Près de "
    private const val prefixDu = "Près du "
    private const val articleLe = "Le"
    private const val prefixDuAlt = "Près du "
    private const val articleLes = "Les"
    private const val prefixDes = "Près des "
}
