/*
 * Publishes either the day or the night map style as LiveData, based on whether the current time
 * falls between today's official sunrise and sunset at the device's current location. Night style
 * is only considered when a location is known and the night-mode setting is on; otherwise the day
 * style is posted. The init block, the location-availability listeners and the settings callback
 * all funnel into refreshStyle. When night mode applies, refreshStyle schedules a coroutine that
 * sleeps until the next sunrise or sunset boundary and then calls refreshStyle again.
 */
package com.calvevel.mappygps.viewmodel.night

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator
import com.luckycatlabs.sunrisesunset.dto.Location
import com.calvevel.location.CalvevelLocationManager
import com.calvevel.map.MapStyle
import com.calvevel.mappygps.controller.settings.CalvevelGPSSettingsManager
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 *    Switch map style with NIGHT/DAY mode based on current time (sunset/sunrise) and settings
 */
class MapStyleSwitcherViewModel(application: Application) : AndroidViewModel(application),
    CalvevelLocationManager.OnLocationAvailabilityChangedListener {

    /**
     * Holds a MapStyle constant and starts out null, so the first refresh always posts a value.
     */
    private val styleData = MutableLiveData<Int>()

    private var scheduleJob: Job? = null

    /**
     * Kept so that onCleared can unregister the anonymous listener created in init.
     */
    private var availabilityListener: CalvevelLocationManager.OnLocationAvailabilityChangedListener? = null

    private val context: Context
        get() = getApplication()

    private var settingsManager: CalvevelGPSSettingsManager? = null

    val style: LiveData<Int>
        get() = styleData

    init {
        viewModelScope.launch(Dispatchers.Default) {
            // The lambda handed to the settings manager calls refreshStyle, so a settings change
            // re-evaluates the style.
            settingsManager = CalvevelGPSSettingsManager(context) { refreshStyle() }
            // This ViewModel registers itself only while no location is known, and refreshStyle
            // unregisters it once a location exists, so it acts as a one-shot wake-up.
            if (CalvevelLocationManager.getInstance().currentLocation == null) {
                CalvevelLocationManager.getInstance().addOnLocationAvailabilityChangedListener(this@MapStyleSwitcherViewModel)
            }
            refreshStyle()
            // Unlike the self-registration above, this listener stays registered until onCleared
            // and refreshes each time availability turns true.
            val listener = object :
                CalvevelLocationManager.OnLocationAvailabilityChangedListener {
                override fun onLocationAvailability(available: Boolean) {
                    if (available) {
                        refreshStyle()
                    }
                }
            }
            availabilityListener = listener
            CalvevelLocationManager.getInstance().addOnLocationAvailabilityChangedListener(listener)
        }
    }

    private fun android.location.Location.toSunriseLocation() = com.luckycatlabs.sunrisesunset.dto.Location(
        latitude, longitude
    )

    /**
     * Get sunrise and sunset times for given location in milliseconds
     */
    private fun getSunriseAndSunset(location: android.location.Location, date: Calendar): Pair<Long, Long> {
        // The calculator uses the calendar's own time zone, so its results share a time base with
        // now.timeInMillis.
        val calculator = SunriseSunsetCalculator(location.toSunriseLocation(), date.timeZone)
        return calculator.getOfficialSunriseCalendarForDate(date).timeInMillis to
                calculator.getOfficialSunsetCalendarForDate(date).timeInMillis
    }

    /**
     * Compares against the current value rather than any pending post, so two quick posts of the
     * same style can both be queued.
     */
    private fun MutableLiveData<Int>.postStyleIfChanged(@MapStyle.Style style: Int) {
        val value = value
        if (value == null || value != style) {
            postValue(style)
        }
    }

    /**
     * Synchronized because it is reached from the init coroutine, the listener callbacks, the
     * settings callback and the scheduled job itself.
     */
    @Synchronized
    private fun refreshStyle() {
        // Drops any pending timer so that only one scheduled refresh is outstanding.
        scheduleJob?.cancel()
        val location = CalvevelLocationManager.getInstance().currentLocation
        if (location != null) {
            CalvevelLocationManager.getInstance().removeOnLocationAvailabilityChangedListener(this)
        }
        if (location == null || settingsManager?.isNightModeEnabled != true) {
            // Day style
            styleData.postStyleIfChanged(MapStyle.GPS_DAY)
            return
        }
        // The sunrise and sunset calculation and the wait run off the main thread, which is why
        // styles are posted rather than set.
        scheduleJob = viewModelScope.launch(Dispatchers.Default) {
            val now = Calendar.getInstance()
            val currentTime = now.timeInMillis
            val (sunriseTime, sunsetTime) = getSunriseAndSunset(location, now)
            var updateInterval = 0L
            // The range is inclusive, so a time exactly at sunrise or sunset counts as day.
            if (currentTime !in sunriseTime..sunsetTime) { // night time
                styleData.postStyleIfChanged(MapStyle.GPS_NIGHT)
                // For example, with a 05:00 start and a 06:30 sunrise, the wait is until today's
                // sunrise. At 21:00, after a 19:45 sunset, it is until tomorrow's sunrise.
                val editedTime = when {
                    currentTime < sunriseTime -> sunriseTime
                    else -> {
                        // After sunset, wait for tomorrow's sunrise
                        now.add(Calendar.DAY_OF_YEAR, 1)
                        val (sunrise, _) = getSunriseAndSunset(location, now)
                        sunrise
                    }
                }
                // At 05:00 with a 06:30 sunrise, this gives 5,400,000 ms.
                updateInterval = editedTime - currentTime
            } else { // Day time
                styleData.postStyleIfChanged(MapStyle.GPS_DAY)
                updateInterval = sunsetTime - currentTime
            }
            // Wait until the next sunrise/sunset, then check the style again
            delay(SECOND_IN_MILLIS + updateInterval)
            // The extra second in the delay puts this call past the boundary; waking exactly at
            // sunsetTime would still count as day and give a zero interval.
            refreshStyle()
        }
    }

    /**
     * Removes both registrations, since either one may still be attached to the location manager.
     */
    override fun onCleared() {
        super.onCleared()
        CalvevelLocationManager.getInstance().removeOnLocationAvailabilityChangedListener(this)
        availabilityListener?.let {
            CalvevelLocationManager.getInstance().removeOnLocationAvailabilityChangedListener(it)
        }
    }

    override fun onLocationAvailability(available: Boolean) {
        if (available) {
            refreshStyle()
        }
    }

    companion object {

        private const val SECOND_IN_MILLIS = 1000L
    }
}
