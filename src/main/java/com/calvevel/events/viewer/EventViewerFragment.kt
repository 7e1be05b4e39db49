/*
 * Shows the events of one named stack in a searchable, reversible list and mirrors the global
 * enable switch. The EventsManager callbacks, the switch and the reverse button are wired only
 * between onResume and onPause. Each callback is posted to the RecyclerView, so its work runs on
 * the UI thread. Loading goes through loadEvents, which asks EventsManager for the stack and hands
 * the list to the adapter, whose setter refilters it with the current search text. The reversed
 * flag lives here so that freshly loaded lists keep the order the user chose.
 */
package com.calvevel.events.viewer

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.event.storage.EventsManager

/**
 * This fragment displays the logs recorded in one log stack.
 *
 * The stack name is passed as an argument, see [newInstance]. The parent fragment, or else the activity,
 * must implement [Listener].
 */
class EventViewerFragment : Fragment() {

    interface Listener

    /**
     * Toggling the switch turns recording on or off and empties the shown list; the list is not
     * reloaded here.
     */
    private fun onEnablerChanged(buttonView: CompoundButton, isEnabled: Boolean) {
        val context = buttonView.context
        EventsManager.enable(context, isEnabled)
        adapter.events = listOf()
    }

    private fun onReverseClicked() {
        // The flag governs later loads, while reversing the current list shows the change at once
        // without asking EventsManager again.
        reversed = !reversed
        adapter.events = adapter.events.reversed()
    }

    private val eventListener = object : EventsManager.Listener {

        private fun clearEvents(fragment: EventViewerFragment) {
            fragment.adapter.events = listOf()
        }

        private fun updateEnabler(fragment: EventViewerFragment, enable: Boolean) {
            // While the fragment is resumed the change listener is attached, so a change of state
            // here also runs onEnablerChanged.
            fragment.enabler.isChecked = enable
        }

        private fun reloadIfStackMatches(fragment: EventViewerFragment, stackName: String) {
            // Logs added while the fragment is hidden cause no reload, and logs for other stacks
            // are ignored.
            if (!fragment.isVisible)
                return
            if (fragment.stackName == stackName) {
                val context = fragment.recyclerView.context
                fragment.loadEvents(context)
            }
        }

        override fun onCleared() {
            recyclerView.post { clearEvents(this@EventViewerFragment) }
        }

        override fun onEnabled(enable: Boolean) {
            recyclerView.post { updateEnabler(this@EventViewerFragment, enable) }
        }

        override fun onLogAdded(stackName: String) {
            recyclerView.post { reloadIfStackMatches(this@EventViewerFragment, stackName) }
        }

    }

    private lateinit var stackName: String
    private lateinit var enabler: SwitchCompat
    private lateinit var reverser: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: EventViewerAdapter
    private var listener: Listener? = null

    private var reversed = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        // A parent fragment that implements Listener wins; otherwise the activity is cast, which
        // throws ClassCastException if it does not implement Listener.
        listener = if (parent is Listener) parent else activity as Listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        stackName = arguments?.getString(STACK_NAME_ARG) ?: ""
        if (stackName.isEmpty()) {
            // An empty stack name is tolerated; onViewCreated then skips loading.
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.event_viewer_fragment, container, false).apply {
            enabler = findViewById(R.id.event_viewer_fragment_enabler)
            reverser = findViewById(R.id.event_viewer_fragment_reverser)
            recyclerView = findViewById(R.id.event_viewer_fragment_list)
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = EventViewerAdapter(inflater)
            recyclerView.adapter = adapter
            findViewById<AppCompatEditText?>(R.id.event_viewer_fragment_search)?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    adapter.query = s?.toString() ?: ""
                }

                override fun afterTextChanged(s: Editable?) {
                }

            })
        }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onPause() {
        EventsManager.removeListener(eventListener)
        // Detaching these here, and attaching them again in onResume, keeps user actions and
        // EventsManager callbacks from reaching the fragment while it is not resumed.
        enabler.setOnCheckedChangeListener(null)
        reverser.setOnClickListener(null)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        enabler.setOnCheckedChangeListener { buttonView, isChecked -> onEnablerChanged(buttonView, isChecked) }
        reverser.setOnClickListener { onReverseClicked() }
        EventsManager.addListener(eventListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a stack name nothing is loaded, and the switch keeps its state from the layout.
        if (stackName.isEmpty())
            return
        view.context.apply {
            EventsManager.initialize(this)
            // This runs before onResume attaches the change listener, so setting the state here
            // does not call EventsManager.enable.
            enabler.isChecked = EventsManager.isEnabled()
            loadEvents(this)
        }
    }

    private fun loadEvents(context: Context) {
        val events = EventsManager.getEvents(context, stackName)
        // The result is reversed when needed so it matches the order chosen with the reverse
        // button.
        adapter.events = if (reversed) events.reversed() else events
    }

    companion object {

    	private const val TAG = "EventViewerFragment"
    	private const val STACK_NAME_ARG = "EventViewerFragment.StackName"

        @JvmStatic
        fun newInstance(stackName: String): EventViewerFragment {
            return EventViewerFragment().apply {
                arguments = Bundle().apply {
                    putString(STACK_NAME_ARG, stackName)
                }
            }
        }
    }

}
