package com.calvevel.app.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.calvevel.app.R;

/**
 * Gestion de l'appwidget Work
 *
 */
public class WorkAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            // The widget id as request code matches only this widget's earlier PendingIntent;
            // FLAG_CANCEL_CURRENT cancels that one and makes a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, WidgetIntents.createWorkIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
            // New views each pass; the update replaces the widget's whole layout.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_work_layout);

            remoteViews.setOnClickPendingIntent(R.id.work_appwidget_button, pendingIntent);
            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
