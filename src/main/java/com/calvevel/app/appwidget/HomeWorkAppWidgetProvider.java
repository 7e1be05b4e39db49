/*
 * Widget provider that, on each update, asks the home/work update service to refresh a widget by
 * sending it an auto-update intent. The intent is started as a foreground or plain service
 * depending on the platform version.
 */
package com.calvevel.app.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class HomeWorkAppWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (appWidgetIds.length <= 0) {
            // An empty id batch sends nothing.
            return;
        }

        try {
            // Only the first id is used; any further ids in the same batch get no intent of their
            // own.
            int appWidgetId = appWidgetIds[0];
            Intent autoUpdateIntent = new Intent(context, HomeWorkUpdateAppWidgetService.class);
            autoUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            autoUpdateIntent.setAction(HomeWorkUpdateAppWidgetService.ACTION_AUTO_UPDATE);
            WidgetIntents.startServiceCompat(context, autoUpdateIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
