package com.calvevel.calvevel_common_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalvevelDialogTest {

    @Test
    public void positiveClickCallsListenerAndClosesWhileEmptyButtonsHide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.cui_CalvevelTheme);
        final int[] clicks = new int[2];
        CalvevelDialog dialog = new CalvevelDialog.CalvevelDialogBuilder(activity)
                .title("Delete?")
                .positiveButtonWithYes()
                .onClickListener(new CalvevelDialog.DialogYesNoListener() {
                    @Override
                    public void onPositiveButtonClick() {
                        clicks[0]++;
                    }

                    @Override
                    public void onNegativeButtonClick() {
                        clicks[1]++;
                    }
                })
                .build();
        dialog.show();

        TextView title = dialog.get().findViewById(R.id.dialog_yes_no_title);
        Button positive = dialog.get().findViewById(R.id.dialog_yes_no_positive_button);
        assertEquals("Delete?", title.getText().toString());
        assertEquals(View.GONE, dialog.get().findViewById(R.id.dialog_yes_no_description).getVisibility());
        assertEquals(View.GONE, dialog.get().findViewById(R.id.dialog_yes_no_negative_button).getVisibility());
        assertEquals(activity.getString(R.string.cui_yes), positive.getText().toString());

        assertTrue(positive.performClick());
        assertEquals(1, clicks[0]);
        assertEquals(0, clicks[1]);
        assertFalse(dialog.isShowing());
    }
}
