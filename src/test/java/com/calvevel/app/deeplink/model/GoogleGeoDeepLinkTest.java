/*
 * Builds GoogleGeoDeepLink from geo URIs and checks the position, the q query, the label in
 * parentheses and the zoom, then how zero coordinates, a zoom that is not a number and empty
 * parameters are handled.
 */
package com.calvevel.app.deeplink.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleGeoDeepLinkTest {

    @Test
    public void geoLinkGivesPositionQueryLabelAndZoom() {
        // The label in parentheses is percent-encoded UTF-8 and comes back decoded as "Café",
        // while the query keeps only the part before the parentheses.
        String link = "geo:48.85,2.35?q=48.85,2.35(Caf%C3%A9)&z=12";
        assertTrue(GoogleGeoDeepLink.Companion.isGoogleGeoDeepLink(link));
        GoogleGeoDeepLink deepLink = new GoogleGeoDeepLink(link);
        assertEquals(48.85, deepLink.getLatLng().getLatitude(), 1e-9);
        assertEquals(2.35, deepLink.getLatLng().getLongitude(), 1e-9);
        assertEquals("48.85,2.35", deepLink.getQuery());
        assertEquals("Café", deepLink.getLabel());
        assertEquals(12.0, deepLink.getZoom(), 1e-9);
        assertEquals(DeepLink.GOOGLE_GEO, deepLink.getType());
    }

    @Test
    public void zeroCoordinateLeavesPositionToTheQuery() {
        // A 0,0 position gives a null LatLng, leaving the place to the query "Paris", and the
        // non-numeric zoom gives null instead of an exception.
        GoogleGeoDeepLink deepLink = new GoogleGeoDeepLink("geo:0,0?q=Paris&z=abc");
        assertNull(deepLink.getLatLng());
        assertEquals("Paris", deepLink.getQuery());
        assertNull(deepLink.getZoom());
    }

    @Test
    public void anEmptyParameterIsSkipped() {
        // The doubled and the trailing & make empty parameters, which are skipped while q and z
        // are still read.
        GoogleGeoDeepLink deepLink = new GoogleGeoDeepLink("geo:48.85,2.35?q=Paris&&z=12&");
        assertEquals("Paris", deepLink.getQuery());
        assertEquals(12.0, deepLink.getZoom(), 1e-9);
    }
}
