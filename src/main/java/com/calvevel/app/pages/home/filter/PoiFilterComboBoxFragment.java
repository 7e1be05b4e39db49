/*
 * Shows a single-choice filter as a label and the currently selected value; tapping the row opens
 * PoiFilterComboBoxListDialogFragment as a child dialog. The dialog reaches back through
 * ComboBoxChoiceListener: it reads the filter with getFilter and reports a picked value through
 * onComboBoxListChoiceChanged. That call updates the shown label and tells the host list that the
 * user changed the filter. When the view is created, the selected value is shown; if none is
 * selected, the filter's first value is selected, so the filter carries a value whenever it has
 * one.
 */
package com.calvevel.app.pages.home.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.R;
import com.calvevel.app.util.CalvevelClickListener;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterChoiceSection;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterChoiceValue;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterMultipleChoice;

import java.util.List;

public class PoiFilterComboBoxFragment extends PoiFilterChoiceFragment<CalvevelFilterMultipleChoice> implements PoiFilterComboBoxListDialogFragment.ComboBoxChoiceListener {

    public TextView valueView;

    // to retrieve click on the fragment and display the dialog fragment list
    public View rootView;

    /**
     * Notify the filter list
     */
    private void notifyValueChanged(final boolean isUserAction) {
        if (this.listener != null) {
            this.listener.onValueChanged(this.filter, isUserAction);
        }
    }

    public static PoiFilterComboBoxFragment newInstance(final int filterIndex) {
        final PoiFilterComboBoxFragment fragment = new PoiFilterComboBoxFragment();
        final Bundle arguments = PoiFilterChoiceFragment.createArguments(filterIndex);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Used by the dialog to build its adapter from this filter's sections and values.
     */
    @Override
    public CalvevelFilterMultipleChoice getFilter() {
        return this.filter;
    }

    @Override
    public void onComboBoxListChoiceChanged(@NonNull final CalvevelFilterChoiceValue choiceValue) {
        // Notifies with isUserAction true, so the host marks the filter as used by the user.
        this.valueView.setText(choiceValue.getLabel());
        // Notify
        this.notifyValueChanged(true);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poi_filter_combobox, container, false);
    }

    @Override
    public void onDestroyView() {
        this.valueView = null;
        this.rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Removes the click listener so the dialog cannot be opened while paused; onResume
        // installs a new one.
        this.rootView.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.rootView.setOnClickListener(new CalvevelClickListener() {
            @Override
            public void performClick(final View v) {
                // Shown through the child fragment manager, so the dialog's getParentFragment is
                // this fragment, which its onAttach takes as the ComboBoxChoiceListener.
                PoiFilterComboBoxListDialogFragment.newInstance().show(PoiFilterComboBoxFragment.this.getChildFragmentManager(),
                        PoiFilterComboBoxListDialogFragment.class.getName());
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        final TextView labelView = view.findViewById(R.id.poi_filter_combobox_label);
        this.valueView = view.findViewById(R.id.poi_filter_combobox_value);
        labelView.setText(this.filter.getLabel());
        final List<CalvevelFilterChoiceSection> sections = this.filter.getSections();

        // Set the default value
        boolean noValueSelected = true;
        // break only leaves the inner loop, so if several sections hold a selected value, the
        // label ends up showing the one from the last such section.
        for (final CalvevelFilterChoiceSection section : sections) {
            final List<CalvevelFilterChoiceValue> values = section.getValues();
            for (CalvevelFilterChoiceValue calvevelFilterChoiceValue : values) {
                if (calvevelFilterChoiceValue.isSelected()) {
                    this.valueView.setText(calvevelFilterChoiceValue.getLabel());
                    noValueSelected = false;
                    break;
                }
            }
        }

        // Handles the case where no value is selected
        if (noValueSelected) {
            // Select the first value
            final CalvevelFilterChoiceValue firstFilterChoiceValue = this.filter.getFirstValue();
            // A filter with no values at all leaves the value text as the layout set it.
            if (firstFilterChoiceValue != null) {
                firstFilterChoiceValue.setSelected(true); // forces selection of a filter value
                this.valueView.setText(firstFilterChoiceValue.getLabel());
            }
        }

        // Notify the filter list
        this.notifyValueChanged(false);

        // Hide separator for last
        final View separator = view.findViewById(R.id.poi_filter_slider_separator);
        separator.setVisibility(this.isLastFilter() ? View.GONE : View.VISIBLE);
    }
}
