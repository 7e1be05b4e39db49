package com.calvevel.app.pages.bubblemenu;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevel.app.AppStart;
import com.calvevel.app.CoreActivity;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageManager;
import com.calvevel.app.map.layer.PlaceMarkerHelper;
import com.calvevel.app.pages.bubblemenu.content.BubbleMenuContentFragment;
import com.calvevel.app.pages.bubblemenu.header.BubbleMenuHeaderFragment;
import com.calvevel.app.pages.home.HomeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.List;

import static com.calvevel.app.pages.home.HomeSearchTest.tap;
import static com.calvevel.app.pages.home.HomeSearchTest.texts;
import static com.calvevel.app.pages.home.HomeSearchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The categories menu opened from the home page's "around me" search bar: a text that names no category shows its
 * "no result" message with its search button, a text that names one leaves that one in the grid; a category picked
 * there brings its places to the home page's map and list.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BubbleMenuSearchTest {

    @Test
    public void aNameOfNoCategoryShowsNoResultAndANameOfOneKeepsIt() throws Exception {
        CoreActivity activity = AppStart.coreActivity(null);
        AppStart.runFor(AppStart.FIRST_SCREEN);
        AppStart.skipOnboarding(activity);

        // as the "around me" tab's search bar does
        ((HomeManager) activity.getCurrentPage()).onBubbleHeaderFilterClicked(null);
        waitFor(() -> activity.getCurrentPage().getPage() == CalvevelBasePageManager.PAGE.BUBBLE_MENU
                && fragment(activity, BubbleMenuContentFragment.class) != null);
        View header = fragment(activity, BubbleMenuHeaderFragment.class).getView();
        View content = fragment(activity, BubbleMenuContentFragment.class).getView();
        TextView filter = header.findViewById(R.id.categories_menu_header_search);

        filter.setText("zzz");
        waitFor(() -> content.findViewById(R.id.categories_menu_no_result).isShown());
        assertTrue(texts(content).contains(activity.getString(R.string.categories_menu_no_result_search)));

        filter.setText("Resta");
        RecyclerView grid = content.findViewById(R.id.categories_menu_list);
        waitFor(() -> !content.findViewById(R.id.categories_menu_no_result).isShown() && texts(grid).contains("Restaurants"));
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void aPickedCategoryBringsItsPlacesToTheMapAndTheList() throws Exception {
        CoreActivity activity = AppStart.coreActivity(null);
        AppStart.runFor(AppStart.FIRST_SCREEN);
        AppStart.skipOnboarding(activity);
        ((HomeManager) activity.getCurrentPage()).onBubbleHeaderFilterClicked(null);
        waitFor(() -> fragment(activity, BubbleMenuContentFragment.class) != null);
        View content = fragment(activity, BubbleMenuContentFragment.class).getView();
        ((TextView) fragment(activity, BubbleMenuHeaderFragment.class).getView().findViewById(R.id.categories_menu_header_search)).setText("Hôt");
        RecyclerView grid = content.findViewById(R.id.categories_menu_list);
        waitFor(() -> texts(grid).contains("Hôtels") && grid.getChildCount() == 1);

        tap(grid.getChildAt(0));
        waitFor(() -> activity.getCurrentPage().getPage() == CalvevelBasePageManager.PAGE.HOME
                && !activity.getLocationsMapManager().markerManager.helpers.isEmpty());
        List<PlaceMarkerHelper> markers = activity.getLocationsMapManager().markerManager.helpers;
        assertEquals(3, markers.size());
        assertTrue(markers.stream().allMatch(marker -> "hotel".equals(marker.getLocation().getRubricId())));
        tap(activity.findViewById(R.id.search_header_action_list));
        waitFor(() -> activity.findViewById(R.id.poi_list) != null);
        // the ad banner's header, then the three places
        assertEquals(4, ((ListView) activity.findViewById(R.id.poi_list)).getAdapter().getCount());
    }

    private static Fragment fragment(CoreActivity activity, Class<?> type) {
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }
}
