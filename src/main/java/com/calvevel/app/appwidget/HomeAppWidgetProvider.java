package com.calvevel.app.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.calvevel.app.R;

public class HomeAppWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            // The widget id as request code matches only this widget's earlier PendingIntent;
            // FLAG_CANCEL_CURRENT cancels that one and makes a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, WidgetIntents.createHomeIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
            // A new RemoteViews for each widget; the update replaces its whole layout.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_home_layout);

            remoteViews.setOnClickPendingIntent(R.id.home_appwidget_button, pendingIntent);
            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
