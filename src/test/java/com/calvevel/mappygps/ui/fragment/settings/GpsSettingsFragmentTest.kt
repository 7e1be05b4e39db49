/*
 * Checks that the GPS settings switches start from the defaults set on CalvevelGPSUtils and that
 * taps on them persist. open replaces the content of a given activity with a new settings fragment
 * and drains the looper, and switches reads the four switch states in a fixed order. The test sets
 * the defaults, taps every row once, then opens a fresh fragment in a second activity and expects
 * the toggled values rather than the defaults.
 */
package com.calvevel.mappygps.ui.fragment.settings

import android.os.Looper
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import com.calvevel.mappygps.CalvevelGPSUtils
import com.calvevel.mappygps.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GpsSettingsFragmentTest {

    private fun open(activity: FragmentActivity): GpsSettingsFragment {
        // hasNightMode is true so that the night mode row, which switches reads, is present.
        val fragment = GpsSettingsFragment.newInstance(onlyOptions = true, hasNightMode = true)
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /**
     * The order is voice, speed, traffic, night mode, and every expected list follows it.
     */
    private fun GpsSettingsFragment.switches() = listOf(R.id.voice_instruction_value, R.id.speed_value, R.id.traffic_value, R.id.night_mode_value)
        .map { requireView().findViewById<SwitchCompat>(it).isChecked }

    @Test
    fun tappedSwitchesAreKeptWhenTheSettingsAreOpenedAgain() {
        CalvevelGPSUtils.defaultValueVoiceInstructionEnabled = true
        CalvevelGPSUtils.defaultValueSpeedShown = false
        CalvevelGPSUtils.defaultValueTrafficEnabled = false
        CalvevelGPSUtils.defaultValueNightModeEnabled = false
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(com.calvevel.calvevel_common_ui.R.style.cui_CalvevelTheme)
        val settings = open(activity)
        assertEquals(listOf(true, false, false, false), settings.switches())

        // These are the row views, not the switches, so each click goes through the row's own
        // handler and flips the switch once.
        listOf(R.id.voice_instruction, R.id.speed, R.id.traffic, R.id.night_mode).forEach {
            settings.requireView().findViewById<android.view.View>(it).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false, true, true, true), settings.switches())

        val reopened = open(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .apply { setTheme(com.calvevel.calvevel_common_ui.R.style.cui_CalvevelTheme) })
        // The defaults still read true, false, false, false, so getting the toggled values in a
        // new fragment and activity means the taps were stored beyond the first fragment.
        assertEquals(listOf(false, true, true, true), reopened.switches())
    }
}
