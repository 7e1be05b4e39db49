package com.calvevel.app.pages.home.footer;

import android.Manifest;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvevel.account.model.Alert;
import com.calvevel.account.model.Favorite;
import com.calvevel.app.AppStart;
import com.calvevel.app.CoreActivity;
import com.calvevel.app.CoreActivityJobsTest;
import com.calvevel.app.PlayServicesShadow;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageManager;
import com.calvevel.app.pages.bubblemenu.content.BubbleMenuViewLayout;
import com.calvevel.app.pages.home.footer.live.AddressState;
import com.calvevel.app.pages.home.footer.live.ErrorState;
import com.calvevel.app.pages.home.footer.live.LiveMenuItemView;
import com.calvevel.app.useraccount.AuthViewModel;
import com.calvevel.app.useraccount.data.State;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import static com.calvevel.app.pages.card.PoiCardActionsTest.drag;
import static com.calvevel.app.pages.card.PoiCardActionsTest.dragUntilShown;
import static com.calvevel.app.pages.card.PoiCardActionsTest.touch;
import static com.calvevel.app.pages.home.HomeSearchTest.texts;
import static com.calvevel.app.pages.home.HomeSearchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page's footer tabs: live travel times and commute alerts of a signed-in user, categories around. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = PlayServicesShadow.class)
public class HomeTabsFooterTest {

    @Test
    public void liveTabTimesTheTripsHomeAndWorkAndAlertingTabSwitchesTheAlertOnTheServer() throws Exception {
        AppStart.locateAt(48.8566, 2.3522);
        CoreActivity activity = CoreActivityJobsTest.signedIn("Cleo");
        AuthViewModel account = new ViewModelProvider(activity).get(AuthViewModel.class);
        Favorite home = value(account.createFavorite(new Favorite("", null, "Home", "1 rue A, Lyon", true, Favorite.Type.HOME)));
        Favorite work = value(account.createFavorite(new Favorite("", null, "Office", "2 rue B, Versailles", true, Favorite.Type.WORK)));
        value(account.createAlert(new Alert("", true, "car", "voiture", home.getUuid(), work.getUuid(), "To work",
                Alert.Type.FROM_HOME_TO_WORK, List.of(Alert.Day.MONDAY), 8, 0)));

        // the Live tab: the cards of home and work show the travel times of the routes from here, each to its town
        RecyclerView cards = activity.findViewById(R.id.live_menu_home_work);
        waitFor(() -> cards.getChildCount() > 1
                && ((LiveMenuItemView) cards.getChildAt(0)).getCurrentState() instanceof AddressState
                && ((LiveMenuItemView) cards.getChildAt(1)).getCurrentState() instanceof AddressState);
        LiveMenuItemView card = (LiveMenuItemView) cards.getChildAt(0);
        assertTrue(card.getTimeText().getText().toString().matches("[0-9]+"));
        assertEquals("min", card.getTimeUnitText().getText().toString());
        assertNotEquals(card.getTimeText().getText().toString(),
                ((LiveMenuItemView) cards.getChildAt(1)).getTimeText().getText().toString());

        // the Alerting tab: the home-to-work alert with its addresses; its switch turns it off on the account server
        tapTab(activity, 1);
        View alert = activity.findViewById(R.id.my_alerting_info_title).getRootView().findViewWithTag("HOMEWORK");
        assertTrue(AppStart.runUntil(() -> "1 rue A, Lyon".contentEquals(
                ((TextView) alert.findViewById(R.id.my_alerting_info_departure_address)).getText())));
        // dragged up, the card lies on the screen with its height, and a finger's touch on its switch turns the alert off
        SwitchCompat alertSwitch = (SwitchCompat) dragUntilShown(alert, R.id.my_alerting_info_switch);
        View alertCard = alert.findViewById(R.id.my_alerting_info_card_view);
        assertTrue(alertCard.getHeight() > 0 && alertCard.getGlobalVisibleRect(new Rect()));
        assertTrue(alertSwitch.isChecked());
        touch(alertSwitch);
        assertTrue(AppStart.runUntil(() -> {
            List<Alert> alerts = value(account.fetchAlerts());
            return alerts.size() == 1 && !alerts.get(0).getActivate();
        }));
        // the work-to-home card, below, holds no alert: dragged on screen, its button tells in words what it does, and a
        // finger's touch on it opens the alert's page
        Button activate = alert.getRootView().findViewWithTag("WORKHOME").findViewById(R.id.my_alerting_info_activate);
        Rect page = new Rect();
        activity.findViewById(R.id.home_tabs_footer_viewpager).getGlobalVisibleRect(page);
        for (int i = 0; i < 6 && !activate.getGlobalVisibleRect(new Rect()); i++) {
            drag(alert.getRootView(), page.centerX(), page.bottom - 20, 200);
        }
        assertTrue(activate.getHeight() > 0 && activate.getGlobalVisibleRect(new Rect()));
        assertNotEquals("", activate.getText().toString());
        touch(activate);
        assertEquals(CalvevelBasePageManager.PAGE.MY_ALERTING, activity.getCurrentPage().getPage());
    }

    @Test
    public void liveCardWithoutAPositionAsksForTheLocationWhenTouched() throws Exception {
        // no position on the device: the Live tab's home card says so, and a finger's touch on it asks for the
        // location (LiveMenuItemView)
        CoreActivity activity = CoreActivityJobsTest.signedIn("Noe");
        AuthViewModel account = new ViewModelProvider(activity).get(AuthViewModel.class);
        value(account.createFavorite(new Favorite("", null, "Home", "1 rue A, Lyon", true, Favorite.Type.HOME)));

        RecyclerView cards = activity.findViewById(R.id.live_menu_home_work);
        waitFor(() -> cards.getChildCount() > 0 && ((LiveMenuItemView) cards.getChildAt(0)).getCurrentState() instanceof ErrorState);
        ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        touch(cards.getChildAt(0));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(asked != null && asked != before
                && List.of(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void aroundMeTabListsTheCategories() throws Exception {
        CoreActivity activity = AppStart.coreActivity(null);
        AppStart.runFor(AppStart.FIRST_SCREEN);
        AppStart.skipOnboarding(activity);

        tapTab(activity, 2);
        RecyclerView grid = activity.findViewById(R.id.categories_menu_list);
        waitFor(() -> texts(grid).contains("Restaurants"));

        // each category's name starts below its picture, its lines broken between words only
        View hotels = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof BubbleMenuViewLayout) {
                BubbleMenuViewLayout item = (BubbleMenuViewLayout) grid.getChildAt(i);
                TextView label = item.getLabel();
                View picture = item.getIcon().isShown() ? item.getIcon() : item.getImage();
                String name = label.getText().toString();
                assertTrue(name, label.isShown() && picture.isShown() && label.getTop() >= picture.getBottom());
                Layout lines = label.getLayout();
                for (int line = 0; line < lines.getLineCount() - 1; line++) {
                    assertTrue(name, " -".indexOf(name.charAt(lines.getLineEnd(line) - 1)) >= 0);
                }
                hotels = "Hôtels".equals(name) ? item : hotels;
            }
        }
        // a category touched there brings its places to the map
        touch(hotels);
        waitFor(() -> !activity.getLocationsMapManager().markerManager.helpers.isEmpty());
        assertTrue(activity.getLocationsMapManager().markerManager.helpers.stream()
                .allMatch(marker -> "hotel".equals(marker.getLocation().getRubricId())));
    }

    /** A finger's tap on a footer tab where the screen shows it, which brings the tab's page on screen. */
    public static void tapTab(CoreActivity activity, int index) throws InterruptedException {
        touch(((TabLayout) activity.findViewById(R.id.home_tabs_toolbar)).getTabAt(index).view);
        ViewPager pager = activity.findViewById(R.id.home_tabs_footer_viewpager);
        assertEquals(index, pager.getCurrentItem());
        // the pager slides to the tab over the display's frames, each of which draws it and so runs its computeScroll
        for (int frame = 0; frame < 60; frame++) {
            AppStart.runFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        // the page on screen hides the map under the sheet: an opaque colour as high as the pager
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            page = pager.getChildAt(i).getLeft() == pager.getScrollX() ? pager.getChildAt(i) : page;
        }
        assertTrue(page != null && page.getBackground() instanceof ColorDrawable && page.getBackground().getAlpha() == 255
                && page.getHeight() == pager.getHeight());
    }

    /** The value of an account request, once the account server has answered. */
    public static <T> T value(LiveData<State<T>> request) {
        Object[] answer = new Object[1];
        request.observeForever(state -> {
            if (state instanceof State.Success) {
                answer[0] = ((State.Success<T>) state).getValue();
            }
        });
        assertTrue(AppStart.runUntil(() -> answer[0] != null));
        return (T) answer[0];
    }
}
