/*
 * Lets the user choose among three rows (now, leave later, arrive later), with a date-time picker
 * shown inside the selected non-now row, and reports the choice to a listener. The path label and
 * time come from arguments or saved state, decide the initial row, and are rewritten when a row is
 * tapped. The adapter rebinds every row from selectedOption and selectedTime and, while binding
 * the selected row, stores its picker in dateTimePicker. The validate button reads that picker,
 * and saving state writes its time back so a recreated fragment reselects the same kind of row.
 */
package com.calvevel.app.pages.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevel.app.R;
import com.calvevel.app.common.BaseGreenScreenFragment;
import com.calvevel.app.common.BaseGreenScreenFragmentListener;
import com.calvevel.app.view.DateTimePicker;
import com.calvevel.app.view.recyclerview.RecyclerItemClickListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

public class DateTimePickerFragment extends BaseGreenScreenFragment<DateTimePickerFragment.DateTimePickerListener> {

    public interface DateTimePickerListener extends BaseGreenScreenFragmentListener {
        /**
         * isDeparture is true for both the now and departure rows; when no picked time is used,
         * date is null and formattedDate is the localized "now" text.
         */
        void onValidateClick(boolean isDeparture, final String formattedDate, final Date date);
    }

    /**
     * Source-retained marker for fields holding one of the OPTION_ values; it is not kept in
     * compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Option {}

    public static final int OPTION_NOW = 0;
    public static final int OPTION_DEPARTURE = 1;
    public static final int OPTION_ARRIVAL = 2;
    public static final String CLASS_NAME = DateTimePickerFragment.class.getName();
    public static final String INPUT_KEY = CLASS_NAME + ".Input";
    public static final String INPUT_LABEL_KEY = CLASS_NAME + ".InputLabel";
    /**
     * The row order equals the option values 0, 1, 2, so bind and onItemClick use an adapter
     * position directly as an option id.
     */
    public static final int[] OPTIONS = new int[]{OPTION_NOW, OPTION_DEPARTURE, OPTION_ARRIVAL};

    public @Option int selectedOption;
    public String pathLabel;
    /**
     * Time value for the picker; 0 stands for no picked time, and together with a departure label
     * it selects the now row.
     */
    public long selectedTime;

    /**
     * Picker of the selected row, set while binding and cleared on each row tap; it stays null
     * while the now row is selected.
     */
    public DateTimePicker dateTimePicker;
    public OptionAdapter adapter;
    public RecyclerView optionsList;
    public RecyclerItemClickListener itemClickListener;

    public DateTimePickerFragment() {
        super(DateTimePickerListener.class);
    }

    public static DateTimePickerFragment newInstance(final String pathLabel, final long when) {
        final DateTimePickerFragment fragment = new DateTimePickerFragment();
        final Bundle args = new Bundle();
        args.putString(INPUT_LABEL_KEY, pathLabel);
        args.putLong(INPUT_KEY, when);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.fragment_date_time_picker;
    }

    @Override
    public boolean isDialog() {
        return true;
    }

    @NonNull
    @Override
    public String getTitle() {
        return getString(R.string.dialog_date_time_picker);
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // Falls back to the parent fragment only when mListener is still null after the base
        // attach; the cast throws ClassCastException if the parent does not implement
        // DateTimePickerListener.
        if (mListener == null) {
            final Fragment parent = getParentFragment();
            if (parent != null) mListener = (DateTimePickerListener) parent;
        }
    }

    @Override
    public void onContentViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        // Saved state takes precedence over the arguments; both use the same keys, so one restore
        // path serves first creation and recreation.
        final Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        restoreState(bundle);

        optionsList = view.findViewById(R.id.route_date_time_options_list);
        // The selection computed next decides which row is checked once rows are bound: for
        // example a departure label with time 0 gives OPTION_NOW, a departure label with a nonzero
        // time gives OPTION_DEPARTURE, and any other label, null included, gives OPTION_ARRIVAL
        // whatever the time.
        initOptionsList();

        // Initialize selected option
        selectedOption = pathLabel != null && (pathLabel.equals(getString(R.string.my_path_departure)) || pathLabel.equals(getString(R.string.departure))) ? OPTION_DEPARTURE : OPTION_ARRIVAL;

        // Only departure label has the "now" option
        selectedOption = selectedOption != OPTION_DEPARTURE ? OPTION_ARRIVAL : (selectedTime == 0 ? OPTION_NOW : OPTION_DEPARTURE);

        // The picked date is sent only when a picker exists, the now row is not selected and the
        // picked time is not in the past; otherwise the "now" text with a null date is sent, so an
        // arrival time already passed reports "now" with isDeparture false.
        view.findViewById(R.id.validateDateTimePicker).setOnClickListener(v -> {
            if (mListener == null) return;
            Date date = null;
            String formattedDate;
            // Get selected date or "now"
            if (dateTimePicker != null && selectedOption != OPTION_NOW && !dateTimePicker.isInThePast()) {
                formattedDate = dateTimePicker.getFormattedDateAndTime();
                date = dateTimePicker.getCurrentDate();
            } else {
                formattedDate = v.getContext().getString(R.string.now);
            }
            mListener.onValidateClick(selectedOption != OPTION_ARRIVAL, formattedDate, date);
        });
    }

    @Override
    public void onPause() {
        // Paired with onResume, which adds the same instance back; without this removal each
        // resume would register the listener again.
        optionsList.removeOnItemTouchListener(itemClickListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created once and reused so that the removal in onPause targets the very instance that
        // was added.
        if (itemClickListener == null) {
            itemClickListener = new RecyclerItemClickListener(optionsList.getContext()) {
                @Override
                public void onItemClick(final View view, final int position) {
                    // Clearing the picker lets the rebind store the picker of the newly tapped
                    // row, or leave it null for the now row; pathLabel is rewritten so saved state
                    // restores the same kind of row, with the now row getting the departure label.
                    dateTimePicker = null;
                    selectedOption = position;
                    pathLabel = selectedOption == OPTION_ARRIVAL ? getString(R.string.my_path_arrival) : getString(R.string.my_path_departure);
                    adapter.notifyDataSetChanged();
                }
            };
        }
        optionsList.addOnItemTouchListener(itemClickListener);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // With no picker (the now row) 0 is saved, which restores the now row; otherwise the
        // picker's current date is saved in milliseconds.
        selectedTime = dateTimePicker != null ? dateTimePicker.getCurrentDate().getTime() : 0;
        outState.putString(INPUT_LABEL_KEY, pathLabel);
        outState.putLong(INPUT_KEY, selectedTime);
        super.onSaveInstanceState(outState);
    }

    private void initOptionsList() {
        final Context context = optionsList.getContext();
        optionsList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new OptionAdapter(context);
        optionsList.setAdapter(adapter);
    }

    /**
     * Restore state from a bundle
     */
    private void restoreState(final Bundle bundle) {
        // Bundle.getLong returns 0 when the key is missing, which is read as no picked time.
        pathLabel = bundle.getString(INPUT_LABEL_KEY);
        selectedTime = bundle.getLong(INPUT_KEY);
    }

    public class OptionAdapter extends RecyclerView.Adapter<OptionViewHolder> {

        public final LayoutInflater inflater;

        public OptionAdapter(final Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void onBindViewHolder(final OptionViewHolder holder, final int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Always three rows, one per option.
            return OPTIONS.length;
        }

        @Override
        public OptionViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View row = inflater.inflate(R.layout.item_date_time_option, parent, false);
            return new OptionViewHolder(row);
        }
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        public View checkedView;
        public TextView labelView;
        public DateTimePicker pickerView;

        public OptionViewHolder(final View row) {
            super(row);
            checkedView = row.findViewById(R.id.route_date_time_option_checked);
            labelView = row.findViewById(R.id.route_date_time_option_label);
            pickerView = row.findViewById(R.id.route_date_time_option_dateTimePicker);
        }

        public void bind(final int optionId) {
            // INVISIBLE keeps the check mark's space in unselected rows, while the picker below
            // uses GONE so those rows collapse.
            checkedView.setVisibility(optionId == selectedOption ? View.VISIBLE : View.INVISIBLE);
            if (optionId == selectedOption && optionId != OPTION_NOW) {
                pickerView.setVisibility(View.VISIBLE);
                // The picker is reset to selectedTime, the value last restored or saved, not a
                // time edited in another row before the tap.
                pickerView.setFormattedDateAndTime(selectedTime);
                dateTimePicker = pickerView;
            } else {
                pickerView.setVisibility(View.GONE);
            }
            switch (optionId) {
                case OPTION_NOW:
                    labelView.setText(R.string.dialog_route_departure_now);
                    break;
                case OPTION_DEPARTURE:
                    labelView.setText(R.string.dialog_route_departure_later);
                    break;
                case OPTION_ARRIVAL:
                    labelView.setText(R.string.dialog_route_arrive_later);
            }
            // The selected row's label is green and the others are black.
            final int color = optionId == selectedOption ? R.color.cui_green_text : R.color.cui_black;
            labelView.setTextColor(ContextCompat.getColor(labelView.getContext(), color));
        }
    }
}
