/*
 * Builds an indeterminate ProgressDialog from Builder settings. The shown field records whether
 * show was called since the dialog last left the window. A non-zero message resource wins over a
 * message string. With no message, the dialog gets the builder theme and, once shown, the
 * dialog_progress layout instead of text.
 */
package com.calvevel.app.view.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.calvevel.app.R;

/**
 * Wraps an indeterminate progress dialog configured by a {@link Builder}; the dialog is only
 * shown when it is not already showing.
 */
public final class ProgressDialogHelper {
    public final ProgressDialog progressDialog;
    public final String message;
    /**
     * Set by show and reset when the dialog window detaches; dismiss acts only while it is true.
     */
    public boolean shown = false;

    public ProgressDialogHelper(Context context, Builder builder) {
        if (builder.messageResId != 0) {
            message = context.getString(builder.messageResId);
        } else {
            message = builder.message;
        }
        final boolean hasMessage = !TextUtils.isEmpty(message);
        // The builder theme is passed only when there is no message; with a message the theme
        // argument is 0.
        progressDialog = new ProgressDialog(context, hasMessage ? 0 : builder.theme) {
            @Override
            public void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                // Resetting here keeps shown false after the dialog goes away by cancel or
                // dismiss, so a later dismiss does nothing until show runs again.
                shown = false;
            }
        };
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(0);
        progressDialog.setCancelable(builder.cancellable);
        progressDialog.setCanceledOnTouchOutside(builder.cancellableOnTouchOutside);
        if (hasMessage) {
            progressDialog.setMessage(message);
        }
    }

    public final synchronized void show() {
        show((DialogInterface.OnCancelListener) null);
    }

    /**
     * If the dialog is already showing it is not shown again, but the cancel listener is still
     * replaced, and null clears it.
     */
    public final synchronized void show(DialogInterface.OnCancelListener cancelListener) {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            if (TextUtils.isEmpty(message)) {
                // Set after show so it replaces the content view that ProgressDialog installs when
                // first shown.
                progressDialog.setContentView(R.layout.dialog_progress);
            }
        }
        progressDialog.setOnCancelListener(cancelListener);
        shown = true;
    }

    public final synchronized void dismiss() {
        // Requires both the dialog's own state and shown, so dismissing a dialog that is not
        // showing is a no-op.
        if (progressDialog.isShowing() && shown) {
            progressDialog.dismiss();
        }
    }

    public final boolean isShowing() {
        return progressDialog.isShowing();
    }

    public static final class Builder {
        @StringRes public int messageResId;
        @StyleRes public int theme;
        @Nullable public String message;
        public boolean cancellable;
        public boolean cancellableOnTouchOutside;

        public Builder() {
            theme = R.style.cui_StyledProgressDialog;
            message = null;
            cancellable = true;
            cancellableOnTouchOutside = true;
        }

        /**
         * The two message setters clear each other, so the last call decides which source the
         * helper uses.
         */
        public final Builder message(@StringRes int messageResId) {
            this.messageResId = messageResId;
            this.message = null;
            return this;
        }

        public final Builder message(@Nullable String message) {
            this.message = message;
            this.messageResId = 0;
            return this;
        }

        public final Builder cancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public final Builder cancellableOnTouchOutside(boolean cancellableOnTouchOutside) {
            this.cancellableOnTouchOutside = cancellableOnTouchOutside;
            return this;
        }

        public final Builder theme(@StyleRes int theme) {
            this.theme = theme;
            return this;
        }

        public ProgressDialogHelper build(Context context) {
            return new ProgressDialogHelper(context, this);
        }
    }
}
