/*
 * Shows a small tips dialog with a login button and forwards its events to a listener taken from
 * the parent fragment or, failing that, the host activity. A click on the login button calls
 * onLoginButtonClicked, and every animation request is reported through onStartTipsAnimation
 * before the default animation is returned. The listener is cleared on detach, so callbacks after
 * that point find it null.
 */
package com.calvevel.app.useraccount.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;

import androidx.annotation.AnimRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvevel.app.R;
import com.calvevel.app.useraccount.WelcomeTipsLoginFragmentListener;

public class WelcomeLoginTipsFragment extends DialogFragment implements View.OnClickListener {

	public static final String TAG = WelcomeLoginTipsFragment.class.getName();

	public WelcomeTipsLoginFragmentListener listener;

	/**
	 * No arguments are needed, so the bundle stays empty.
	 */
	public static WelcomeLoginTipsFragment newInstance() {
        final WelcomeLoginTipsFragment fragment = new WelcomeLoginTipsFragment();

        final Bundle bundle = new Bundle();

        fragment.setArguments(bundle);
        return fragment;
    }

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		final Fragment parent = getParentFragment();
		if (parent instanceof WelcomeTipsLoginFragmentListener) {
			listener = (WelcomeTipsLoginFragmentListener) parent;
		} else {
			final FragmentActivity activity = getActivity();
			if (activity instanceof WelcomeTipsLoginFragmentListener) {
				listener = (WelcomeTipsLoginFragmentListener) activity;
			}
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Only the login button is registered as a click source in onViewCreated, and any other id
		// is ignored.
		if (id == R.id.fragment_tips_login_login) {
			listener.onLoginButtonClicked();
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, @AnimRes int nextAnim) {

		// The listener is null before attach, after detach or when no host implements it; the
		// animation then proceeds without a report.
		if (listener != null) {
			listener.onStartTipsAnimation(enter, nextAnim);
		}

		// The superclass result is returned, so the listener learns of the transition but does not
		// replace its animation.
		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title bar is removed so only the tips layout shows.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tips_welcome_login, container, false);
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.fragment_tips_login_login).setOnClickListener(this);
	}

}
