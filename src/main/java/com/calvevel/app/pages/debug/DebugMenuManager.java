/*
 * Runs the debug menu page: it places DebugMenuFragment in the main content container and acts as
 * the listener that every debug sub-page calls back into. Each open* call disables UI interaction,
 * then replaces the container with a sub-page tagged by its class name. The sub-page re-enables
 * interaction from its onResume through onDisplayed, so the two calls must come in that order.
 * Back presses return to the menu whenever it isn't visible. currentFragment holds the page
 * fragment that prepareInterfaceClear later removes.
 */
package com.calvevel.app.pages.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvevel.app.CoreInterface;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageFragment;
import com.calvevel.app.common.CalvevelBasePageManager;
import com.calvevel.app.common.miscellaneous.TransverseDataHolder;
import com.calvevel.app.map.MapFragment;
import com.calvevel.app.pages.debug.points.DataXYDebugPointsActivity;
import com.calvevel.app.util.UiInteractionInterceptor;
import com.calvevel.map.MapController;
import com.calvevel.webservices.resource.json.KubernetesItemJson;
import com.calvevel.webservices.resource.json.KubernetesJsonStore;

import java.util.List;

/**
 * Implements three listener interfaces so the menu fragment, the Kubernetes URL page and the
 * common sub-pages can all report back to this single manager.
 */
public final class DebugMenuManager extends CalvevelBasePageManager implements DebugMenuFragmentListener,
        DebugMenuKubernetesUrlListener, DebugMenuCommonListener {

    /**
     * Set by prepareInterfaceDisplay and attachDebugMenuFragment; removed in
     * prepareInterfaceClear.
     */
    public CalvevelBasePageFragment currentFragment;

    public DebugMenuManager(@NonNull CoreInterface coreInterface) {
        super(coreInterface);
    }

    @Override
    public boolean shouldDisablePolylineAdditionalLayers() {
        return false;
    }

    @Override
    public CalvevelBasePageManager.PAGE getPage() {
        return CalvevelBasePageManager.PAGE.DEBUG_MENU;
    }

    @Override
    public boolean handleBackPressed() {
        // Reloads the map style on every back press, but only when the map fragment has a
        // controller.
        MapController mapController = mCoreInterface.getMapFragment().getMapController();
        if (mapController != null) {
            mapController.reloadStyle();
        }
        // When no menu fragment exists, or it exists but isn't visible (a sub-page is shown), the
        // menu is restored and true reports the back press as consumed. When the menu is already
        // visible, false leaves the back press to the caller.
        Fragment previousFragment = findDebugMenuFragment();
        if (previousFragment == null || !previousFragment.isVisible()) {
            showDebugMenu();
            return true;
        }
        return false;
    }

    @Override
    public void onDisplayed() {
        // Called from the sub-pages' onResume; undoes the disableUiInteraction call made when the
        // page was opened.
        UiInteractionInterceptor.enableUiInteraction();
    }

    @Override
    public void onHeaderBackPressed() {
        mCoreInterface.onHeaderBackPressed();
    }

    @Override
    public void prepareMapDisplay(MapFragment fragment) {
        // The map shows only the default background POIs while the debug menu is active.
        displayDefaultBackgroundPOI();
    }

    @Override
    public void onKubernetesUrlSelected() {
        // Picking a Kubernetes URL goes straight back to the main debug menu.
        showDebugMenu();
    }

    @Override
    public void openPlanDetails() {
        // Interaction stays disabled until the new page calls onDisplayed. The tag is the class
        // name, so findFragmentByTag can find the page later. commitAllowingStateLoss commits even
        // after the activity has saved its state, at the cost of the change being lost if that
        // state is restored.
        UiInteractionInterceptor.disableUiInteraction();
        mCoreInterface.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.main_content_container, DebugMenuPlanFragment.newInstance(), DebugMenuPlanFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void openTestTools() {
        // Follows the same disable, slide-animate, replace-by-class-name-tag steps as
        // openPlanDetails; only the fragment differs.
        UiInteractionInterceptor.disableUiInteraction();
        mCoreInterface.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.main_content_container, DebugMenuTestToolsFragment.newInstance(), DebugMenuTestToolsFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void openToggleFeatures() {
        // Same replace pattern, showing the feature-toggle page.
        UiInteractionInterceptor.disableUiInteraction();
        mCoreInterface.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.main_content_container, DebugMenuToggleFeaturesFragment.newInstance(), DebugMenuToggleFeaturesFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void openLogConsole() {
        // Same replace pattern, showing the log console page.
        UiInteractionInterceptor.disableUiInteraction();
        mCoreInterface.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.main_content_container, DebugMenuLogConsoleFragment.newInstance(), DebugMenuLogConsoleFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void openFridayTechs() {
        // Same replace pattern as the other sub-pages.
        UiInteractionInterceptor.disableUiInteraction();
        mCoreInterface.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.main_content_container, DebugMenuFridayTechsFragment.newInstance(), DebugMenuFridayTechsFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void startGpsPlayer() {
        // Removes the fragment currently in the main container, then hands over to the core
        // interface to open the GPS player. UI interaction is not disabled here.
        mCoreInterface.getSupportFragmentManager().beginTransaction()
                .remove(mCoreInterface.getSupportFragmentManager().findFragmentById(R.id.main_content_container))
                .commitAllowingStateLoss();
        mCoreInterface.openGpsPlayer();
    }

    @Override
    public void openDataXYPoints() {
        // Opens a separate activity rather than a fragment, using the content container's context,
        // so UI interaction is left untouched.
        Context context = mCoreInterface.getContentContainer().getContext();
        final Intent intent = new Intent(context, DataXYDebugPointsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void openDeviceDetails() {
        // Same replace pattern, showing the device details page.
        UiInteractionInterceptor.disableUiInteraction();
        mCoreInterface.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.main_content_container, DebugMenuDeviceFragment.newInstance(), DebugMenuDeviceFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void openApplicationDetails() {
        // Same replace pattern, showing the application details page.
        UiInteractionInterceptor.disableUiInteraction();
        mCoreInterface.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.main_content_container, DebugMenuApplicationFragment.newInstance(), DebugMenuApplicationFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void openGPSDetails() {
        // Same replace pattern, showing DebugMenuGPSFragment.
        UiInteractionInterceptor.disableUiInteraction();
        mCoreInterface.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.main_content_container, DebugMenuGPSFragment.newInstance(), DebugMenuGPSFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void openPlatformDetails() {
        // Same replace pattern, showing DebugMenuPlatformFragment.
        UiInteractionInterceptor.disableUiInteraction();
        mCoreInterface.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.main_content_container, DebugMenuPlatformFragment.newInstance(), DebugMenuPlatformFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void openKubernetesUrlDetails(KubernetesJsonStore.Service service, List<KubernetesItemJson> kubernetesItemJsonList) {
        // The selected service and its item list are passed into the new page's factory method;
        // otherwise this is the same replace pattern.
        UiInteractionInterceptor.disableUiInteraction();
        mCoreInterface.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.main_content_container, DebugMenuKubernetesUrlFragment.newInstance(service, kubernetesItemJsonList), DebugMenuKubernetesUrlFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void manageMapDisplay(boolean restoreReceiver, boolean isLandscape, boolean initialAndForegroundPage) {
        // Do nothing
    }

    @Override
    public void prepareInterfaceDisplay(FragmentTransaction fragmentTransaction, @Nullable TransverseDataHolder requestDatas) {
        // Looks up a fragment tagged with DebugMenuGPSFragment's class name. If one is found, it
        // only rebinds this manager as its listener and adds nothing to the transaction. Otherwise
        // the menu fragment is attached in the caller's transaction.
        currentFragment = (CalvevelBasePageFragment) mCoreInterface.getSupportFragmentManager().findFragmentByTag(DebugMenuGPSFragment.class.getName());
        if (currentFragment != null) {
            currentFragment.setListener(this);
        } else {
            attachDebugMenuFragment(fragmentTransaction);
        }
    }

    @Override
    public void prepareInterfaceClear(FragmentTransaction fragmentTransaction, boolean leaveContextual) {
        // Removes whichever page fragment was last recorded in currentFragment, as part of the
        // caller's transaction.
        fragmentTransaction.remove(currentFragment);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Do nothing
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Do nothing
    }

    @Override
    public void onOrientationChanged() {
        // Do nothing
    }

    @Override
    public void onLocationPermissionResult(int resultCode) {
        // Do nothing
    }

    @Override
    public void onMapReady(MapFragment mapFragment) {
        // Do nothing as we don't need to do anything once map is ready
    }

    @Override
    public void getDescriptionForCrash(StringBuilder stringBuilder) {
        // Do nothing
    }

    @Override
    public void onArrivalReachedOutSideGPS() {
        // Do Nothing
    }

    private void showDebugMenu() {
        // Unlike prepareInterfaceDisplay, this builds and commits its own transaction, so it works
        // outside the page display flow, e.g. on back press.
        FragmentManager fragmentManager = mCoreInterface.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        attachDebugMenuFragment(transaction);
        transaction.commitAllowingStateLoss();
    }

    private DebugMenuFragment findDebugMenuFragment() {
        FragmentManager fragmentManager = mCoreInterface.getSupportFragmentManager();
        // Returns null when no fragment carries the menu's tag. The cast relies on that tag being
        // used only for DebugMenuFragment.
        return (DebugMenuFragment) fragmentManager.findFragmentByTag(DebugMenuFragment.class.getName());
    }

    private void attachDebugMenuFragment(FragmentTransaction transaction) {
        // Interaction is disabled first; the menu fragment's own onDisplayed is expected to
        // re-enable it.
        UiInteractionInterceptor.disableUiInteraction();
        currentFragment = findDebugMenuFragment();
        // A menu fragment that exists and isn't being removed is reused and only gets this manager
        // as its listener, leaving the transaction empty. A missing or removing one is replaced by
        // a new instance that enters from the right with no exit animation.
        if (currentFragment != null && !currentFragment.isRemoving()) {
            currentFragment.setListener(this);
        } else {
            currentFragment = DebugMenuFragment.newInstance();
            transaction.setCustomAnimations(R.anim.cui_enter_from_right, 0)
                    .replace(R.id.main_content_container, currentFragment, DebugMenuFragment.class.getName());
        }
    }
}
