package com.calvevel.panoramic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.calvevel.common.model.LatLng;
import com.calvevel.map.CalvevelMapFragmentTest;
import com.calvevel.panoramic.model.PanoramicGsonParser;
import com.calvevel.services.requests.CalvevelWebServiceManager;
import com.calvevel.services.utils.PlatformConfig;
import com.fenvaro.Cube;
import com.fenvaro.PanoramicRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PanoramicViewTest {

    @Test
    public void loadsTheNearestPanoramaAndAsksItsCubeTiles() throws Exception {
        LocalServer server = LocalServer.start(0);
        try {
            PlatformConfig.overridePlatform(server.platform());
            // As the app does at its start.
            CalvevelWebServiceManager.Companion.initialize(RuntimeEnvironment.getApplication());
            Activity activity = Robolectric.setupActivity(Activity.class);
            PanoramicView view = new PanoramicView(activity);
            activity.setContentView(view);
            view.displayOutdoor(new LatLng(48.8504, 2.3502), "offline");
            PanoramicRenderer renderer = view.surfaceView.renderer;
            CalvevelMapFragmentTest.waitFor(() -> renderer.pendingCube != null || renderer.displayedCube != null);

            assertEquals("48.850_2.350", view.descriptor.getId());
            Cube cube = renderer.pendingCube != null ? renderer.pendingCube : renderer.displayedCube;
            assertEquals(Cube.Face.values().length, cube.levels.get(0).size());
            assertEquals(0, cube.levels.get(0).get(0).position.getLevel());
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusesADescriptorAnswerThatIsNotOneElement() {
        try {
            PanoramicGsonParser.parseDescriptor("[]");
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("0"));
        }
    }
}
