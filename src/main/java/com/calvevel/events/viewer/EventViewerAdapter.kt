/*
 * Backs the event list with a filtered copy. Assigning events or query runs the filter, which
 * builds the matching sublist and then publishes it as filteredEvents, together with the
 * lowercased filter text; only then does notifyDataSetChanged redraw. Rows are bound from
 * filteredEvents and never from events, so the list stays empty until a filter pass has published.
 * Each holder receives filterString so it can bold the match.
 */
package com.calvevel.events.viewer

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.event.storage.EventLog
import java.util.Locale

internal class EventViewerAdapter(private val inflater: LayoutInflater) :
	RecyclerView.Adapter<EventViewHolder>(), Filterable {

    internal var events: List<EventLog> = listOf()
        set(value) {
            field = value
            // Rerunning the current query filters a newly assigned list the same way the screen is
            // already filtered.
            filter.filter(query)
        }
    /**
     * The last text asked for. A new list is filtered with it, so a request that is still pending,
     * which the filter drops for the newer one, is not lost.
     */
    internal var query: String = ""
        set(value) {
            field = value
            filter.filter(value)
        }
    private var filteredEvents: List<EventLog> = listOf()
    private var filterString: String = ""

    override fun getFilter(): Filter = eventFilter

    private val eventFilter: Filter =
        object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                @Suppress("NAME_SHADOWING")
                val constraint = (constraint.toString()).lowercase(Locale.ROOT)
                val filteredEvents = mutableListOf<EventLog>()
                for (event in events) {
                    // Both sides are lowercased with Locale.ROOT, so the query "Err" becomes "err"
                    // and keeps "Disk ERROR". An empty constraint keeps every event.
                    if (constraint.isEmpty() || event.message.lowercase(Locale.ROOT).contains(constraint))
                        filteredEvents += event
                }

                val results = FilterResults()
                results.count = filteredEvents.count()
                results.values = filteredEvents
                return results
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                filteredEvents = results?.values as List<EventLog>
                filterString = constraint.toString().lowercase(Locale.ROOT)
                notifyDataSetChanged()
            }
        }

    override fun getItemCount(): Int =
        filteredEvents.size

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        // position indexes the filtered list, which is the same list getItemCount counts.
        holder.bind(filteredEvents[position], filterString)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder =
        EventViewHolder(inflater, parent)

}
