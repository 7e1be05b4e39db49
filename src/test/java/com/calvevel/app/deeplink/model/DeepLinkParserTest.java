/*
 * Parses link strings straight through DeepLinkParser.parse and checks the class of the link it
 * returns and the fields read from it, plus null for a link whose path or host it does not know.
 */
package com.calvevel.app.deeplink.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvevel.app.useraccount.data.CalvevelFavoriteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkParserTest {

    @Test
    public void appLinksParseToTheirKind() {
        // An app-scheme link gives a GPS link whose transport stays as written and whose arrival
        // comes from the two coordinates.
        GpsDeepLink gps = (GpsDeepLink) DeepLinkParser.parse("calvevel://fr.calvevel.com/gps/voiture/48.85,2.35");
        assertEquals("voiture", gps.getTransport());
        assertEquals(48.85, gps.getArrival().getAddressLatLng().getLatitude(), 1e-9);

        FavoriteDeepLink favorite = (FavoriteDeepLink) DeepLinkParser.parse("https://fr.calvevel.com/favorite/home");
        assertEquals(CalvevelFavoriteType.HOME, favorite.getFavoriteType());

        // The recette host is accepted as well; the uuid is the path segment and the xtor value
        // "AD-1" is read from the fragment after #.
        PoiDeepLink poi = (PoiDeepLink) DeepLinkParser.parse("https://fr.calvevelrecette.com/poi/abc#xtor=AD-1");
        assertEquals("abc", poi.getUuid());
        assertEquals("AD-1", poi.getXtor());

        assertTrue(DeepLinkParser.parse("https://fr.calvevel.com/cmp-vendors") instanceof WebViewDeepLink);
    }

    @Test
    public void unknownPathOrHostGivesNoLink() {
        // An unknown path on a known host and a known path on another host both give null.
        assertNull(DeepLinkParser.parse("https://fr.calvevel.com/inconnu"));
        assertNull(DeepLinkParser.parse("https://fr.example.com/favorite/home"));
    }
}
