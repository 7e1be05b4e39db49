/*
 * Shows the lateral menu drawer. It swaps its child between a logged-in fragment and a
 * welcome/login fragment, based on AuthViewModel, and shows the spacer view only when logged out.
 * It hosts a FooterContainer and starts its animation once the scroll content's bottom comes into
 * view. Footer and account events are forwarded to a listener, which is the parent fragment or,
 * failing that, the activity. onCreateView sets authViewModel and spacerView, and onViewCreated
 * sets scrollView and footerContainer, so the notify, resume and callback methods need those steps
 * to have run first. isOpened survives recreation through the saved state.
 */
package com.calvevel.app.lateralmenu;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calvevel.app.R;
import com.calvevel.app.common.FooterContainer;
import com.calvevel.app.common.CalvevelBaseFragment;
import com.calvevel.app.common.ShareAppDelegateHelper;
import com.calvevel.app.pages.options.MultiPathOptionUtil;
import com.calvevel.app.push.PushInAppManager;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.useraccount.AuthViewModel;
import com.calvevel.app.useraccount.LoggedFragmentListener;
import com.calvevel.app.useraccount.WelcomeLoginFragmentListener;
import com.calvevel.app.useraccount.data.CalvevelFavoriteType;
import com.calvevel.app.useraccount.ui.LoggedFragment;
import com.calvevel.app.useraccount.ui.WelcomeLoginFragment;
import com.calvevel.app.util.ListOverscrollHelper;
import com.calvevel.app.util.SpecialEventHelper;
import com.calvevel.app.util.mapoverlay.NestedScrollViewOverScrollDecorAdapter;
import com.calvevel.calvevel_common_ui.utils.ScreenSizeUtil;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;

public class LateralMenuFragment extends CalvevelBaseFragment
        implements LoggedFragmentListener,
        WelcomeLoginFragmentListener,
        FooterContainer.Listener {

    public static final String TAG = "LateralMenuFragment";

    /**
     * Bundle key under which isOpened is saved and then restored in onCreate.
     */
    public static final String IS_OPENED_KEY = TAG + ".isOpened";

    /**
     * Set in onAttach and cleared in onDetach, which is why every forwarding method checks it for
     * null first.
     */
    @Nullable
    public LateralMenuFragmentListener listener;

    public LoggedFragment loggedFragment;
    public WelcomeLoginFragment welcomeLoginFragment;

    public FooterContainer footerContainer;

    public View spacerView;

    public NestedScrollView scrollView;
    public AuthViewModel authViewModel;
    /**
     * Each of these two flags is set by its own footer callback. updateFooterVisibility runs from
     * those callbacks only when the second of the two arrives, whichever order they come in.
     */
    public boolean containerReady = false;
    public boolean footerReady = false;

    /**
     * Set through notifyIsOpened and restored from saved state; refreshContainer updates the
     * footer only while this is true.
     */
    public boolean isOpened;

    public static LateralMenuFragment newInstance() {
        final LateralMenuFragment instance = new LateralMenuFragment();
        final Bundle args = new Bundle();

        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            isOpened = savedInstanceState.getBoolean(IS_OPENED_KEY, false);
        }
    }

    /**
     * Chooses the stat context from whether the logged-in child fragment is currently added, not
     * from the auth state itself.
     */
    public int getCurrentStatContext() {
        return (loggedFragment != null) && loggedFragment.isAdded() ? R.id.home_connected : R.id.home_not_connected;
    }

    /**
     * Re-checks the footer trigger after the next layout pass, then sends a display stat tagged
     * with the connected or not-connected context.
     */
    public void notifyIsCompletelyDisplayed() {
        observeScrollLayout();

        final boolean isLoggedIn = authViewModel.isLoggedIn();
        new StatsBuilder()
                .setAccountPageConnected(isLoggedIn)
                .sendDisplayStat(isLoggedIn ? R.id.home_connected : R.id.home_not_connected);
    }

    public void notifyIsCompletelyDisplayedOnResume() {
    }

    @Override
    public void onResume() {
        // Swaps the child fragment to match the current auth state, and updates the spacer if the
        // menu is open, before the base class resumes.
        refreshAfterAuthChange(true);

        super.onResume();

        if (!footerContainer.isShareAnimated()) {
            observeScrollLayout();
        }
    }

    /**
     * With refresh false only the child fragment is swapped, and the spacer visibility is left as
     * it is.
     */
    private void refreshAfterAuthChange(boolean refresh) {
        updateChildFragment();
        if (refresh) {
            refreshContainer();
        }
    }

    /**
     * Static accessors used by the anonymous layout listener in observeScrollLayout to reach this
     * instance.
     */
    public static NestedScrollView getScrollView(LateralMenuFragment input) {
        return input.scrollView;
    }

    public static void dispatchScrollChanged(LateralMenuFragment instance, NestedScrollView view) {
        instance.onScrollChanged(view);
    }

    /**
     * Sets the push-in-app context to the lateral menu. When logged in it replaces a leftover
     * welcome fragment, or else refreshes the logged fragment. When logged out it replaces a
     * leftover logged fragment. Then it updates the spacer.
     */
    public void notifyIsDisplayed(@NonNull final Context context) {
        PushInAppManager.getInstance(context).setContextView(PushInAppManager.PUSH_IN_APP_LATERAL_MENU);

        if (authViewModel.isLoggedIn()) {
            final Fragment previousFragment = getChildFragmentManager().findFragmentByTag(WelcomeLoginFragment.TAG);
            if (previousFragment != null) {
                attachLoggedFragment();
            } else {
                loggedFragment.refresh();
            }
        } else {
            final Fragment previousFragment = getChildFragmentManager().findFragmentByTag(LoggedFragment.TAG);
            if (previousFragment != null) {
                attachWelcomeFragment();
            }
        }
        updateFooterVisibility();
    }

    public void notifyIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_home_drawer, container, false);
        spacerView = view.findViewById(R.id.fragment_home_drawer_spacer_to_container);
        // Scoped to the activity, so every fragment that asks the same activity for AuthViewModel
        // gets this same instance.
        authViewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.scrollView = view.findViewById(R.id.fragment_home_drawer_main_container);

        // Adds a vertical bounce overscroll effect to the scroll view; the helper also receives
        // the footer background view.
        final VerticalOverScrollBounceEffectDecorator bounceDecorator = new VerticalOverScrollBounceEffectDecorator(
                new NestedScrollViewOverScrollDecorAdapter(scrollView));
        new ListOverscrollHelper(bounceDecorator, view.findViewById(R.id.home_drawer_footer_background));

        // Each scroll re-runs the footer trigger check; onScrollChanged removes this listener once
        // the trigger fires.
        this.scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (nestedScrollView, scrollX, scrollY, oldX, oldY) -> {
            onScrollChanged(nestedScrollView);
        });

        SpecialEventHelper.initLateralMenu(view.findViewById(R.id.fragment_home_drawer_event));

        view.findViewById(R.id.home_drawer_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.onLateralMenuClosePressed();
            }
        });

        applyStatusBarMargin(view);

        final ViewGroup footerContainerParent = view.findViewById(R.id.fragment_home_drawer_footer);
        // Clears the footer slot, so that repeated view creation does not stack footers.
        footerContainerParent.removeAllViewsInLayout();
        // With attachToRoot true, inflate returns footerContainerParent itself, so FooterContainer
        // receives the parent that now holds the green footer layout.
        final View footerView = getLayoutInflater().inflate(R.layout.green_footer, footerContainerParent, true);
        footerContainer = new FooterContainer(footerView, false, true, this);
    }

    /**
     * Pushes the main container below the status bar by setting its top margin to the status bar
     * height. This requires its layout params to be MarginLayoutParams.
     */
    private void applyStatusBarMargin(@NonNull View view) {
        final View viewById = view.findViewById(R.id.fragment_home_drawer_main_container);
        final int statusBarHeight = ScreenSizeUtil.getStatusBarHeight(viewById.getResources());
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewById.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        viewById.setLayoutParams(layoutParams);
    }

    /**
     * Reuses the tagged fragment if it is already added; otherwise creates a new one and replaces
     * the container content. commitAllowingStateLoss lets this run even after state is saved, at
     * the cost of the transaction possibly being lost on restore.
     */
    private void attachLoggedFragment() {
        loggedFragment = (LoggedFragment) getChildFragmentManager().findFragmentByTag(LoggedFragment.TAG);
        final boolean hasToBeAdded = (loggedFragment == null) || !loggedFragment.isAdded();
        if (hasToBeAdded) {
            loggedFragment = LoggedFragment.newInstance();

            getChildFragmentManager().beginTransaction().replace(R.id.fragment_home_drawer_container, loggedFragment, LoggedFragment.TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Same replace-or-reuse rule as attachLoggedFragment, applied to the welcome/login fragment.
     */
    private void attachWelcomeFragment() {
        welcomeLoginFragment = (WelcomeLoginFragment) getChildFragmentManager().findFragmentByTag(WelcomeLoginFragment.TAG);

        final boolean hasToBeAdded = (welcomeLoginFragment == null) || !welcomeLoginFragment.isAdded();
        if (hasToBeAdded) {
            welcomeLoginFragment = WelcomeLoginFragment.newInstance();

            getChildFragmentManager().beginTransaction().replace(R.id.fragment_home_drawer_container, welcomeLoginFragment, WelcomeLoginFragment.TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Despite its name, this changes only the spacer: GONE when logged in, VISIBLE when logged
     * out.
     */
    private void updateFooterVisibility() {
        int visibility;
        if (authViewModel.isLoggedIn()) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        spacerView.setVisibility(visibility);

    }

    private void updateChildFragment() {
        if (authViewModel.isLoggedIn()) {
            attachLoggedFragment();
        } else {
            attachWelcomeFragment();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_OPENED_KEY, isOpened);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement LateralMenuFragmentListener, or the cast throws
        // ClassCastException during attach.
        final Fragment parent = getParentFragment();
        if (parent != null) {
            listener = (LateralMenuFragmentListener) parent;
        } else {
            listener = (LateralMenuFragmentListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(final Configuration config) {
        super.onConfigurationChanged(config);
        // Re-applies spacer visibility after a configuration change, since the auth state may have
        // changed in the meantime.
        updateFooterVisibility();
    }

    // =============================================================================================
    // FOOTER INTERACTOR METHODS
    // =============================================================================================

    @Override
    public void onHelpClicked() {
        if (listener != null) {
            listener.onHelpClicked(true);
        }
    }

    @Override
    public void onDebugMenu() {
        if (listener != null) {
            listener.onDebugMenuClicked(true);
        }
    }

    @Override
    public void onDebugDataXYClicked() {
        if (listener != null) {
            listener.onDebugDataXYClicked();
        }
    }

    @Override
    public void onInfoClicked() {

        if (listener != null) {
            listener.onInfoClicked(true);
        }
    }

    @Override
    public void onContainerReady() {
        containerReady = true;
        if (footerReady) {
            updateFooterVisibility();
        }
    }

    @Override
    public void onOpinionClicked() {
        if (listener != null) {
            listener.onOpinionClicked(true);
        }
    }

    @Override
    public void onFooterReady() {
        footerReady = true;
        if (containerReady) {
            updateFooterVisibility();
        }
    }

    /**
     * Does nothing while the menu is closed, so the spacer is updated on the next open or display
     * call.
     */
    public void refreshContainer() {
        if (isOpened) {
            updateFooterVisibility();
        }
    }

    @Override
    public void shareApp(@NonNull Context context) {
        ShareAppDelegateHelper.shareApp(context);
    }

    @Override
    public void shareAppWithTwitter(@NonNull Context context) {
        ShareAppDelegateHelper.shareAppWithTwitter(context);
    }

    @Override
    public void shareAppWithFacebook(@NonNull Context context) {
        // Unlike the other share methods, the Facebook variant also receives this fragment.
        ShareAppDelegateHelper.shareAppWithFacebook(context, this);
    }

    // =============================================================================================
    // LOGGED LISTENER METHODS
    // =============================================================================================

    @Override
    public void openMultiPathOptions() {

        if (listener != null) {
            listener.openMultiPathOptionsFromLateralMenu();
        }
    }

    @Override
    public void openMyAlerting(boolean replaceContent) {
        if (listener != null) {
            listener.openMyAlerting(replaceContent, true);
        }
    }

    @Override
    public void openEditFavorite(@Nullable final String favoriteUUID, @NonNull CalvevelFavoriteType type) {
        if (listener != null) {
            // No Favorite object is available here, so null is passed for it.
            listener.openEditFavorite(favoriteUUID, type, null);
        }
    }

    public void onFavoriteSaved() {
        if (loggedFragment != null) {
            loggedFragment.onFavoriteSaved();
        }
    }

    @Override
    public void openFavoriteList() {
        if (listener != null) {

            listener.openFavoriteList();
        }
    }

    @Override
    public void openFavorite(final CalvevelLocation location, final CalvevelFavoriteType type) {
        if (listener != null) {
            listener.openFavorite(location, type);
        }
    }

    @Override
    public void onAccountUpdated() {
        if (loggedFragment != null) {
            loggedFragment.updateInformation();
        }
        notifyIsCompletelyDisplayed();
    }

    @Override
    public void onSignInSuccess(String firstname) {

        // The first name is not forwarded; the host gets only the sign-in notification.
        if (listener != null) {
            listener.onUserSignIn();
        }
    }

    @Override
    public void onUserConnected(boolean notifyListener) {
        // Always refreshes, but only notifies the host when notifyListener is true, and then
        // passes false.
        refreshAfterAuthChange(true);
        if (notifyListener && listener != null) {
            listener.onUserConnected(false);
        }
    }

    @Override
    public void onAccountLoggedIn() {
        // Takes the notifying path, so the host receives onUserConnected(false).
        onUserConnected(true);
    }

    @Override
    public void onAccountLoggedOut() {
        // Reads the context from spacerView, so this needs onCreateView to have run.
        final Context context = this.spacerView.getContext();
        if (listener != null) {
            // Multi-path options are reset only when a host listener is attached.
            MultiPathOptionUtil.reInitMultiPathOptions(context);
            listener.onUserSignIn();
        }
        // Passing false swaps in the welcome fragment without updating the spacer.
        refreshAfterAuthChange(false);
    }

    /**
     * Registers a one-shot layout listener. It removes itself on the first callback, then runs the
     * footer check with the scroll view's measured sizes.
     */
    private void observeScrollLayout() {
        this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getScrollView(LateralMenuFragment.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        dispatchScrollChanged(LateralMenuFragment.this, getScrollView(LateralMenuFragment.this));
                    }
                });
    }

    // Starts the footer animation once the content bottom is scrolled into view
    private void onScrollChanged(NestedScrollView nestedScrollView) {
        if (!footerContainer.isShareAnimated()) {
            return;
        }
        // Uses the last child of the scroll view as the content whose bottom edge is measured.
        final View contentView = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);

        final int bottomStopCheck = scrollView.getResources().getDimensionPixelSize(R.dimen.drawer_footer_bottom_animation_start);
        final int scrollViewHeight = nestedScrollView.getHeight();
        final int scrollY = nestedScrollView.getScrollY();
        // The value is the distance left before the content bottom, less the start offset, reaches
        // the viewport bottom. For example, bottom 2000, offset 100, height 1500 and scrollY 400
        // give 2000 - 100 - 1900 = 0, which starts the animation.
        final int remaining = contentView.getBottom() - bottomStopCheck - (scrollViewHeight + scrollY);
        if (remaining <= 0) {
            footerContainer.notifyIsDisplayed(0L);
            // Removing the listener makes the trigger fire only once per attached listener.
            scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
        }
    }
}
