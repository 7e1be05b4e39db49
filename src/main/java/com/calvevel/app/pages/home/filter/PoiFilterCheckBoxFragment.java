/*
 * Shows one checkbox filter as a labelled switch, writes each switch change back into the shared
 * filter object, and reports it to the parent listener. The view is filled in onViewCreated before
 * the switch listener is attached. The listener is removed in onPause and attached again in
 * onResume, so only changes made while resumed are reported as user actions.
 */
package com.calvevel.app.pages.home.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.calvevel.app.R;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterCheckbox;

/**
 * Shows a checkbox filter as a switch with a label. The inherited filter is cast to
 * CalvevelFilterCheckbox wherever it is read or written.
 */
public class PoiFilterCheckBoxFragment extends PoiFilterChoiceFragment {

    /**
     * Bound in onViewCreated; onPause and onResume dereference it, so they rely on the view having
     * been created.
     */
    public SwitchCompat checkBoxSwitch;

    /**
     * Kept in a field so onResume can attach again the same instance that onPause removed.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public PoiFilterCheckBoxFragment() {
        super();
    }

    /**
     * Only the filter index goes into the arguments; the filter itself is looked up in the base
     * class's onCreate.
     */
    public static PoiFilterCheckBoxFragment newInstance(final int filterIndex) {
        final PoiFilterCheckBoxFragment fragment = new PoiFilterCheckBoxFragment();
        final Bundle arguments = PoiFilterChoiceFragment.createArguments(filterIndex);
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poi_filter_checkbox, container, false);
    }

    @Override
    public void onPause() {
        // Clearing the switch listener here stops switch changes reaching the filter or the list
        // while paused; onResume attaches it again.
        this.checkBoxSwitch.setOnCheckedChangeListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.checkBoxSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.checkBoxSwitch = view.findViewById(R.id.poi_filter_checkbox_switch);
        final TextView checkBoxLabel = view.findViewById(R.id.poi_filter_checkbox_label);
        checkBoxLabel.setText(this.filter.getLabel());
        // Set before the listener exists, so showing the stored state does not reach the listener
        // and is not counted as a user change.
        this.checkBoxSwitch.setChecked(((CalvevelFilterCheckbox) this.filter).isChecked());
        // Reports the current value with isUserAction false, so the list does not mark the filter
        // as used by the user.
        this.notifyValueChanged(false);
        this.checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                ((CalvevelFilterCheckbox) PoiFilterCheckBoxFragment.this.filter).setChecked(isChecked);
                PoiFilterCheckBoxFragment.this.notifyValueChanged(true);
            }
        };
        this.checkBoxSwitch.setOnCheckedChangeListener(this.checkedChangeListener);

        // Hide separator for last
        final View separator = view.findViewById(R.id.poi_filter_checkbox_separator);
        separator.setVisibility(this.isLastFilter() ? View.GONE : View.VISIBLE);
    }

    private void notifyValueChanged(final boolean isUserAction) {
        if (this.listener != null) {
            this.listener.onValueChanged(this.filter, isUserAction);
        }
    }
}
