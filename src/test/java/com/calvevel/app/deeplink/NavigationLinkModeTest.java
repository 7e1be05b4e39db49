package com.calvevel.app.deeplink;

import android.content.Intent;
import android.net.Uri;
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

import static com.calvevel.app.pages.card.PoiCardActionsTest.drag;
import static com.calvevel.app.pages.card.PoiCardActionsTest.touch;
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
    public void navigationLinkOnFootSelectsAndGuidesOnFoot() throws InterruptedException {
        AppStart.locateAt(44.8397, -0.5779);
        CoreActivity activity = AppStart.coreActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=44.8497,-0.5779&mode=w")));
        assertTrue(AppStart.runUntil(() -> activity.getCurrentPage().getPage() == PAGE.MULTIPATH && RoutesDataHolder.INSTANCE.getAreAllRoutesLoaded()));
        MultiPathFragment results = ((MultiPathManager) activity.getCurrentPage()).getMultiPathFragment();
        assertEquals("walk", results.getSelectedRouteHolder().getTransportMode());

        // the user pulls the results up over the map and taps the walking route's guidance button
        RecyclerView list = results.requireView().findViewById(R.id.multipath_recycler_view);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        drag(list.getRootView(), at[0] + list.getWidth() / 2f, at[1] + 10, list.getTop() - 10);
        // and scrolls the list up to the rows under the first
        list.getLocationInWindow(at);
        drag(list.getRootView(), at[0] + list.getWidth() / 2f, at[1] + list.getHeight() - 10, 150);
        View guidance = null;
        for (int i = 0; guidance == null || guidance.getVisibility() != View.VISIBLE; i++) {
            guidance = list.getChildAt(i).findViewById(R.id.multipath_guidance_button);
        }
        touch(guidance);
        NavigationGPSViewModel navigation = new ViewModelProvider(activity).get(NavigationGPSViewModel.class);
        assertTrue(AppStart.runUntil(() -> navigation.getNavigationBegan() != null));
        assertEquals("walk", DirectionsModelsExKt.provider(navigation.getDirectionRoute().legs().get(0)));
        // no speed in km/h on foot
        assertEquals(View.INVISIBLE, activity.findViewById(com.calvevel.mappygps.R.id.gps_speed_layout).getVisibility());
    }
}
