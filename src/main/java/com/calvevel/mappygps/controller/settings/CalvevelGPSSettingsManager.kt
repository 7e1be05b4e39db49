package com.calvevel.mappygps.controller.settings

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.calvevel.mappygps.CalvevelGPSUtils
import com.calvevel.mappygps.utils.GPSPreferenceHelper
import com.calvevel.mappygps.utils.GPSPreferenceHelper.get
import com.calvevel.mappygps.utils.GPSPreferenceHelper.set

/**
 * Keeps the GPS settings in [GPSPreferenceHelper]'s preferences, with the app defaults of [CalvevelGPSUtils]
 * until a switch is first set, and tells [callback] of each change made by any instance.
 */
class CalvevelGPSSettingsManager(context: Context, private val callback: ICalvevelGPSSettings.Callback) : ICalvevelGPSSettings {

    /** Tells only of the voice switch. */
    constructor(application: Application, onVoiceInstructionsSettingsChange: (Boolean) -> Unit) :
        this(application, callbackOf(onVoice = onVoiceInstructionsSettingsChange))

    /** Tells only of the night-mode switch. */
    constructor(context: Context, onNightModeChange: (Boolean) -> Unit) : this(context, callbackOf(onNightMode = onNightModeChange))

    private val preferences: SharedPreferences = GPSPreferenceHelper.defaultPrefs(context)

    // Held here: the preferences keep their listeners only weakly.
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        when (key) {
            KEY_VOICE -> callback.onVoiceInstructionChange(isVoiceInstructionEnabled)
            KEY_SPEED -> callback.onSpeedShownChange(isSpeedShown)
            KEY_TRAFFIC -> callback.onTrafficEnabledChange(isTrafficEnabled)
            KEY_NIGHT_MODE -> callback.onNightModeEnabledChange(isNightModeEnabled)
        }
    }

    init {
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    override var isVoiceInstructionEnabled: Boolean
        get() = preferences.get(KEY_VOICE, CalvevelGPSUtils.defaultValueVoiceInstructionEnabled)
        set(value) = preferences.set(KEY_VOICE, value)

    override var isSpeedShown: Boolean
        get() = preferences.get(KEY_SPEED, CalvevelGPSUtils.defaultValueSpeedShown)
        set(value) = preferences.set(KEY_SPEED, value)

    override var isTrafficEnabled: Boolean
        get() = preferences.get(KEY_TRAFFIC, CalvevelGPSUtils.defaultValueTrafficEnabled)
        set(value) = preferences.set(KEY_TRAFFIC, value)

    override var isNightModeEnabled: Boolean
        get() = preferences.get(KEY_NIGHT_MODE, CalvevelGPSUtils.defaultValueNightModeEnabled)
        set(value) = preferences.set(KEY_NIGHT_MODE, value)

    private companion object {
        const val KEY_VOICE = "voice_instruction_enabled"
        const val KEY_SPEED = "speed_shown"
        const val KEY_TRAFFIC = "traffic_enabled"
        const val KEY_NIGHT_MODE = "night_mode_enabled"

        fun callbackOf(onVoice: (Boolean) -> Unit = {}, onNightMode: (Boolean) -> Unit = {}) = object : ICalvevelGPSSettings.Callback {
            override fun onVoiceInstructionChange(isVoiceInstructionEnabled: Boolean) = onVoice(isVoiceInstructionEnabled)
            override fun onSpeedShownChange(isSpeedShown: Boolean) {}
            override fun onTrafficEnabledChange(isTrafficEnabled: Boolean) {}
            override fun onNightModeEnabledChange(isNightModeEnabled: Boolean) = onNightMode(isNightModeEnabled)
        }
    }
}
