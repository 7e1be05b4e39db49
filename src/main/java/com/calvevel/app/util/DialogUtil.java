/*
 * Helpers for choosing dates and times through dialog fragments. One path wires a view click to
 * open a DateTimePickerDialog, whose lower bound is taken from the Long stored as the date text
 * view's tag. The other path shows DatePickerFragment, which keeps its input and minimum dates in
 * the fragment arguments and in saved state. It reports a valid pick once through
 * OnDatePickerDialogValidate.
 */
package com.calvevel.app.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calvevel.app.R;
import com.calvevel.app.pages.dialogs.DateTimePickerDialog;
import com.calvevel.app.stats.StatsBuilder;

import java.util.Calendar;
import java.util.Date;

public class DialogUtil {

  public interface OnTimePickerDialogValidate {
    boolean onValidateClick(boolean isEndHour, String messageError, Date date);
  }

  public interface OnDatePickerDialogValidate {
    void onValidateClick(Date date);
  }

  /**
   * Thin pass-through to showDateTimePickerDialog.
   */
  public static void showDateTimeDialog(FragmentManager fragmentManager, String message, long minTime) {
    showDateTimePickerDialog(fragmentManager, message, minTime);
  }

  public static void addRouteDateTimeDialogToTextView(final FragmentManager manager, View view, final TextView labelTextView,
    final TextView dateTimeTextView, final int clickEventId) {
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Do if not exists <- prevent multi click to create multiple time picker dialog
        if (manager.findFragmentByTag(DateTimePickerDialog.class.getName()) != null) {
          return;
        }

        // A clickEventId of 0 means no statistic is sent.
        if (clickEventId != 0) {
          new StatsBuilder().sendClickStat(clickEventId);
        }

        String dateTimeText = dateTimeTextView.getText().toString();
        String labelText = labelTextView.getText().toString();
        long minTime = 0;
        // minTime stays 0 while the text reads the localized "now" string or the view has no tag;
        // otherwise the tag must hold a Long.
        if (!dateTimeTextView.getContext().getString(R.string.now).equals(dateTimeText) && dateTimeTextView.getTag() != null) {
          minTime = (long) dateTimeTextView.getTag();
        }
        showDateTimeDialog(manager, labelText, minTime);
      }
    });
  }

  public static void showDateTimePickerDialog(FragmentManager fragmentManager, String message, long minTime) {
    DialogFragment dialogFragment = DateTimePickerDialog.newInstance(message, minTime);
    // The class name is used as the tag, which is what the click guard in
    // addRouteDateTimeDialogToTextView checks for.
    dialogFragment.show(fragmentManager, DateTimePickerDialog.class.getName());
  }

  public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String INPUT_DATE_KEY = DatePickerFragment.class.getName() + ".InputDateKey";
    public static final String MIN_DATE_KEY = DatePickerFragment.class.getName() + ".MinDateKey";

    /**
     * Held only in this field and not in the bundle, so after the fragment is recreated it is null
     * and onDateSet reports nothing.
     */
    public OnDatePickerDialogValidate validateListener;
    public long inputDate;
    public long minDate;

    /**
     * @return true if the picked date is not before the picker's min date
     */
    private boolean validateDate(DatePicker datePicker) {
      Calendar calendar = Calendar.getInstance();
      // The picked day is moved to its last millisecond before the check, so any day that contains
      // minDate passes. With minDate today at 14:00, today gives 23:59:59.999 and passes, while
      // yesterday fails and the picker jumps to today.
      calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 23, 59, 59);
      calendar.set(Calendar.MILLISECOND, 999);
      if (calendar.getTimeInMillis() < datePicker.getMinDate()) {
        calendar.setTimeInMillis(datePicker.getMinDate());
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return false;
      }
      return true;
    }

    public static DatePickerFragment newInstance(long inputDate, long minDate, OnDatePickerDialogValidate validateListener) {
      DatePickerFragment datePickerFragment = new DatePickerFragment();
      Bundle args = new Bundle();
      args.putLong(INPUT_DATE_KEY, inputDate);
      args.putLong(MIN_DATE_KEY, minDate);

      datePickerFragment.setArguments(args);
      datePickerFragment.validateListener = validateListener;
      return datePickerFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

      // Saved state is preferred because onSaveInstanceState writes the same two keys, and it
      // holds the values current at the time of saving.
      final Bundle args = (savedInstanceState == null) ? getArguments() : savedInstanceState;
      restoreDates(args);

      // Use the current date as the default date in the picker
      final Calendar calendar = Calendar.getInstance();

      // A value of 0 or less leaves the picker on today.
      if (inputDate > 0) {
        calendar.setTimeInMillis(inputDate);
      }

      int year = calendar.get(Calendar.YEAR);
      int month = calendar.get(Calendar.MONTH);
      int day = calendar.get(Calendar.DAY_OF_MONTH);

      // Create a new instance of DatePickerDialog and return it
      final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.cui_CalvevelTheme_Dialog_DatePicker, this, year, month, day);

      // A minDate of 0 or less sets no lower limit.
      if (minDate > 0) {
        datePickerDialog.getDatePicker().setMinDate(minDate);
      }

      final int colorBlack = ContextCompat.getColor(datePickerDialog.getContext(), R.color.cui_black);
      // The colours are set in onShow because the dialog's buttons are only created once it is
      // shown; before that getButton returns null.
      datePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {

        @Override
        public void onShow(DialogInterface dialog) {
          datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(colorBlack);
          datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(colorBlack);
        }
      });

      return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
      if (validateListener != null && validateDate(view)) {
        Calendar date = Calendar.getInstance();
        // Only year, month and day are set, so the Date keeps the current clock time of day.
        date.set(year, month, day);
        validateListener.onValidateClick(date.getTime());
        // Cleared so the pick is delivered at most once.
        validateListener = null;
      }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
      outState.putLong(INPUT_DATE_KEY, inputDate);
      outState.putLong(MIN_DATE_KEY, minDate);

      super.onSaveInstanceState(outState);
    }

    private void restoreDates(Bundle args) {
      inputDate = args.getLong(INPUT_DATE_KEY, 0);
      minDate = args.getLong(MIN_DATE_KEY, 0);
    }
  }

  public static void showDatePickerDialog(FragmentManager fragmentManager, long inputDate, long minDate, OnDatePickerDialogValidate validateListener) {
    DialogFragment newFragment = DatePickerFragment.newInstance(inputDate, minDate, validateListener);
    // Shown with a null tag, so findFragmentByTag guards like the one in
    // addRouteDateTimeDialogToTextView cannot find this fragment.
    newFragment.show(fragmentManager, null);
  }
}
