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
import android.os.SystemClock;
import android.view.MotionEvent;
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
        // Starts the server and points the platform's tile URL at it; tearDown stops it.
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
        // A 20 × 30 pin with its anchor at (10, 30), the middle of its bottom edge.
        mapView.addOverlay(new Marker(center, pin, 10, 30));
        // Measured and laid out at 480 × 800, so the projection and the tiles have a size to work
        // with.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 480, 800);

        // The slab of 384 pixels under the centre, at zoom 9 (3^9 slabs a side), as the server numbers it.
        final String centreTile = "tile 9/" + (int) (center.normalizedX * 19683) + "/" + (int) (center.normalizedY * 19683);
        final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Up to 500 draws. Each draw can ask for tiles, and running the looper lets their results
        // post back.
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
        // Within one pixel.
        assertEquals(mapView.mMap.getHotspotX(), point.x, 1);
        // With the point at (x, y), the pin spans x − 10 to x + 10 across and y − 30 to y down, so
        // its anchor stands on the point.
        assertEquals(new Rect((int) point.x - 10, (int) point.y - 30, (int) point.x + 10, (int) point.y), pin.getBounds());
    }

    @Test
    public void aDragThatTheSystemCancelsStillMovesTheMapAndEndsItsScroll() {
        final MapView mapView = new MapView(RuntimeEnvironment.getApplication());
        final GeoPoint center = new GeoPoint(4.85, 45.75);
        mapView.getController().setState(center, 9);
        mapView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 480, 800);
        // Counts onEnd calls; an array, because the anonymous listener can only capture final
        // locals.
        final int[] ends = {0};
        mapView.addOnScrollListener(new MapView.OnScrollListener() {
            @Override
            public void onStart(boolean animated) {
            }

            @Override
            public void onEnd(boolean animated) {
                ends[0]++;
            }
        });

        // the finger drags the map 100 pixels to the right, then the system takes the touch back
        final long down = SystemClock.uptimeMillis();
        // Down at the middle of the view, (240, 400).
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 240, 400, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves 20 px apart, taking x from 260 to 340.
            mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 240 + i * 20, 400, 0));
        }
        // A cancel at x 340, 100 px from the start, takes the place of an up.
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_CANCEL, 340, 400, 0));

        // the scroll ends, and the map keeps the place dragged under its centre (west of the old one)
        assertEquals(1, ends[0]);
        assertTrue(mapView.getController().getCenter().longitude < center.longitude);
    }
}
