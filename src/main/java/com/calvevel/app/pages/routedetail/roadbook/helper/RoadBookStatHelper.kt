/*
 * Reports roadbook button clicks and displays through StatsBuilder, tagged with a transport group
 * found in the inventory. The four public methods bind the GPS and partner buttons to one of two
 * private senders, and both senders follow the same flow. They find the transport mode whose
 * providers list the action's provider or mode. If the selected route has a different provider,
 * they also look up that provider's mode and join the two names. Every lookup answers through
 * GroupNameCallback, so each stat is sent from inside a callback.
 */
package com.calvevel.app.pages.routedetail.roadbook.helper

import android.content.Context
import com.calvevel.app.R
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.pages.routedetail.roadbook.wrapper.RoadBookActionWrapper
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson

/**
 * Helper used to send roadbook button click and display stats
 */
object RoadBookStatHelper {

    fun sendGPSClickStat(context: Context, actionWrapper: RoadBookActionWrapper) {
        sendButtonClicked(context, actionWrapper, R.id.roadbook_guidance_button)
    }

    fun sendGPSDisplayStat(context: Context, actionWrapper: RoadBookActionWrapper) {
        sendDisplayButtonStats(context, actionWrapper, R.id.roadbook_guidance_button)
    }

    fun sendPartnerLinkClickStat(context: Context, actionWrapper: RoadBookActionWrapper) {
        sendButtonClicked(context, actionWrapper, R.id.roadbook_goto_partner_button)
    }

    fun sendPartnerLinkDisplayStat(context: Context, actionWrapper: RoadBookActionWrapper) {
        sendDisplayButtonStats(context, actionWrapper, R.id.roadbook_goto_partner_button)
    }

    /**
     * Prefers the action's provider id and falls back to its mode when the id is null or empty.
     */
    private fun getActionProviderOrMode(actionWrapper: RoadBookActionWrapper): String? {
        return if (!actionWrapper.action.roadBookAction.providerId.isNullOrEmpty()) {
            actionWrapper.action.roadBookAction.providerId
        } else {
            actionWrapper.action.roadBookAction.mode
        }
    }

    /**
     * An empty provider id on the selected route counts as absent, so the action's provider or
     * mode is used instead.
     */
    private fun getSelectedProviderOrMode(actionWrapper: RoadBookActionWrapper): String? =
        actionWrapper.selectedRoute.route
            ?.provider?.id
            ?.takeIf { it.isNotEmpty() }
            ?: getActionProviderOrMode(actionWrapper)

    private fun resolveGroupName(context: Context, wrapper: RoadBookActionWrapper, callback: GroupNameCallback) {
        val providerId = wrapper.selectedRoute.route
            ?.provider?.id
            ?.takeIf { it.isNotEmpty() }
        // Without a route provider, the action's own provider or mode is handed back unchanged,
        // with no inventory lookup.
        if (providerId == null) {
            callback.getGroupName(getActionProviderOrMode(wrapper))
        } else {
            queryGroupName(context, providerId, callback)
        }
    }

    private fun queryGroupName(context: Context, providerOrMode: String?, callback: GroupNameCallback) {
        if (providerOrMode == null) {
            callback.getGroupName(null)
        } else {
            InventoryStoreJsonHelper.getInstance().get(context, object : InventoryStoreJsonHelper.InventoryStoreJsonListener {
                override fun onInventoryRequestSuccess(inventoryStoreJson: InventoryStoreJson) {
                    // The first transport mode whose provider list contains the value supplies the
                    // name. No match, a missing list or a request error all yield null.
                    val actionMode = inventoryStoreJson.transportMode?.firstOrNull { transportModeJson ->
                        transportModeJson.providers?.contains(providerOrMode) == true
                    }
                    callback.getGroupName(actionMode?.id)
                }

                override fun onInventoryRequestError() {
                    callback.getGroupName(null)
                }
            })
        }
    }

    private fun sendDisplayButtonStats(context: Context, actionWrapper: RoadBookActionWrapper, buttonId: Int) {
        val actionProviderOrMode = getActionProviderOrMode(actionWrapper)
        queryGroupName(context, actionProviderOrMode, object : GroupNameCallback {
            override fun getGroupName(groupName: String?) {
                val providerOrMode = getSelectedProviderOrMode(actionWrapper)
                // getSelectedProviderOrMode falls back to the action's value, so a difference here
                // means the selected route has its own non-empty provider id, and resolveGroupName
                // then queries the inventory for it.
                if (groupName != null && providerOrMode != null && providerOrMode != actionProviderOrMode) {
                    resolveGroupName(context, actionWrapper, object : GroupNameCallback {
                        override fun getGroupName(modeName: String?) {
                            // For example, action provider A listed under mode bike and route
                            // provider B listed under scooter give the group bike_scooter, sent
                            // with B. If B matches no mode, the group stays bike.
                            val group = if (modeName.isNullOrEmpty()) {
                                groupName
                            } else {
                                "${groupName}_$modeName"
                            }
                            StatsBuilder()
                                .setTransportGroupAndMode(providerOrMode, group)
                                .sendDisplayStat(buttonId)
                        }
                    })
                } else {
                    // Here the stat carries the action's provider or mode with its group, which
                    // may be null.
                    StatsBuilder().setTransportGroupAndMode(actionProviderOrMode, groupName).sendDisplayStat(buttonId)
                }
            }
        })
    }

    /**
     * Same flow as sendDisplayButtonStats, ending in a click stat instead of a display stat.
     */
    private fun sendButtonClicked(context: Context, actionWrapper: RoadBookActionWrapper, buttonId: Int) {
        val actionProviderOrMode = getActionProviderOrMode(actionWrapper)
        queryGroupName(context, actionProviderOrMode, object : GroupNameCallback {
            override fun getGroupName(groupName: String?) {
                val providerOrMode = getSelectedProviderOrMode(actionWrapper)
                if (groupName != null && providerOrMode != null && providerOrMode != actionProviderOrMode) {
                    resolveGroupName(context, actionWrapper, object : GroupNameCallback {
                        override fun getGroupName(modeName: String?) {
                            val group = if (modeName.isNullOrEmpty()) {
                                groupName
                            } else {
                                "${groupName}_$modeName"
                            }
                            StatsBuilder()
                                .setTransportGroupAndMode(providerOrMode, group)
                                .sendClickStat(buttonId)
                        }
                    })
                } else {
                    StatsBuilder().setTransportGroupAndMode(actionProviderOrMode, groupName).sendClickStat(buttonId)
                }
            }
        })
    }

    /**
     * Receives a group or a mode name, or null when none could be resolved; despite the parameter
     * name it carries both kinds.
     */
    interface GroupNameCallback {
        fun getGroupName(modeName: String?)
    }
}
