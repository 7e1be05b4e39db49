/*
 * Checks the yes/no dialog made by its builder. The tests cover what it shows and hides, how a
 * positive click reaches the listener and closes the dialog, and whether each button's text stands
 * out from what is drawn behind it. backdrop climbs the view tree from a button to the first fully
 * opaque colour behind it. The contrast test compares that colour with the button's current text
 * colour against a ratio of 4.5.
 */
package com.calvevel.calvevel_common_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.TintableBackgroundView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CalvevelDialogTest {

    @Test
    public void positiveClickCallsListenerAndClosesWhileEmptyButtonsHide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.cui_CalvevelTheme);
        // Index 0 counts positive clicks and index 1 negative ones; an array, because the
        // anonymous listener can only capture final locals.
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
        // Neither a description nor a negative button was set, so both views are expected to be
        // gone.
        assertEquals(View.GONE, dialog.get().findViewById(R.id.dialog_yes_no_description).getVisibility());
        assertEquals(View.GONE, dialog.get().findViewById(R.id.dialog_yes_no_negative_button).getVisibility());
        assertEquals(activity.getString(R.string.cui_yes), positive.getText().toString());

        // performClick returns true when a click listener ran.
        assertTrue(positive.performClick());
        assertEquals(1, clicks[0]);
        assertEquals(0, clicks[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void everyButtonsWordsStandOutFromWhatIsBehindThem() {
        // an AppCompat activity in the app's theme, as the app's pages are
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, so the activity's views are inflated in it.
        controller.get().setTheme(R.style.cui_CalvevelTheme);
        AppCompatActivity activity = controller.setup().get();
        // One dialog keeps the default positive look; the other gets a custom background selector
        // and text colour selector.
        CalvevelDialog retry = new CalvevelDialog.CalvevelDialogBuilder(activity)
                .title("GPS").positiveButton("Réessayer").negativeButtonWithCancel().build();
        CalvevelDialog confirm = new CalvevelDialog.CalvevelDialogBuilder(activity)
                .title("GPS").positiveButton("Confirmer").negativeButtonWithCancel()
                .positiveButtonTheme(R.drawable.selector_background_button_blue_radius_18, R.color.selector_color_white_to_blue).build();
        for (CalvevelDialog dialog : new CalvevelDialog[]{retry, confirm}) {
            dialog.show();
            for (int id : new int[]{R.id.dialog_yes_no_negative_button, R.id.dialog_yes_no_positive_button}) {
                Button button = dialog.get().findViewById(id);
                // Both colours are taken for the button's present state, so selectors are judged
                // as they are drawn.
                assertTrue(button.getText() + " readable",
                        ColorUtils.calculateContrast(button.getCurrentTextColor(), backdrop(button)) >= 4.5);
            }
            // Dismissed before the next dialog is shown.
            dialog.dismiss();
        }
    }

    /** The colour drawn behind a view: its background's in its state, tinted as drawn, or where that is clear its parent's. */
    public static int backdrop(View view) {
        // The loop has no end test: it climbs from the view through its parents until it finds a
        // colour with alpha 255.
        for (View v = view; ; v = (View) v.getParent()) {
            // getCurrent gives the drawable that a selector shows for the view's present state.
            Drawable background = v.getBackground() == null ? null : v.getBackground().getCurrent();
            // AppCompat views hold their tint in the support tint list and other views in the
            // platform one; a tint takes the place of the background's own colour.
            ColorStateList color = v instanceof TintableBackgroundView
                    ? ((TintableBackgroundView) v).getSupportBackgroundTintList() : v.getBackgroundTintList();
            // Without a tint, a plain colour drawable or a shape's colour list supplies the
            // colour.
            if (color == null && background instanceof ColorDrawable) {
                color = ColorStateList.valueOf(((ColorDrawable) background).getColor());
            } else if (color == null && background instanceof GradientDrawable) {
                color = ((GradientDrawable) background).getColor();
            }
            // Example: a view with no background yields 0, whose alpha is 0, so the loop moves on
            // to its parent; a half-transparent 0x80FFFFFF is passed over in the same way.
            int drawn = background == null || color == null ? 0 : color.getColorForState(v.getDrawableState(), 0);
            if (Color.alpha(drawn) == 255) {
                return drawn;
            }
        }
    }
}
