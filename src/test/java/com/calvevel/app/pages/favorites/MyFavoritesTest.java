/*
 * Signs a user in, creates three favourites through the account view model, and waits until the
 * account lists all three. It then opens the favourites page and checks its adapter's rows in
 * order. The view model's state and the list's adapter are read only after their runUntil waits
 * succeed.
 */
package com.calvevel.app.pages.favorites;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevel.account.model.Favorite;
import com.calvevel.app.AppStart;
import com.calvevel.app.CoreActivity;
import com.calvevel.app.CoreActivityJobsTest;
import com.calvevel.app.R;
import com.calvevel.app.useraccount.AuthViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My favourites opened from the home page's drawer lists the signed-in user's favourites from the account server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyFavoritesTest {

    @Test
    public void myFavouritesListsHomeWorkAndOthersOfTheAccount() throws Exception {
        CoreActivity activity = CoreActivityJobsTest.signedIn("Bea");
        AuthViewModel account = new ViewModelProvider(activity).get(AuthViewModel.class);
        // Each create call gets an observer that ignores its states, because the result is read
        // afterwards from getFavorites.
        account.createFavorite(new Favorite("", null, "Office", "2 rue B, Lyon", true, Favorite.Type.WORK)).observeForever(s -> { });
        account.createFavorite(new Favorite("", null, "Home", "1 rue A, Lyon", true, Favorite.Type.HOME)).observeForever(s -> { });
        account.createFavorite(new Favorite("", null, "Gym", "3 rue C, Lyon", false, Favorite.Type.OTHER)).observeForever(s -> { });

        // runUntil returns false if the list never reaches three favourites, and assertTrue then
        // fails the test.
        assertTrue(AppStart.runUntil(() -> account.getFavorites().getValue() != null
                && account.getFavorites().getValue().size() == 3));
        activity.openFavoriteList();
        assertTrue(AppStart.runUntil(() -> {
            // The list view is absent until the favourites page has been built, hence the null
            // check.
            RecyclerView list = activity.findViewById(R.id.my_favorites_list);
            return list != null && list.getAdapter().getItemCount() == 3;
        }));
        MyFavoritesAdapter adapter = (MyFavoritesAdapter) ((RecyclerView) activity.findViewById(R.id.my_favorites_list)).getAdapter();
        // Home was created second but is expected first, then work, then the other, so the list is
        // ordered by type rather than by creation order.
        assertEquals(Favorite.Type.HOME, adapter.getItemAt(0).getType());
        assertEquals("1 rue A, Lyon", adapter.getItemAt(0).getAddress());
        assertEquals(Favorite.Type.WORK, adapter.getItemAt(1).getType());
        assertEquals("Gym", adapter.getItemAt(2).getLabel());
    }
}
