/*
 * Filter page for a mosaic filter: newInstance stores the filter's index in the arguments, and
 * onViewCreated, after the base class has run, reads the filter held by PoiFilterChoiceFragment to
 * build a label and one TextView per value. A tap changes nothing in the filter and is not
 * reported to the list's listener; it only goes to the parent fragment.
 */
package com.calvevel.app.pages.home.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.R;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterChoiceValue;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterMosaic;

/**
 * Shows a mosaic filter (brands) as one tappable row per value. A tap is not a filter value: it
 * goes to the parent's MosaicItemListener, which searches for that brand.
 */
public class PoiFilterMosaicFragment extends PoiFilterChoiceFragment<CalvevelFilterMosaic> {

    public interface MosaicItemListener {
        void onMosaicItemClicked(CalvevelFilterChoiceValue choiceValue, int position);
    }

    /**
     * The index is the filter's place in the filter list, not a value's position.
     */
    public static PoiFilterMosaicFragment newInstance(final int filterIndex) {
        final PoiFilterMosaicFragment fragment = new PoiFilterMosaicFragment();
        fragment.setArguments(PoiFilterChoiceFragment.createArguments(filterIndex));
        return fragment;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poi_filter_mosaic, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.poi_filter_mosaic_label)).setText(this.filter.getLabel());
        final LinearLayout items = view.findViewById(R.id.poi_filter_mosaic_items);
        // Rows follow the order of getValues; an empty list leaves only the label.
        for (final CalvevelFilterChoiceValue value : this.filter.getValues()) {
            final TextView item = new TextView(view.getContext());
            item.setText(value.getLabel());
            item.setOnClickListener(v -> {
                // The parent is checked at tap time, and a parent that is not a MosaicItemListener
                // makes the tap do nothing. The position passed is filterIndex, so every value of
                // this mosaic reports the same number.
                if (getParentFragment() instanceof MosaicItemListener) {
                    ((MosaicItemListener) getParentFragment()).onMosaicItemClicked(value, this.filterIndex);
                }
            });
            items.addView(item);
        }
    }
}
