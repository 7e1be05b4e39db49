package com.calvevel.app.pages.home.personalize;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevel.account.model.Favorite;
import com.calvevel.account.model.Preferences;
import com.calvevel.app.AppStart;
import com.calvevel.app.CoreActivity;
import com.calvevel.app.CoreActivityJobsTest;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageManager;
import com.calvevel.app.useraccount.AuthViewModel;

import org.junit.Test;
import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static com.calvevel.app.pages.home.HomeSearchTest.tap;
import static com.calvevel.app.pages.home.HomeSearchTest.texts;
import static com.calvevel.app.pages.home.HomeSearchTest.waitFor;
import static com.calvevel.app.pages.home.footer.HomeTabsFooterTest.value;
import static org.junit.Assert.assertEquals;

/** Personalize home, opened from the Live tab: the account's addresses, and a favourite mode sent to the account server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PersonalizedHomeTest {

    @Test
    public void theChosenTransportModeBecomesTheAccountsFavouriteMode() throws Exception {
        CoreActivity activity = CoreActivityJobsTest.signedIn("Dora");
        AuthViewModel account = new ViewModelProvider(activity).get(AuthViewModel.class);
        value(account.createFavorite(new Favorite("", null, "Home", "1 rue A, Lyon", true, Favorite.Type.HOME)));

        tap(activity.findViewById(R.id.live_menu_personalize_container));
        // a tap made while the page was still settling is made again, as the user does
        waitFor(() -> activity.getCurrentPage().getPage() == CalvevelBasePageManager.PAGE.PERSONALIZE_HOME
                || !activity.findViewById(R.id.live_menu_personalize_container).performClick());
        waitFor(() -> activity.findViewById(R.id.home_personalize_home_address) != null);
        assertEquals("1 rue A, Lyon", ((TextView) activity.findViewById(R.id.home_personalize_home_address)).getText().toString());

        RecyclerView modes = activity.findViewById(R.id.home_personalize_transport_modes);
        waitFor(() -> modes.getAdapter().getItemCount() > 1 && modes.getChildCount() > 0);
        // the user scrolls the list of modes to the bike
        View bike = null;
        for (int i = 0; bike == null; i++) {
            modes.scrollToPosition(i);
            AppStart.runFor(Duration.ofMillis(300));
            for (int c = 0; c < modes.getChildCount(); c++) {
                bike = texts(modes.getChildAt(c)).contains("Vélo") ? modes.getChildAt(c) : bike;
            }
        }
        tap(bike);
        waitFor(() -> {
            Preferences preferences = value(account.fetchPreferences());
            return "velo".equals(preferences.getFavoriteMode());
        });
    }
}
