/*
 * Pairs a wheel of dates with a 24-hour TimePicker and mirrors the selection into one shared
 * Calendar. The date wheel holds yesterday, a "today" label and the next 364 days. Picking an
 * entry rewrites only the calendar's day, and time changes rewrite only its hour and minute. The
 * minute wheel is relabelled so each step is minuteInterval minutes, and onTimeChanged scales the
 * step index back to real minutes. Platform picker colours and dividers are restyled through
 * reflection, and failures are swallowed so the pickers stay usable. setFormattedDateAndTime and
 * reset push a calendar value back into both wheels.
 */
package com.calvevel.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import com.calvevel.app.R;
import com.calvevel.app.util.DistanceAndTimeUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateTimePicker extends RelativeLayout
        implements NumberPicker.OnValueChangeListener, TimePicker.OnTimeChangedListener {

    public static final String TAG = "DateTimePicker";

    /**
     * Days after today on the date wheel. With yesterday and today added, the list has 366
     * entries, indices 0 to 365.
     */
    public static final int DAYS_PADDING = 364;

    public final NumberPicker datePicker;
    public final TimePicker timePicker;

    public List<String> dateLabels;

    public OnTimeChangeListener timeChangeListener;

    /**
     * Minutes per step of the minute wheel. An interval of 15 gives four steps labelled 00, 15, 30
     * and 45.
     */
    public final int minuteInterval;

    /**
     * Created on first use by getFormattedValue with the locale current at that moment, then
     * reused.
     */
    public SimpleDateFormat dateFormat;

    public interface OnTimeChangeListener {
        void onTimeChange(int hour, int minute);
    }

    /**
     * Holds the selection. The date wheel writes its year, month and day, and the time picker
     * writes its hour and minute.
     */
    public Calendar calendar;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read before inflation, and the array is recycled right after the two
        // reads, as TypedArray requires.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.DateTimePicker, defStyle, 0);
        // index 0: whether the date wheel is shown
        boolean displayDate = arr.getBoolean(R.styleable.DateTimePicker_dtp_displayDate, true);

        // index 1: step between selectable minutes
        minuteInterval = arr.getInt(R.styleable.DateTimePicker_dtp_minuteInterval, 1);
        arr.recycle();

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        final Calendar minDate = Calendar.getInstance();
        calendar = Calendar.getInstance();

        layoutInflater.inflate(R.layout.view_date_time_picker, this, true);
        datePicker = findViewById(R.id.datePicker);

        if (!displayDate) {
            datePicker.setVisibility(GONE);
        }

        minDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // Keeps focus away from the wheel's inner text field, so a date can only be chosen by
        // scrolling, not typed.
        datePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dateLabels = buildDateList();
        datePicker.setDisplayedValues(dateLabels.toArray(new String[0]));
        datePicker.setMaxValue(dateLabels.size() - 1);
        datePicker.setMinValue(0);
        // Without wrapping, the wheel stops at yesterday and at the last day instead of cycling
        // round.
        datePicker.setWrapSelectorWheel(false);
        // Index 1 holds the "today" label, so the wheel starts on today.
        datePicker.setValue(1);
        datePicker.setOnValueChangedListener(this);

        timePicker = findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        // The picker is left out of the parent's save and restore pass but may still save its own
        // state.
        timePicker.setSaveFromParentEnabled(false);
        timePicker.setSaveEnabled(true);
        timePicker.setOnTimeChangedListener(this);

        int pickerTextColor = ContextCompat.getColor(getContext(), R.color.cui_black);
        setPickerColor(datePicker, pickerTextColor);
        setTimePickerColor(timePicker, pickerTextColor);
        setDividerColor(datePicker);

        // Runs after the colour pass, working on the same inner hour and minute pickers.
        setupTimePicker(timePicker);
    }

    private void setPickerColor(NumberPicker picker, int color) {
        // Before Android Q, NumberPicker has no setTextColor. The private wheel paint and the
        // inner EditText are recoloured through reflection instead, and reflection failures leave
        // the default colours.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            int count = picker.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = picker.getChildAt(i);
                if (child instanceof EditText) {
                    try {
                        Field selectorWheelPaintField = picker.getClass()
                                .getDeclaredField("mSelectorWheelPaint");
                        selectorWheelPaintField.setAccessible(true);
                        ((Paint) selectorWheelPaintField.get(picker)).setColor(color);
                        ((EditText) child).setTextColor(color);
                        // Redraws so the wheel paints with the new colour.
                        picker.invalidate();
                    } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException ignored) {

                    }
                }
            }
        } else {
            picker.setTextColor(color);
        }
    }

    /**
     * Recolours the hour, minute and AM/PM wheels inside the platform TimePicker. Any part that is
     * not found is skipped.
     */
    private void setTimePickerColor(TimePicker timePicker, int pickerTextColor) {
        setTimePickerPartColor(timePicker, "hour", pickerTextColor);
        setTimePickerPartColor(timePicker, "minute", pickerTextColor);
        setTimePickerPartColor(timePicker, "amPm", pickerTextColor);
    }

    private void setTimePickerPartColor(TimePicker timePicker, String part, int pickerTextColor) {
        try {
            Resources systemResources = Resources.getSystem();
            // Resolves the framework's internal id for the part. If no view has that id, the part
            // keeps its default colour.
            int partId = systemResources.getIdentifier(part, "id", "android");
            NumberPicker partPicker = timePicker.findViewById(partId);
            if (partPicker != null) {
                setPickerColor(partPicker, pickerTextColor);
            }
        } catch (IllegalArgumentException ignored) {
            // The time picker should still be usable if there is an error here.
        }
    }

    public int get(int field) {
        return calendar.get(field);
    }

    public static NumberPicker getDatePicker(final DateTimePicker picker) {
        return picker.datePicker;
    }

    /**
     * Selects the entry whose label equals the date's formatted text. A date with no such label
     * falls back to index 1, and this includes today, whose entry reads the "today" string.
     * Example: a date three days ahead matches index 4.
     */
    private void setDatePicker(final Date date) {
        if (date != null && dateLabels != null && dateLabels.size() > 0) {
            String initialDateValue = getFormattedValue(date);
            int matchingDateIndex = dateLabels.indexOf(initialDateValue);
            if (matchingDateIndex < 0) matchingDateIndex = 1;
            datePicker.setValue(matchingDateIndex);
        }
    }

    /**
     * Scans NumberPicker's declared fields for the private divider drawable and swaps in the app's
     * divider. Errors are printed and the default divider stays.
     */
    private void setDividerColor(NumberPicker picker) {
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, getResources().getDrawable(R.drawable.cui_datepicker_divider));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // A class declares at most one field with a given name, so the scan stops once it
                // is set.
                break;
            }
        }
    }

    /**
     * Turns the minute wheel into interval steps and restyles both dividers. Any failure, such as
     * an inner picker not being found, keeps the default picker.
     */
    private void setupTimePicker(TimePicker picker) {
        try {
            Resources systemResources = Resources.getSystem();
            int hourId = systemResources.getIdentifier("hour", "id", "android");
            int minuteId = systemResources.getIdentifier("minute", "id", "android");
            NumberPicker hourNumberPicker = picker.findViewById(hourId);
            NumberPicker minuteNumberPicker = picker.findViewById(minuteId);
            minuteNumberPicker.setMinValue(0);
            // With an interval of 15, the range is 0 to 3, matching the four labels built by the
            // loop below.
            minuteNumberPicker.setMaxValue(60 / minuteInterval - 1);
            List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < 60; i += minuteInterval) {
                final String formattedIntervalValue = String.format("%02d", i);
                displayedValues.add(formattedIntervalValue);
            }
            minuteNumberPicker.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));

            setDividerColor(hourNumberPicker);
            setDividerColor(minuteNumberPicker);
        } catch (Exception e) {
            // Keep the default time picker if its inner views can't be found.
        }
    }

    /**
     * The picker reports the minute wheel's step index, not minutes.
     */
    @Override
    public void onTimeChanged(final TimePicker view, final int hour, final int scaledMinute) {
        // Example: step 2 with an interval of 15 stores minute 30.
        final int actualMinute = scaledMinute * minuteInterval;
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, actualMinute);
        if (timeChangeListener != null) {
            timeChangeListener.onTimeChange(hour, actualMinute);
        }
    }

    /**
     * Returns the first configured locale on Android N and later. Earlier versions return the
     * single legacy locale.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public Locale getCurrentLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            return getResources().getConfiguration().locale;
        }
    }

    public String getFormattedValue(Object obj) {
        if (null == dateFormat) {
            dateFormat = new SimpleDateFormat("EEE d MMM", getCurrentLocale());
        }
        return dateFormat.format(obj);
    }

    /**
     * Index 0 (yesterday) cannot stay selected. After 300 ms the wheel is moved back to today, and
     * the calendar is left unchanged. Any other index sets the calendar's date to today plus
     * newVal − 1 days and keeps its hour and minute.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (newVal <= 0) {
            picker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getDatePicker(DateTimePicker.this).setValue(1);
                }
            }, 300);
        } else {
            Calendar tomorrow = Calendar.getInstance();
            // Example: index 3 is two days after today.
            tomorrow.add(Calendar.DAY_OF_MONTH, newVal - 1); //subtract 1 since yesterday and today are at the start
            calendar.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
                    tomorrow.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE));
        }
    }

    /**
     * Builds the labels in wheel order. Yesterday comes first as a formatted date, then the
     * localized "today" string, then each of the 364 following days formatted as "EEE d MMM".
     */
    private List<String> buildDateList() {
        List<String> dateList = new ArrayList<>();
        //build date list
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        dateList.add(getFormattedValue(yesterday.getTime()));

        yesterday.add(Calendar.DAY_OF_MONTH, 1);
        dateList.add(getResources().getString(R.string.picker_today));

        Calendar now = Calendar.getInstance();

        for (int i = 0; i < DAYS_PADDING; i++) {
            now.add(Calendar.DAY_OF_MONTH, 1);
            dateList.add(getFormattedValue(now.getTime()));
        }

        return dateList;
    }

    public void setValueListener(OnTimeChangeListener valueListener) {
        timeChangeListener = valueListener;
    }

    /**
     * Formats the calendar's instant through DistanceAndTimeUtil.formatDate. The instance overload
     * below passes this view's context and its current calendar.
     */
    @VisibleForTesting
    public static String getFormattedDateAndTime(final Context context, final Calendar calendar) {
        return DistanceAndTimeUtil.INSTANCE.formatDate(context, true, calendar.getTime());
    }

    public String getFormattedDateAndTime() {
        return getFormattedDateAndTime(getContext(), calendar);
    }

    /**
     * Zero means no value and is ignored. Otherwise the calendar is replaced by one set to the
     * timestamp, and then the date wheel and the time picker are moved to match it.
     */
    public void setFormattedDateAndTime(long timestampMillis) {
        if (timestampMillis == 0L) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampMillis);
        final int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        final int minuteOfHour = calendar.get(Calendar.MINUTE);
        this.calendar = calendar;
        setDatePicker(calendar.getTime());
        // Integer division turns the minute into a wheel step, rounding down. For example, 37
        // minutes with an interval of 15 selects step 2, shown as 30.
        setTime(hourOfDay, minuteOfHour / minuteInterval);
    }

    /**
     * minuteOfHour here is a wheel step index, not minutes. Below Android M, only the deprecated
     * setters exist.
     */
    private void setTime(int hourOfDay, int minuteOfHour) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //noinspection deprecation
            timePicker.setCurrentHour(hourOfDay);
            //noinspection deprecation
            timePicker.setCurrentMinute(minuteOfHour);
        } else {
            timePicker.setHour(hourOfDay);
            timePicker.setMinute(minuteOfHour);
        }
    }

    public Date getCurrentDate() {
        return calendar.getTime();
    }

    /**
     * Moves the selection and both wheels to the current moment.
     */
    public void reset() {
        calendar = Calendar.getInstance();
        setDatePicker(calendar.getTime());
        setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE) / minuteInterval);
    }

    /**
     * Compares at minute precision by cutting both instants down to whole minutes, so a selection
     * within the current minute counts as past. Example: now 10:15:40 and selected 10:15:05 both
     * become 10:15:00, so the result is true.
     */
    public boolean isInThePast() {
        final Calendar now = Calendar.getInstance();
        final long selectedMillis = calendar.getTimeInMillis();
        final long nowMillis = now.getTimeInMillis();
        // truncate milliseconds/seconds
        return selectedMillis - (selectedMillis % (60 * 1000)) <= nowMillis - (nowMillis % (60 * 1000));
    }
}
