package com.calvevel.app.pages.card.panoramic;

import static com.calvevel.app.pages.home.HomeSearchTest.searchFromHome;
import static com.calvevel.app.pages.home.HomeSearchTest.tap;
import static com.calvevel.app.pages.home.HomeSearchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calvevel.app.CoreActivity;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageManager;
import com.fenvaro.Cube;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A street's panorama from its address card: the card's preview, once loaded, opens it, and it loads its cube's tiles
 * and its point's place.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PanoramicActivityTest {

    @Test
    public void anAddressCardsPreviewOpensItsPanoramaWithItsTiles() throws Exception {
        CoreActivity activity = searchFromHome("1 place Bellecour, Lyon");
        tap(activity.findViewById(R.id.search_header_action_list));
        waitFor(() -> activity.findViewById(R.id.poi_list) != null);
        // the ad banner's header, then the address (a town alone has no panorama)
        ((ListView) activity.findViewById(R.id.poi_list)).performItemClick(null, 1, 1);
        waitFor(() -> activity.getCurrentPage().getPage() == CalvevelBasePageManager.PAGE.CARD
                && activity.findViewById(R.id.block_panoramic_container) != null);

        // the preview takes taps once its image has arrived
        View preview = activity.findViewById(R.id.block_panoramic_container);
        waitFor(preview::hasOnClickListeners);
        tap(preview);
        Intent outdoor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PanoramicActivity.class.getName(), outdoor.getComponent().getClassName());

        // GL draws nothing here: the panorama leaves its loading overlay with the cube's tiles loaded
        PanoramicActivity panorama = Robolectric.buildActivity(PanoramicActivity.class, outdoor).setup().get();
        waitFor(() -> panorama.overlayView.getVisibility() == View.GONE);
        assertEquals("45.762_4.833", panorama.panoramicView.descriptor.getId());
        // its description lines give the point's place
        assertTrue(panorama.descriptionLine1.getText().length() > 0);
        assertEquals("69000 Lyon", panorama.descriptionLine2.getText().toString());
        Cube cube = panorama.panoramicView.surfaceView.renderer.displayedCube;
        assertEquals(Cube.Face.values().length, cube.levels.get(0).size());
        assertTrue(cube.levels.get(0).stream().allMatch(square -> square.bitmap != null));
    }
}
