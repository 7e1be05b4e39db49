/*
 * Shows the welcome login screen either inline or as a dialog, chosen by the arguments its two
 * factory methods set and onCreateView reads. The listener comes from the parent fragment or host
 * activity on attach and is cleared on detach. A login click hides the tips fragment, sets the
 * activity transition, sends a click stat and then observes AuthViewModel's login state: success
 * notifies the listener and closes the dialog, and errors are logged unless the login was
 * cancelled. onActivityResult handles the two account request codes in a similar way for results
 * returned by another activity.
 */
package com.calvevel.app.useraccount.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.calvevel.account.utils.exception.LoginCanceled;
import com.calvevel.app.R;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.useraccount.AuthViewModel;
import com.calvevel.app.useraccount.WelcomeLoginFragmentListener;
import com.calvevel.app.useraccount.data.State;
import com.calvevel.app.util.WelcomeAccountHelper;
import com.calvevel.utils.Logger;

@SuppressWarnings("WeakerAccess")
public class WelcomeLoginFragment extends BaseProgressDialogFragment {

	public static final String TAG = WelcomeLoginFragment.class.getName();
	public static final String DIALOG_TAG = TAG + "_DIALOG";
	public static final String IS_IN_DIALOG_KEY = TAG + ".IsInDialog";
	public static final String SIGN_IN_TYPE_KEY = TAG + ".TypeSignIn";

	public boolean inDialog = false;
	public String signInType = null;

	public WelcomeLoginFragmentListener listener;

	/**
	 * The bundle is empty, so inDialog stays false and signInType null, but getArguments is still
	 * non-null.
	 */
	public static WelcomeLoginFragment newInstance() {
		final WelcomeLoginFragment fragment = new WelcomeLoginFragment();

		final Bundle bundle = new Bundle();

		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * type is kept as signInType and passed back to the listener's onSignInSuccess when a sign-in
	 * request succeeds.
	 */
	public static WelcomeLoginFragment newInstanceAsDialog(String type) {
		final WelcomeLoginFragment fragment = new WelcomeLoginFragment();

		final Bundle bundle = new Bundle();
		bundle.putBoolean(IS_IN_DIALOG_KEY, true);
		bundle.putString(SIGN_IN_TYPE_KEY, type);

		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 7000: account login request, 7001: account sign-in request
		switch (requestCode) {
			case WelcomeAccountHelper.ACCOUNT_LOGIN:
				Logger.d("ACCOUNT_LOGIN");
				// Only a successful login notifies and closes; any other result leaves the dialog
				// open.
				if (resultCode == Activity.RESULT_OK) {
					listener.onUserConnected(true);
					if (inDialog) {
						dismissAllowingStateLoss();
					}
				}
				break;
			case WelcomeAccountHelper.ACCOUNT_SIGN_IN:
				Logger.d("ACCOUNT_SIGN_IN" + " resultCode=" + resultCode);
				if (resultCode == Activity.RESULT_OK) {
					listener.onSignInSuccess(signInType);
				}
				// Unlike the login case, the dialog closes whatever the result code.
				if (inDialog) {
					dismissAllowingStateLoss();
				}
				break;
		}

	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		final FragmentActivity activity = getActivity();
		final Fragment parent = getParentFragment();

		// The parent fragment takes priority over the activity; if neither implements the
		// listener, it stays null until setListener is called.
		if (parent instanceof WelcomeLoginFragmentListener) {
			listener = (WelcomeLoginFragmentListener) parent;
		} else if (activity instanceof WelcomeLoginFragmentListener) {
			listener = (WelcomeLoginFragmentListener) activity;
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		final Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (window != null) {
			// A transparent window background leaves only the inflated layout visible.
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}
		return dialog;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle bundle = getArguments();

		if (bundle != null) {
			// inDialog and signInType are set only here, once the view is created, so earlier
			// callbacks see their defaults.
			inDialog = bundle.getBoolean(IS_IN_DIALOG_KEY, false);
			signInType = bundle.getString(SIGN_IN_TYPE_KEY, null);
		}

		final int layoutResId = inDialog ? R.layout.dialog_welcome_login : R.layout.fragment_welcome_login;

		return inflater.inflate(layoutResId, container, false);
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Scoped to the activity, so this view model and its login state are shared with other
		// fragments of the same activity.
		AuthViewModel authViewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);

		View btnLogin = view.findViewById(R.id.fragment_login_login);

		if (inDialog) {
			View description = view.findViewById(R.id.fragment_login_description);
			// The cast requires the description's parent in the dialog layout to be a
			// LinearLayout.
			final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) description.getLayoutParams();

			lp.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.account_dialog_description_margin_end));
			description.setLayoutParams(lp);

			final View close = view.findViewById(R.id.fragment_login_close);
			close.setOnClickListener(v -> dismissAllowingStateLoss());
		}

		if (listener != null) {
			listener.onContainerReady();
		}

		btnLogin.setOnClickListener(_btn -> {
			WelcomeAccountHelper.hideUserAccountTipsFragment(getChildFragmentManager(), requireContext());

			// Inline, the activity slides in from the right; in a dialog, 0 means no enter
			// animation.
			final int animEnterResId = !inDialog ? R.anim.cui_enter_from_right : 0;
			final int animExitResId = 0;

			requireActivity().overridePendingTransition(animEnterResId, animExitResId);

			new StatsBuilder().sendClickStat(_btn.getId());
			// Each click adds another observer bound to the view lifecycle, which is removed when
			// the view is destroyed.
			authViewModel.login().observe(getViewLifecycleOwner(), state -> {
				// Progress needs no action: the click-time steps have already hidden the tips,
				// overridden the transition and sent the click stat.
				if (state instanceof State.Progress) {
					return;
				} else if (state instanceof State.Success) {
					if (listener != null) {
						listener.onUserConnected(true);
					}
					if (inDialog) {
						dismissAllowingStateLoss();
					}
				} else if (state instanceof State.Error) {
					State.Error errorState = (State.Error) state;
					// A login the user cancelled is not logged as an error.
					if (errorState.getException() instanceof LoginCanceled) {
						return;
					}
					Logger.e(errorState.getException().getMessage());
				}
			});
		});
	}

	public void setListener(WelcomeLoginFragmentListener listener) {
		this.listener = listener;
	}

}
