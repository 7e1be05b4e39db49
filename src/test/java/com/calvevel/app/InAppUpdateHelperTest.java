/*
 * Checks which update flow the helper starts, depending on how long ago the installed package was
 * last updated. Each round backdates the package's lastUpdateTime, builds a new
 * FakeAppUpdateManager that reports an update, and puts it into the helper's static
 * appUpdateManager field by reflection. The fake then records which flow the helper opened. Both
 * rounds reuse one activity, so the test relies on the helper using whatever manager that field
 * holds when manageInAppUpdate is called.
 */
package com.calvevel.app;

import android.app.Application;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app update check of CoreActivity, against Play Core's own fake of the Play Store (put where the helper keeps
 * its manager, as the store app is not on Robolectric): flexible 2 to 6 months after the last update, immediate after.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InAppUpdateHelperTest {

    @Test
    public void updateIsOfferedFlexibleThenImmediateAsTheInstallAges() throws Exception {
        Application application = AppStart.application();
        CoreActivity activity = AppStart.coreActivity(null);

        // 90 days back falls in the flexible window, so only the fake's flexible confirmation
        // dialog may show.
        FakeAppUpdateManager store = storeAfterLastUpdate(application, 90);
        InAppUpdateHelper.manageInAppUpdate(activity);
        // One second on the main looper's clock lets the fake's update-info task complete and the
        // helper start a flow.
        AppStart.runFor(Duration.ofSeconds(1));
        assertTrue(store.isConfirmationDialogVisible());
        assertFalse(store.isImmediateFlowVisible());

        // A fresh fake replaces the first, so no flag from the flexible round carries over; 200
        // days back is past that window.
        store = storeAfterLastUpdate(application, 200);
        InAppUpdateHelper.manageInAppUpdate(activity);
        AppStart.runFor(Duration.ofSeconds(1));
        assertTrue(store.isImmediateFlowVisible());
    }

    private static FakeAppUpdateManager storeAfterLastUpdate(Application application, int days) throws Exception {
        // The age is measured from the wall clock: 90 days is 90 × 86 400 000 = 7 776 000 000 ms
        // before now.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .lastUpdateTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        FakeAppUpdateManager store = new FakeAppUpdateManager(application);
        store.setUpdateAvailable(22040412);
        // The field is static, hence set(null, ...); if it is renamed, getDeclaredField throws
        // NoSuchFieldException and the test errors.
        Field manager = InAppUpdateHelper.class.getDeclaredField("appUpdateManager");
        manager.setAccessible(true);
        manager.set(null, store);
        return store;
    }
}
