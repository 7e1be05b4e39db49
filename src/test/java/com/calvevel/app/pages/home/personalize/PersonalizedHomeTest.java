package com.calvevel.app.pages.home.personalize;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevel.account.model.Favorite;
import com.calvevel.account.model.Preferences;
import com.calvevel.app.AppStart;
import com.calvevel.app.CoreActivity;
import com.calvevel.app.CoreActivityJobsTest;
import com.calvevel.app.PlayServicesShadow;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageManager;
import com.calvevel.app.pages.home.footer.live.AddressState;
import com.calvevel.app.pages.home.footer.live.LiveMenuItemView;
import com.calvevel.app.useraccount.AuthViewModel;

import org.junit.Test;
import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import static com.calvevel.app.pages.card.PoiCardActionsTest.dragUntilShown;
import static com.calvevel.app.pages.card.PoiCardActionsTest.touch;
import static com.calvevel.app.pages.home.HomeSearchTest.texts;
import static com.calvevel.app.pages.home.HomeSearchTest.waitFor;
import static com.calvevel.app.pages.home.footer.HomeTabsFooterTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Personalize home, opened from the Live tab: the account's addresses, and a favourite mode sent to the account server and shown as chosen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = PlayServicesShadow.class)
public class PersonalizedHomeTest {

    @Test
    public void theChosenTransportModeBecomesTheAccountsFavouriteMode() throws Exception {
        AppStart.locateAt(48.8566, 2.3522);
        CoreActivity activity = CoreActivityJobsTest.signedIn("Dora");
        AuthViewModel account = new ViewModelProvider(activity).get(AuthViewModel.class);
        value(account.createFavorite(new Favorite("", null, "Home", "1 rue A, Lyon", true, Favorite.Type.HOME)));

        // once the Live tab's home card shows its travel time, the user drags the footer up until the tab's link is on
        // screen, and touches it
        RecyclerView cards = activity.findViewById(R.id.live_menu_home_work);
        waitFor(() -> cards.getChildCount() > 0 && ((LiveMenuItemView) cards.getChildAt(0)).getCurrentState() instanceof AddressState);
        touch(dragUntilShown(activity.findViewById(R.id.core_footer_tabs_container), R.id.live_menu_personalize_container));
        waitFor(() -> activity.getCurrentPage().getPage() == CalvevelBasePageManager.PAGE.PERSONALIZE_HOME);
        waitFor(() -> activity.findViewById(R.id.home_personalize_home_address) != null);
        assertEquals("1 rue A, Lyon", ((TextView) activity.findViewById(R.id.home_personalize_home_address)).getText().toString());

        RecyclerView modes = activity.findViewById(R.id.home_personalize_transport_modes);
        waitFor(() -> modes.getAdapter().getItemCount() > 1 && modes.getChildCount() > 0);
        // the user scrolls the list of modes to the bike
        View bike = scrollTo(modes, "Vélo");
        // each mode shows its label and its icon, apart from the mode before it
        int end = 0;
        for (int c = 0; c < modes.getChildCount(); c++) {
            TextView label = modes.getChildAt(c).findViewById(R.id.item_multipath_route_mode_label);
            ImageView icon = modes.getChildAt(c).findViewById(R.id.item_multipath_route_mode_icon);
            int[] l = new int[2];
            int[] i = new int[2];
            label.getLocationOnScreen(l);
            icon.getLocationOnScreen(i);
            assertTrue(label.getText() + " apart, with its icon", label.length() > 0 && icon.isShown()
                    && icon.getDrawable() != null && icon.getDrawable().getIntrinsicWidth() > 0
                    && (c == 0 || Math.min(l[0], i[0]) - end >= 8 * label.getResources().getDisplayMetrics().density));
            end = Math.max(l[0] + label.getWidth(), i[0] + icon.getWidth());
        }
        touch(bike);
        waitFor(() -> {
            Preferences preferences = value(account.fetchPreferences());
            return "velo".equals(preferences.getFavoriteMode());
        });
        // then to public transport: the chosen mode alone shows as chosen, its label in a colour of its own
        touch(scrollTo(modes, "Transports en commun"));
        waitFor(() -> "tc".equals(value(account.fetchPreferences()).getFavoriteMode()));
        AppStart.runFor(Duration.ofMillis(300));
        int chosen = ((TextView) scrollTo(modes, "Transports en commun").findViewById(R.id.item_multipath_route_mode_label)).getCurrentTextColor();
        for (int c = 0; c < modes.getChildCount(); c++) {
            TextView label = modes.getChildAt(c).findViewById(R.id.item_multipath_route_mode_label);
            assertEquals(label.getText().toString(), "Transports en commun".contentEquals(label.getText()), label.getCurrentTextColor() == chosen);
        }
    }

    /** The row of the mode with this label, the list scrolled until it is laid out. */
    private static View scrollTo(RecyclerView modes, String label) {
        View row = null;
        for (int i = 0; row == null; i++) {
            modes.scrollToPosition(i);
            AppStart.runFor(Duration.ofMillis(300));
            for (int c = 0; c < modes.getChildCount(); c++) {
                row = texts(modes.getChildAt(c)).contains(label) ? modes.getChildAt(c) : row;
            }
        }
        return row;
    }
}
