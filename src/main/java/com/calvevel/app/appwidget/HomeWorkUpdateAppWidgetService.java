/*
 * IntentService that drives the combined home/work widget in two passes. An auto, midnight or
 * manual intent draws an updating layout and sends a data-update request for the same widget to a
 * separate data service. A data-update intent, carrying either a HomeWorkDataHolder or an error
 * flag and type, is bound into the full layout. Binding also wires click targets to app deep links
 * and to a manual refresh of this service. On success or response error it also sets a midnight
 * auto-update alarm. Intents are handled one at a time on the IntentService worker thread.
 */
package com.calvevel.app.appwidget;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.calvevel.app.R;
import com.calvevel.app.util.DistanceAndTimeUtil;

import java.util.Calendar;

public class HomeWorkUpdateAppWidgetService extends IntentService {


    /**
     * Action strings select the branch in updateWidget; both the midnight alarm and the refresh
     * button send these actions back to this service.
     */
    public static final String ACTION_AUTO_UPDATE = "com.calvevel.app.appwidget.HomeWorkUpdateAppWidgetService.ACTION_WIDGET_AUTO_UPDATE";
    public static final String ACTION_MANUAL_UPDATE = "com.calvevel.app.appwidget.HomeWorkUpdateAppWidgetService.ACTION_WIDGET_MANUAL_UPDATE";
    public static final String ACTION_DATA_UPDATE = "com.calvevel.app.appwidget.HomeWorkUpdateAppWidgetService.ACTION_WIDGET_DATA_UPDATE";
    public static final String ACTION_AUTO_MIDNIGHT_UPDATE = "com.calvevel.app.appwidget.HomeWorkUpdateAppWidgetService.ACTION_WIDGET_AUTO_MIDNIGHT_UPDATE";

    /**
     * Extra keys for a data-update intent: a parcelled HomeWorkDataHolder, a boolean error flag,
     * and an int error type.
     */
    public static final String EXTRA_DATA_UPDATE = "com.calvevel.app.appwidget.HomeWorkUpdateAppWidgetService.DATA_WIDGET_DATA_UPDATE";
    public static final String EXTRA_ERROR_UPDATE = "com.calvevel.app.appwidget.HomeWorkUpdateAppWidgetService.ERREUR_WIDGET_DATA_UPDATE";
    public static final String EXTRA_ERROR_TYPE = "com.calvevel.app.appwidget.HomeWorkUpdateAppWidgetService.ERREUR_WIDGET_DATA_UPDATE_TYPE";

    /**
     * Scale passed to the time formatter for the home and work time texts.
     */
    public static final float TIME_SCALE = 0.7f;
    /**
     * Error type codes read from EXTRA_ERROR_TYPE; a missing type is treated as a response error.
     */
    public static final int ERROR_TYPE_RESPONSE = 1;
    public static final int ERROR_TYPE_NETWORK = 2;
    public static final int ERROR_TYPE_LOCATION = 3;

    public HomeWorkUpdateAppWidgetService() {
        super("HomeWorkUpdateAppWidgetService");

    }


    @Override
    public void onCreate() {
        super.onCreate();

        // From Android O, a service started with startForegroundService must call startForeground
        // soon after. A minimum-importance channel and an empty notification are created for that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(WidgetIntents.CHANNEL_ID, WidgetIntents.CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, WidgetIntents.CHANNEL_ID);
            Notification notification = notificationBuilder.build();
            notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
            // The notification id must be nonzero for startForeground.
            startForeground(1, notification);
        }
    }

    @Override
    public void onHandleIntent(Intent appwidgetServiceIntent) {
        int appWidgetId;
        AppWidgetManager appWidgetManager;

        appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetId = appwidgetServiceIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Intents without a widget id are dropped, since every update targets exactly one widget.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return;
        }
        updateWidget(appWidgetManager, appWidgetId, appwidgetServiceIntent);
    }

    /**
     * Chooses the layout by action. A data update binds the full content. The three refresh
     * actions show the updating layout and request fresh data for this widget from the data
     * service. Whichever views were built replace the widget's views in the single call at the
     * end.
     */
    private void updateWidget(@NonNull AppWidgetManager appWidgetManager, int appWidgetId, @NonNull Intent appwidgetServiceIntent) {
        RemoteViews remoteViews;

        switch (appwidgetServiceIntent.getAction()) {
            case ACTION_DATA_UPDATE:
                remoteViews = new RemoteViews(getPackageName(), R.layout.appwidget_home_work_layout);
                bindWidgetContent(remoteViews, appWidgetId, appwidgetServiceIntent);
                break;
            case ACTION_AUTO_UPDATE:
            case ACTION_AUTO_MIDNIGHT_UPDATE:
            case ACTION_MANUAL_UPDATE:
                remoteViews = new RemoteViews(getPackageName(), R.layout.appwidget_home_work_updating_layout);
                // The forwarded intent keeps this widget's id, so the later data-update intent can
                // target the same widget.
                Intent homeWorkIntent = new Intent(HomeWorkUpdateAppWidgetService.this, HomeWorkUpdateDataAppWidgetService.class);
                homeWorkIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                homeWorkIntent.setAction(ACTION_DATA_UPDATE);
                WidgetIntents.startServiceCompat(HomeWorkUpdateAppWidgetService.this, homeWorkIntent);
                break;
            default:
                remoteViews = null;
                break;
        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Fills the home half according to its state; a state value outside the three codes matches no
     * case and leaves the layout's own defaults.
     */
    private void bindHomeData(RemoteViews remoteViews, HomeWorkDataHolder widgetDatas) {
        switch (widgetDatas.getHomeState()) {
            case HomeWorkDataHolder.TYPE_UNAVAILABLE:
                showHomeUnavailable(remoteViews);
                break;
            case HomeWorkDataHolder.TYPE_EMPTY:
                showHomeEmpty(remoteViews);
                break;
            case HomeWorkDataHolder.TYPE_DETAILS:
                // The time string goes through the shared formatter at TIME_SCALE, and the
                // transport text is inserted into the itinerary-mode string resource.
                remoteViews.setTextViewText(R.id.home_appwidget_time, DistanceAndTimeUtil.INSTANCE.formatTimeToSpannable(widgetDatas.getHomeTime(), TIME_SCALE));
                remoteViews.setTextViewText(R.id.home_appwidget_transport, this.getString(R.string.appwidget_itinerary_mode, widgetDatas.getHomeTransport()));
                // The traffic view is hidden in every home state handled here.
                remoteViews.setViewVisibility(R.id.home_appwidget_traffic, View.GONE);
                remoteViews.setTextViewText(R.id.home_appwidget_title, this.getString(R.string.appwidget_home_title));
                break;
        }
    }

    /**
     * Work counterpart of bindHomeData, reading the work state, time and transport.
     */
    private void bindWorkData(RemoteViews remoteViews, HomeWorkDataHolder widgetDatas) {

        switch (widgetDatas.getWorkState()) {
            case HomeWorkDataHolder.TYPE_UNAVAILABLE:
                showWorkUnavailable(remoteViews);
                break;
            case HomeWorkDataHolder.TYPE_EMPTY:
                showWorkEmpty(remoteViews);
                break;
            case HomeWorkDataHolder.TYPE_DETAILS:
                remoteViews.setTextViewText(R.id.work_appwidget_time, DistanceAndTimeUtil.INSTANCE.formatTimeToSpannable(widgetDatas.getWorkTime(), TIME_SCALE));
                remoteViews.setTextViewText(R.id.work_appwidget_transport, this.getString(R.string.appwidget_itinerary_mode, widgetDatas.getWorkTransport()));
                remoteViews.setViewVisibility(R.id.work_appwidget_traffic, View.GONE);
                remoteViews.setTextViewText(R.id.work_appwidget_title, this.getString(R.string.appwidget_work_title));
                break;
        }
    }

    /**
     * GONE removes time, transport and traffic from the layout entirely, and the title switches to
     * the unavailable text.
     */
    private void showHomeUnavailable(RemoteViews remoteViews) {
        remoteViews.setViewVisibility(R.id.home_appwidget_time, View.GONE);
        remoteViews.setViewVisibility(R.id.home_appwidget_transport, View.GONE);
        remoteViews.setViewVisibility(R.id.home_appwidget_traffic, View.GONE);
        remoteViews.setTextViewText(R.id.home_appwidget_title, this.getString(R.string.appwidget_home_unavailable_title));
    }

    /**
     * Shows a dash for the time and makes transport INVISIBLE, so it keeps its space while the
     * title stays the normal home title.
     */
    private void showHomeEmpty(RemoteViews remoteViews) {

        remoteViews.setTextViewText(R.id.home_appwidget_time, "-");
        remoteViews.setViewVisibility(R.id.home_appwidget_transport, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.home_appwidget_traffic, View.GONE);
        remoteViews.setTextViewText(R.id.home_appwidget_title, this.getString(R.string.appwidget_home_title));

    }

    /**
     * Work counterpart of showHomeUnavailable.
     */
    private void showWorkUnavailable(RemoteViews remoteViews) {

        remoteViews.setViewVisibility(R.id.work_appwidget_time, View.GONE);
        remoteViews.setViewVisibility(R.id.work_appwidget_transport, View.GONE);
        remoteViews.setViewVisibility(R.id.work_appwidget_traffic, View.GONE);
        remoteViews.setTextViewText(R.id.work_appwidget_title, this.getString(R.string.appwidget_work_unavailable_title));
    }

    /**
     * Work counterpart of showHomeEmpty.
     */
    private void showWorkEmpty(RemoteViews remoteViews) {

        remoteViews.setTextViewText(R.id.work_appwidget_time, "-");
        remoteViews.setViewVisibility(R.id.work_appwidget_transport, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.work_appwidget_traffic, View.GONE);
        remoteViews.setTextViewText(R.id.work_appwidget_title, this.getString(R.string.appwidget_work_title));

    }

    /**
     * Builds the full widget content from a data-update intent in three stages: the error branch
     * or the data branch, then click targets that are attached in every case.
     */
    private void bindWidgetContent(RemoteViews remoteViews, int appWidgetId, Intent appwidgetContentIntent) {
        String date;
        PendingIntent pendingIntent;

        // on affiche la date de la derniére mise à jour
        date = getString(R.string.appwidget_update_prefix_message, DateFormat.format("kk'h'mm", Calendar.getInstance().getTime()));
        // The error flag takes precedence over any data extra; when the error type is missing, it
        // defaults to a response error.
        if (appwidgetContentIntent.getBooleanExtra(EXTRA_ERROR_UPDATE, false)) {
            switch (appwidgetContentIntent.getIntExtra(EXTRA_ERROR_TYPE, ERROR_TYPE_RESPONSE)) {
                // Network and location errors show both sides empty. The error message goes where
                // the refresh time normally appears, and no midnight alarm is set.
                case ERROR_TYPE_NETWORK:
                    showHomeEmpty(remoteViews);
                    showWorkEmpty(remoteViews);
                    remoteViews.setTextViewText(R.id.homework_appwidget_refresh_title, this.getString(R.string.appwidget_no_network_message));
                    break;
                case ERROR_TYPE_LOCATION:
                    showHomeEmpty(remoteViews);
                    showWorkEmpty(remoteViews);
                    remoteViews.setTextViewText(R.id.homework_appwidget_refresh_title, this.getString(R.string.appwidget_no_location_message));
                    break;
                // A response error marks both sides unavailable but still shows the refresh time
                // and sets the midnight update.
                case ERROR_TYPE_RESPONSE:
                    // j'affiche que l'on a eu une erreur
                    showHomeUnavailable(remoteViews);
                    showWorkUnavailable(remoteViews);
                    remoteViews.setTextViewText(R.id.homework_appwidget_refresh_title, date);
                    scheduleMidnightUpdate(appWidgetId);
                    break;
            }
        } else {
            // With no error flag and no holder, nothing is bound here. The layout defaults stay,
            // no midnight alarm is set, and the click targets below are still attached.
            HomeWorkDataHolder widgetDatas = appwidgetContentIntent.getParcelableExtra(EXTRA_DATA_UPDATE);
            if (widgetDatas != null) {

                bindHomeData(remoteViews, widgetDatas);
                bindWorkData(remoteViews, widgetDatas);

                // on affiche la date de la derniére mise à jour
                remoteViews.setTextViewText(R.id.homework_appwidget_refresh_title, date);
                //on planifie l'update à minuit
                scheduleMidnightUpdate(appWidgetId);
            }

        }

        // indique que lorsque l'on clique sur le bouton tout va l'app
        pendingIntent = PendingIntent.getActivity(this, 0, WidgetIntents.createAppOpenIntent(this), PendingIntent.FLAG_UPDATE_CURRENT);
        // The activity PendingIntents here use request code 0; they stay distinct because their
        // intents differ in data, action or target class.
        remoteViews.setOnClickPendingIntent(R.id.homework_appwidget_title, pendingIntent);

        // Tapping the home half opens the home favorite deep link; the work half below opens the
        // work one.
        pendingIntent = PendingIntent.getActivity(this, 0, WidgetIntents.createHomeFavoriteIntent(this), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.home_appwidget_container, pendingIntent);

        pendingIntent = PendingIntent.getActivity(this, 0, WidgetIntents.createWorkFavoriteIntent(this), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.work_appwidget_container, pendingIntent);

        // me re-bind sur lui meme pour préciser que je demande n rafraichissement manuel
        Intent manualUpdateIntent = new Intent(this, HomeWorkUpdateAppWidgetService.class);
        // The refresh button sends ACTION_MANUAL_UPDATE back to this service for this widget.
        // Using the widget id as request code keeps each widget's refresh PendingIntent separate.
        // On O and later, getForegroundService starts the service as a foreground service, which
        // matches the startForeground call in onCreate.
        manualUpdateIntent.setAction(ACTION_MANUAL_UPDATE);
        manualUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        pendingIntent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? PendingIntent.getForegroundService(this, appWidgetId, manualUpdateIntent, PendingIntent.FLAG_CANCEL_CURRENT)
                : PendingIntent.getService(this, appWidgetId, manualUpdateIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.refresh_appwidget_container, pendingIntent);

    }

    /**
     * Sets a wake-up alarm for the next local midnight: adding a day and then zeroing the hour,
     * minute and second lands on the start of the next date. For example, 22:30 on the 5th plus a
     * day is 22:30 on the 6th, which becomes 00:00:00 on the 6th.
     */
    private void scheduleMidnightUpdate(int appWidgetId) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Without an alarm service, no alarm is set and the widget waits for another trigger.
        if (alarmManager == null) {
            return;
        }


        // The alarm delivers ACTION_AUTO_MIDNIGHT_UPDATE for this widget, which updateWidget
        // handles the same way as an auto update.
        Intent midnightUpdateIntent = new Intent(this, HomeWorkUpdateAppWidgetService.class);
        midnightUpdateIntent.setAction(ACTION_AUTO_MIDNIGHT_UPDATE);
        midnightUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent midnightUpdatePendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(this, 0, midnightUpdateIntent, PendingIntent.FLAG_CANCEL_CURRENT)
                : PendingIntent.getService(this, 0, midnightUpdateIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Any existing alarm that matches this PendingIntent is cancelled first, so repeated binds
        // do not stack alarms.
        alarmManager.cancel(midnightUpdatePendingIntent);
        // RTC_WAKEUP uses wall-clock time and wakes the device. set() is one-shot, so the alarm is
        // set again by each bind that reaches scheduleMidnightUpdate.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), midnightUpdatePendingIntent);

    }
}
