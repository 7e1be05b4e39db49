/*
 * Builds a bus route holding one section with a single LineString feature coloured #FFFFFF. It
 * wraps the route in a map section and a polyline, and checks that the first polyline option gets
 * that colour.
 */
package com.calvevel.map;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.calvevel.webservices.resource.json.geojson.CalvevelFeature;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathSection;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CalvevelPolylineTest {

    @Test
    public void aLineTheServerColorsWhiteIsDrawnWhite() throws Exception {
        CalvevelFeature feature = new CalvevelFeature(new JSONObject("{\"type\":\"Feature\",\"properties\":{\"color\":\"#FFFFFF\"},"
                + "\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[2.3,48.8],[2.4,48.9]]}}"));
        // Apart from the zero and the one-feature list, every argument is null.
        CalvevelMultiPathSection section = new CalvevelMultiPathSection(null, 0, null, null, null, null, null, null, null,
                Collections.singletonList(feature));
        // Mode "bus" with the one section; the other fields are null or 0.
        CalvevelMultiPathRoute route = new CalvevelMultiPathRoute("bus", null, null, null, null, Collections.singletonList(section), 0, 0);
        CalvevelPolyline polyline = new CalvevelPolyline.Builder().addSection(new CalvevelSection.Builder(route).build()).build();
        // Color.WHITE is the opaque form of #FFFFFF.
        assertEquals(Color.WHITE, polyline.getPolylineOptions().get(0).getColor());
    }
}
