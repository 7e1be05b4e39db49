/*
 * Feeds the search dropdown from a DatasetProcessor. Each update method passes its data to the
 * processor and then calls notifyDataSetChanged. The list then calls getCount and getItem, which
 * read the processor's dataset; the processor rebuilds it only after an update has marked it
 * stale. getView chooses a row layout by item type: a String is a past search, a Suggestion is a
 * suggestion, and anything else is treated as a Location ambiguity.
 */
package com.calvevel.app.ui.search;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.app.suggestion.Suggestion;
import com.calvevel.resource.proto.LocationProtos.Location;

import java.util.List;

public class SuggestionsAdapter extends BaseAdapter {

    private final static String TAG = SuggestionsAdapter.class.getSimpleName();

    private static class ViewHolder {
        TextView label, address;
        ImageView image;
    }

    private final LayoutInflater mInflater;

    /**
     * Holds all dataset state; getDataset is synchronized and rebuilds the lists lazily.
     */
    private DatasetProcessor mDatasetProcessor = new DatasetProcessor();

    public SuggestionsAdapter(final LayoutInflater inflater) {
        Log.v(TAG, "Constructor");
        mInflater = inflater;
    }

    public void updateSearches(List<String> searches) {
        Log.v(TAG, "updateSearches");
        mDatasetProcessor.updateSearches(searches);
        notifyDataSetChanged();
    }

    public void updateSuggestions(List<Suggestion> suggestions) {
        Log.v(TAG, "updateSuggestions");
        mDatasetProcessor.updateSuggestions(suggestions);
        notifyDataSetChanged();
    }

    public void updateConstraint(CharSequence constraint) {
        Log.v(TAG, "updateConstraint:" + constraint);
        mDatasetProcessor.updateConstraint(constraint);
        notifyDataSetChanged();
    }

    public void updateAmbiguities(List<Location> ambiguities) {
        Log.v(TAG, "updateAmbiguities");
        mDatasetProcessor.updateAmbiguities(ambiguities);
        notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            // Inflated without a parent and then reused through the ViewHolder tag. This avoids a
            // findViewById lookup for each bind.
            convertView = mInflater.inflate(R.layout.search_input_result_item, null);

            holder = new ViewHolder();
            holder.label = (TextView)convertView.findViewById(R.id.label);
            holder.address = (TextView)convertView.findViewById(R.id.address_label);
            holder.image = (ImageView)convertView.findViewById(R.id.image);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // hidden by default
        holder.label.setVisibility(View.GONE);

        Object object = getItem(position);

        // Past searches show only the address line with the history icon; the label stays hidden.
        if (object instanceof String) {
            String search = (String)object;
            holder.address.setText(search);
            holder.image.setImageResource(getDrawableResource(Suggestion.Type.localHistory));

        } else if (object instanceof Suggestion) {
            Suggestion suggestion = (Suggestion)object;

            String address = suggestion.getCleanAddress();
            holder.address.setText(address);

            // A recycled row has had its label hidden above, so the label only appears when a name
            // is present.
            if (!TextUtils.isEmpty(suggestion.mName)) {
                String label = suggestion.getCleanName();
                holder.label.setText(label);
                holder.label.setVisibility(View.VISIBLE);
            }

            holder.image.setImageResource(getDrawableResource(suggestion.mType));

        } else {
            // DatasetProcessor only puts Strings, Suggestions and Locations into the dataset, so
            // this branch handles Locations.
            Location ambiguity = (Location)object;

            if (ambiguity.hasLabel()) {
                String label = ambiguity.getLabel();
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText(label);
            }

            String address = ambiguity.getAddress().getLabel();
            holder.address.setText(address);
            holder.image.setImageResource(R.drawable.search_ic_search_ambiguity);
        }

        return convertView;
    }

    /**
     * Every type except localHistory maps to the ambiguity icon. The default branch is reached
     * only for enum values not listed here.
     */
    private int getDrawableResource(Suggestion.Type type) {
        int res = 0;

        switch (type) {
            case localHistory:
                res = R.drawable.search_ic_search_historic;
                break;

            case search:
            case address:
            case poi:
            case unknown:
                res = R.drawable.search_ic_search_ambiguity;
                break;

            default:
                res = R.drawable.search_ic_search_ambiguity;
                Log.w(TAG, "Unhandled type:" + type);
                break;
        }

        return res;
    }

    @Override
    public int getCount() {
        // Each call may trigger a rebuild if an update arrived since the last read.
        return mDatasetProcessor.getDataset().size();
    }

    @Override
    public Object getItem(int position) {
        final List<Object> dataset = mDatasetProcessor.getDataset();
        // Returns null for a position at or past the end instead of throwing.
        return position < dataset.size() ? dataset.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when the dataset changes.
        return position;
    }
}
