/*
 * Starts the app on its first screen, then checks two ways into the debug menu: the drawer's
 * footer entry stays hidden, and the page factory refuses to build the page.
 */
package com.calvevel.app.pages.debug;

import android.view.View;

import com.calvevel.app.AppStart;
import com.calvevel.app.CoreActivity;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageManager;
import com.calvevel.app.lateralmenu.LateralMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** This build is a release one: the drawer's footer hides the debug entry and no debug page can be made. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DebugMenuTest {

    @Test
    public void theDebugMenuStaysHiddenInARelease() {
        CoreActivity activity = AppStart.coreActivity(null);
        AppStart.runFor(AppStart.FIRST_SCREEN);
        // The drawer fragment is looked up by its tag, which is its class name, so the footer can
        // be read from its own view tree.
        View drawer = activity.getSupportFragmentManager().findFragmentByTag(LateralMenuFragment.class.getName()).getView();
        assertEquals(View.GONE, drawer.findViewById(R.id.green_screen_footer_debug).getVisibility());
        // Passing the DEBUG_MENU ordinal to the page factory is expected to throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> CalvevelBasePageManager.newInstance(
                CalvevelBasePageManager.PAGE.DEBUG_MENU.ordinal(), activity));
    }
}
