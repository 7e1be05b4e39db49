package com.calvevel.app.pages.card.panoramic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvevel.common.model.LatLng;
import com.calvevel.map.CalvevelMapFragmentTest;
import com.calvevel.panoramic.model.PanoramicAddress;
import com.calvevel.services.requests.CalvevelWebServiceManager;
import com.fenvaro.Cube;
import com.fenvaro.PanoramicRenderer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class PanoramicActivityTest {
    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    @Test
    public void opensThePanoramaOfAPlaceWithItsDescriptorPlaceAndCubeTiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As the app does at its start.
        CalvevelWebServiceManager.Companion.initialize(app);
        PanoramicActivity activity = Robolectric.buildActivity(PanoramicActivity.class,
                PanoramicActivity.getOutdoorIntent(app, new LatLng(48.8504, 2.3502), true)).setup().get();
        PanoramicRenderer renderer = activity.panoramicView.surfaceView.renderer;
        // GL draws nothing here, so the job runs up to the renderer holding the cube's tiles.
        CalvevelMapFragmentTest.waitFor(() -> renderer.pendingCube != null || renderer.displayedCube != null);

        assertEquals("48.850_2.350", activity.panoramicView.descriptor.getId());
        // the place its description lines show once the cube is drawn
        PanoramicAddress address = activity.panoramicView.descriptor.getAddress();
        assertTrue(!address.getWay().isEmpty());
        assertEquals("75000 Paris", address.getZipCode() + " " + address.getCity());
        Cube cube = renderer.pendingCube != null ? renderer.pendingCube : renderer.displayedCube;
        assertEquals(Cube.Face.values().length, cube.levels.get(0).size());
        assertEquals(0, cube.levels.get(0).get(0).position.getLevel());
    }
}
