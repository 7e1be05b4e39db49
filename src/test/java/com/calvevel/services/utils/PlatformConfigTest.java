/*
 * Checks how PlatformConfig picks its URLs. A platform name stored through PlatformPrefs is taken
 * up by initialize. A Custom override stays in force across a later initialize, while URLs it
 * leaves unchanged still come from the stored platform. Naming a platform stores it and drops the
 * override.
 */
package com.calvevel.services.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calvevel.utils.PlatformPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedPlatformIsUsedAndACustomOverrideOutlivesInitialize() {
        PlatformPrefs.getInstance(context).savePlatform("SNAP");
        PlatformConfig.initialize(context);
        assertEquals(Snap.INSTANCE.getUrlInventory(), PlatformConfig.getUrlInventory());

        // The override starts from the active platform, so it still gives the SNAP rubrics URL
        // checked below.
        final Custom custom = PlatformConfig.preparePlatformOverride();
        custom.setUrlInventory("http://127.0.0.1:1/inventory");
        PlatformConfig.overridePlatform(custom);
        PlatformConfig.initialize(context);
        assertEquals("http://127.0.0.1:1/inventory", PlatformConfig.getUrlInventory());
        assertEquals(Snap.INSTANCE.getUrlRubrics(), PlatformConfig.getUrlRubrics());
    }

    @Test
    public void switchingPlatformStoresItAndDropsTheOverride() {
        PlatformConfig.overridePlatform(new Custom(Prod.INSTANCE));
        PlatformConfig.overridePlatform(context, "RECETTE");
        assertEquals("RECETTE", PlatformConfig.getPlatform(context));
        assertEquals(Recette.INSTANCE.getUrlSuggestion(), PlatformConfig.getUrlSuggestion());
    }
}
