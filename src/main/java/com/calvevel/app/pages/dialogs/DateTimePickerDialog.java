/*
 * Shows a date-and-time picker as a full-page themed dialog. The factory stores a path label and a
 * time value as arguments, and once the view exists they are passed on unchanged to a child
 * DateTimePickerFragment. The child reports its choice through onValidateClick, which asks the
 * validate listener found in onAttach (the parent fragment first, then the activity) and dismisses
 * the dialog only when that listener accepts. Back presses and close requests first remove a
 * stacked fragment tagged as WebViewFragment, and only dismiss the dialog when there is none.
 */
package com.calvevel.app.pages.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calvevel.app.R;
import com.calvevel.app.common.webview.WebViewFragment;
import com.calvevel.app.common.webview.WebViewFragmentListener;
import com.calvevel.app.util.DialogUtil;
import com.calvevel.calvevel_common_ui.ThemeUtil;

import java.util.Date;

public class DateTimePickerDialog extends DialogFragment
        implements DateTimePickerFragment.DateTimePickerListener, WebViewFragmentListener {

    public static final String className = DateTimePickerDialog.class.getName();
    /**
     * Keys are built from the full class name; inputKey holds the time value and inputLabelKey the
     * path label.
     */
    public static final String inputKey = className + ".Input";
    public static final String inputLabelKey = className + ".InputLabel";

    public static DateTimePickerDialog newInstance(final String pathLabel, final long when) {
        final DateTimePickerDialog fragment = new DateTimePickerDialog();
        final Bundle args = new Bundle();
        args.putString(inputLabelKey, pathLabel);
        args.putLong(inputKey, when);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onAttach; stays null when neither the parent fragment nor the activity implements the
     * interface.
     */
    public DialogUtil.OnTimePickerDialogValidate validateListener;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        final Fragment parent = getParentFragment();

        // The parent fragment wins over the activity, so a dialog shown from a fragment reports to
        // that fragment even if the activity also implements the interface.
        if (parent != null && parent instanceof DialogUtil.OnTimePickerDialogValidate) {
            validateListener = (DialogUtil.OnTimePickerDialogValidate) parent;
        } else {
            final FragmentActivity activity = getActivity();
            if (activity instanceof DialogUtil.OnTimePickerDialogValidate) {
                validateListener = (DialogUtil.OnTimePickerDialogValidate) activity;
            }
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Back is routed through onCloseRequested so a stacked web page is closed before the
        // dialog itself.
        final android.app.Dialog dialog = new android.app.Dialog(getActivity(), R.style.cui_CalvevelTheme_Page_Dialog) {
            @Override
            public void onBackPressed() {
                onCloseRequested();
            }
        };
        final Window window = dialog.getWindow();
        // Android requires window features to be requested before any content is set, so this has
        // to happen while the dialog is created.
        window.requestFeature(android.view.Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated page layout visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        ThemeUtil.colorStatusBar(window, getContext());
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_page, container, false);
    }

    @Override
    public void setTitle(final String title) {
        // Ignore title
    }

    @Override
    public void onUrlIntercepted(final String url) {
        // Ignore
    }

    @Override
    public void onHeaderBackPressed() {
        // Unlike onCloseRequested, the header back button dismisses at once without looking for a
        // stacked fragment.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCloseRequested() { // Default behavior is to close the dialog
        final FragmentManager fragmentManager = getChildFragmentManager();
        // Only a child fragment added under exactly this tag is found; anything else falls through
        // to dismissing the dialog.
        final Fragment currentFragment = fragmentManager.findFragmentByTag(WebViewFragment.class.getName());

        // commitAllowingStateLoss keeps the removal from throwing if state was already saved; the
        // slide-out-up animation plays on exit.
        if (currentFragment != null) {
            // If there is a fragment on top of the "page", remove it
            fragmentManager.beginTransaction()
                    .setCustomAnimations(0, R.anim.cui_slide_out_up)
                    .remove(currentFragment)
                    .commitAllowingStateLoss();
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onValidateClick(final boolean isDeparture, final String formattedDate, final Date date) {
        // The listener decides whether the chosen date is acceptable; returning false leaves the
        // dialog open so the user can pick again.
        if (validateListener.onValidateClick(isDeparture, formattedDate, date)) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        // If we don't have a saved state, let's set our initial fragment
        if (savedInstanceState == null) {
            final Bundle args = getArguments();
            // Runs only on first creation; after recreation the child fragment manager restores
            // the existing picker fragment with its own saved state, which another replace would
            // discard.
            final DateTimePickerFragment fragment = DateTimePickerFragment.newInstance(args.getString(inputLabelKey), args.getLong(inputKey));
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.dialog_page_container, fragment, DateTimePickerFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }
}
