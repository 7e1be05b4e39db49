/*
 * Lets the user pick a location for an account favorite through an embedded search engine, then
 * either saves it through the account view model or returns an updated copy of an edited favorite.
 * onViewCreated reads the arguments, builds a favorites-only search configuration and adds a
 * SearchEngineFragment as a child. The child's callbacks (result, suggestion, current position) go
 * through onLocationPicked and onFavoriteSelected. From there, edit mode hands the result to the
 * listener, and otherwise the type picks the home, work or other save path. Save requests return
 * LiveData, observed by FavoriteStateObserver, which drives the progress dialog, toasts and error
 * dialog. The status bar theme captured at view creation is put back in onDestroy.
 */
package com.calvevel.app.common.search;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.calvevel.account.model.Favorite;
import com.calvevel.account.utils.exception.UserHttpException;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBaseFragment;
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu;
import com.calvevel.app.common.search.searchhandler.OnRequestSuccessHolder;
import com.calvevel.app.common.search.searchhandler.SearchMyPositionHelper;
import com.calvevel.app.map.MapData;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;
import com.calvevel.app.useraccount.AuthViewModel;
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper;
import com.calvevel.app.useraccount.data.CalvevelFavoriteType;
import com.calvevel.app.useraccount.data.State;
import com.calvevel.app.util.CollectionUtil;
import com.calvevel.app.util.FavoriteUtil;
import com.calvevel.app.util.HeaderUtil;
import com.calvevel.app.util.ItineraryUtil;
import com.calvevel.app.util.UserAccountHelper;
import com.calvevel.app.util.suggest.SuggestionOrigin;
import com.calvevel.app.view.helpers.ProgressDialogHelper;
import com.calvevel.calvevel_common_ui.CalvevelDialog;
import com.calvevel.calvevel_common_ui.ThemeUtil;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.store.LocationStore;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements the search engine callback interface; callbacks this screen does not need are empty
 * or return false.
 */
public class SearchEngineFavoritesFragment extends CalvevelBaseFragment implements SearchEngineFragmentListener {

    public static final String CLASS_NAME = SearchEngineFavoritesFragment.class
            .getName();
    /**
     * Argument keys are prefixed with the class name so they cannot collide with keys from other
     * fragments in the same bundle.
     */
    public static final String ARG_QUERY = CLASS_NAME + ".Query";
    public static final String ARG_HINT = CLASS_NAME + ".Hint";
    public static final String ARG_FAVORITE_TYPE = CLASS_NAME + ".favoriteType";
    public static final String ARG_MAP_DATA = CLASS_NAME + ".MapData";
    public static final String ARG_ACCOUNT_FAVORITE = CLASS_NAME + ".AccountFavorite";
    /**
     * Used as a saved-instance-state key, not as an argument set by newInstance.
     */
    public static final String ARG_STATUS_BAR_THEME = CLASS_NAME + ".StatusBarThemeKey";

    /**
     * Decoded from ARG_FAVORITE_TYPE in onViewCreated; chooses the header text and the save branch
     * in saveLocationFavorite.
     */
    public CalvevelFavoriteType favoriteType;
    /**
     * Only set between onViewCreated and onDestroyView; hideProgressDialog checks for null,
     * showProgressDialog does not.
     */
    public ProgressDialogHelper progressDialog;

    /**
     * Looked up at the end of onViewCreated; its click listener is attached in onResume and
     * removed in onPause.
     */
    public View backButton;
    @Nullable
    public SearchEngineFavoritesFragmentListener listener;
    public AuthViewModel authViewModel;
    /**
     * Status bar theme that was active when the view was first created, reapplied in onDestroy.
     */
    public int statusBarTheme;

    /**
     * Non-null only when ARG_ACCOUNT_FAVORITE was supplied; makes onFavoriteSelected return an
     * updated favorite instead of saving a new one.
     */
    public Favorite editedFavorite = null;

    /**
     * The favorite type travels as its int value and is decoded with getTypeByIntValue. The edited
     * favorite is stored as a nested bundle only when non-null, so the presence of that key is
     * what marks edit mode.
     */
    public static SearchEngineFavoritesFragment newInstance(MapData mapData, String query, @StringRes int hintResId,
                                                            @NonNull CalvevelFavoriteType favoriteType, @Nullable Favorite editedFavorite) {
        SearchEngineFavoritesFragment fragment = new SearchEngineFavoritesFragment();

        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        args.putParcelable(ARG_MAP_DATA, mapData);
        args.putInt(ARG_HINT, hintResId);
        args.putInt(ARG_FAVORITE_TYPE, favoriteType.getIntValue());
        if (editedFavorite != null) {
            args.putBundle(ARG_ACCOUNT_FAVORITE, FavoriteUtil.FavoriteBundle.INSTANCE.favoriteToBundle(editedFavorite));
        }
        fragment.setArguments(args);

        return fragment;
    }

    //<editor-fold desc="Lifecycle">

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment implementing the listener takes precedence over the activity.
        Fragment fragment = getParentFragment();
        if (fragment instanceof SearchEngineFavoritesFragmentListener) {
            listener = (SearchEngineFavoritesFragmentListener) fragment;
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof SearchEngineFavoritesFragmentListener) {
                listener = (SearchEngineFavoritesFragmentListener) activity;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On first creation the global current theme is captured; after recreation the saved value
        // is reused, so the theme restored on destroy stays the one captured at first creation.
        if (savedInstanceState == null) {
            statusBarTheme = ThemeUtil.sCurrentStatusBarTheme;
        } else {
            statusBarTheme = savedInstanceState.getInt(ARG_STATUS_BAR_THEME);
        }
        ThemeUtil.transparentStatusBar(getActivity());
        return inflater.inflate(R.layout.header_fragment_search_favorites, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the captured theme across recreation so onCreateView can restore it.
        outState.putInt(ARG_STATUS_BAR_THEME, statusBarTheme);
    }

    @Override
    public void onDestroy() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Skipped when the activity is already gone, since there is no window to theme.
            ThemeUtil.applyStatusBarTheme(activity, statusBarTheme);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, back clicks are not forwarded to the listener.
        backButton.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        backButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onFavoriteBack();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the reference is dropped so it does not outlive the view.
        dismissLoadingSpinner();
        progressDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Activity-scoped, so this fragment shares the same AuthViewModel instance with other
        // fragments of the activity.
        authViewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);
        initHeader(view.findViewById(R.id.favorites_header));
        progressDialog = new ProgressDialogHelper.Builder()
                .cancellableOnTouchOutside(false)
                .build(getContext());

        final Bundle arguments = getArguments();

        // Relies on the arguments bundle written by newInstance; the favorite is rebuilt from its
        // nested bundle.
        if (arguments.containsKey(ARG_ACCOUNT_FAVORITE)) {
            Bundle arg = arguments.getBundle(ARG_ACCOUNT_FAVORITE);
            editedFavorite = FavoriteUtil.FavoriteBundle.INSTANCE.bundleToFavorite(arg);
        }

        favoriteType = CalvevelFavoriteType.getTypeByIntValue(arguments.getInt(ARG_FAVORITE_TYPE));
        // Single-response search with a my-location entry, no itinerary button, no history saving,
        // embedded in a frame and started directly in search mode.
        SearchEngineConfig config = new SearchEngineConfig.SearchEngineConfigBuilder()
                .withLeftButton(false)
                .canHaveSeveralResponses(false)
                .hintResId(arguments.getInt(ARG_HINT))
                .origin(SuggestionOrigin.FAVORITES)
                .clearLocationsOnSearch(false)
                .showItineraryButton(false)
                .displayMyLocation(true)
                .editingFavorite(favoriteType)
                .enterExitAnimate(false)
                .includingInFrame(true)
                .saveInHistoric(false)
                .inSearchMode(true)
                .build();

        String query = arguments.getString(ARG_QUERY);
        // The query and map data from the arguments are passed to the child unchanged.
        SearchEngineFragment fragment = SearchEngineFragment.newInstance(config, arguments.getParcelable(ARG_MAP_DATA),
                query, false, false, false);
        // commitAllowingStateLoss lets the child be added even if state was already saved, at the
        // cost of possibly losing the transaction on restore.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.search_fragment, fragment)
                .commitAllowingStateLoss();

        TextView area = view.findViewById(R.id.favorites_header_txt);

        // OTHER and HOME_PAGE share the generic header text; any other type leaves the text
        // unchanged.
        switch (favoriteType) {
            case HOME:
                area.setText(R.string.account_favorite_home_header);
                break;
            case WORK:
                area.setText(R.string.account_favorite_work_header);
                break;
            case OTHER:
            case HOME_PAGE:
                area.setText(R.string.account_favorite_other_header);
                break;
        }
        backButton = view.findViewById(R.id.favorites_header_back);
    }
    //</editor-fold>

    //<editor-fold desc="SearchEngineFragmentListener">
    @Override
    public boolean interceptOnSearchEngineBackPressed() {
        // Back presses are left to the search engine's default handling.
        return false;
    }

    @Override
    public void onFavoriteSaved() {
        // Do Nothing
    }

    @Override
    public void onSearchEngineFragmentDestroyed() {
        // Do Nothing
    }

    @Override
    public boolean onSearchEasterEggDisplayed(SearchEasterEgg searchEasterEgg) {
        return false;
    }

    @Override
    public void onSearchInputVisibilityChanged(boolean visible) {
        // Do Nothing
    }

    @Override
    public boolean removeSearchEngineFragment() {
        // The embedded search engine is never asked to remove itself.
        return false;
    }

    @Override
    public void onDataXYLogsAccessRequired() {
        if (listener != null) {
            listener.onDataXYLogsAccessRequired();
        }
    }

    @Override
    public void onItineraryClick(ItineraryFormDataHolder holder) {
        // Itinerary button hidden
    }

    /**
     * Also called from onDestroyView, so it relies on hideProgressDialog tolerating a null dialog.
     */
    @Override
    public void dismissLoadingSpinner() {
        hideProgressDialog();
    }

    /**
     * The dialog is shown before the position lookup. Every failure path hides it, while a found
     * location keeps it up until the save result arrives.
     */
    @Override
    public void onMyPositionSubmit() {
        showProgressDialog();
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        SearchMyPositionHelper.searchWithMyPosition(activity, new SearchMyPositionHelper.OnSearchMyPositionListener() {
            @Override
            public void displayOnLocationCannotBeDetermined() {
                hideProgressDialog();
            }

            @Override
            public void onMyPositionSuccess(LocationStore store) {
                // Only the first returned location is used; an empty or null list just hides the
                // dialog.
                if (!CollectionUtil.isEmpty(store.getCalvevelLocations())) {
                    onFavoriteSelected(store.getCalvevelLocations().get(0));
                } else {
                    hideProgressDialog();
                }
            }

            @Override
            public void onRequestFailure() {
                hideProgressDialog();
            }
        });
    }

    @Override
    public void onRequestSuccess(OnRequestSuccessHolder onRequestSuccessHolder) {
        // A null location in the holder results in a "no results" toast.
        onLocationPicked(onRequestSuccessHolder.getCalvevelLocation());
    }

    @Override
    public void onSearchCleared() {
        // Do Nothing
    }

    @Override
    public void onSearchEngineReady(SearchEngineFragment searchEngineFragment) {
        // Suggestions are shown as soon as the child is ready, without waiting for input.
        searchEngineFragment.displaySuggestions();
    }


    @Override
    public void onSuggestionClicked(OnRequestSuccessHolder onRequestSuccessHolder) {
        onLocationPicked(onRequestSuccessHolder.getCalvevelLocation());
    }

    @Override
    public void onSuggestionsDisplayed() {
        // Do Nothing
    }

    @Override
    public void searchCategory(MapData mapData, CalvevelCategoryMenu category) {
        if (listener != null) {
            listener.searchCategory(mapData, category);
        }
    }

    @Override
    public void showLoadingSpinner() {
        showProgressDialog();
    }

    //</editor-fold>

    //<editor-fold desc="Private">
    private void initHeader(@NonNull View headerView) {
        Resources resources = headerView.getResources();
        int inspiringHeaderHeight = resources.getDimensionPixelSize(R.dimen.fragment_header_bar_size);
        HeaderUtil.initFullScreenHeaderWithStatusBar(headerView, inspiringHeaderHeight);
        ThemeUtil.transparentStatusBar(getActivity());
    }

    private void showProgressDialog() {
        progressDialog.show();
    }

    /**
     * No-op when the dialog is null or not showing, so callers may hide it redundantly.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void onFavoriteSelected(@NonNull final CalvevelLocation calvevelLocation) {
        if (editedFavorite != null) {
            applyLocationToEditedFavorite(calvevelLocation);
        } else {
            saveLocationFavorite(calvevelLocation);
        }

    }

    /**
     * Nothing is sent through the view model here; the host receives the favorite. If the location
     * has no address, the original editedFavorite is passed back unchanged.
     */
    private void applyLocationToEditedFavorite(@NonNull final CalvevelLocation calvevelLocation) {
        Favorite updatedFavorite = null;
        if (editedFavorite != null) {
            if (ItineraryUtil.getAddress(calvevelLocation) != null) {
                updatedFavorite = FavoriteUtil.INSTANCE.updateFavorite(editedFavorite, calvevelLocation);
            }

            if (listener != null) {
                listener.onFavoriteChanged(updatedFavorite != null ? updatedFavorite : editedFavorite);
            }
        }

    }

    /**
     * The favorite type picks the save path. A location without an address ends the flow with the
     * dialog hidden.
     */
    private void saveLocationFavorite(@NonNull final CalvevelLocation calvevelLocation) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        final String address = ItineraryUtil.getAddress(calvevelLocation);
        final List<Favorite> favorites = AuthenticationServicesUglyWrapper.INSTANCE.getFavoriteRepository().getFavorites();
        if (address == null) {
            hideProgressDialog();
            return;
        }

        switch (favoriteType) {
            case HOME:
                saveHomeAddress(address);
                break;
            case WORK:
                saveWorkAddress(address);
                break;
            case OTHER:
                // OTHER and HOME_PAGE both build an "other" favorite, differing only in the last
                // createOtherFavorite argument, and both pass showHome true.
                saveOtherFavorite(FavoriteUtil.INSTANCE.createOtherFavorite(favorites, calvevelLocation, false), true);
                break;
            case HOME_PAGE:
                saveOtherFavorite(FavoriteUtil.INSTANCE.createOtherFavorite(favorites, calvevelLocation, true), true);
                break;
            default:
                hideProgressDialog();
        }

    }

    /**
     * Only a non-null location reaches the save or edit logic.
     */
    private void onLocationPicked(@Nullable CalvevelLocation calvevelLocation) {
        if (calvevelLocation != null) {
            onFavoriteSelected(calvevelLocation);
        } else {
            CalvevelToast.makeText(getContext(), R.string.no_results_for_search, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts from the existing home favorite (possibly null), overriding address and type. It
     * updates when one existed and creates otherwise. When logged out, no request is made.
     */
    private void saveHomeAddress(String address) {
        List<Favorite> favorites = AuthenticationServicesUglyWrapper.INSTANCE.getFavoriteRepository().getFavorites();
        Favorite homeFavorite = FavoriteUtil.getHomeFavorite(favorites);
        final Favorite home = new FavoriteUtil.Builder(homeFavorite)
                .setAddress(address)
                .setType(Favorite.Type.HOME)
                .build();
        if (authViewModel.isLoggedIn()) {
            if (homeFavorite != null) {
                authViewModel
                        .updateFavorite(home)
                        .observe(getViewLifecycleOwner(), new FavoriteStateObserver(this, home, listener));
            } else {
                authViewModel
                        .createFavorite(home)
                        .observe(getViewLifecycleOwner(), new FavoriteStateObserver(this, home, listener));
            }
        }
    }

    /**
     * Callers in this class always pass showHome true, so the first two checks never fire.
     * Example: if the list already contains the favorite, the "already added" toast (isAdded
     * false) is shown and nothing is sent. If a match is found by findFavorite, it is deleted and
     * re-created carrying the new showHome value; otherwise the favorite is created.
     */
    private void saveOtherFavorite(Favorite favorite, boolean showHome) {
        List<Favorite> favorites = AuthenticationServicesUglyWrapper.INSTANCE.getFavoriteRepository().getFavorites();

        if (!showHome && favorites.isEmpty()) {
            showFavoriteAddedToast(getContext(), CalvevelFavoriteType.getTypeByFavoriteType(favorite.getType()), favorite, false);
            return;
        }

        if (!showHome && !favorites.isEmpty() && !FavoriteUtil.containsOther(favorites, favorite)) {
            showFavoriteAddedToast(getContext(), CalvevelFavoriteType.getTypeByFavoriteType(favorite.getType()), favorite, false);
            return;
        }

        if (showHome && !favorites.isEmpty() && FavoriteUtil.containsOther(favorites, favorite)) {
            showFavoriteAddedToast(getContext(), CalvevelFavoriteType.getTypeByFavoriteType(favorite.getType()), favorite, false);
            return;
        }

        if (showHome) {

            Favorite existingFavorite = FavoriteUtil.findFavorite(favorite, favorites);
            if (existingFavorite != null) {
                Favorite updatedFavorite = new FavoriteUtil.Builder(existingFavorite).setShowHome(favorite.getShowHome()).build();
                // The delete is not observed; only the create's state drives the dialog and
                // toasts.
                authViewModel.deleteFavorite(existingFavorite);
                authViewModel
                        .createFavorite(updatedFavorite)
                        .observe(getViewLifecycleOwner(), new FavoriteStateObserver(this, updatedFavorite, listener));
            } else {
                authViewModel
                        .createFavorite(favorite)
                        .observe(getViewLifecycleOwner(), new FavoriteStateObserver(this, favorite, listener));
            }
        } else {
            // Only reached with showHome false, which no caller in this class passes.
            authViewModel.deleteFavorite(favorite);
        }

    }

    /**
     * Mirrors saveHomeAddress for the work favorite: update when one exists, create otherwise, and
     * only when logged in.
     */
    private void saveWorkAddress(String address) {
        List<Favorite> favorites = AuthenticationServicesUglyWrapper.INSTANCE.getFavoriteRepository().getFavorites();
        Favorite workFavorite = FavoriteUtil.getWorkFavorite(favorites);
        final Favorite work = new FavoriteUtil.Builder(workFavorite)
                .setAddress(address)
                .setType(Favorite.Type.WORK)
                .build();
        if (authViewModel.isLoggedIn()) {
            if (workFavorite != null) {
                authViewModel
                        .updateFavorite(work)
                        .observe(getViewLifecycleOwner(), new FavoriteStateObserver(this, work, listener));
            } else {
                authViewModel
                        .createFavorite(work)
                        .observe(getViewLifecycleOwner(), new FavoriteStateObserver(this, work, listener));
            }
        }
    }

    /**
     * Holds the fragment weakly so a pending LiveData emission does not keep it alive. The
     * listener is captured strongly at construction.
     */
    public static class FavoriteStateObserver implements Observer<State<Favorite>> {

        @NonNull
        public final WeakReference<SearchEngineFavoritesFragment> fragmentRef;
        public final Favorite favorite;
        public final SearchEngineFavoritesFragmentListener listener;

        public FavoriteStateObserver(@NonNull SearchEngineFavoritesFragment fragment, Favorite favorite,
                              @Nullable SearchEngineFavoritesFragmentListener listener) {
            fragmentRef = new WeakReference<>(fragment);
            this.favorite = favorite;
            this.listener = listener;
        }

        @Override
        public void onChanged(State<Favorite> state) {
            SearchEngineFavoritesFragment fragment = fragmentRef.get();

            // UI is touched only when the fragment is still added, not detached and visible;
            // otherwise the state is ignored for display.
            boolean isFragmentUsable = fragment != null && fragment.isAdded() && !fragment.isDetached()
                    && fragment.isVisible();

            // Progress shows the dialog, Success shows the "added" toast, Error shows the account
            // error handling, and any other state hides the dialog.
            if (state instanceof State.Progress) {
                if (isFragmentUsable)
                    showProgress(fragment);
            } else if (state instanceof State.Success) {
                if (isFragmentUsable)
                    showFavoriteAdded(fragment, fragment.getContext(), CalvevelFavoriteType.getTypeByFavoriteType(favorite.getType()), favorite, true);
                // The listener is told about the save even when the fragment is no longer usable.
                if (listener != null) {
                    listener.onFavoriteSaved();
                }
            } else if (state instanceof State.Error) {
                if (isFragmentUsable)
                    showFavoriteError(fragment, fragment.getContext(), ((State.Error) state).getException());
            } else {
                if (isFragmentUsable)
                    hideProgress(fragment);
            }
        }
    }

    /**
     * Static entry point that runs the same edit-or-save choice as a picked location.
     */
    public static void selectFavorite(@NonNull SearchEngineFavoritesFragment fragment, CalvevelLocation calvevelLocation) {
        fragment.onFavoriteSelected(calvevelLocation);
    }

    public static void showProgress(@NonNull SearchEngineFavoritesFragment fragment) {
        fragment.showProgressDialog();
    }

    public static void hideProgress(@NonNull SearchEngineFavoritesFragment fragment) {
        fragment.hideProgressDialog();
    }

    /**
     * These static helpers forward to the fragment's private instance methods.
     */
    public static void showFavoriteAdded(@NonNull SearchEngineFavoritesFragment fragment, Context context,
                                          CalvevelFavoriteType accountFavoriteType, Favorite newFavorite,
                                          boolean isAdded) {
        fragment.showFavoriteAddedToast(context, accountFavoriteType, newFavorite, isAdded);
    }

    public static void showFavoriteError(@NonNull SearchEngineFavoritesFragment fragment, Context context,
                                          Throwable error) {
        fragment.showAccountErrorDialog(context, error);
    }

    /**
     * Hides the dialog first. HOME and WORK share one message. OTHER picks among four strings by
     * isAdded and whether a non-empty label exists, so isAdded false with an empty label yields
     * the "already added" default text. HOME_PAGE ignores isAdded and always uses the "added"
     * strings.
     */
    private void showFavoriteAddedToast(Context context, CalvevelFavoriteType accountFavoriteType, Favorite newFavorite,
                                        boolean isAdded) {
        hideProgressDialog();

        switch (accountFavoriteType) {
            case HOME:
            case WORK:
                CalvevelToast.makeText(context, R.string.my_account_home_work_favorite_added, Toast.LENGTH_SHORT).show();
                break;
            case OTHER:
                final String favoriteLabel = (newFavorite != null && newFavorite.getLabel() != null && !newFavorite.getLabel().isEmpty())
                        ? newFavorite.getLabel()
                        : null;

                CalvevelToast.makeText(context, isAdded
                                ? (favoriteLabel != null
                                ? context.getString(R.string.my_account_other_favorite_added, favoriteLabel)
                                : context.getString(R.string.my_account_other_favorite_added_default))
                                : (favoriteLabel != null
                                ? context.getString(R.string.my_account_other_favorite_added_already, favoriteLabel)
                                : context.getString(R.string.my_account_other_favorite_added_already_default)), Toast.LENGTH_SHORT)
                        .show();
                break;
            case HOME_PAGE:

                CalvevelToast.makeText(context, (newFavorite != null && newFavorite.getLabel() != null && !newFavorite.getLabel().isEmpty())
                                ? context.getString(R.string.my_account_other_favorite_added, newFavorite.getLabel())
                                : context.getString(R.string.my_account_other_favorite_added_default), Toast.LENGTH_SHORT)
                        .show();
                break;
        }
    }

    /**
     * A 401 or 404 leads to an invalid-credentials dialog whose OK button logs the user out; any
     * other error shows a generic toast.
     */
    private void showAccountErrorDialog(@NonNull final Context context, Throwable throwable) {
        hideProgressDialog();
        if (throwable instanceof UserHttpException.Error401 || throwable instanceof UserHttpException.Error404) {
            new CalvevelDialog.CalvevelDialogBuilder(context).title(R.string.account_error_title)
                    .message(R.string.account_error_invalid_credentials_message).positiveButtonWithOk()
                    .onClickListener(new CalvevelDialog.DialogYesNoListener() {
                        @Override
                        public void onNegativeButtonClick() {}

                        @Override
                        public void onPositiveButtonClick() {
                            // The user is disconnected first, then the listener is told to go back
                            // and then to handle the disconnection.
                            UserAccountHelper.disconnect(context);
                            if (getListener(
                                    SearchEngineFavoritesFragment.this) != null) {
                                getListener(SearchEngineFavoritesFragment.this).onFavoriteBack();
                                getListener(SearchEngineFavoritesFragment.this).onDisconnectUserAccount();
                            }
                        }
                    }).build().show();
        } else {
            CalvevelToast.makeText(context, R.string.account_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    //</editor-fold>

    public static SearchEngineFavoritesFragmentListener getListener(
            @NonNull SearchEngineFavoritesFragment fragment) {
        // May be null before onAttach or when no host implements the listener interface.
        return fragment.listener;
    }
}
