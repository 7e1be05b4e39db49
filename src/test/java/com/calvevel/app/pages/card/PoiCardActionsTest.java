package com.calvevel.app.pages.card;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvevel.account.model.Favorite;
import com.calvevel.app.AppStart;
import com.calvevel.app.CoreActivity;
import com.calvevel.app.CoreActivityJobsTest;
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
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static com.calvevel.app.pages.home.HomeSearchTest.search;
import static com.calvevel.app.pages.home.HomeSearchTest.tap;
import static com.calvevel.app.pages.home.HomeSearchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A place's card, for a signed-in user: its photos open in the gallery, its share action sends the place's name and
 * link to the app picked in the chooser, and its favourite action adds the place to the account's favourites.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PoiCardActionsTest {

    @Test
    public void aPlaceCardShowsItsPhotosSharesItsLinkAndBecomesAFavourite() throws Exception {
        CoreActivity activity = CoreActivityJobsTest.signedIn("Cleo");
        AuthViewModel account = new ViewModelProvider(activity).get(AuthViewModel.class);
        activity.closeMenu();
        search(activity, "Pizzeria");
        tap(activity.findViewById(R.id.search_header_action_list));
        waitFor(() -> activity.findViewById(R.id.poi_list) != null);
        ((ListView) activity.findViewById(R.id.poi_list)).performItemClick(null, 2, 2);
        waitFor(() -> activity.getCurrentPage().getPage() == CalvevelBasePageManager.PAGE.CARD
                && activity.findViewById(R.id.block_image_main) != null);
        CalvevelLocation place = ((CardManager) activity.getCurrentPage()).cardData.location;

        // the photos: the block opens the gallery, one page a photo
        RecyclerView card = activity.findViewById(R.id.fragment_poi_list);
        tap(card.findContainingItemView(activity.findViewById(R.id.block_image_main)));
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageListActivity.class.getName(), gallery.getComponent().getClassName());
        ViewPager pages = Robolectric.buildActivity(ImageListActivity.class, gallery).setup().get().findViewById(R.id.carousel_viewpager);
        assertEquals(2, pages.getAdapter().getCount());

        // the share: the chooser lists the apps that take text, the picked one gets the place and its link
        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "com.example.messages";
        messages.activityInfo.name = "com.example.messages.Send";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messages);
        tap(activity.findViewById(R.id.user_actions_share));
        AppStart.runFor(Duration.ofSeconds(1));
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.calvevel_intent_chooser_item_1).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.example.messages.Send", shared.getComponent().getClassName());
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Pizzeria 2") && text.contains(PlatformConfig.getUniversalUrlPoi() + place.getUid()));

        // the favourite
        tap(activity.findViewById(R.id.user_actions_favorite));
        assertTrue(AppStart.runUntil(() -> {
            List<Favorite> favorites = account.getFavorites().getValue();
            return favorites != null && favorites.stream().anyMatch(f -> f.getType() == Favorite.Type.OTHER && "Pizzeria 2".equals(f.getLabel()));
        }));
    }
}
