package com.calvevel.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.calvevel.app.common.CalvevelBasePageManager;
import com.calvevel.app.common.header.HeaderFragment;
import com.calvevel.app.common.onboarding.WelcomeMessageFragment;
import com.calvevel.app.map.MapButtonsView;
import com.calvevel.app.map.PopupLocationHolder;
import com.calvevel.app.pages.home.SplashHelper;
import com.calvevel.app.pages.home.footer.HomeTabsFooterFragment;
import com.calvevel.map.CalvevelMarker;
import com.calvevel.map.MapControllerImpl;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static com.calvevel.app.pages.card.PoiCardActionsTest.drag;
import static com.calvevel.app.pages.card.PoiCardActionsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: splash, then the onboarding (welcome, location permission), then the home page, whose map takes a finger
 * beside its buttons (a long press gives the address there, a drag moves it) and whose buttons answer theirs; back
 * closes the address, then the app.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = PlayServicesShadow.class)
public class CoreActivityStartTest {

    @Test
    public void splashThenWelcomeAndLocationThenHomePage() throws InterruptedException {
        ActivityController<CoreActivity> controller = AppStart.coreActivityController(null);
        CoreActivity activity = controller.get();
        View content = activity.findViewById(R.id.main_content_container);
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(SplashHelper.isSplashScreenDisplayed(content));

        AppStart.runFor(AppStart.FIRST_SCREEN);
        assertFalse(SplashHelper.isSplashScreenDisplayed(content));
        assertNotNull(fragments.findFragmentByTag(WelcomeMessageFragment.class.getName()));

        activity.findViewById(R.id.welcome_message_positive).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        AppStart.runFor(Duration.ofSeconds(2));

        assertNull(fragments.findFragmentByTag(WelcomeMessageFragment.class.getName()));
        assertEquals(CalvevelBasePageManager.PAGE.HOME, activity.getCurrentPage().getPage());
        assertTrue(activity.getMapFragment().isMapFullyRendered());
        assertNotNull(fragments.findFragmentByTag(HeaderFragment.class.getName()).getView());
        assertNotNull(fragments.findFragmentByTag(HomeTabsFooterFragment.class.getName()).getView());

        // the device finds its place; a finger held on the map, left of the middle of what header and footer leave of it
        AppStart.locateAt(48.85, 2.35);
        AppStart.runFor(Duration.ofSeconds(2));
        View room = activity.findViewById(R.id.fragment_map_buttons_container);
        View screen = room.getRootView();
        float x = room.getWidth() / 4f, y = (room.getPaddingTop() + room.getHeight() - room.getPaddingBottom()) / 2f;
        LatLng pressed = ((MapControllerImpl) activity.getMapFragment().getMapController()).getMapboxMap()
                .getProjection().fromScreenLocation(new PointF(x, y));
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        AppStart.runFor(Duration.ofSeconds(1));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y, 0));
        // its popup, at that point, reads the address found there
        assertTrue(AppStart.runUntil(() -> {
            CalvevelMarker popup = activity.getLocationsMapManager().markerManager.popupMarker;
            return popup != null && popup.getPosition().getLatitude() == pressed.getLatitude()
                    && popup.getTag() instanceof PopupLocationHolder && !((PopupLocationHolder) popup.getTag()).mTitle.isEmpty();
        }));

        // a drag up moves the map up, south of where it stood
        double latitude = activity.getMapFragment().getCenter().getLatitude();
        drag(screen, x, y, 60);
        assertTrue(activity.getMapFragment().getCenter().getLatitude() < latitude - 1e-4);

        // the my-location button switches following
        MapButtonsView buttons = activity.getMapFragment().mapButtonsController;
        boolean following = buttons.myLocationButton.isSelected();
        touch(buttons.myLocationButton);
        assertEquals(!following, buttons.myLocationButton.isSelected());

        // the layers button shows the four layers, each of which a touch switches on with its word, and the close button
        touch(buttons.openLayerOptionsButton);
        View[] layers = {buttons.satelliteButton, buttons.transportsButton, buttons.trafficButton, buttons.bikePathButton};
        assertTrue(Arrays.stream(layers).allMatch(layer -> layer.getGlobalVisibleRect(new Rect())));
        int[] descriptions = {R.string.fragment_map_buttons_satellite_description, R.string.fragment_map_buttons_transports_description,
                R.string.fragment_map_buttons_traffic_description, R.string.fragment_map_buttons_bike_path_description};
        for (int i = 0; i < layers.length; i++) {
            touch(layers[i]);
            assertEquals(activity.getString(descriptions[i]),
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        }
        touch(buttons.closeLayerOptionsButton);
        assertFalse(buttons.optionsContainer.isShown());

        // back first closes the address's popup; back again on the bare home page closes the app: the activity
        // finishes, then goes as the system ends it, its map leaving the window with no error
        pressBack(screen);
        assertNull(activity.getLocationsMapManager().markerManager.popupMarker);
        pressBack(screen);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    /** The back key, through the window, a moment after the last touch's animation, as a user presses it. */
    public static void pressBack(View screen) throws InterruptedException {
        AppStart.settle();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
