package com.calvevel.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.calvevel.app.common.CalvevelBasePageManager;
import com.calvevel.app.common.header.HeaderFragment;
import com.calvevel.app.common.onboarding.WelcomeMessageFragment;
import com.calvevel.app.pages.home.SplashHelper;
import com.calvevel.app.pages.home.footer.HomeTabsFooterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, then the onboarding (welcome, location permission), then the home page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = PlayServicesShadow.class)
public class CoreActivityStartTest {

    @Test
    public void splashThenWelcomeAndLocationThenHomePage() {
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

        // back on the home page closes the app: the activity finishes, then goes as the system ends it, its map
        // leaving the window with no error
        View screen = activity.getWindow().getDecorView();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
