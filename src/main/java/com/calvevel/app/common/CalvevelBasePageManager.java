package com.calvevel.app.common;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calvevel.account.model.Favorite;
import com.calvevel.app.CoreInterface;
import com.calvevel.app.common.miscellaneous.TransverseDataHolder;
import com.calvevel.app.gps.manager.GPSManager;
import com.calvevel.app.map.MapFragment;
import com.calvevel.app.pages.accountsignup.PrepareAccountPreferencesManager;
import com.calvevel.app.pages.alerting.MyAlertingManager;
import com.calvevel.app.pages.bubblemenu.BubbleMenuManager;
import com.calvevel.app.pages.card.CardManager;
import com.calvevel.app.pages.debug.DebugMenuManager;
import com.calvevel.app.pages.favorites.MyFavoritesManager;
import com.calvevel.app.pages.home.HomeManager;
import com.calvevel.app.pages.home.personalize.PersonalizedHomeManager;
import com.calvevel.app.pages.multipath.manager.MultiPathManager;
import com.calvevel.app.pages.options.MultiPathOptionsManager;
import com.calvevel.app.pages.poionroute.PoiOnRouteManager;
import com.calvevel.app.pages.routedetail.RouteDetailManager;
import com.calvevel.app.stats.StatsPage;
import com.calvevel.app.util.CrashDescriptionUtils;
import com.calvevel.app.util.OpinionUrlUtil;
import com.calvevel.location.CalvevelLocationManager;
import com.calvevel.map.model.ActiveBackgroundPOI;
import com.calvevel.map.model.TypeBackgroundPOI;
import com.calvevel.utils.BuildUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for every page manager. Each subclass reports its page through getPage(), and the final
 * isXxx() helpers and getPageKey() build on that value.
 */
public abstract class CalvevelBasePageManager implements CalvevelBasePageFragmentListener
{
    /**
     * PAGE enum. enumerate all type a page and its allowed StatsPage
     */
    public enum PAGE
    {
        /**
         * newInstance() maps an int to a constant by position in this list. Reordering or
         * inserting constants changes which manager a stored page code creates.
         */
        HOME(StatsPage.Decouverte, StatsPage.ReponseMoteur, StatsPage.ReponseMoteurPOI),
        CARD(StatsPage.FicheAdresse, StatsPage.FichePoi, StatsPage.ContenuPartenaire),
        MULTIPATH_OPTIONS(StatsPage.Options),
        MULTIPATH(StatsPage.MonTrajet, StatsPage.ReponseItineraire, StatsPage.ReponseItineraireChoix),
        ROUTE_DETAILS(StatsPage.FeuilleDeRoute, StatsPage.ReponseItinerairePasAPas),
        /**
         * No statistics page is declared here, so mPossiblePages is an empty array, not null.
         */
        DEBUG_MENU(),
        BUBBLE_MENU(StatsPage.LasagnesSousMenu),
        POI_ON_ROUTE(StatsPage.ReponseMoteurPOI),
        GPS(StatsPage.GPSCockpit, StatsPage.GPSErrorPopin),
        MY_ALERTING(StatsPage.MesAlertes),
        MY_FAVORITES(StatsPage.MesFavoris),
        PREPARE_ACCOUNT_SIGNUP(StatsPage.PrepareAccountSignup),
        PERSONALIZE_HOME(StatsPage.Personnaliser);

        /**
         * The statistics pages this page may report, in declaration order.
         */
        public final StatsPage[] mPossiblePages;

        PAGE(StatsPage... possiblePages)
        {
            mPossiblePages = possiblePages;
        }
    }

    @NonNull
    public final CoreInterface mCoreInterface;

    /**
     * Init the current page
     *
     * @param coreInterface     core interface parent
     */
    public CalvevelBasePageManager(@NonNull CoreInterface coreInterface)
    {
        mCoreInterface = coreInterface;
    }

    /**
     * pageCode is a PAGE ordinal. A value outside 0..values().length-1 throws
     * ArrayIndexOutOfBoundsException before the switch runs.
     */
    public static CalvevelBasePageManager newInstance(int pageCode, CoreInterface coreInterface)
    {
        PAGE page = PAGE.values()[pageCode];
        switch (page)
        {
            case CARD:
                return new CardManager(coreInterface);
            case HOME:
                return new HomeManager(coreInterface);
            case MULTIPATH_OPTIONS:
                return new MultiPathOptionsManager(coreInterface);
            case MULTIPATH:
                return new MultiPathManager(coreInterface);
            case ROUTE_DETAILS:
                return new RouteDetailManager(coreInterface);
            case BUBBLE_MENU:
                return new BubbleMenuManager(coreInterface);
            case POI_ON_ROUTE:
                return new PoiOnRouteManager(coreInterface);
            case GPS:
                return new GPSManager(coreInterface);
            case MY_ALERTING:
                return new MyAlertingManager(coreInterface);
            case MY_FAVORITES:
                return new MyFavoritesManager(coreInterface);
            case PREPARE_ACCOUNT_SIGNUP:
                return new PrepareAccountPreferencesManager(coreInterface);
            case PERSONALIZE_HOME:
                return new PersonalizedHomeManager(coreInterface);
            // In a release build DEBUG_MENU falls through to the exception below, so no debug
            // manager can be created there.
            case DEBUG_MENU:
                if (!BuildUtil.isRelease())
                {
                    return new DebugMenuManager(coreInterface);
                }
        }
        // Reached for DEBUG_MENU in release builds and for any constant that has no case above.
        throw new IllegalArgumentException("undefined page : " + page);
    }

    // Default implementation
    public void displayBackgroundPOI()
    {
        // Does nothing while the core has no map fragment.
        MapFragment mapFragment = mCoreInterface.getMapFragment();
        if (mapFragment != null)
        {
            List<ActiveBackgroundPOI> layers = new ArrayList<>();
            // A single ALL layer replaces any previous layer list. This differs from
            // displayDefaultBackgroundPOI() only in the flag passed.
            layers.add(new ActiveBackgroundPOI(TypeBackgroundPOI.ALL, true));
            mapFragment.setDisplayBackgroundPOI(layers);
        }
    }

    // Default implementation
    public void displayDefaultBackgroundPOI()
    {
        MapFragment mapFragment = mCoreInterface.getMapFragment();
        if (mapFragment != null)
        {
            List<ActiveBackgroundPOI> layers = new ArrayList<>();
            layers.add(new ActiveBackgroundPOI(TypeBackgroundPOI.ALL, false));
            mapFragment.setDisplayBackgroundPOI(layers);
        }
    }

    /**
     * Provide all necessary information needed for effective animation
     *
     * @param headerView view to animate
     * @param animateOut animate out or in
     * @return Animator correspondingly configured
     */
    public ObjectAnimator getContentAnimator(View headerView, boolean animateOut)
    {
        return createSlideAnimator(headerView, true, animateOut);
    }

    /**
     * @return the CrashDescriptionListener
     */
    public final CrashDescriptionUtils.CrashDescriptionListener getCrashDescriptionListener()
    {
        // getPage() and getDescriptionForCrash() run when the description is requested, not when
        // the listener is created, so the text reflects the page state at crash time.
        return () ->
        {
            StringBuilder crashDescription = new StringBuilder();
            crashDescription.append("Crash description of ");
            // Output starts like "Crash description of HOME page :" followed by a blank line, then
            // whatever the subclass appends.
            crashDescription.append(getPage().name());
            crashDescription.append(" page :");
            crashDescription.append("\n\n");
            getDescriptionForCrash(crashDescription);
            return crashDescription.toString();
        };
    }

    /**
     * Provide all necessary information needed for effective animation
     *
     * @param headerView view to animate
     * @param animateOut animate out or in
     * @return Animator correspondingly configured
     */
    public ObjectAnimator getFadeAnimator(View headerView, boolean animateOut)
    {
        // Only the end value is given, so the fade starts from the view's current alpha: out goes
        // to 0, in goes to 1.
        return ObjectAnimator.ofFloat(headerView, View.ALPHA, animateOut ? 0.f : 1.f);
    }

    /**
     * Provide all necessary information needed for effective animation
     *
     * @param headerView view to animate
     * @param animateOut animate out or in
     * @return Animator correspondingly configured
     */
    public ObjectAnimator getFooterAnimator(View headerView, boolean animateOut)
    {
        // Footer and content slide by a positive offset, i.e. downward, when animating out, while
        // the header slides the other way.
        return createSlideAnimator(headerView, true, animateOut);
    }

    /**
     * Provide all necessary information needed for effective animation
     *
     * @param headerView view to animate
     * @param animateOut animate out or in
     * @return Animator correspondingly configured
     */
    public ObjectAnimator getHeaderAnimator(View headerView, boolean animateOut)
    {
        // The header slides by a negative offset, i.e. upward, when animating out.
        return createSlideAnimator(headerView, false, animateOut);
    }

    /**
     * @return the opinion url
     */
    public String getOpinionUrl()
    {
        return OpinionUrlUtil.getOpinionUrl(mCoreInterface.getContentContainer().getContext());
    }

    /**
     * @return the page key unique
     */
    public String getPageKey()
    {
        // The page name followed by hashCode(), for example "HOME" + 12345678. It tells instances
        // apart only as far as their hash codes differ.
        return getPage().toString() + hashCode();
    }

    /**
     * Call when debug menu is requested. Implementation may choose NOT to override this method because some pages may have a custom behavior
     */
    public void onDebugMenu()
    {
        mCoreInterface.onDebugMenuClicked(false);
    }

    /**
     * Call when help button is pressed. Implementation may choose NOT to override this method because some pages may have a custom behavior
     */
    public void onHelpClicked()
    {
        mCoreInterface.onHelpClicked(false);
    }

    /**
     * Call when info button is pressed. Implementation may choose NOT to override this method because some pages may have a custom behavior
     */
    public void onInfoClicked()
    {
        mCoreInterface.onInfoClicked(false);
    }

    /**
     * Called when a location permission request is asked by page to CalvevelLocationManager
     *
     * @param requestResult    the request result
     * @param locationCallback the callback which has launched permission request
     */
    public void onLocationPermissionResult(int requestResult, @Nullable CalvevelLocationManager.OnLocationRequestCallback locationCallback)
    {
        // The default ignores the callback and forwards only the result to the one-argument
        // version.
        onLocationPermissionResult(requestResult);
    }

    /**
     * Callback called when a location permission request result is available
     *
     * @param requestResult the permission request result
     */
    public abstract void onLocationPermissionResult(int requestResult);

    /**
     * Call when feedback button is pressed. Implementation may choose NOT to override this method because some pages may have a custom behavior
     */
    public void onOpinionClicked()
    {
        mCoreInterface.onOpinionClicked(false);
    }

    /**
     * Share the app
     *
     * @param context a visible context
     */
    public void shareApp(@NonNull Context context)
    {
        ShareAppDelegateHelper.shareApp(context);
    }

    /**
     * Share the app with facebook
     *
     * @param context          a visible context
     * @param targetedFragment the targeted fragment
     */
    public void shareAppWithFacebook(@NonNull Context context, Fragment targetedFragment)
    {
        ShareAppDelegateHelper.shareAppWithFacebook(context, targetedFragment);
    }

    /**
     * Share the app with twitter
     *
     * @param context a visible context
     */
    public void shareAppWithTwitter(@NonNull Context context)
    {
        ShareAppDelegateHelper.shareAppWithTwitter(context);
    }

    /**
     * Create an general animator to animate a views on Y axe
     *
     * @param headerView view to animate
     * @param up         true to translate by a positive offset, false by a negative one
     * @param animateOut animate in or out
     * @return Animator correspondingly configured
     */
    @NonNull
    private ObjectAnimator createSlideAnimator(View headerView, boolean up, boolean animateOut)
    {
        @IntRange(from = -1, to = 1)
        int multiplier = up ? 1 : -1;
        // The height is read when the animator is built. With a measured height of 120 px, out
        // gives 120 (up) or -120 (down), and in always returns to 0. A view not yet measured has
        // height 0 and will not visibly move.
        return ObjectAnimator.ofFloat(headerView, View.TRANSLATION_Y, animateOut ? headerView.getMeasuredHeight() * multiplier : 0.f);
    }

    /**
     * Get description for crash
     *
     * @param shortDescription the short description
     */
    public abstract void getDescriptionForCrash(StringBuilder shortDescription);

    /**
     * Get the page
     *
     * @return the page
     */
    public abstract PAGE getPage();

    /**
     * Handle back button pressed event if possible.
     *
     * @return true if the back button pressed event was handled, false otherwise
     */
    public abstract boolean handleBackPressed();

    /**
     * Information about the user orientation changed
     */
    public abstract void onOrientationChanged();

    /**
     * Restore instance state
     *
     * @param savedInstanceState the savedInstanceState
     */
    public abstract void onRestoreInstanceState(@NonNull Bundle savedInstanceState);

    /**
     * Save instance state
     *
     * @param outState the saved state
     */
    public abstract void onSaveInstanceState(Bundle outState);

    /**
     * Prepare a clear action
     *
     * @param transaction   the current transaction
     * @param displayedPage true if associated page is currently being displayed, false otherwise
     */
    public abstract void prepareInterfaceClear(FragmentTransaction transaction, boolean displayedPage);

    /**
     * @param transaction        the current transaction.
     * @param transverseDataList a holder which contains all export data. take only data useful for you.
     */
    public abstract void prepareInterfaceDisplay(FragmentTransaction transaction, @Nullable TransverseDataHolder transverseDataList);

    /**
     * Prepare a display action
     *
     * @param transaction        the transaction
     * @param transverseDataList the TransverseDataHolder
     */
    public void prepareDisplay(FragmentTransaction transaction, @Nullable TransverseDataHolder transverseDataList)
    {
        // The interface fragments are prepared before the map, so subclasses can rely on their
        // display step having run when prepareMapDisplay() is called.
        prepareInterfaceDisplay(transaction, transverseDataList);
        prepareMapDisplay(mCoreInterface.getMapFragment());
    }

    public abstract void manageMapDisplay(boolean fullScreen, boolean applyDefault, boolean stopAlerting);

    /**
     * Prepare a clear action
     *
     * @param transaction   the fragment transaction
     * @param displayedPage true if associated page is currently being displayed, false otherwise
     */
    public void prepareClear(FragmentTransaction transaction, boolean displayedPage)
    {
        prepareInterfaceClear(transaction, displayedPage);
        // The map is cleared after the interface, mirroring the order in prepareDisplay().
        prepareMapClear(mCoreInterface.getMapFragment());
    }

    /**
     * Called when a favorite has a change
     *
     * @param favorite the favorite as changed
     */
    public void onFavoriteChanged(Favorite favorite)
    {
        // Default do nothing
    }

    /**
     * Called when a favorite has saved
     */
    public void onFavoriteSaved()
    {
        // Default do nothing
    }

    /**
     * (Optional) Get the back data
     *
     * @return a TransverseDataHolder, null by default
     */
    public TransverseDataHolder getBackData()
    {
        return null;
    }

    /**
     * (Optional) Called before the full screen animation
     *
     * @param fullscreenOn true if fullscreen, false otherwise
     * @return true if done, false otherwise
     */
    public boolean manageBeforeAnimationFullScreen(boolean fullscreenOn)
    {
        return false;
    }

    /**
     * (Optional)
     * Some pages might want to notify their children fragments that they are displayed
     */
    public void notifyIsDisplayed()
    {
        // Default do nothing
    }

    /**
     * (Optional)
     * Notify full screen transition complete
     */
    public void notifyFullScreenComplete()
    {
        // Default do nothing
    }

    /**
     * (Optional) Prepare the MapFragment when the page is cleared.
     *
     * @param mapFragment the map fragment
     */
    public void prepareMapClear(MapFragment mapFragment)
    {
        // Default do nothing
    }

    /**
     * (Optional) Prepare the MapFragment to display it. You can immediately interact with the map fragment in this method.
     *
     * @param mapFragment the MapFragment prepared
     */
    public void prepareMapDisplay(MapFragment mapFragment)
    {
        // Default restore map style
        mapFragment.restoreMapStylePreference();
    }

    /**
     * (Optional) mayClearRoutesData ?
     *
     * @return true if all data can be cleared, false otherwise
     */
    public boolean mayClearRoutesData()
    {
        return false;
    }

    /**
     * (Optional)
     * @return true if need to center on location when permission granted, false otherwise
     */
    public boolean shouldCenterOnLocationPermissionGranted()
    {
        return true;
    }

    /**
     * (Optional)
     * Check if a back press may finish when this page does not handle it
     *
     * @return true if allowed
     */
    public boolean allowFinishOnBackFree()
    {
        return true;
    }

    /**
     * (Optional)
     * Called when drawer is closed
     */
    public void onDrawerClosed()
    {
        // Default do nothing
    }

    /**
     * (Optional)
     * Callback when drawer is opened
     */
    public void onDrawerOpened()
    {
        // Default do nothing
    }

    /**
     * (Optional)
     * Specify whether or not a drawer shall be inserted
     *
     * @return true if shall be added, false otherwise
     */
    public boolean drawerEnabled()
    {
        return false;
    }

    /**
     * (Optional)
     * Notify when MapController is ready
     */
    public void onMapControllerReady()
    {
        // Default do nothing
    }

    /**
     * (Optional) Define if this page should have shadow header
     *
     * @return true if need a shadow, false otherwise
     */
    public boolean needsHeaderShadow()
    {
        return true;
    }

    /**
     * (Optional)
     * Called on restart
     */
    public void onRestart()
    {
        // Default do nothing
    }

    public abstract boolean shouldDisablePolylineAdditionalLayers();

    /**
     * Called on map ready
     *
     * @param mapFragment the map fragment ready
     */
    public abstract void onMapReady(MapFragment mapFragment);

    /**
     * Called when the arrival is reached outside the GPS page
     */
    public abstract void onArrivalReachedOutSideGPS();

    /**
     * (Optional)
     * Called when a map button is clicked
     */
    public void onMapButtonClicked()
    {
        // Default do nothing
    }

    /**
     * (Optional)
     * Called when the footer is ready
     */
    public void onFooterReady()
    {
        // Default do nothing
    }

    /**
     * (Optional)
     *
     * @return true for a tag page, false otherwise
     */
    public boolean isTagPage()
    {
        return true;
    }

    /**
     * (Optional)
     * allow a page to determine if it usually requires drawer
     *
     * @return true if it requires Drawer, false otherwise
     */
    public boolean isDrawerNeeded()
    {
        return false;
    }

    /**
     * These checks compare getPage() only. They are final so that the page identity has a single
     * source.
     */
    public final boolean isCardPage()
    {
        return getPage() == PAGE.CARD;
    }

    public final boolean isDebugMenu()
    {
        return getPage() == PAGE.DEBUG_MENU;
    }

    public final boolean isMultiPathPage()
    {
        return getPage() == PAGE.MULTIPATH;
    }

    public final boolean isHomePage()
    {
        return getPage() == PAGE.HOME;
    }

    public final boolean isGPS()
    {
        return getPage() == PAGE.GPS;
    }

    public final boolean isMultiPathOptionsPage()
    {
        return getPage() == PAGE.MULTIPATH_OPTIONS;
    }

    public final boolean isRouteDetailsPage()
    {
        return getPage() == PAGE.ROUTE_DETAILS;
    }

    public final boolean isBubbleMenuPage()
    {
        return getPage() == PAGE.BUBBLE_MENU;
    }

    public final boolean isPoiOnRoutePage()
    {
        return getPage() == PAGE.POI_ON_ROUTE;
    }

    public final boolean isMyAlerting()
    {
        return getPage() == PAGE.MY_ALERTING;
    }

    public final boolean isMyFavorites()
    {
        return getPage() == PAGE.MY_FAVORITES;
    }

    public final boolean isAboveDrawer()
    {
        // Only the multipath options page is placed above the drawer.
        return isMultiPathOptionsPage();
    }
}
