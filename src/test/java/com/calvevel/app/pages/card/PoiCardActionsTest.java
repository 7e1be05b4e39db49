package com.calvevel.app.pages.card;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvevel.account.model.Favorite;
import com.calvevel.app.AppStart;
import com.calvevel.app.CoreActivity;
import com.calvevel.app.CoreActivityJobsTest;
import com.calvevel.app.PlayServicesShadow;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageManager;
import com.calvevel.app.pages.card.imagelist.ImageListActivity;
import com.calvevel.app.useraccount.AuthViewModel;
import com.calvevel.services.utils.PlatformConfig;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static com.calvevel.app.pages.home.HomeSearchTest.search;
import static com.calvevel.app.pages.home.HomeSearchTest.searchFromHome;
import static com.calvevel.app.pages.home.HomeSearchTest.tap;
import static com.calvevel.app.pages.home.HomeSearchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A place's card. For a signed-in user, its photos open in the gallery, its share action sends the place's name and
 * link to the app picked in the chooser, and its favourite action adds the place to the account's favourites; on a
 * located device, its route summary opens the route page, whose list a drag brings up to its search along the route.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = PlayServicesShadow.class)
public class PoiCardActionsTest {

    @Test
    public void aPlaceCardShowsItsPhotosSharesItsLinkAndBecomesAFavourite() throws Exception {
        CoreActivity activity = CoreActivityJobsTest.signedIn("Cleo");
        AuthViewModel account = new ViewModelProvider(activity).get(AuthViewModel.class);
        activity.closeMenu();
        search(activity, "Pizzeria");
        RecyclerView card = openPizzeria2(activity);
        CalvevelLocation place = ((CardManager) activity.getCurrentPage()).cardData.location;

        // the photos: the main one and the small ones beside it, apart on screen; a finger on a small one opens the
        // gallery, one page a photo
        View main = dragUntilShown(card, R.id.block_image_main), mini = dragUntilShown(card, R.id.block_image_mini_top);
        Rect mainAt = new Rect(), miniAt = new Rect();
        assertTrue(main.getGlobalVisibleRect(mainAt) && mini.getGlobalVisibleRect(miniAt) && !Rect.intersects(mainAt, miniAt));
        touch(mini);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageListActivity.class.getName(), gallery.getComponent().getClassName());
        ViewPager pages = Robolectric.buildActivity(ImageListActivity.class, gallery).setup().get().findViewById(R.id.carousel_viewpager);
        assertEquals(2, pages.getAdapter().getCount());
        // each photo captioned with the place's name, as its card names it
        assertEquals("Pizzeria 2", ((TextView) pages.findViewById(R.id.carousel_fragment_image_legend)).getText().toString());

        // the share, which a drag brings up: the chooser lists the apps that take text, the picked one gets the place and its link
        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "com.example.messages";
        messages.activityInfo.name = "com.example.messages.Send";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messages);
        touch(dragUntilShown(card, R.id.user_actions_share));
        AppStart.runFor(Duration.ofSeconds(1));
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.calvevel_intent_chooser_item_1).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.example.messages.Send", shared.getComponent().getClassName());
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Pizzeria 2") && text.contains(PlatformConfig.getUniversalUrlPoi() + place.getUid()));

        // the favourite
        touch(dragUntilShown(card, R.id.user_actions_favorite));
        assertTrue(AppStart.runUntil(() -> {
            List<Favorite> favorites = account.getFavorites().getValue();
            return favorites != null && favorites.stream().anyMatch(f -> f.getType() == Favorite.Type.OTHER && "Pizzeria 2".equals(f.getLabel()));
        }));
    }

    @Test
    public void aPlaceCardsRouteSummaryLeadsToTheRoutePageAndItsSearchAlongTheRoute() throws Exception {
        AppStart.locateAt(48.8566, 2.3522);
        CoreActivity activity = searchFromHome("Pizzeria");
        openPizzeria2(activity);

        // the route from here, in the header: a tap opens the route page, whose list a drag brings up to the search
        // along the route
        View summary = activity.findViewById(R.id.search_header_summary_container);
        waitFor(() -> activity.findViewById(R.id.search_header_route_summary_container).isShown());
        assertTrue(summary.isShown() && summary.getHeight() > 0);
        touch(summary);
        waitFor(() -> activity.getCurrentPage().getPage() == CalvevelBasePageManager.PAGE.MULTIPATH
                && activity.findViewById(R.id.multipath_recycler_view) != null);
        // the route page's "Départ maintenant / Options" row lies over the card's route summary, whole: no stripe of it
        assertEquals(onScreen(activity.findViewById(R.id.search_header_itinerary_option_container)),
                onScreen(activity.findViewById(R.id.search_header_route_summary_container)));
        touch(dragUntilShown(activity.findViewById(R.id.multipath_recycler_view), R.id.categories_menu_header_search));
        waitFor(() -> activity.getCurrentPage().getPage() == CalvevelBasePageManager.PAGE.BUBBLE_MENU);
    }

    /** The view's box on the screen. */
    public static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Opens the card of the second place of the search's list; its list. */
    private static RecyclerView openPizzeria2(CoreActivity activity) throws InterruptedException {
        tap(activity.findViewById(R.id.search_header_action_list));
        waitFor(() -> activity.findViewById(R.id.poi_list) != null);
        ((ListView) activity.findViewById(R.id.poi_list)).performItemClick(null, 2, 2);
        waitFor(() -> activity.getCurrentPage().getPage() == CalvevelBasePageManager.PAGE.CARD
                && activity.findViewById(R.id.block_image_main) != null);
        return activity.findViewById(R.id.fragment_poi_list);
    }

    /**
     * The list's view of that id, once the user's drags on the list's part on screen have brought its centre there;
     * each drag waits, as a user's touch does, until the app takes touches.
     */
    public static View dragUntilShown(View list, int id) throws InterruptedException {
        Rect shown = new Rect();
        int[] at = new int[2];
        for (int i = 0; i < 6; i++) {
            list.getGlobalVisibleRect(shown);
            View view = list.findViewById(id);
            if (view != null && view.isShown()) {
                view.getLocationInWindow(at);
                if (shown.contains(shown.centerX(), at[1] + view.getHeight() / 2)) {
                    return view;
                }
            }
            AppStart.settle();
            drag(list.getRootView(), shown.centerX(), shown.bottom - Math.min(20, shown.height() / 2), 200);
        }
        throw new AssertionError("not brought on screen");
    }

    /** A finger's tap at the view's centre on the screen, after the page's last animation. */
    public static void touch(View view) throws InterruptedException {
        assertNotNull(view);
        AppStart.settle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppStart.runFor(Duration.ofSeconds(1));
    }

    /** A finger's drag up from (x, y) on the screen by the given distance. */
    public static void drag(View screen, float x, float y, float distance) {
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y - i * distance / 10, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, x, y - distance, 0));
        AppStart.runFor(Duration.ofSeconds(1));
    }
}
