package com.calvevel.app.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.calvevel.app.AppStart;
import com.calvevel.app.CoreActivity;
import com.calvevel.app.PlayServicesShadow;
import com.calvevel.app.common.CalvevelBasePageManager.PAGE;
import com.calvevel.common.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home hash link moves the map to its box and zoom, and the launch's tracking on the user's position does not pull
 * it back.
 * Apart from DeepLinksTest so that it starts first in its process, with the position it gives.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = PlayServicesShadow.class)
public class HomeHashLinkTest {

    /** The map's camera on the box N4.8,45.7,4.9,45.8 at the zoom 12 of the links. */
    static boolean cameraOnTheLinksBox(CoreActivity activity) {
        LatLng center = activity.getMapFragment().getCenter();
        return center.getLatitude() > 45.69 && center.getLatitude() < 45.81 && center.getLongitude() > 4.79 && center.getLongitude() < 4.91
                && Math.abs(activity.getMapFragment().getZoom() - 12) < 0.01;
    }

    @Test
    public void homeHashMovesTheMap() {
        AppStart.locateAt(48.85, 2.35);
        CoreActivity activity = AppStart.coreActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://fr.calvevel.com/#/M2/THome/N4.8,45.7,4.9,45.8/Z12")));
        assertTrue(AppStart.runUntil(() -> cameraOnTheLinksBox(activity)));
        AppStart.runFor(AppStart.FIRST_SCREEN);
        assertTrue(cameraOnTheLinksBox(activity));
        assertEquals(PAGE.HOME, activity.getCurrentPage().getPage());
    }
}
