package com.calvevel.utils

/**
 * Log levels, the most important first: a line is kept when its level's ordinal is at most the threshold's. NONE
 * lines are always kept.
 */
enum class LOG(val value: String) {
    NONE("N"), ERROR("E"), WARNING("W"), INFO("I"), DEBUG("D"), VERBOSE("V");

    companion object {
        /**
         * Levels kept in memory by Logger.
         */
        var MIN_LEVEL_TO_LOG = VERBOSE

        /**
         * Levels written to the log storage.
         */
        var MIN_LEVEL_TO_STORE = DEBUG

        fun fromValue(value: String): LOG = values().firstOrNull { it.value == value } ?: NONE
    }
}
