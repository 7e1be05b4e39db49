/*
 * Fetches the inventory first, then builds the options state, edits only the car's consumption and
 * saves it through the presenter with a stub view. Only after the save has reported success does
 * it build a car route request and look for the new value in its URL, so these steps must run in
 * this order.
 */
package com.calvevel.app.pages.options

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.calvevel.app.pages.multipath.requests.MultiPathParamsHolder
import com.calvevel.app.pages.options.contents.OptionsVehicle
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.stats.CalvevelStatsManager
import com.calvevel.app.stats.StatsWrapper
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode
import localserver.LocalServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLooper

/**
 * The route options as the options page saves them, signed out: a new car consumption is kept, the page is told to
 * go back to the results, and the routes are asked again with it.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MultiPathOptionPresenterImplTest {

    @get:Rule
    val localServer = LocalServerRule()

    @Test
    fun aNewCarConsumptionIsSavedAndTheRoutesAreAskedWithIt() {
        val context = RuntimeEnvironment.getApplication()
        var inventory: InventoryStoreJson? = null
        InventoryStoreJsonHelper.getInstance().get(context, object : InventoryStoreJsonHelper.InventoryStoreJsonListener {
            override fun onInventoryRequestSuccess(inventoryStoreJson: InventoryStoreJson) { inventory = inventoryStoreJson }
            override fun onInventoryRequestError() = throw AssertionError("no inventory")
        })
        // Polls up to 1000 times, idling the main looper and sleeping 10 ms each round, which
        // gives the inventory callback roughly ten seconds of sleep to arrive.
        for (i in 0 until 1000) {
            if (inventory != null) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }

        val dataManager = MultiPathOptionsDataManagerInject(MultiPathOptionUtilInject(context))
        dataManager.buildUIState()
        // Copies the current car holder with only the consumption changed, so hasChanged has
        // exactly one edit to detect; 4.2 is the figure searched for in the URL below.
        dataManager.updateVehicle(OptionsVehicle.Car, dataManager.toUIState().carHolder.copy(consumption = 4.2))
        assertTrue(dataManager.hasChanged())

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var validated: Boolean? = null
        val presenter = MultiPathOptionPresenterImpl(context, InventoryStoreJsonHelper.getInstance(), CalvevelStatsManager(StatsWrapper))
        // Stub view: success records optionsHasUpdated, an error fails the test, and the other
        // callbacks do nothing; the activity serves as its lifecycle owner.
        presenter.attachView(object : MultiPathOptionContract.View {
            override fun showSuccess(optionsHasUpdated: Boolean, transportModeOptionsHasUpdated: Boolean) {
                validated = optionsHasUpdated
            }
            override fun showError(isAccountError: Boolean) = throw AssertionError("not saved")
            override fun showLoading() {}
            override fun showAccountTips() {}
            override fun lifeCycleOwner(): LifecycleOwner = activity
        })
        // The lambda reads the data manager's updated preferences when the presenter calls it, not
        // when saveData is called.
        presenter.saveData(dataManager.toUIState(), { dataManager.updatedCalvevelUserPreferences },
            ViewModelProvider(activity)[AuthViewModel::class.java], activity)
        // Checked straight after saveData, with no looper idling in between, so this passes only
        // if showSuccess has already run with true.
        assertEquals(true, validated)

        // The parameters are filled from what the context now holds, so a car request between
        // these two fixed points should carry car_consumption=4.2; the full URL is the failure
        // message.
        val params = MultiPathOptionUtil.fillMultiPathParamsBuilder(context,
            MultiPathParamsHolder.with(LatLng(48.8566, 2.3522), LatLng(48.8049, 2.1204)).build())
            .buildGetMultiPathRequestParams(CalvevelMultiPathTransportMode("car", true, 0))
        assertTrue(params.getUrlWithParams(), params.getUrlWithParams().contains("car_consumption=4.2"))
    }
}
