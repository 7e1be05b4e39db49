/*
 * Checks the search history kept through CalvevelProviderHelper on the Robolectric application:
 * saving searches, matching them by typed text, listing and clearing them, and marking the typed
 * word in a match's label.
 */
package com.calvevel.app.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calvevel.webservices.resource.json.Suggestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalvevelProviderTest {

    @Test
    public void storesSearchesSuggestsThemByPrefixAndClears() {
        Context context = RuntimeEnvironment.getApplication();
        CalvevelProviderHelper.addSearch(context, Suggestion.Type.poi, "Tour Eiffel\nParis", null, 48.858, 2.294);
        CalvevelProviderHelper.addSearch(context, Suggestion.Type.address, "Rue de Rivoli\nParis", null, 48.86, 2.34);

        // The lower-case "tour eif" still finds "Tour Eiffel", so the match ignores case, and the
        // Rivoli entry is left out.
        List<Suggestion> matches = CalvevelProviderHelper.getSearchMatchAddressAndName(context, "tour eif", true);
        assertEquals(1, matches.size());
        assertEquals(Suggestion.Type.poi, matches.get(0).getHistType());
        assertEquals(48.858, matches.get(0).getLatitude(), 1e-9);
        // The full list holds both entries, the one that matched and the one that did not.
        assertEquals(2, CalvevelProviderHelper.getAllSuggestionsList(context, true).size());

        // removeAllSearch returns the count of entries it deleted, here the two added above.
        assertEquals(2, CalvevelProviderHelper.removeAllSearch(context));
        assertEquals(0, CalvevelProviderHelper.getSearchEntriesCount(context));
    }

    @Test
    public void aSearchedPlaceIsSuggestedWithTheTypedWordInItalics() {
        Context context = RuntimeEnvironment.getApplication();
        CalvevelProviderHelper.addSearch(context, Suggestion.Type.poi, "Sacré-Cœur de Montmartre\nParis", null, 48.886, 2.343);

        List<Suggestion> matches = CalvevelProviderHelper.getSearchMatchAddressAndName(context, "montmartre", true);
        // The label is the text before the newline, with the typed word wrapped in em tags in its
        // stored case, "Montmartre" rather than "montmartre".
        assertEquals("Sacré-Cœur de <em>Montmartre</em>", matches.get(0).getLabels().get(0));
    }
}
