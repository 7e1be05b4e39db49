package com.calvevel.app.pages.categoriesmenu

import android.os.Looper
import com.calvevel.CalvevelSDK
import com.calvevel.app.pages.categoriesmenu.data.AppMenu
import com.calvevel.app.pages.categoriesmenu.data.AppMenuHelper
import com.calvevel.common.model.LatLng
import com.calvevel.common.model.GeoBounds
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.RequestListener
import com.calvevel.services.requests.GetPoisRequest
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.webservices.resource.store.LocationStore
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The categories menu as the app fills it at start (the shipped menu into the local database), filtered by the
 * text typed in its header, then a search in the chosen category as the search builder asks it.
 */
@RunWith(RobolectricTestRunner::class)
class CategoriesMenuHelperTest {

    private lateinit var server: LocalServer

    @Before
    fun startServer() {
        server = LocalServer.start(0)
        PlatformConfig.overridePlatform(server.platform())
        CalvevelSDK.initialize(RuntimeEnvironment.getApplication())
    }

    @After
    fun stopServer() = server.stop()

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 1000) {
            if (done()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    @Test
    fun theMenuIsFilledFromTheAppAndACategorySearchFindsItsPlaces() {
        val context = RuntimeEnvironment.getApplication()
        var imported = false
        CategoriesMenuHelper.loadCategoriesFromAssets(context, object : CategoriesMenuUpdateCallback {
            override fun onCategoriesMenuUpdateSuccess() { imported = true }
            override fun onCategoriesMenuUpdateNoChange() = throw AssertionError("menu asset not read")
            override fun onCategoriesMenuUpdateError() = throw AssertionError("menu asset not imported")
        })
        waitFor { imported }

        val database = CategoriesMenuDataBase(context).open()
        val found = database.getCategoriesMenuItems("resta")
        // a text that names no category leaves the grid empty (its "no result" view shows)
        assertTrue(database.getCategoriesMenuItems("zzz").isEmpty())
        database.close()
        assertEquals(listOf("Restaurants"), found.map { it.label })

        var store: LocationStore? = null
        val paris = GeoBounds(LatLng(48.80, 2.25), LatLng(48.90, 2.42))
        CalvevelDownloadManager.getPois(GetPoisRequest.Params(found[0].ids.joinToString(","), paris, false),
            object : RequestListener<LocationStore> {
                override fun onRequestSuccess(response: LocationStore) { store = response }
                override fun onRequestFailure(throwable: Throwable) = throw AssertionError(throwable)
            })
        waitFor { store != null }
        assertTrue(store!!.calvevelLocations.isNotEmpty())
        assertTrue(store!!.calvevelLocations.all { it.coordinate in paris })
    }

    /**
     * The apps menu that the start fetches, asked for by a page (the footer, a category link) before that fetch's
     * answer has reached the main thread: the page gets it too (AppMenuHelper).
     */
    @Test
    fun theAppsMenuReachesAPageThatAsksForItWhileTheStartsFetchIsUnderway() {
        AppMenuHelper.appMenu = null
        ShadowLooper.idleMainLooper()
        AppMenuHelper.fetchMenu()
        // the start's answer is back from the server and waits for the main thread
        for (i in 0 until 1000) {
            if (!shadowOf(Looper.getMainLooper()).isIdle) break
            Thread.sleep(10)
        }
        var menu: AppMenu? = null
        AppMenuHelper.getMenu(object : AppMenuHelper.AppMenuListener {
            override fun result(appMenu: AppMenu?) { menu = appMenu }
        })
        waitFor { menu != null }
    }
}
