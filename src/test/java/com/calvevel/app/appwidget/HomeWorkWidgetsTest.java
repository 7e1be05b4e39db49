package com.calvevel.app.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.calvevel.app.AppStart;
import com.calvevel.app.CoreActivity;
import com.calvevel.app.CoreActivityJobsTest;
import com.calvevel.app.R;
import com.calvevel.app.common.search.SearchEngineFavoritesFragment;
import com.calvevel.app.deeplink.model.DeepLinkParser;
import com.calvevel.app.deeplink.model.FavoriteDeepLink;
import com.calvevel.app.pages.card.PoiCardActionsTest;
import com.calvevel.app.useraccount.data.CalvevelFavoriteType;
import com.calvevel.app.useraccount.ui.WelcomeLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeWorkWidgetsTest {

    @Test
    public void homeAndWorkButtonsOpenTheirFavouriteLinksInTheApp() throws Exception {
        Application app = AppStart.application();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        View home = widgets.getViewFor(widgets.createWidget(HomeAppWidgetProvider.class, R.layout.appwidget_home_layout));
        home.findViewById(R.id.home_appwidget_button).performClick();
        Intent homeLink = shadowOf(app).getNextStartedActivity();
        assertEquals(CalvevelFavoriteType.HOME, openedFavorite(homeLink));

        View work = widgets.getViewFor(widgets.createWidget(WorkAppWidgetProvider.class, R.layout.appwidget_work_layout));
        work.findViewById(R.id.work_appwidget_button).performClick();
        Intent workLink = shadowOf(app).getNextStartedActivity();
        assertEquals(CalvevelFavoriteType.WORK, openedFavorite(workLink));

        // Signed out, the link asks to sign in first, in one dialog, which one touch of "Fermer" closes; the first
        // start's consent notice shows above it and is answered first.
        ActivityController<CoreActivity> started = AppStart.coreActivityController(homeLink);
        CoreActivity activity = started.get();
        AppStart.runUntil(() -> signInDialogs(activity) > 0);
        AppStart.runFor(AppStart.FIRST_SCREEN);
        PoiCardActionsTest.touch(activity.getSupportFragmentManager().findFragmentByTag("consent_preferences")
                .requireView().findViewById(R.id.consent_accept_all));
        assertEquals(1, signInDialogs(activity));
        WelcomeLoginFragment signIn = (WelcomeLoginFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(WelcomeLoginFragment.DIALOG_TAG);
        PoiCardActionsTest.touch(signIn.requireDialog().findViewById(R.id.fragment_login_close));
        assertEquals(0, signInDialogs(activity));

        // Left, then opened again from the "Travail" widget: "Se connecter" signs in, and the link goes on to the
        // favourite, here the page that asks for the new account's work address.
        started.pause().stop().destroy();
        ActivityController<CoreActivity> again = AppStart.coreActivityController(workLink);
        CoreActivity second = again.get();
        AppStart.runUntil(() -> signInDialogs(second) > 0);
        AppStart.runFor(AppStart.FIRST_SCREEN);
        CoreActivityJobsTest.installBrowser(app);
        while (shadowOf(second).getNextStartedActivityForResult() != null) {
            // the widgets' launches
        }
        signIn = (WelcomeLoginFragment) second.getSupportFragmentManager().findFragmentByTag(WelcomeLoginFragment.DIALOG_TAG);
        PoiCardActionsTest.touch(signIn.requireDialog().findViewById(R.id.fragment_login_login));
        again.pause().stop();
        CoreActivityJobsTest.signInOnTheServerPage(second, "Noé");
        again.restart().start().resume();
        assertTrue(AppStart.runUntil(() -> second.getSupportFragmentManager()
                .findFragmentByTag(SearchEngineFavoritesFragment.class.getName()) != null));
    }

    private static long signInDialogs(CoreActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WelcomeLoginFragment).count();
    }

    private static CalvevelFavoriteType openedFavorite(Intent started) {
        assertEquals(CoreActivity.class.getName(), started.getComponent().getClassName());
        return ((FavoriteDeepLink) DeepLinkParser.parse(started.getData().toString())).getFavoriteType();
    }
}
