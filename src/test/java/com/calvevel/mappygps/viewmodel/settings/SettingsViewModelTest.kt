package com.calvevel.mappygps.viewmodel.settings

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.calvevel.mappygps.CalvevelGPSUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsViewModelTest {

    @Test
    fun switchesStartFromAppDefaultsPersistAndReachOtherScreens() {
        val app = RuntimeEnvironment.getApplication()
        CalvevelGPSUtils.defaultValueNightModeEnabled = true
        CalvevelGPSUtils.defaultValueVoiceInstructionEnabled = true
        val settings = SettingsViewModel(app)
        val otherScreen = SettingsViewModel(app)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, settings.isNightModeEnabled.value)
        assertEquals(false, settings.isTrafficEnabled.value)

        settings.enableVoiceInstruction(false)
        settings.showSpeed(true)
        settings.enableTraffic(true)
        settings.enableNightMode(false)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(false, otherScreen.isVoiceInstructionEnabled.value)
        assertEquals(false, otherScreen.isNightModeEnabled.value)
        val reopened = SettingsViewModel(app)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false, true, true, false),
            listOf(reopened.isVoiceInstructionEnabled.value, reopened.isSpeedShown.value, reopened.isTrafficEnabled.value, reopened.isNightModeEnabled.value))
    }
}
