/*
 * Binds one alert's settings to a MyAlertingInfoContainer built from the root view and alert type,
 * and reports the result of update requests. Callers pass data through the setters, which forward
 * it to the container; setTitle picks labels from the type. registerListener and
 * unregisterListener attach and detach the listener together with the card's layout-change
 * listener, so they go in pairs.
 */
package com.calvevel.app.pages.home.footer.alerting

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import com.calvevel.app.R
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.airship.AirShipHelper
import com.calvevel.utils.CalvevelToast

/**
 * A delegate for the "info" view of an alert.
 */
class MyAlertingInfoAlertDelegate(root: View, val type: String) {
    private val container: MyAlertingInfoContainer = MyAlertingInfoContainer(root, type)
    private fun applyWorkLayout() {
        container.setTitle(R.string.my_alerting_work_title)
        container.setJourneyTitleId(R.string.my_alerting_home_label, R.string.my_alerting_work_label)
    }

    /**
     * Read through the container on each access, so toasts and drawables use the view's context.
     */
    private val context: Context get()=container.context

    fun registerListener(listener: MyAlertingInfoListener) {
        container.listener = listener
        container.addOnLayoutChangeListenerCardView()
    }

    fun requestUpdateFailure() {
        CalvevelToast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Refreshes the AirShip profile before logging. For example, true sends a click stat for
     * my_alerting_activate and shows the enabled message; false uses the deactivate id and
     * disabled message.
     */
    fun requestUpdateSuccess(alertingEnabled: Boolean) {
        AirShipHelper.updateProfile(context)

        val viewId: Int
        val messageId: Int
        if (alertingEnabled) {
            viewId = R.id.my_alerting_activate
            messageId = R.string.my_alerting_alert_enabled
        } else {
            viewId = R.id.my_alerting_deactivate
            messageId = R.string.my_alerting_alert_disabled
        }
        StatsBuilder().sendClickStat(viewId)
        CalvevelToast.makeText(context, messageId, Toast.LENGTH_SHORT).show()
    }

    fun resetView() {
        container.resetView()
    }

    fun setAddress(addressStart: String?, addressEnd: String?, isAlertAvailable: Boolean) {
        container.setJourneyAddress(addressStart, addressEnd, isAlertAvailable)
    }

    fun setInfo(dayTitle: String, timesTitle: String, transportTitle: String) {
        container.setDaysTitle(dayTitle)
        container.setTimeTitle(timesTitle)
        container.setTransportText(transportTitle, getTransportDrawable(transportTitle))
    }

    fun setInfoActivate(isActivate: Boolean, enableAddressContainer: Boolean) {
        container.setEnable(isActivate, enableAddressContainer)
        container.setSwitchCheck(isActivate)
    }

    /**
     * "HOMEWORK" shows the work title with home then work labels; "WORKHOME" reverses them; any
     * other type leaves the title untouched.
     */
    fun setTitle() {
        if (type == "HOMEWORK") {
            applyWorkLayout()
        } else if (type == "WORKHOME") {
            applyHomeLayout()
        }
    }


    fun unregisterListener() {
        container.listener = null
        container.removeOnLayoutChangeListenerCardView()
    }

    private fun applyHomeLayout() {
        container.setTitle(R.string.my_alerting_home_title)
        container.setJourneyTitleId(R.string.my_alerting_work_label, R.string.my_alerting_home_label)
    }

    /**
     * Every value, "voiture" included, yields the car_alert drawable; mutate gives it its own
     * state so changes do not reach other users of the resource. The !! throws if the resource
     * cannot be loaded.
     */
    private fun getTransportDrawable(transport: String): Drawable {
        val drawable: Drawable
        when (transport) {
            "voiture" -> {
                drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.car_alert, context.theme)!!.mutate()
            }
            else -> {
                drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.car_alert, context.theme)!!.mutate()
            }
        }

        return drawable
    }

}
