/*
 * Filter page for a multiple-choice filter: after the base class's onViewCreated, it reads the
 * held filter and fills one container with check boxes. All sections' values go into that
 * container one after another, with no headings between them. The boxes write straight into the
 * value objects, so the filter holds the choice and the listener is only told that it changed.
 */
package com.calvevel.app.pages.home.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.R;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterChoiceSection;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterChoiceValue;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterMultipleChoice;

import java.util.List;

/**
 * Shows a multiple-choice filter as one check box per value (per section when the filter has
 * sections). Each toggle marks the value selected and reports a user change to the list.
 */
public class PoiFilterMultiComboBoxFragment extends PoiFilterChoiceFragment<CalvevelFilterMultipleChoice> {

    public static PoiFilterMultiComboBoxFragment newInstance(final int filterIndex) {
        final PoiFilterMultiComboBoxFragment fragment = new PoiFilterMultiComboBoxFragment();
        fragment.setArguments(PoiFilterChoiceFragment.createArguments(filterIndex));
        return fragment;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poi_filter_multicombobox, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.poi_filter_multicombobox_label)).setText(this.filter.getLabel());
        final LinearLayout items = view.findViewById(R.id.poi_filter_multicombobox_items);
        // Without sections the flat value list is shown; with sections, only each section's values
        // are shown, in section order.
        if (this.filter.getSections().isEmpty()) {
            addValues(items, this.filter.getValues());
        } else {
            for (final CalvevelFilterChoiceSection section : this.filter.getSections()) {
                addValues(items, section.getValues());
            }
        }
        // The separator line is hidden under the last filter of the list.
        view.findViewById(R.id.poi_filter_multicombobox_separator).setVisibility(this.isLastFilter() ? View.GONE : View.VISIBLE);
    }

    private void addValues(final LinearLayout items, final List<CalvevelFilterChoiceValue> values) {
        for (final CalvevelFilterChoiceValue value : values) {
            final CheckBox checkBox = new CheckBox(items.getContext());
            checkBox.setText(value.getLabel());
            // The state is set before the listener is attached, so restoring it from the model
            // reports no change.
            checkBox.setChecked(value.isSelected());
            checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                value.setSelected(isChecked);
                if (this.listener != null) {
                    // True marks the change as the user's; every toggle reports, even one that
                    // undoes the previous one.
                    this.listener.onValueChanged(this.filter, true);
                }
            });
            items.addView(checkBox);
        }
    }
}
