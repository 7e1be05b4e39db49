package com.calvevel.app.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.calvevel.app.CoreActivity;
import com.calvevel.app.R;
import com.calvevel.app.deeplink.model.DeepLinkParser;
import com.calvevel.app.deeplink.model.FavoriteDeepLink;
import com.calvevel.app.useraccount.data.CalvevelFavoriteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class HomeWorkWidgetsTest {

    @Test
    public void homeAndWorkButtonsOpenTheirFavouriteLinksInTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        View home = widgets.getViewFor(widgets.createWidget(HomeAppWidgetProvider.class, R.layout.appwidget_home_layout));
        home.findViewById(R.id.home_appwidget_button).performClick();
        assertEquals(CalvevelFavoriteType.HOME, openedFavorite(app));

        View work = widgets.getViewFor(widgets.createWidget(WorkAppWidgetProvider.class, R.layout.appwidget_work_layout));
        work.findViewById(R.id.work_appwidget_button).performClick();
        assertEquals(CalvevelFavoriteType.WORK, openedFavorite(app));
    }

    private static CalvevelFavoriteType openedFavorite(Application app) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CoreActivity.class.getName(), started.getComponent().getClassName());
        return ((FavoriteDeepLink) DeepLinkParser.parse(started.getData().toString())).getFavoriteType();
    }
}
