package com.calvevel.app.pages.bubblemenu;

import android.graphics.drawable.ColorDrawable;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ListView;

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

import java.util.List;

import static com.calvevel.app.pages.card.PoiCardActionsTest.touch;
import static com.calvevel.app.pages.home.HomeSearchTest.tap;
import static com.calvevel.app.pages.home.HomeSearchTest.texts;
import static com.calvevel.app.pages.home.HomeSearchTest.waitFor;
import static com.calvevel.app.pages.home.footer.HomeTabsFooterTest.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The categories menu opened from the home page's "around me" search bar: typed on the keys into its field, a text that
 * names one category leaves that one in the grid, a text that names none shows its "no result" message with its search
 * button, and the keyboard's search key searches its places; a category picked there brings its places to the home
 * page's map and list.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BubbleMenuSearchTest {

    @Test
    public void aNameOfNoCategoryShowsNoResultAndANameOfOneKeepsIt() throws Exception {
        CoreActivity activity = AppStart.coreActivity(null);
        AppStart.runFor(AppStart.FIRST_SCREEN);
        AppStart.skipOnboarding(activity);

        // the "Autour de moi" tab's search bar, touched, opens the categories page
        tapTab(activity, 2);
        touch(activity.findViewById(R.id.categories_menu_header_search));
        waitFor(() -> activity.getCurrentPage().getPage() == CalvevelBasePageManager.PAGE.BUBBLE_MENU
                && fragment(activity, BubbleMenuContentFragment.class) != null);
        View header = fragment(activity, BubbleMenuHeaderFragment.class).getView();
        View content = fragment(activity, BubbleMenuContentFragment.class).getView();

        // a finger's touch on the page's field, then a category's first letters typed on the keys
        touch(header.findViewById(R.id.categories_menu_header_search));
        type(activity, "Resta");
        RecyclerView grid = content.findViewById(R.id.categories_menu_list);
        waitFor(() -> grid.getChildCount() == 1);
        assertTrue(texts(grid).contains("Restaurants"));

        // erased, then a word of no category: the no-result message, on the page's opaque background over the map
        for (int i = 0; i < "Resta".length(); i++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        type(activity, "Pizzeria");
        waitFor(() -> content.findViewById(R.id.categories_menu_no_result).isShown());
        assertTrue(texts(content).contains(activity.getString(R.string.categories_menu_no_result_search)));
        assertTrue(content.getBackground() instanceof ColorDrawable && content.getBackground().getAlpha() == 255);

        // the keyboard's action key, the one the field asks the keyboard for, searches the word's places
        EditorInfo keyboard = new EditorInfo();
        InputConnection connection = header.findViewById(R.id.categories_menu_header_search).onCreateInputConnection(keyboard);
        connection.performEditorAction(keyboard.imeOptions & EditorInfo.IME_MASK_ACTION);
        waitFor(() -> activity.getCurrentPage().getPage() == CalvevelBasePageManager.PAGE.HOME
                && !activity.getLocationsMapManager().markerManager.helpers.isEmpty());
        assertTrue(activity.getLocationsMapManager().markerManager.helpers.stream()
                .allMatch(marker -> marker.getLocation().getLabel().startsWith("Pizzeria")));
    }

    @Test
    public void aPickedCategoryBringsItsPlacesToTheMapAndTheList() throws Exception {
        CoreActivity activity = AppStart.coreActivity(null);
        AppStart.runFor(AppStart.FIRST_SCREEN);
        AppStart.skipOnboarding(activity);
        ((HomeManager) activity.getCurrentPage()).onBubbleHeaderFilterClicked(null);
        waitFor(() -> fragment(activity, BubbleMenuContentFragment.class) != null);
        View content = fragment(activity, BubbleMenuContentFragment.class).getView();
        touch(fragment(activity, BubbleMenuHeaderFragment.class).getView().findViewById(R.id.categories_menu_header_search));
        type(activity, "Hot");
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

    /** The text typed on a keyboard's keys, into the view that has the focus. */
    private static void type(CoreActivity activity, String text) {
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            activity.dispatchKeyEvent(key);
        }
    }

    private static Fragment fragment(CoreActivity activity, Class<?> type) {
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }
}
