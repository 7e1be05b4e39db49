/*
 * Shows a signed-in user's side panel: name and picture, home and work favorite rows with live
 * route text, two alerting rows, and an offline banner. Data comes as LiveData from an
 * activity-scoped AuthViewModel, observed with the view lifecycle owner, and every navigation is
 * handed to a LoggedFragmentListener found at attach time. The panel's online state is held only
 * by offlineContainer's visibility: isOnline reads it, while setOfflineState and refreshFavorites
 * write it. Favorite rows fill in stages: loadFavoriteRoutes subscribes liveMenuCallback and
 * requests a route, the callback resolves a transport mode from the inventory, and
 * applyRouteToFavorite renders the result. infoUpToDate and favoriteEditType survive recreation
 * through the saved-state bundle.
 */
package com.calvevel.app.useraccount.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.calvevel.account.model.Alert;
import com.calvevel.account.model.Favorite;
import com.calvevel.account.utils.exception.SessionExpired;
import com.calvevel.account.utils.uri.AccountUrlUtils;
import com.calvevel.app.R;
import com.calvevel.app.pages.home.footer.live.LiveMenuRequestCallBackInject;
import com.calvevel.app.pages.home.footer.live.LiveMenuRequestManagerInject;
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.useraccount.AuthViewModel;
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper;
import com.calvevel.app.useraccount.LoggedFragmentListener;
import com.calvevel.app.useraccount.data.CalvevelFavoriteType;
import com.calvevel.app.useraccount.data.State;
import com.calvevel.app.util.AlertingDateUtils;
import com.calvevel.app.util.FavoriteUtil;
import com.calvevel.app.util.SpecialEventHelper;
import com.calvevel.app.util.TopImageSpan;
import com.calvevel.app.util.UserFavoriteHelper;
import com.calvevel.app.view.CircleImageView;
import com.calvevel.app.view.helpers.ProgressDialogHelper;
import com.calvevel.calvevel_common_ui.CalvevelDialog;
import com.calvevel.calvevel_common_ui.ThemeUtil;
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan;
import com.calvevel.utils.ConnectivityUtil;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson;
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;
import com.rd.utils.DensityUtils;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

/**
 * Hilt injects liveMenuRequestManager into this fragment during attach; onDetach and
 * loadFavoriteRoutes dereference it, so injection must have run first.
 */
@AndroidEntryPoint
public class LoggedFragment extends HiltInjectableFragment implements View.OnClickListener, AccountWebViewFragment.Callback {

    /**
     * Share of the icon size shifted to the left of the span origin. With size 27 px, the bounds
     * become left (int)(-5.4) = -5 and right (int)(21.6) = 21, so the icon stays 26 px wide.
     */
    public static final float ICON_LEFT_OFFSET_RATIO = 0.2f;
    public static final String SPACE = " ";

    public static final int DEFAULT_LIMIT = 200;
    public static final String TAG = LoggedFragment.class.getName();
    /**
     * Keys are prefixed with the class name so they do not clash with other entries in shared
     * bundles. INFO_UP_TO_DATE_EXTRA is read from the arguments on first creation and from saved
     * state afterwards.
     */
    public static final String FAVORITE_EDIT_ID_EXTRA = TAG + ".FavoriteEditId";
    public static final String INFO_UP_TO_DATE_EXTRA = TAG + ".InfoUpToDate";

    public TextView nameView;

    public CircleImageView profileImage;
    public CircleImageView profileImageEmpty;

    /**
     * Set in onAttach and cleared in onDetach. Most methods call it without a check, so they must
     * only run while the fragment is attached.
     */
    public LoggedFragmentListener listener;

    /**
     * Its visibility doubles as the panel's connectivity state: GONE means online (see isOnline).
     */
    public View offlineContainer;
    public LinearLayout favoritesContainer;
    public View myFavoritesView;
    /**
     * Row delegates are null until onViewCreated builds them, so nothing that touches them may run
     * earlier.
     */
    public UserAccountItemViewDelegate homeFavoriteItem;
    public UserAccountItemViewDelegate workFavoriteItem;
    public View alertingContainer;
    public UserAccountItemViewDelegate homeToWorkAlertingItem;
    public UserAccountItemViewDelegate workToHomeAlertingItem;

    /**
     * Built in onCreate and nulled in onDestroy. hideProgressDialog tolerates null, but
     * showProgressDialog does not.
     */
    public ProgressDialogHelper searchProgressDialog;

    /**
     * While false, updateInformation starts a user-info fetch and a favorites refresh. It becomes
     * true once fetchUserInfo reports State.Complete.
     */
    public boolean infoUpToDate = false;
    /**
     * Favorite type whose edit screen was last opened; onFavoriteSaved reloads only that row.
     * UNKNOWN makes onFavoriteSaved a no-op.
     */
    public CalvevelFavoriteType favoriteEditType = CalvevelFavoriteType.UNKNOWN;

    /**
     * Taken from the activity's ViewModelProvider, so the instance is shared with other components
     * of the same activity.
     */
    public AuthViewModel authViewModel;

    /**
     * Route results arrive through liveMenuCallback after subscribe in loadFavoriteRoutes;
     * onDetach unsubscribes.
     */
    @Inject
    public LiveMenuRequestManagerInject liveMenuRequestManager;

    /**
     * An empty arguments bundle keeps getArguments() non-null in onViewCreated.
     * INFO_UP_TO_DATE_EXTRA then reads false, so the first display fetches user info.
     */
    public static LoggedFragment newInstance() {
        LoggedFragment fragment = new LoggedFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /*---------------------------------------------------------------------*
     * Fragment lifecycle
     *---------------------------------------------------------------------*/

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext() is usable here because onAttach runs before onCreate. The dialog cannot be
        // dismissed by touching outside it.
        searchProgressDialog = new ProgressDialogHelper.Builder().cancellableOnTouchOutside(false).build(getContext());
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lateral_logged, container, false);
        // Scoped to requireActivity() rather than this fragment, so state outlives this fragment's
        // view.
        authViewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);
        nameView = view.findViewById(R.id.fragment_lateral_logged_name);
        profileImage = view.findViewById(R.id.fragment_lateral_logged_image);
        profileImageEmpty = view.findViewById(R.id.fragment_lateral_logged_image_empty);
        offlineContainer = view.findViewById(R.id.fragment_lateral_offline_container);
        favoritesContainer = view.findViewById(R.id.fragment_lateral_favorites_container);
        myFavoritesView = view.findViewById(R.id.fragment_lateral_logged_my_favorites);
        alertingContainer = view.findViewById(R.id.fragment_lateral_logged_alerting_container);

        SpecialEventHelper.initHat(view.findViewById(R.id.fragment_lateral_logged_name_event));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The delegates must exist before updateInformation below, which sets their visibility and
        // click listeners.
        homeFavoriteItem = new UserAccountItemViewDelegate(view.findViewById(R.id.fragment_lateral_logged_home_favorite));
        workFavoriteItem = new UserAccountItemViewDelegate(view.findViewById(R.id.fragment_lateral_logged_work_favorite));
        homeToWorkAlertingItem = new UserAccountItemViewDelegate(view.findViewById(R.id.fragment_lateral_logged_alerting_home_to_work));
        workToHomeAlertingItem = new UserAccountItemViewDelegate(view.findViewById(R.id.fragment_lateral_logged_alerting_work_to_home));

        // Saved state takes precedence over the arguments, so a fetch that already completed is
        // not repeated after recreation.
        if (savedInstanceState != null) {
            infoUpToDate = savedInstanceState.getBoolean(INFO_UP_TO_DATE_EXTRA);
        } else {
            infoUpToDate = getArguments().getBoolean(INFO_UP_TO_DATE_EXTRA);
        }

        // This runs before the observers are registered. Its isOnline check reads the offline
        // banner's initial visibility from the layout.
        updateInformation();

        view.findViewById(R.id.fragment_lateral_logged_name_image_layout).setOnClickListener(this);
        view.findViewById(R.id.fragment_lateral_logged_travel_option).setOnClickListener(this);
        view.findViewById(R.id.fragment_lateral_refresh_my_favorites).setOnClickListener(this);

        listener.onContainerReady();

        // All three observers are bound to getViewLifecycleOwner(), so they stop when the view is
        // destroyed and are added again on the next onViewCreated.
        observeUserInfo();
        observeFavorites();
        observeAlerts(authViewModel.getAlerts());

        onViewReady();
    }

    private void onViewReady() {
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only restored from a saved bundle; a fresh instance keeps UNKNOWN.
        if (savedInstanceState != null) {
            favoriteEditType = CalvevelFavoriteType.getTypeByIntValue(savedInstanceState.getInt(FAVORITE_EDIT_ID_EXTRA));
        }
    }

    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        // A listener assigned before attach is kept. Otherwise a nested fragment uses its parent
        // fragment and a top-level one uses its activity; either host must implement
        // LoggedFragmentListener, or the cast throws ClassCastException.
        if (listener == null) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null) {
                listener = (LoggedFragmentListener) parentFragment;
            } else {
                listener = (LoggedFragmentListener) getActivity();
            }
        }
    }

    @Override
    public void onResume() {
        // Connectivity may have changed while paused, so the banner is reconciled on every resume.
        updateConnectivityState();
        super.onResume();
    }

    @Override
    public void onDetach() {
        // Unsubscribing here stops route results from reaching liveMenuCallback after the listener
        // is gone.
        listener = null;
        liveMenuRequestManager.unsubscribe(liveMenuCallback);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before being dropped so it does not remain on screen.
        if (searchProgressDialog != null) {
            hideProgressDialog();
            searchProgressDialog = null;
        }
        homeFavoriteItem.setOnItemClickListener(null);
        workFavoriteItem.setOnItemClickListener(null);
        myFavoritesView.setOnClickListener(null);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as its int value and read back with CalvevelFavoriteType.getTypeByIntValue.
        outState.putInt(FAVORITE_EDIT_ID_EXTRA, favoriteEditType.getIntValue());
        outState.putBoolean(INFO_UP_TO_DATE_EXTRA, infoUpToDate);
    }

    /**
     * Compares the current network with the state shown on screen; shouldUpdateState stays null
     * when they already agree. Example: the banner is GONE (online) and the network is down, so
     * true shows the banner; the banner is visible and the network is back, so false hides it.
     * When they agree, setOfflineState and its refreshContainer call are skipped.
     */
    private void updateConnectivityState() {
        boolean wasOnline = isOnline();
        Context context = nameView.getContext();
        Boolean shouldUpdateState = null;
        if (ConnectivityUtil.INSTANCE.isConnectedOrConnecting(context)) {
            if (!wasOnline) {
                shouldUpdateState = false;
            }
        } else if (wasOnline) {
            shouldUpdateState = true;
        }
        if (shouldUpdateState != null) {
            setOfflineState(shouldUpdateState);
        }
    }

    public void refresh() {
        // Connectivity is updated first so the visibility decisions below use the new state;
        // updateInformation repeats updateFavoritesVisibility.
        updateConnectivityState();
        updateFavoritesVisibility();
        updateInformation();
    }

    private boolean isOnline() {
        // Reflects only what the panel shows, not the network itself. refreshFavorites hides the
        // banner before its fetch, so the panel counts as online while that fetch runs.
        return this.offlineContainer.getVisibility() == View.GONE;
    }

    /**
     * Always refreshes favorite visibility. When info is stale, it also fetches user info and
     * refreshes favorites. On State.Complete it sets the flag and calls itself once more; that
     * second pass only updates visibility. Each stale call attaches one more observer.
     */
    public void updateInformation() {
        updateFavoritesVisibility();
        if (!infoUpToDate) {
            authViewModel.fetchUserInfo().observe(getViewLifecycleOwner(), state -> {
                if (state instanceof State.Complete) {
                    infoUpToDate = true;
                    updateInformation();
                }
            });
            refreshFavorites();
        }
    }

    private void observeUserInfo() {
        authViewModel.getUserInfo().observe(getViewLifecycleOwner(), user -> {
            // A null user is ignored, so the last name and picture shown stay in place.
            if (user != null) {
                String userName = user.getName();
                nameView.setText(userName);
                String userPicture = user.getPicture();
                // With no picture URL, the empty placeholder is shown instead of the loaded image.
                if (userPicture != null) {
                    profileImageEmpty.setVisibility(View.GONE);
                    profileImage.setVisibility(View.VISIBLE);
                    // Glide is bound to this fragment, so the load is tied to its lifecycle.
                    Glide.with(this)
                            .load(userPicture)
                            .into(profileImage);
                } else {
                    profileImageEmpty.setVisibility(View.VISIBLE);
                    profileImage.setVisibility(View.GONE);
                }
            }
        });
    }
    private void observeFavorites() {
        // A null or empty list leaves both rows unchanged. Each HOME or WORK entry fills its row
        // with the address and calls onAccountLoggedIn, so a list holding both calls it twice.
        // Other types are skipped.
        authViewModel.getFavorites().observe(getViewLifecycleOwner(), favorites -> {
            if (favorites != null && !favorites.isEmpty()) {
                for (Favorite favorite : favorites) {
                    switch (favorite.getType()) {
                        case HOME:
                            homeFavoriteItem.initHomeFavorite(favorite.getAddress(), false);
                            listener.onAccountLoggedIn();
                            break;
                        case WORK:
                            workFavoriteItem.initWorkFavorite(favorite.getAddress(), false);
                            listener.onAccountLoggedIn();
                            break;
                    }
                }
            }
        });
        // updateFavoritesVisibility and loadFavoriteRoutes also set or clear these row listeners,
        // so whichever call runs last decides the click handler.
        homeFavoriteItem.setOnItemClickListener(v -> onHomeFavoriteClicked());
        workFavoriteItem.setOnItemClickListener(v -> onWorkFavoriteClicked());
    }  private void observeAlerts(@NonNull LiveData<List<Alert>> liveAlerts) {
        // If several alerts share a direction, the last one in the list wins. A missing alert, or
        // one with an empty day list, shows its row inactive with default dates: the flag passed
        // is true for home-to-work and false for work-to-home.
        liveAlerts.observe(getViewLifecycleOwner(), alertList -> {
            Alert homeToWork = null;
            Alert workToHome = null;
            if (alertList != null) {
                for (Alert alert : alertList) {
                    if (alert.getType() == Alert.Type.FROM_HOME_TO_WORK) {
                        homeToWork = alert;
                    } else if (alert.getType() == Alert.Type.FROM_WORK_TO_HOME) {
                        workToHome = alert;
                    }
                }
            }
            if (homeToWork != null && !homeToWork.getDay().isEmpty()) {
                homeToWorkAlertingItem.initHomeToWorkAlerting(homeToWork.getActivate(), AlertingDateUtils.getFormattedDatesForAlerting(homeToWork));
            } else {
                homeToWorkAlertingItem.initHomeToWorkAlerting(false, AlertingDateUtils.getFormattedDatesForAlerting(true));
            }
            if (workToHome != null && !workToHome.getDay().isEmpty()) {
                workToHomeAlertingItem.initWorkToHomeAlerting(workToHome.getActivate(), AlertingDateUtils.getFormattedDatesForAlerting(workToHome));
            } else {
                workToHomeAlertingItem.initWorkToHomeAlerting(false, AlertingDateUtils.getFormattedDatesForAlerting(false));
            }
            // Listeners are reattached on every emission. onClick maps each row's id to
            // openMyAlerting with the matching direction.
            homeToWorkAlertingItem.setOnItemClickListener(this);
            workToHomeAlertingItem.setOnItemClickListener(this);
        });
    }

    /**
     * true shows the banner and hides the favorites header, both favorite rows and the alerting
     * block; false does the reverse. The host is then told to refresh its container for the new
     * layout.
     */
    private void setOfflineState(boolean connectivityLost) {
        offlineContainer.setVisibility(connectivityLost ? View.VISIBLE : View.GONE);

        myFavoritesView.setVisibility(connectivityLost ? View.GONE : View.VISIBLE);
        homeFavoriteItem.setVisibility(connectivityLost ? View.GONE : View.VISIBLE);
        workFavoriteItem.setVisibility(connectivityLost ? View.GONE : View.VISIBLE);
        alertingContainer.setVisibility(connectivityLost ? View.GONE : View.VISIBLE);
        listener.refreshContainer();
    }

    /*---------------------------------------------------------------------*
     * Listener from AccountWebView Dialog
     *---------------------------------------------------------------------*/
    @Override
    public void onLogoutError() {

    }

    @Override
    public void onAccountDeletion() {
        // The host is told about the logout before the dialog opens. requireContext() throws if
        // the fragment is already detached.
        listener.onAccountLoggedOut();
        new CalvevelDialog.CalvevelDialogBuilder(requireContext())
                .title(R.string.account_delete_ok_title)
                .message(R.string.account_delete_ok_message)
                .positiveButtonWithOk()
                .build().show();
    }

    @Override
    public void onLogout() {
        // The host is only told when the view model confirms the session has ended.
        if (!authViewModel.isLoggedIn()) {
            listener.onAccountLoggedOut();
        }
    }

    @Override
    public void onAccountDeletionError() {

    }

    @Override
    public void onAccountUpdated() {
        // Forces a session refresh and fetches user info for every refresh emission, whatever its
        // result. The host is notified only on State.Success while the user is still logged in.
        authViewModel.refreshSession(true).observe(getViewLifecycleOwner(), result ->
            authViewModel.fetchUserInfo().observe(getViewLifecycleOwner(), userResult -> {
                if (userResult instanceof State.Success && authViewModel.isLoggedIn()) {
                    listener.onAccountUpdated();
                }
            })
        );
    }
    /*---------------------------------------------------------------------*
     * Fragment interaction
     *---------------------------------------------------------------------*/
    @Override
    public void onClick(final View v) {
        // Stats are sent before acting for the name and travel-option clicks, and after opening
        // alerting. The refresh and favorite cases send none here; the favorite handlers send
        // their own.
        switch (v.getId()) {
            case R.id.fragment_lateral_logged_name_image_layout:
                new StatsBuilder().sendClickStat(R.id.fragment_lateral_logged_name_image_layout);
                // A fresh access token is needed before the account page can be shown, so the
                // session is refreshed first.
                observeSessionRefresh();
                break;
            case R.id.fragment_lateral_logged_travel_option:
                new StatsBuilder().sendClickStat(R.id.fragment_lateral_logged_travel_option);
                listener.openMultiPathOptions();
                break;
            case R.id.fragment_lateral_refresh_my_favorites:
                refreshFavorites();
                break;
            case R.id.fragment_lateral_logged_alerting_home_to_work:
                openMyAlerting(true);
                new StatsBuilder().sendClickStat(R.id.fragment_lateral_logged_alerting_home_to_work);
                break;
            case R.id.fragment_lateral_logged_alerting_work_to_home:
                openMyAlerting(false);
                new StatsBuilder().sendClickStat(R.id.fragment_lateral_logged_alerting_work_to_home);
                break;
            case R.id.fragment_lateral_logged_home_favorite:
                onHomeFavoriteClicked();
                break;
            case R.id.fragment_lateral_logged_work_favorite:
                onWorkFavoriteClicked();
                break;
            case R.id.fragment_lateral_logged_my_favorites:
                onFavoritesClicked();
                break;
            default:
                break;
        }

    }

    /**
     * State.Success with a non-null token opens the account web view. State.Error logs out only
     * for SessionExpired. All other states are ignored.
     */
    private void observeSessionRefresh() {
        authViewModel.refreshSession().observe(getViewLifecycleOwner(), state -> {
            if (state instanceof State.Success) {
                // Success carries an untyped value; here it is cast to the access-token String.
                String accessToken = (String) ((State.Success) state).getValue();
                if (accessToken != null) {
                    showAccountWebView(accessToken);
                }
            } else if (state instanceof State.Error) {
                Exception exception = ((State.Error) state).getException();
                handleSessionError(exception);
            }
        });
    }

    private void openMyAlerting(boolean isHomeToWork) {
        listener.openMyAlerting(isHomeToWork);
    }

    public void onFavoriteSaved() {
        // loadFavoriteRoutes takes isWork, so HOME passes false and WORK passes true. The second
        // argument asks the host to resize afterwards.
        switch (favoriteEditType) {
            case HOME:
                loadFavoriteRoutes(false, true);
                break;
            case WORK:
                loadFavoriteRoutes(true, true);
                break;
            default:
                break;
        }
    }

    private void onFavoritesClicked() {
        new StatsBuilder().sendClickStat(R.id.click_open_my_favorites);
        listener.openFavoriteList();
    }

    private void showProgressDialog() {
        // Requires the dialog to exist, which holds between onCreate and onDestroy.
        searchProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (searchProgressDialog != null && searchProgressDialog.isShowing()) {
            searchProgressDialog.dismiss();
        }
    }

    /*---------------------------------------------------------------------*
     * JSON Request
     *---------------------------------------------------------------------*/

    /**
     * Callback used to provide the result of {@link InventoryStoreJsonHelper#get(Context, InventoryStoreJsonHelper.InventoryStoreJsonListener)}
     */
    public interface TransportModeCallback {
        /**
         * Send the result of <code>InventoryStoreJsonHelper#get(Context, InventoryStoreJsonHelper.InventoryStoreJsonListener)</code>
         *
         * @param transportMode The transport mode associated to the route, given by <code>InventoryStoreJsonHelper#get(Context,
         *                      InventoryStoreJsonHelper.InventoryStoreJsonListener)</code> or
         *                      <code>TransportModeStoreJson#getDefaultTransportMode()</code>
         */
        void onTransportModeResolved(TransportModeStoreJson transportMode);
    }

    /*---------------------------------------------------------------------*
     * Favorite Management
     *---------------------------------------------------------------------*/
    private void updateFavoritesVisibility() {
        // Online: shows the favorites block, requests routes for home and then work, and routes
        // header clicks to onClick. Offline: hides the block and clears row and header listeners.
        // The host container is refreshed in both cases.
        if (isOnline()) {
            favoritesContainer.setVisibility(View.VISIBLE);
            loadFavoriteRoutes(false, false);
            loadFavoriteRoutes(true, false);

            myFavoritesView.setOnClickListener(this);
        } else {
            favoritesContainer.setVisibility(View.GONE);
            homeFavoriteItem.setOnItemClickListener(null);
            workFavoriteItem.setOnItemClickListener(null);

            workFavoriteItem.setOnItemClickListener(null);

            myFavoritesView.setOnClickListener(null);
        }

        listener.refreshContainer();
    }

    /**
     * Receives route results from liveMenuRequestManager. It rereads the favorites, ignores a null
     * list, and builds the row label from the favorite's address, using an empty string when that
     * favorite is missing. A null route shows the label with an empty subtitle. Otherwise it
     * resolves the transport mode asynchronously and then renders the route.
     */
    public LiveMenuRequestCallBackInject liveMenuCallback = new LiveMenuRequestCallBackInject() {

        @Override
        public void calvevelRoute(CalvevelMultiPathRoute currentRoute, CalvevelFavoriteType favoriteType, @NotNull TransportModeStoreJson transportMode) {
            List<Favorite> favorites = AuthenticationServicesUglyWrapper.INSTANCE.getFavoriteRepository().getFavorites();
            if (favorites == null) {
                return;
            }
            switch (favoriteType) {
                case HOME:
                    Favorite homeFavorite = AuthViewModel.Companion.getFavoriteByType(favorites, Favorite.Type.HOME);
                    String homeAddress = "";
                    if (homeFavorite != null) {
                        homeAddress = homeFavorite.getAddress();
                    }
                    String homeAddressText = nameView.getContext().getString(R.string.home_and_address,
                            homeAddress);
                    if (currentRoute == null) {
                        homeFavoriteItem.initHomeFavorite(homeAddressText, "",false);
                        return;
                    }
                    // The route's transport-mode string is looked up among the inventory
                    // providers; the row updates only when that lookup answers.
                    resolveTransportMode(nameView.getContext(), currentRoute.getTransportMode(), (inventoryStoreJson) -> applyRouteToFavorite(currentRoute, favoriteType, homeAddressText, inventoryStoreJson));
                    break;
                case WORK:
                    Favorite favWork = AuthViewModel.Companion.getFavoriteByType(favorites, Favorite.Type.WORK);
                    String workAddress = "";
                    if (favWork != null) {
                        workAddress = favWork.getAddress();
                    }
                    String workAddressText = nameView.getContext().getString(R.string.work_and_address,
                            workAddress);
                    if (currentRoute == null) {
                        workFavoriteItem.initWorkFavorite(workAddressText, "",false);
                        return;
                    }
                    resolveTransportMode(nameView.getContext(), currentRoute.getTransportMode(), (inventoryStoreJson) -> applyRouteToFavorite(currentRoute, favoriteType, workAddressText, inventoryStoreJson));
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * A null favorites list leaves both rows untouched, though the host is still resized when
     * requested. If the favorite exists, the fragment subscribes and requests its route. If it is
     * missing, the row is reset with a null address. Example: only HOME is stored and isWork is
     * true, so the WORK row is reset and no request is made.
     */
    private void loadFavoriteRoutes(boolean isWork, boolean shouldResize) {
        List<Favorite> favorites = AuthenticationServicesUglyWrapper.INSTANCE.getFavoriteRepository().getFavorites();
        UserAccountItemViewDelegate favoriteItem = isWork ? this.workFavoriteItem : this.homeFavoriteItem;
        if (favorites != null) {
            favoriteItem.setVisibility(View.VISIBLE);
            favoriteItem.setOnItemClickListener(this);

            if (isWork) {
                boolean hasFav = (favorites != null && AuthViewModel.Companion.getFavoriteByType(favorites, Favorite.Type.WORK) != null);
                if (hasFav) {
                    // Subscribes only when the favorite exists. The route request answers through
                    // liveMenuCallback.calvevelRoute.
                    liveMenuRequestManager.subscribe(this.liveMenuCallback);
                    // Subscribing before the request makes sure the asynchronous answer has a
                    // receiver.
                    liveMenuRequestManager.getCalvevelRouteAsync(CalvevelFavoriteType.WORK);
                } else {
                    workFavoriteItem.initWorkFavorite(null, false);
                }
            } else {
                boolean hasFav = (favorites != null && AuthViewModel.Companion.getFavoriteByType(favorites, Favorite.Type.HOME) != null);
                if (hasFav) {
                    liveMenuRequestManager.subscribe(this.liveMenuCallback);
                    liveMenuRequestManager.getCalvevelRouteAsync(CalvevelFavoriteType.HOME);
                } else {
                    homeFavoriteItem.initHomeFavorite(null, false);
                }
            }
        }
        if (shouldResize) {
            listener.refreshContainer();
        }
    }

    /**
     * Walks the inventory's transport modes in order and matches provider case-insensitively
     * against each mode's providers; the first match wins. Example: provider "bus" matches a
     * listed "BUS". No match, an empty inventory or a request error all fall back to the default
     * transport mode.
     */
    private void resolveTransportMode(Context context, String provider, TransportModeCallback callback) {
        InventoryStoreJsonHelper.getInstance().get(context, new InventoryStoreJsonHelper.InventoryStoreJsonListener() {

            // Anonymous classes have no constructors, so init stores the callback. init runs
            // before the listener is passed to get, so the field is set before any answer can
            // arrive.
            private TransportModeCallback transportModeCb;

            @Override
            public void onInventoryRequestSuccess(@NonNull InventoryStoreJson inventoryStoreJson) {
                if (inventoryStoreJson.getTransportMode() != null && !inventoryStoreJson.getTransportMode().isEmpty()) {
                    for (final TransportModeStoreJson transportModeStoreJson : inventoryStoreJson.getTransportMode()) {
                        if (transportModeStoreJson.getProviders() != null) {
                            for (String p : transportModeStoreJson.getProviders()) {
                                // equalsIgnoreCase returns false for a null provider, so a route
                                // without one gets the default mode.
                                if (p.equalsIgnoreCase(provider)) {
                                    transportModeCb.onTransportModeResolved(transportModeStoreJson);
                                    return;
                                }
                            }
                        }
                    }
                }
                transportModeCb.onTransportModeResolved(TransportModeStoreJson.Companion.getDefaultTransportMode());
            }

            @Override
            public void onInventoryRequestError() {
                transportModeCb.onTransportModeResolved(TransportModeStoreJson.Companion.getDefaultTransportMode());
            }

            private InventoryStoreJsonHelper.InventoryStoreJsonListener init(@NonNull final TransportModeCallback transportModeCallback) {
                this.transportModeCb = transportModeCallback;
                return this;
            }
        }.init(callback));
    }

    /**
     * Builds "<duration> " in the medium font, puts the live icon over the trailing space, then
     * appends a space and the transport-mode phrase. Only the row matching favoriteType is
     * updated; other types are ignored.
     */
    private void applyRouteToFavorite(CalvevelMultiPathRoute currentRoute, CalvevelFavoriteType favoriteType, String address, TransportModeStoreJson mode) {
        SpannableStringBuilder builder = new SpannableStringBuilder(currentRoute.getRouteDurationLabel() + SPACE);
        builder.setSpan(new FiraMediumSpan(), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final Drawable liveDrawable = nameView.getContext().getDrawable(R.drawable.icon_live);
        // mutate() gives this drawable its own state, so the gray filter does not tint other users
        // of the same resource.
        liveDrawable.mutate().setColorFilter(ThemeUtil.GRAY_FILTER);
        final int size = DensityUtils.dpToPx(9);
        // The icon is a 9 dp square moved left by ICON_LEFT_OFFSET_RATIO of its size, so it sits
        // closer to the duration text.
        liveDrawable.setBounds((int) (-ICON_LEFT_OFFSET_RATIO * size), 0, (int) (size * (1.0f - ICON_LEFT_OFFSET_RATIO)), size);
        // The span covers only the last character, the space appended above, which the icon
        // replaces visually.
        builder.setSpan(new TopImageSpan(liveDrawable), builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A null mode or label gives an empty argument; the label is lowercased to fit within the
        // sentence.
        builder.append(SPACE).append(nameView.getContext().getString(R.string.lateral_menu_in_transport_mode, mode != null && mode.getLabel() != null ? mode.getLabel().toLowerCase() : ""));
        switch (favoriteType) {
            case HOME:
                homeFavoriteItem.initHomeFavorite(address, builder, false);
                break;
            case WORK:
                workFavoriteItem.initWorkFavorite(address, builder, false);
                break;
            default:
                break;
        }
    }

    private void refreshFavorites() {
        // The banner is hidden before the fetch; a State.Error brings it back. Each call attaches
        // a new observer.
        this.offlineContainer.setVisibility(View.GONE);
        authViewModel.fetchFavorites().observe(getViewLifecycleOwner(), state -> {
            if (state instanceof State.Error) {
                this.offlineContainer.setVisibility(View.VISIBLE);
                hideProgressDialog();
            }
            if (state instanceof State.Complete) {
                offlineContainer.setVisibility(View.GONE);
                hideProgressDialog();
                // On completion the panel is forced online and both favorite routes are reloaded.
                setOfflineState(false);
                updateFavoritesVisibility();
            }
        });
    }

    /**
     * The progress dialog stays up until one of the two callbacks runs. The found callback checks
     * listener because it may run after onDetach has cleared it. The lambdas return Unit.INSTANCE
     * because the helper takes Kotlin functions.
     */
    private void searchFavorite(String address, CalvevelFavoriteType favoriteType) {
        showProgressDialog();
        UserFavoriteHelper.INSTANCE.searchFavorite(favoritesContainer.getContext(), address, favoriteType, location -> {
                    LoggedFragment.this.hideProgressDialog();
                    if (LoggedFragment.this.listener != null) {
                        LoggedFragment.this.listener.openFavorite(location, favoriteType);
                    }
                    return Unit.INSTANCE;
            },
            () -> {
                LoggedFragment.this.hideProgressDialog();
                CalvevelToast.makeText(nameView.getContext(), R.string.no_results_for_favorite, Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
        });
    }

    private void onHomeFavoriteClicked() {
        new StatsBuilder().setFavoriteClickLabelHome().sendClickStat(R.id.click_open_favorite);
        List<Favorite> favorites = AuthenticationServicesUglyWrapper.INSTANCE.getFavoriteRepository().getFavorites();
        // A null or empty list skips the lookup. With no home favorite, the click opens the editor
        // instead of a search.
        final Favorite homeFav = (favorites == null || favorites.isEmpty()) ? null : FavoriteUtil.getHomeFavorite(favorites);
        if (homeFav != null) {
            searchFavorite(homeFav.getAddress(), CalvevelFavoriteType.HOME);
        } else {
            openEditFavorite(CalvevelFavoriteType.HOME);
        }
    }

    private void onWorkFavoriteClicked() {
        new StatsBuilder().setFavoriteClickLabelWork().sendClickStat(R.id.click_open_favorite);
        List<Favorite> favorites = AuthenticationServicesUglyWrapper.INSTANCE.getFavoriteRepository().getFavorites();
        // Same flow as the home row, but the lookup goes through AuthViewModel.getFavoriteByType
        // for WORK.
        final Favorite workFav = (favorites == null || favorites.isEmpty()) ? null : AuthViewModel.Companion.getFavoriteByType(favorites, Favorite.Type.WORK);
        if (workFav != null) {
            searchFavorite(workFav.getAddress(), CalvevelFavoriteType.WORK);
        } else {
            openEditFavorite(CalvevelFavoriteType.WORK);
        }
    }

    /**
     * Passes the stored address for the type, or null when there is none or the list is null or
     * empty. favoriteEditType is recorded first so that onFavoriteSaved knows which row to reload.
     */
    private void openEditFavorite(CalvevelFavoriteType type) {
        List<Favorite> favorites = AuthenticationServicesUglyWrapper.INSTANCE.getFavoriteRepository().getFavorites();
        String address = null;
        if (favorites != null && !favorites.isEmpty()) {
            switch (type) {
                case HOME:
                    Favorite homeFav = AuthViewModel.Companion.getFavoriteByType(favorites, Favorite.Type.HOME);
                    if (homeFav != null) {
                        address = homeFav.getAddress();
                    }
                    break;
                case WORK:
                    Favorite workFav = AuthViewModel.Companion.getFavoriteByType(favorites, Favorite.Type.WORK);
                    if (workFav != null) {
                        address = workFav.getAddress();
                    }
                    break;
            }
        }

        favoriteEditType = type;
        listener.openEditFavorite(address, type);
    }
    private void showAccountWebView(@NonNull String accessToken) {
        // The account URL is built from the view model's configuration and the fresh token; the
        // page opens as a dialog in the child fragment manager, without a tag.
        AccountWebViewFragment.newInstance(AccountUrlUtils.INSTANCE.accountUrl(authViewModel.getConfiguration(),accessToken)).show(getChildFragmentManager(), null);
    }

    private void handleSessionError(@NonNull Exception exception) {
        // Only an expired session logs the user out; other session errors leave the panel as it
        // is.
        if (exception instanceof SessionExpired) {
            listener.onAccountLoggedOut();
        }
    }
}
