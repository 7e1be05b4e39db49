/*
 * Exposes four boolean GPS settings (voice instructions, night mode, traffic and speed display) as
 * read-only LiveData and forwards UI changes to CalvevelGPSSettingsManager. Current values are
 * posted once, when the manager is built. After that, each value is updated only when the manager
 * invokes the matching callback method. The setters only write to the manager and never touch the
 * LiveData directly.
 */
package com.calvevel.mappygps.viewmodel.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.calvevel.mappygps.controller.settings.ICalvevelGPSSettings
import com.calvevel.mappygps.controller.settings.CalvevelGPSSettingsManager

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each backing field stays empty until the posts made at construction are delivered on the
     * main thread.
     */
    private val voiceInstructionData: MutableLiveData<Boolean> = MutableLiveData()
    private val nightModeEnabledData: MutableLiveData<Boolean> = MutableLiveData()
    private val trafficEnabledData: MutableLiveData<Boolean> = MutableLiveData()
    private val speedShownData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * The callback uses postValue, so the manager may invoke it from any thread.
     */
    private val settingsCallback: ICalvevelGPSSettings.Callback = object: ICalvevelGPSSettings.Callback{
        override fun onNightModeEnabledChange(isNightModeEnabled: Boolean) {
            nightModeEnabledData.postValue(isNightModeEnabled)
        }

        override fun onSpeedShownChange(isSpeedShown: Boolean) {
            speedShownData.postValue(isSpeedShown)
        }

        override fun onTrafficEnabledChange(isTrafficEnabled: Boolean) {
            trafficEnabledData.postValue(isTrafficEnabled)
        }

        override fun onVoiceInstructionChange(isVoiceInstructionEnabled: Boolean) {
            voiceInstructionData.postValue(isVoiceInstructionEnabled)
        }
    }

    /**
     * This must be declared after settingsCallback and the LiveData fields, because property
     * initializers run in declaration order and both are used here.
     */
    private val settingsManager: CalvevelGPSSettingsManager = CalvevelGPSSettingsManager(application, settingsCallback).apply {
        voiceInstructionData.postValue(isVoiceInstructionEnabled)
        speedShownData.postValue(isSpeedShown)
        trafficEnabledData.postValue(isTrafficEnabled)
        nightModeEnabledData.postValue(isNightModeEnabled)
    }

    val isVoiceInstructionEnabled: LiveData<Boolean>
        get() = voiceInstructionData
    val isNightModeEnabled: LiveData<Boolean>
        get() = nightModeEnabledData
    val isTrafficEnabled: LiveData<Boolean>
        get() = trafficEnabledData
    val isSpeedShown: LiveData<Boolean>
        get() = speedShownData

    /**
     * The matching LiveData changes only through the callback, not from this assignment.
     */
    fun enableVoiceInstruction(enable: Boolean) {
        settingsManager.isVoiceInstructionEnabled = enable
    }

    fun enableNightMode(enable: Boolean) {
        settingsManager.isNightModeEnabled = enable
    }
    fun enableTraffic(enable: Boolean) {
        settingsManager.isTrafficEnabled = enable
    }
    fun showSpeed(show: Boolean) {
        settingsManager.isSpeedShown= show
    }
}
