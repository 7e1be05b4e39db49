package com.calvevel.app.pages.home.footer.live

import java.util.Date

/**
 * a live time to be updated.
 */
data class UpdateTimeHomeLiveTime(
        val time: Date) : HomeLiveTimeState()
