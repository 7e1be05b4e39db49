/*
 * Builds the intents the widgets use to open the main activity. Each opens in a fresh task with an
 * https deep-link URI. The class also starts widget services in the form the platform version
 * requires, and holds the notification channel id and name used for the update service's
 * foreground notification.
 */
package com.calvevel.app.appwidget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.calvevel.app.CoreActivity;
import com.calvevel.app.deeplink.DeepLinkHandler;

public class WidgetIntents {

    public static final String CHANNEL_ID = "CALVEVEL_APPWIDGET_CHANNEL";
    public static final String CHANNEL_NAME = "Calvevel appwidget";

    public static Intent createWidgetIntent(Context context, Uri intentData, String calvevelIntent) {
        Intent intent;

        intent = new Intent(context, CoreActivity.class);
        // CLEAR_TASK together with NEW_TASK replaces any existing task, so a widget tap starts
        // CoreActivity on its own. The extra, keyed by a DeepLinkHandler constant, carries the
        // given value along with the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setData(intentData);
        intent.putExtra(DeepLinkHandler.CALVEVEL_APPWIDGET_EXTRA, calvevelIntent);
        return intent;
    }

    /**
     * Opens the app's root URI without the widget extra.
     */
    public static Intent createAppOpenIntent(Context context) {
        Intent result;

        result = new Intent(context, CoreActivity.class);
        result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        result.setData(Uri.parse("https://fr.calvevel.com"));
        return result;
    }

    /**
     * Each favorite shortcut pairs a path under the site with its matching DeepLinkHandler value.
     */
    public static Intent createHomeFavoriteIntent(Context context) {
        return createWidgetIntent(context, Uri.parse("https://fr.calvevel.com/favorite/wheredoyougohome"), DeepLinkHandler.XTO_APPWIDGET_WHEREDOYOUGO_HOME);
    }

    public static Intent createWorkFavoriteIntent(Context context) {
        return createWidgetIntent(context, Uri.parse("https://fr.calvevel.com/favorite/wheredoyougowork"), DeepLinkHandler.XTO_APPWIDGET_WHEREDOYOUGO_WORK);
    }

    public static Intent createWorkIntent(Context context) {
        return createWidgetIntent(context, Uri.parse("https://fr.calvevel.com/favorite/work"), DeepLinkHandler.XTO_APPWIDGET_WORK);
    }

    public static Intent createHomeIntent(Context context) {
        return createWidgetIntent(context, Uri.parse("https://fr.calvevel.com/favorite/home"), DeepLinkHandler.XTO_APPWIDGET_HOME);
    }

    public static void startServiceCompat(Context context, Intent intent) {
        // From Android O, apps in the background must use startForegroundService, and the started
        // service must then call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
