/*
 * Stops the local server, then asks the shared InventoryStoreJsonHelper twice in a row, with two
 * listeners that each record their own name. The test then runs the app until both names are in
 * and checks that they came in call order.
 */
package com.calvevel.app.pages.options.data

import com.calvevel.app.AppStart
import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson
import localserver.LocalServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication

/** The transport inventory asked by two pages at once while the server can't be reached. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class InventoryStoreJsonHelperTest {

    @get:Rule
    val localServer = LocalServerRule()

    @Test
    fun aCallerQueuedBehindAFailedRequestIsAnsweredToo() {
        // The server is stopped before either call, so the helper's request cannot reach it.
        localServer.server.stop()
        val answered = mutableListOf<String>()
        fun caller(name: String) = object : InventoryStoreJsonHelper.InventoryStoreJsonListener {
            // Success and error count alike: the test checks that each caller is answered, not
            // how.
            override fun onInventoryRequestSuccess(inventoryStoreJson: InventoryStoreJson) { answered += name }
            override fun onInventoryRequestError() { answered += name }
        }
        val context = RuntimeEnvironment.getApplication()
        InventoryStoreJsonHelper.getInstance().get(context, caller("first"))
        // The same instance is asked again before the looper has run, while the first request is
        // still pending.
        InventoryStoreJsonHelper.getInstance().get(context, caller("second"))
        AppStart.runUntil { answered.size == 2 }
        // The order matters: the caller queued second is answered after the first one.
        assertEquals(listOf("first", "second"), answered)
    }
}
