package com.calvevel.app.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevel.app.AppStart;
import com.calvevel.app.CoreActivity;
import com.calvevel.app.PlayServicesShadow;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageManager.PAGE;
import com.calvevel.app.gps.RouteGuidanceTest;
import com.calvevel.app.pages.multipath.MultiPathFragment;
import com.calvevel.app.pages.multipath.manager.MultiPathManager;
import com.calvevel.app.routes.RoutesDataHolder;
import com.calvevel.mappygps.viewmodel.navigation.NavigationGPSViewModel;
import com.mapbox.api.directions.v5.models.DirectionsModelsExKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A navigation link's travel mode: the route results open on it and its guidance goes in it. In a class of its own:
 * the guidance it starts leaves the process's map where it guided, which the other links' tests don't expect.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {PlayServicesShadow.class, RouteGuidanceTest.FusedLocationShadow.class})
public class NavigationLinkModeTest {

    @Test
    public void navigationLinkOnFootSelectsAndGuidesOnFoot() {
        AppStart.locateAt(44.8397, -0.5779);
        CoreActivity activity = AppStart.coreActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=44.8497,-0.5779&mode=w")));
        assertTrue(AppStart.runUntil(() -> activity.getCurrentPage().getPage() == PAGE.MULTIPATH && RoutesDataHolder.INSTANCE.getAreAllRoutesLoaded()));
        MultiPathFragment results = ((MultiPathManager) activity.getCurrentPage()).getMultiPathFragment();
        assertEquals("walk", results.getSelectedRouteHolder().getTransportMode());

        // the user pulls the results up over the map and taps the walking route's guidance button
        RecyclerView list = results.requireView().findViewById(R.id.multipath_recycler_view);
        View sheet = (View) list.getParent();
        touch(sheet, list, 10, 10 - list.getTop());
        // and scrolls the list up to the rows under the first
        touch(sheet, list, list.getHeight() - 10, -150);
        View guidance = null;
        for (int i = 0; guidance == null || guidance.getVisibility() != View.VISIBLE; i++) {
            guidance = list.getChildAt(i).findViewById(R.id.multipath_guidance_button);
        }
        touch(sheet, guidance, guidance.getHeight() / 2, 0);
        NavigationGPSViewModel navigation = new ViewModelProvider(activity).get(NavigationGPSViewModel.class);
        assertTrue(AppStart.runUntil(() -> navigation.getNavigationBegan() != null));
        assertEquals("walk", DirectionsModelsExKt.provider(navigation.getDirectionRoute().legs().get(0)));
        // no speed in km/h on foot
        assertEquals(View.INVISIBLE, activity.findViewById(com.calvevel.mappygps.R.id.gps_speed_layout).getVisibility());
    }

    /**
     * A finger on the results' sheet: down at the view's centre line, dy pixels below its top, moved by lift pixels
     * (0: a tap), then up.
     */
    private static void touch(View sheet, View view, int dy, int lift) {
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        sheet.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + dy;
        AppStart.runFor(Duration.ofMillis(300));
        long down = SystemClock.uptimeMillis();
        sheet.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; lift != 0 && i <= 10; i++) {
            sheet.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, y + lift * i / 10f, 0));
        }
        sheet.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, x, y + lift, 0));
        AppStart.runFor(Duration.ofSeconds(1));
    }
}
