/*
 * Keeps a progress dialog in step with an integer action id: any nonzero id shows it and
 * NONE_ACTION_ID hides it. onCreate builds the dialog and restores the id that onSaveInstanceState
 * stored, so a pending action shows its spinner again after the fragment is recreated. onDestroy
 * dismisses the dialog and drops the reference.
 */
package com.calvevel.app.useraccount.ui;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.calvevel.app.view.helpers.ProgressDialogHelper;

public abstract class BaseProgressDialogFragment extends DialogFragment {

	public final static int NONE_ACTION_ID = 0;

	public final static String ACTION_VALIDATION_IN_PROGRESS_KEY = (".ActionValidationInProgress");

	public int actionId;
	public ProgressDialogHelper progressDialog;

	private void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void showProgressDialog() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;

		if (actionId != NONE_ACTION_ID) {
			showProgressDialog();
		} else {
			hideProgressDialog();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		progressDialog = new ProgressDialogHelper.Builder()
			.cancellableOnTouchOutside(false)
			.build(getContext());

		// With no saved state, or no saved key, the id falls back to NONE_ACTION_ID and the dialog
		// stays hidden; this must follow the build above, since show and hide do nothing while
		// progressDialog is null.
		setActionId((savedInstanceState != null)
			? savedInstanceState.getInt(ACTION_VALIDATION_IN_PROGRESS_KEY, NONE_ACTION_ID)
			: NONE_ACTION_ID);
	}

	@Override
	public void onDestroy() {
		if (progressDialog != null) {
			hideProgressDialog();
			// Nulling the field makes later setActionId calls no-ops instead of touching a
			// dismissed dialog.
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(ACTION_VALIDATION_IN_PROGRESS_KEY, actionId);
		super.onSaveInstanceState(outState);
	}
}
