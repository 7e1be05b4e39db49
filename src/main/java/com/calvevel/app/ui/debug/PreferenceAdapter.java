/*
 * Binds DebugSharedPreferences.Preference entries to rows of the preference_item layout, one row
 * per list element, with the key and value in two TextViews. Rows are recycled through
 * convertView. A ViewHolder is stored as each view's tag, so findViewById runs only when a row is
 * first inflated.
 */
package com.calvevel.app.ui.debug;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.app.ui.debug.DebugSharedPreferences.Preference;

import java.util.List;

public class PreferenceAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; the count and rows follow whatever the list contains when the
     * ListView asks.
     */
    private List<Preference> mPreferences;
    private LayoutInflater mInflater;
    /**
     * Holds the row most recently bound; it is meaningful only within a single getView call.
     */
    private ViewHolder mHolder;
   

    public PreferenceAdapter(LayoutInflater inflater, List<Preference> preferences) {
        mPreferences = preferences;
        mInflater = inflater;
    }

    @Override
    public int getCount() {
        return mPreferences.size();
    }

    @Override
    public Object getItem(int position) {
        return mPreferences.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids do not stay with an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the root layout params from the XML are not applied.
            convertView = mInflater.inflate(R.layout.preference_item, null);

            mHolder = new ViewHolder();
            mHolder.keyTextView = (TextView) convertView.findViewById(R.id.preference_key);
            mHolder.valueTextView = (TextView) convertView.findViewById(R.id.preference_value);
            convertView.setTag(mHolder);
        } else {
            // A recycled view carries the holder that was set when it was inflated above.
            mHolder = (ViewHolder) convertView.getTag();
        }

        Preference preference = mPreferences.get(position);
        mHolder.keyTextView.setText(preference.getKey());
        mHolder.valueTextView.setText(preference.getValue());

        return convertView;
    }

    private static class ViewHolder {
        TextView keyTextView;
        TextView valueTextView;
    }
}
