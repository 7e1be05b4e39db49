/*
 * Filter page for a date range kept in the filter object: the from and to fields only mirror its
 * dates through refreshDates. Each field opens DialogUtil's date picker on the child fragment
 * manager; a picked date is written to the filter, both fields are refreshed, then the listener
 * hears of a user change.
 */
package com.calvevel.app.pages.home.filter;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.R;
import com.calvevel.app.util.DialogUtil;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterMultiDatePicker;

import java.util.Date;

/**
 * Shows a date-range filter: a "from" and a "to" field, each opening a date picker. The "to" date
 * can't be before the "from" date. Each chosen date is reported to the list as a user change.
 */
public class PoiFilterMultiDatePickerFragment extends PoiFilterChoiceFragment<CalvevelFilterMultiDatePicker> {

    /**
     * Set in onViewCreated; refreshDates needs both fields.
     */
    private TextView fromView;
    private TextView toView;

    public static PoiFilterMultiDatePickerFragment newInstance(final int filterIndex) {
        final PoiFilterMultiDatePickerFragment fragment = new PoiFilterMultiDatePickerFragment();
        fragment.setArguments(PoiFilterChoiceFragment.createArguments(filterIndex));
        return fragment;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poi_filter_multidatepicker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.poi_filter_multidatepicker_label)).setText(this.filter.getLabel());
        ((TextView) view.findViewById(R.id.poi_filter_multidatepicker_description)).setText(this.filter.getDescription());
        this.fromView = view.findViewById(R.id.poi_filter_multidatepicker_from);
        this.toView = view.findViewById(R.id.poi_filter_multidatepicker_to);
        // The picker opens on the stored from date or today, and gets now where the to picker gets
        // the from date.
        this.fromView.setOnClickListener(v -> DialogUtil.showDatePickerDialog(getChildFragmentManager(),
                dateOrNow(this.filter.getFromDate()), System.currentTimeMillis(), date -> {
                    this.filter.setFromDate(date);
                    onDateChanged();
                }));
        // With no from date set, the bound passed is the current time.
        this.toView.setOnClickListener(v -> DialogUtil.showDatePickerDialog(getChildFragmentManager(),
                dateOrNow(this.filter.getToDate()), dateOrNow(this.filter.getFromDate()), date -> {
                    this.filter.setToDate(date);
                    onDateChanged();
                }));
        // Shows the dates already stored, e.g. after the view is recreated.
        refreshDates();
    }

    /**
     * A null date becomes the current time in milliseconds, so the picker always gets a value.
     */
    private static long dateOrNow(@Nullable final Date date) {
        return date != null ? date.getTime() : System.currentTimeMillis();
    }

    private void onDateChanged() {
        // Fields are refreshed before the listener reacts.
        refreshDates();
        if (this.listener != null) {
            this.listener.onValueChanged(this.filter, true);
        }
    }

    private void refreshDates() {
        this.fromView.setText(dateText(this.filter.getFromDateLabel(), this.filter.getFromDate()));
        this.toView.setText(dateText(this.filter.getToDateLabel(), this.filter.getToDate()));
    }

    private String dateText(@Nullable final String label, @Nullable final Date date) {
        final String prefix = label != null ? label : "";
        // Without a date only the label shows; with one, label and date are joined by a space in
        // the user's date format, and a null label leaves a leading space before the date.
        return date == null ? prefix : prefix + " " + DateFormat.getDateFormat(requireContext()).format(date);
    }
}
