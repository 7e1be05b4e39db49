package com.calvevel.mappygps.controller.settings

/**
 * The four guidance switches of the GPS settings, kept across sessions.
 */
interface ICalvevelGPSSettings {
    var isVoiceInstructionEnabled: Boolean
    var isSpeedShown: Boolean
    var isTrafficEnabled: Boolean
    var isNightModeEnabled: Boolean

    /**
     * Told of each switch that changes, whichever settings instance changed it.
     */
    interface Callback {
        fun onVoiceInstructionChange(isVoiceInstructionEnabled: Boolean)
        fun onSpeedShownChange(isSpeedShown: Boolean)
        fun onTrafficEnabledChange(isTrafficEnabled: Boolean)
        fun onNightModeEnabledChange(isNightModeEnabled: Boolean)
    }
}
