/*
 * Builds a debug screen of test tools in which each button runs one action: opening or removing
 * the AT Internet debugger, crashing the app in Java or native code (now or after 30 seconds),
 * resetting stored preferences and consent, or deleting the signed-in account's home and work
 * favorites and its alerts. onContentViewCreated looks up the buttons and appends the test-tool
 * toggle rows. onResume makes this fragment the shared click listener, and onPause detaches it.
 * onClick then dispatches on the view id to a private action method. Account deletions go through
 * the activity-scoped AuthViewModel and report their outcome with toasts.
 */
package com.calvevel.app.pages.debug;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Debugger;
import com.atinternet.tracker.Tracker;
import com.calvevel.account.model.Alert;
import com.calvevel.account.model.Favorite;
import com.calvevel.app.R;
import com.calvevel.app.application.NativeCrashManager;
import com.calvevel.app.common.BaseGreenScreenFragment;
import com.calvevel.app.useraccount.AuthViewModel;
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper;
import com.calvevel.app.useraccount.data.State;
import com.calvevel.app.util.ContactHelper;
import com.calvevel.app.util.didomi.DidomiHelper;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.utils.PreferencesHelper;
import com.calvevel.utils.ToggleFeatureHelper;

import java.util.List;

public class DebugMenuTestToolsFragment extends BaseGreenScreenFragment<DebugMenuCommonListener> implements View.OnClickListener
{
	public View atInternetShowButton;
	public View atInternetRemoveButton;
	public View crashButton;
	public View nativeCrashButton;
	public View delayedNativeCrashButton;
	public View contactAccessButton;
	public View gpsFormButton;
	public View categoriesMenuTipsResetButton;
	public View consentBannerResetButton;
	public View removeAccountHomeWorkButton;
	public View removeRgpdButton;
	public View forceResetOnboardingButton;
	/**
	 * Display-only markers: their state is shown through setSelected, and they are not among the
	 * views that get a click listener.
	 */
	public View gpsFormCheckbox;
	public View contactAccessCheckbox;

	/**
	 * Obtained from the activity's ViewModelProvider, so it is the same instance other fragments
	 * of that activity receive; used for favorite and alert deletion.
	 */
	public AuthViewModel authViewModel;

	public DebugMenuTestToolsFragment()
	{
		super(DebugMenuCommonListener.class);
	}

	@Override
	public int getContentViewLayoutId()
	{
		return R.layout.fragment_debug_menu_test_tools_content;
	}

	@NonNull
	@Override
	public String getTitle()
	{
		return "Outils de test";
	}

	@Override
	public void onContentViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		authViewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);

		atInternetShowButton = view.findViewById(R.id.debug_menu_test_tools_atinternet_show);
		atInternetRemoveButton = view.findViewById(R.id.debug_menu_test_tools_atinternet_remove);
		crashButton = view.findViewById(R.id.debug_menu_test_tools_crash);
		nativeCrashButton = view.findViewById(R.id.debug_menu_test_tools_native_crash);
		delayedNativeCrashButton = view.findViewById(R.id.debug_menu_test_tools_delayed_native_crash);
		contactAccessButton = view.findViewById(R.id.debug_menu_test_tools_contact_access);
		contactAccessCheckbox = view.findViewById(R.id.debug_menu_test_tools_contact_access_checkbox);
		gpsFormButton = view.findViewById(R.id.debug_menu_test_tools_gps_form);
		gpsFormCheckbox = view.findViewById(R.id.debug_menu_test_tools_gps_form_checkbox);
		categoriesMenuTipsResetButton = view.findViewById(R.id.debug_menu_test_tools_categories_menu_tips_reset);
		consentBannerResetButton = view.findViewById(R.id.debug_menu_test_tools_consent_banner_reset);
		removeAccountHomeWorkButton = view.findViewById(R.id.debug_menu_test_tools_remove_account_home_work);
		removeRgpdButton = view.findViewById(R.id.debug_menu_test_tools_remove_rgpd);
		forceResetOnboardingButton = view.findViewById(R.id.debug_menu_test_tools_force_reset_onboarding);

		Context context = view.getContext();
		// The GPS marker mirrors the stored preference. The contact marker starts unselected on
		// every view creation and turns selected only after the preference is cleared from this
		// view.
		gpsFormCheckbox.setSelected(PreferencesHelper.getInstance(context).isAskGpsOpinionEnabled());
		contactAccessCheckbox.setSelected(false);

		// The root view must be a LinearLayout or the cast throws; the test-tool toggle rows are
		// appended after the layout's own children.
		DebugMenuToggleFeatureViews.populateToggleFeatures((LinearLayout) view, ToggleFeatureHelper.getTestTools());
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// With listeners detached while paused, taps that arrive before onResume do nothing.
		setClickListenersEnabled(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Depends on onContentViewCreated having assigned every button field first; a null field
		// would throw inside setClickListenersEnabled.
		setClickListenersEnabled(true);

		if (null != mListener)
		{
			mListener.onDisplayed();
		}
	}

	private void setClickListenersEnabled(boolean enabled)
	{
		// Passing null clears each button's listener; passing this routes every button to onClick.
		View.OnClickListener listener = enabled ? this : null;

		atInternetShowButton.setOnClickListener(listener);
		atInternetRemoveButton.setOnClickListener(listener);
		crashButton.setOnClickListener(listener);
		nativeCrashButton.setOnClickListener(listener);
		delayedNativeCrashButton.setOnClickListener(listener);
		contactAccessButton.setOnClickListener(listener);
		gpsFormButton.setOnClickListener(listener);
		categoriesMenuTipsResetButton.setOnClickListener(listener);
		consentBannerResetButton.setOnClickListener(listener);
		removeAccountHomeWorkButton.setOnClickListener(listener);
		removeRgpdButton.setOnClickListener(listener);
		forceResetOnboardingButton.setOnClickListener(listener);
	}

	@Override
	public void onClick(View view)
	{
		Context ctx = view.getContext();

		// Ids not listed here fall through with no action.
		switch (view.getId())
		{
			case R.id.debug_menu_test_tools_atinternet_show:
				showAtInternetDebugger();
				break;
			case R.id.debug_menu_test_tools_atinternet_remove:
				removeAtInternetDebugger();
				break;
			case R.id.debug_menu_test_tools_crash:
				throwCrash();
				break;
			case R.id.debug_menu_test_tools_native_crash:
				triggerNativeCrash();
				break;
			case R.id.debug_menu_test_tools_delayed_native_crash:
				scheduleDelayedCrash();
				break;
			case R.id.debug_menu_test_tools_contact_access:
				clearContactPreference(ctx);
				break;
			case R.id.debug_menu_test_tools_gps_form:
				enableGpsOpinion(ctx);
				break;
			case R.id.debug_menu_test_tools_categories_menu_tips_reset:
				resetCategoriesMenuTips();
				break;
			case R.id.debug_menu_test_tools_consent_banner_reset:
				resetConsentBanner();
				break;
			case R.id.debug_menu_test_tools_remove_account_home_work:
				removeAccountHomeWork();
				break;
			case R.id.debug_menu_test_tools_remove_rgpd:
				resetRgpdConsent();
				break;
			case R.id.debug_menu_test_tools_force_reset_onboarding:
				resetOnboarding();
				break;
		}
	}

	private void enableGpsOpinion(Context ctx)
	{
		PreferencesHelper preferencesHelper = PreferencesHelper.getInstance(ctx);
		// Only ever sets the flag to true; the marker is set to match rather than toggled.
		preferencesHelper.saveAskGpsOpinionEnabled(true);
		gpsFormCheckbox.setSelected(true);
	}

	private void clearContactPreference(Context ctx)
	{
		ContactHelper.clearPreference(ctx);
		// Selected here means the preference was cleared during this view's life, not the
		// preference's current value.
		contactAccessCheckbox.setSelected(true);
	}

	private void showAtInternetDebugger()
	{
		Tracker tracker = ATInternet.getInstance().getDefaultTracker();
		// Attaches the debugger to the default tracker of the ATInternet singleton, shown over the
		// hosting activity.
		Debugger.create(getActivity(), tracker);
	}

	private void removeAtInternetDebugger()
	{
		Debugger.remove();
	}

	private void throwCrash()
	{
		// Thrown on the main thread inside the click callback and caught nowhere here, so it ends
		// the app.
		throw new IllegalStateException("crash required");
	}

	private void scheduleDelayedCrash()
	{
		// The no-argument Handler posts to the current thread's Looper, the main thread here since
		// this runs from onClick. Timeline from the tap: the crash comes at 30000 ms, and
		// countdown toasts come at 10000, 20000 and 25000 ms, that is 20, 10 and 5 seconds before
		// it. Nothing here removes these callbacks, so they still run if the screen is left.
		new Handler().postDelayed(this::triggerNativeCrash, 30000);
		Context context = delayedNativeCrashButton.getContext();
		Toast.makeText(context, "Le crash surviendra inopinément dans 30 secondes", Toast.LENGTH_LONG).show();
		showDelayedToast(context, "Crash inopiné prévu dans 20s", 10000);
		showDelayedToast(context, "Crash inopiné prévu dans 10s", 20000);
		showDelayedToast(context, "Crash inopiné prévu dans 5s", 25000);
	}

	/**
	 * Also the target of the 30-second delayed callback, so it can run after this fragment's view
	 * is gone.
	 */
	private void triggerNativeCrash()
	{
		NativeCrashManager nativeCrashManager = new NativeCrashManager();
		nativeCrashManager.nativeCrash();
	}

	public static DebugMenuTestToolsFragment newInstance()
	{
		// The arguments are an empty Bundle; this fragment reads none.
		DebugMenuTestToolsFragment fragment = new DebugMenuTestToolsFragment();

		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	public void resetCategoriesMenuTips()
	{
		// Both tip flags are saved as false, so the opening tip and the history tip count as not
		// yet displayed.
		PreferencesHelper preferencesHelper =PreferencesHelper.getInstance(getContext());
		preferencesHelper.saveCategoriesMenuOpeningTipAlreadyDisplayed(false);
		preferencesHelper.saveCategoriesMenuHistoryTipAlreadyDisplayed(false);
		CalvevelToast.makeText(requireContext(), "C'est fait !", Toast.LENGTH_SHORT).show();
	}

	private void resetConsentBanner()
	{
		// Removes the stored last-display record instead of writing a value; the toast asks for a
		// restart.
		PreferencesHelper.getInstance(getContext()).removeLastConsentBannerDisplayed();
		CalvevelToast.makeText(requireContext(), "C'est fait ! Redémarrez l'application svp.", Toast.LENGTH_SHORT).show();
	}

	private void removeAccountHomeWork()
	{
		// The button's context is captured up front so the alert observer's toasts can use it
		// later.
		Context context = removeAccountHomeWorkButton.getContext();

		// Both lists come straight from the repositories held by the wrapper singleton; null or
		// empty is reported as no signed-in account or no data yet.
		List<Favorite> favorites  = AuthenticationServicesUglyWrapper.INSTANCE.getFavoriteRepository().getFavorites();
		List<Alert> alert  = AuthenticationServicesUglyWrapper.INSTANCE.getAlertRepository().getAlert();

		// Favorites and alerts are handled independently, so one tap can show both warning toasts.
		if (favorites == null || favorites.isEmpty()) {
			CalvevelToast.makeText(context, "Opération non effectuée - Pas de compte connecté, ou le compte n'a pas encore de favoris", Toast.LENGTH_SHORT).show();
		} else {
			// Home favorites are submitted before work favorites; each deletion is asynchronous,
			// and each success removes its entry from this same list.
			removeHomeFavorites(favorites);
			removeWorkFavorites(favorites);
		}

		if (alert == null|| alert.isEmpty()) {
			CalvevelToast.makeText(context, "Opération non effectuée - Pas de compte connecté, ou le compte n'a pas encore d'alertes", Toast.LENGTH_SHORT).show();
		} else {
			// The repository's list is emptied locally before deleteAlerts is requested, so it
			// stays empty even if the request ends in State.Error.
			alert.clear();

			// Observed with the view lifecycle owner, so the callback stops once the view is
			// destroyed; states other than Success and Error are ignored.
			authViewModel.deleteAlerts().observe(getViewLifecycleOwner(), state -> {
				if (state instanceof State.Success)
				{
					CalvevelToast.makeText(context, "Les alertes sont supprimées !", Toast.LENGTH_SHORT).show();
				} else if (state instanceof State.Error) {
					CalvevelToast.makeText(context, "Erreur pendant la mise à jour des alerts", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void removeWorkFavorites(List<Favorite> favorites)
	{
		for (Favorite favorite : favorites)
		{
			// Every WORK entry gets its own delete request and its own observer.
			if (favorite.getType() == Favorite.Type.WORK)
			{
				deleteFavoriteWithFeedback(favorites, favorite);
			}
		}
	}

	private void removeHomeFavorites(List<Favorite> favorites)
	{
		for (Favorite favorite : favorites)
		{
			// Every HOME entry gets its own delete request and its own observer.
			if (favorite.getType() == Favorite.Type.HOME)
			{
				deleteFavoriteWithFeedback(favorites, favorite);
			}
		}
	}

	private void deleteFavoriteWithFeedback(List<Favorite> favorites, Favorite favorite)
	{
		// On success the toast names the enum constant, for example HOME or WORK, and the favorite
		// is removed from the list passed in; on error that list is left unchanged.
		authViewModel.deleteFavorite(favorite).observe(getViewLifecycleOwner(), state -> {
			if (state instanceof State.Success) {
				CalvevelToast.makeText(requireContext(),"Suppression du favori de type " + favorite.getType().name(), Toast.LENGTH_SHORT).show();
				favorites.remove(favorite);
			} else if (state instanceof State.Error) {
				CalvevelToast.makeText(requireContext(), "Erreur à la suppression du Favori", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void resetRgpdConsent()
	{
		// Consent is reset through the DidomiHelper singleton, and a restart is then requested.
		DidomiHelper.INSTANCE.reset();
		CalvevelToast.makeText(requireContext(), "C'est fait ! Redémarrez l'application svp.", Toast.LENGTH_SHORT).show();
	}

	private void resetOnboarding()
	{
		// A last-opened timestamp of 0 is stored; the toast then asks the tester to kill the app
		// and turn off its permissions by hand.
		PreferencesHelper.getInstance(requireContext()).saveCalvevelLastOpenedTimestamp(0);
		CalvevelToast.makeText(requireContext(), "Maintenant, vous devez killer l'application puis désactiver manuellement toutes les permissions dans les paramètres de l'application.", Toast.LENGTH_LONG).show();
	}

	public void showDelayedToast(Context context, String message, long delayMillis)
	{
		// Each call posts its own runnable to a new Handler on the current thread, and the toast
		// uses the context passed in, not the fragment's.
		new Handler().postDelayed(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show(), delayMillis);
	}
}
