package com.calvevel.mappygps.ui.view.speed

data class SpeedInfo(val speedLimitInKmH: Int, val hasSpeedInKmH: Boolean, val speedInKmH: Int) {

    companion object {
        /**
         * An alert needs the speed to exceed the limit plus this margin: limit 50 gives threshold
         * 53, so 54 alerts and 53 does not.
         */
        const val alertMarginInKmH = 3
    }

    private val alertThresholdInKmH: Int = speedLimitInKmH + alertMarginInKmH
    /**
     * A limit of 0 or less counts as no known limit and is never exceeded.
     */
    val isUpToSpeedLimit: Boolean = hasSpeedInKmH && (speedLimitInKmH > 0) && (speedInKmH > speedLimitInKmH)

    /**
     * <p>Determine whether or not a sound alert should be fired by comparing the current speed info with the previous one.</p>
     * An alert is fired when:
     * <ul>
     * <li>The speed is higher than the speedlimit and the previous speed was below.</li>
     * <li>The speed is higher than the speedlimit and the speedlimit value changed</li>
     * </ul>
     *
     * Does not fire an alert when:
     * <ul>
     * <li>Is below the speed limit to use</li>
     * <li>Wasn't moving</li>
     * </ul>
     */
    fun shouldFireSoundAlert(previousSpeedInfo: SpeedInfo?): Boolean {
        // A new limit, or the first reading, re-arms the alert. Otherwise it fires only when
        // crossing the limit, so 51 then 54 under limit 50 stays silent.
        return if (previousSpeedInfo == null || speedLimitInKmH != previousSpeedInfo.speedLimitInKmH) {
            isUpToSpeedLimit && (speedInKmH > alertThresholdInKmH)
        } else {
            isUpToSpeedLimit && !previousSpeedInfo.isUpToSpeedLimit
                && (speedInKmH > alertThresholdInKmH)
        }
    }
}
