/*
 * Shows transport modes in a horizontal list backed by a TransportModesAdapter, and forwards the
 * adapter's validate clicks to an outside Listener. Filling the list and changing the selection
 * both go to the adapter first. Each then queues a smooth scroll to the adapter's selected
 * position so the chosen mode stays in view.
 */
package com.calvevel.app.pages.accountsignup

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson

class TransportModesView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), TransportModesAdapter.Listener {

    private var adapter: TransportModesAdapter? = null

    var listener: Listener? = null

    init {
        setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
        if (adapter == null) {
            // Starts with an empty list and this view as the adapter's listener; items arrive
            // later through fillVehiclesList.
            adapter =
                TransportModesAdapter(LayoutInflater.from(context), ArrayList(), this)
            setAdapter(adapter)
        }
    }

    fun fillVehiclesList(transportModes: List<TransportModeStoreJson>) {
        adapter?.let {
            it.addItems(transportModes)
            postScrollToPosition(it.getSelectedTransportModePosition())
        }

    }

    private fun postScrollToPosition(position: Int) {
        // post queues the scroll on the view's message queue, so it runs after the current call
        // returns rather than in the middle of the adapter update.
        post { smoothScrollToPosition(position) }

    }

    fun getTransportModeById(id: String?): TransportModeStoreJson? {
        // Returns null while no adapter is set.
        return adapter?.getTransportModeById(id)
    }

    override fun onModeListValidateClicked(
        view: View?, selectedTransportMode: TransportModeStoreJson?
    ) {
        // With no listener set, the click is dropped; otherwise a null mode throws
        // NullPointerException before the listener is called.
        listener?.onTransportModeSelected(selectedTransportMode!!)
    }

    fun selectedTransportMode(transportMode: TransportModeStoreJson) {
        adapter?.let {
            it.setSelectedTransportMode(transportMode)
            postScrollToPosition(it.getSelectedTransportModePosition())
        }

    }

    // LISTENER
    interface Listener {
        fun onTransportModeSelected(selectedTransportMode: TransportModeStoreJson)
    }

}
