/*
 * Checks that the consent helper governs stat hits and that its preference screen stores each
 * choice, against a local server whose handler records stat hits. Before each test, WorkManager is
 * set up once per process, and consent is initialized with a callback that starts the stats
 * wrapper. The first test sends a display stat while consent is refused and a click stat after it
 * is accepted. It expects only the click stat to reach the log. The second test sets the
 * preference switches by position, saves, and checks each resulting flag and that the screen has
 * closed.
 */
package com.calvevel.app.util.didomi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.calvevel.app.R;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.stats.StatsWrapper;
import com.calvevel.services.utils.PlatformConfig;
import com.pellenia.DataXYHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import kotlin.Unit;
import localserver.LocalServerRule;
import localserver.MyTripsHandler;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ConsentTest {
    @Rule
    public final LocalServerRule localServer = new LocalServerRule();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        try {
            // An empty configuration; a second test in the same process lands in the catch below.
            WorkManager.initialize(app, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
            // WorkManager is one per process.
        }
        // As the application starts: stats start from the consent helper's callback.
        DidomiHelper.INSTANCE.initialize(app, () -> {
            StatsWrapper.INSTANCE.initialize(app, PlatformConfig.getUrlLog(), "1");
            return Unit.INSTANCE;
        });
    }

    /**
     * Matches the substring "tag=" plus the tag in any hit the server handler has recorded.
     */
    private static boolean hitReceived(String tag) {
        for (String hit : MyTripsHandler.STAT_HITS) {
            if (hit.contains("tag=" + tag)) return true;
        }
        return false;
    }

    /**
     * Polls up to 100 × 50 ms = 5 s, running the main looper on each pass so posted work proceeds;
     * on timeout it returns without failing, and the caller asserts afterwards.
     */
    private static void waitFor(String tag) throws InterruptedException {
        for (int i = 0; i < 100 && !hitReceived(tag); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void statsReachTheLogOnlyWhileConsentAllowsThem() throws Exception {
        // Refusal comes first, so the display stat below is expected to be dropped, not held back.
        DidomiHelper.INSTANCE.acceptConsent(false);
        new StatsBuilder().sendDisplayStat(R.id.home_page);
        // Runs the full 5 s here, since this hit is expected never to arrive.
        waitFor(StatsWrapper.PAGE_DECOUVERTE);
        assertFalse(hitReceived(StatsWrapper.PAGE_DECOUVERTE));

        // Once accepted, a new hit is sent; the one of the refused time never is.
        DidomiHelper.INSTANCE.acceptConsent(true);
        new StatsBuilder().sendClickStat(R.id.share_footer);
        waitFor(StatsWrapper.CLIC_PARTAGE_FOOTER);
        // Waits again for the display hit, giving a late send of it time to show before the
        // assertion below.
        waitFor(StatsWrapper.PAGE_DECOUVERTE);
        assertTrue(hitReceived(StatsWrapper.CLIC_PARTAGE_FOOTER));
        assertFalse(hitReceived(StatsWrapper.PAGE_DECOUVERTE));
    }

    @Test
    public void thePreferencesSaveEachChoiceAndApplyIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.cui_CalvevelTheme);
        Fragment[] shown = new Fragment[1];
        DidomiHelper.INSTANCE.showPreferences(activity, fragment -> {
            shown[0] = fragment;
            return Unit.INSTANCE;
        });
        ShadowLooper.idleMainLooper();
        // The switches are reached by child positions 1 to 4, so the checks below depend on the
        // order of the screen's layout.
        ViewGroup root = (ViewGroup) shown[0].requireView();
        // Services and statistics on, geolocation data off, this app on, partners off.
        ((SwitchCompat) root.getChildAt(1)).setChecked(true);
        ((SwitchCompat) root.getChildAt(2)).setChecked(false);
        ((SwitchCompat) root.getChildAt(3)).setChecked(true);
        ((SwitchCompat) root.getChildAt(4)).setChecked(false);
        root.findViewById(R.id.consent_save).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(DidomiHelper.INSTANCE.isMyTripsEnable());
        assertTrue(DidomiHelper.INSTANCE.isPrivacyDataUsageForStatAllowed());
        assertTrue(DataXYHelper.INSTANCE.isProfilingEnabled());
        assertFalse(DataXYHelper.INSTANCE.isDTSEnabled());
        assertFalse(DidomiHelper.INSTANCE.isVDEEnable());
        // Saving also removes the preferences fragment.
        assertFalse(shown[0].isAdded());
    }
}
