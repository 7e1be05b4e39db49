package com.calvevel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;

import com.calvevel.PlatformConfig;
import com.calvevel.geo.GeoPoint;
import com.calvevel.resource.ResourceManagerTest;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** The legacy raster map against the local server of the "local" platform. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        server = ResourceManagerTest.startOnLocalPlatform(context, PlatformConfig::getUrlTile);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheTilesOfItsCentreAndZoomWithItsMarkers() throws InterruptedException {
        final Set<String> copyrights = new HashSet<>();
        final MapView mapView = new MapView(RuntimeEnvironment.getApplication()) {
            @Override
            public void setCopyright(Set<String> shown) {
                copyrights.addAll(shown);
                super.setCopyright(shown);
            }
        };
        final GeoPoint center = new GeoPoint(4.85, 45.75);
        mapView.getController().setState(center, 9);
        final GradientDrawable pin = new GradientDrawable();
        pin.setSize(20, 30);
        mapView.addOverlay(new Marker(center, pin, 10, 30));
        mapView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 480, 800);

        // The slab of 384 pixels under the centre, at zoom 9 (3^9 slabs a side), as the server numbers it.
        final String centreTile = "tile 9/" + (int) (center.normalizedX * 19683) + "/" + (int) (center.normalizedY * 19683);
        final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 500 && !copyrights.toString().contains(centreTile); i++) {
            mapView.draw(canvas);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(copyrights + " lacks " + centreTile, copyrights.toString().contains(centreTile));
        for (String copyright : copyrights) {
            assertTrue(copyright, copyright.contains("tile 9/"));
        }

        // the marker's anchor stands on its point, which the centre puts at the map's hotspot
        final PointF point = mapView.getProjection().toPixels(center, null);
        assertEquals(mapView.mMap.getHotspotX(), point.x, 1);
        assertEquals(new Rect((int) point.x - 10, (int) point.y - 30, (int) point.x + 10, (int) point.y), pin.getBounds());
    }
}
