/*
 * Maps push parameter names to PushKey values through a table that is built once and keyed by each
 * constant's key in lowercase. Lookups therefore expect already-lowercased names, and any unknown
 * name resolves to NONE.
 */
package com.calvevel.app.push

import java.util.Locale

enum class PushKey(val key: String) {

    RUBRIC("rubric id"),
    APPLICATION("app id"),
    MAP_LAYER("type de plan"),
    TRANSPORT("mode de transport"),
    CATEGORIES_MENU(PushInAppManager.PUSH_IN_APP_CATEGORIES_MENU_VIEW),
    ACCOUNT("espace perso"),
    HOME_PAGE("HP"),
    NONE("");

    companion object {

        const val SHORT_LABEL_KEY = "short label"

        // HomePage push keys
        const val HOME_PAGE_CATEGORIES = "autourdemoi"
        const val HOME_PAGE_LIVE = "endirect"
        const val HOME_PAGE_MY_ALERTINGS = "mesalertes"

        /**
         * Example: "hp" returns HOME_PAGE, but "HP" finds no entry and returns NONE.
         */
        @JvmStatic
        fun valueFromKey(key: String) = pushKeysByKey[key] ?: NONE

        private fun buildPushKeysByKey(): Map<String, PushKey> {
            // associateBy keeps the last constant when two keys lowercase to the same string.
            return values().associateBy { it.key.lowercase(Locale.FRENCH) }
        }

        private val pushKeysByKey: Map<String, PushKey> = buildPushKeysByKey()

        @JvmStatic
        fun containsKey(key: String) = pushKeysByKey.containsKey(key)
    }
}
