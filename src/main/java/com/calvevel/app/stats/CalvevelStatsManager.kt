/*
 * Forwards a StatsBuilder's params to StatsWrapper. processOnView picks the display, page update
 * or click call from the ViewAction, and processState updates the state parameters instead.
 */
package com.calvevel.app.stats

class CalvevelStatsManager(private val statsWrapper: StatsWrapper) {
    fun processOnView(statsBuilder: StatsBuilder, viewId: Int, viewAction: ViewAction) {
        when (viewAction) {
            ViewAction.SEND_PAGE -> statsWrapper.sendDisplayStat(viewId, statsBuilder.params)
            ViewAction.UPDATE_PAGE -> statsWrapper.updatePageStat(viewId, statsBuilder.params)
            ViewAction.SEND_CLICK -> statsWrapper.sendClickStat(viewId, statsBuilder.params)
            else -> {
            }
        }
    }

    fun processState(statsBuilder: StatsBuilder) {
        statsWrapper.updateStateParameters(statsBuilder.params)
    }

    enum class ViewAction {
        SEND_PAGE, UPDATE_PAGE, SEND_CLICK;
    }
}
