package com.calvevel.app.pages.accountsignup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.calvevel.account.model.Alert
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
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
 * The account sign-up preparation prompt, signed out: the modes offered come from the inventory, and validating
 * keeps the chosen favourite mode and the two weekday alerts for the account to come.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PrepareAccountPreferencesPresenterTest {

    @get:Rule
    val localServer = LocalServerRule()

    @Test
    fun theChosenModeAndTheHomeWorkAlertsAreKeptForTheAccount() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val model = ViewModelProvider(activity)[AuthViewModel::class.java]
        var modes: List<TransportModeStoreJson>? = null
        var validated = false
        val presenter = PrepareAccountPreferencesPresenter(object : PrepareAccountPreferencesView {
            override val authViewModel = model
            override fun initView(home: String?, work: String?, nextScreenAllowed: Boolean) {}
            override fun displayError(error: Int) = throw AssertionError("no modes")
            override fun initVehiclesList() {}
            override fun fillVehiclesList(transportModes: List<TransportModeStoreJson>) { modes = transportModes }
            override fun getTransportModeById(id: String?) = modes?.firstOrNull { it.id == id }
            override fun selectedTransportMode(transportMode: TransportModeStoreJson, change: Boolean) {}
            override fun initAlerting() {}
            override fun updateAlerting(selectedMode: TransportModeStoreJson?, animate: Boolean) {}
            override fun validateAccountSuccess() { validated = true }
            override fun validateAccountError(throwable: Throwable) = throw AssertionError(throwable)
        })
        presenter.onInit(activity, null, null, null, true, false)
        for (i in 0 until 1000) {
            if (modes != null) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        val bike = modes!!.first { it.id == "bike" }

        presenter.onValidate(null, bike, true, model, "Maison - Travail", "Travail - Maison")
        ShadowLooper.idleMainLooper()

        assertTrue(validated)
        val account = AuthenticationServicesUglyWrapper.account.account!!
        assertEquals("bike", account.preferences.favoriteMode)
        assertEquals(Alert.Type.FROM_HOME_TO_WORK, account.homeToWork!!.type)
        assertEquals(8, account.homeToWork!!.hour)
        assertEquals(18, account.workToHome!!.hour)
    }
}
