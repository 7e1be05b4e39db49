package com.calvevel.mytrips

import android.content.Context
import android.content.Intent
import com.calvevel.mytrips.onboarding.OnboardingActivity

/**
 * Entry point of the MyTrips feature.
 */
object MyTrips {

    const val RGPD_ACTION = "com.calvevel.mytrips.RGPD_ACTION"
    const val RGPD_RESULT_DATA = "RGPD_RESULT_DATA"
    const val CONFIG_KEY = "CONFIG_KEY"

    /**
     * Opens the onboarding screen with the given configuration, built with [MyTripsConfig].
     */
    fun start(context: Context, myTripsConfig: MyTripsConfig) {
        Intent(context, OnboardingActivity::class.java).apply {
            // OnboardingActivity is launched here, and MyTripsActivity reads this extra back under
            // CONFIG_KEY, so the key must stay shared.
            putExtra(CONFIG_KEY, myTripsConfig)
        }.also {
            context.startActivity(it)
        }
    }
}
