/*
 * Builds analytics hit names from the enum values plus optional details and sends them through the
 * default tracker of the AT Internet library, or only logs them when that tracker is null. Page
 * names are joined with "::" segments, clicks choose a gesture send method from the click type,
 * and publisher hits carry the provider name saved by setProviderNameFromSearch as their general
 * placement. The static accessors all read and write one private preferences file, so a value
 * written by one screen is seen by the instance methods used on another.
 */
package com.calvevel.app.tag;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.at.ATParams;
import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Tracker;
import com.calvevel.app.sharedpreferences.CSharedPreferences.SharedPrefFile;
import com.calvevel.app.sharedpreferences.CSharedPreferences.SharedPrefKey;
import com.calvevel.resource.proto.LocationProtos.Location;
import com.calvevel.resource.proto.RouteResponseProtos.RouteResponse;

/**
 * Xiti tags of the legacy screens: pages, clicks and publisher displays or redirections, sent through the AT Internet
 * tracker when one is set up. The map zoom level, the provider name of the last search and the step-by-step page flag
 * are kept in the XITIHell preferences.
 */
public class Tag {

    private static final String TAG = Tag.class.getSimpleName();

    /**
     * Sent as ordinal plus one, so one is level 1 and four is level 4; reordering the constants
     * changes the levels sent.
     */
    public enum Level2 {
        one, two, three, four
    }

    /**
     * Page, click and publisher constants are sent by name(), so renaming a constant changes the
     * name recorded.
     */
    public enum PageName {
        ContenuPartenaire, Decouverte, FeuilleDeRoute, FicheAdresse, FichePoi, FormulaireItineraire, Interstitiel, Lasagnes,
        LasagnesSousMenu, ReponseItineraire, ReponseItinerairePasAPas, ReponseLasagnesCarte, ReponseMoteur, Source, Splashscreen,
        VueImmersive, VueIndoor
    }

    public enum ClickName {
        ADDITIONAL_PARTNER_APPLICATION_SEARCH_BTN, APPLICATION_BANNER, Clic_ReponseItineraire_GuidageGPS, FeuilleDeRoute_GuidageGPS,
        ItiAjoutEtape, ItiGeoloc, LOCATION_ADDRESS_PROXIMITY_SERVICES_CATEGORY, LOCATION_APPLICATION_SEARCH_BTN, OptionsCarte,
        ReponseItinerairePasAPas_GuidageGPS
    }

    public enum PublisherName {
        ContenuPartenaire, FichePOI
    }

    public enum PublisherTagType {
        DISPLAY, REDIRECTION
    }

    /**
     * The application context rather than the caller's, so a long-lived Tag does not keep an
     * activity alive; only tagPublisher uses it.
     */
    private final Context mContext;

    public Tag(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Page name alone: no place, text, zoom level or vehicle.
     */
    public void tagPage(Context context, PageName pageName, Level2 level2) {
        tagPage(context, pageName, level2, null, null, null, null);
    }

    /**
     * The page is the page name, then the place's label (or the given text) and the route's vehicle; the zoom level
     * ends it when given.
     */
    public void tagPage(Context context, PageName pageName, Level2 level2, Location location, String text, Integer zoomLevel,
                        RouteResponse routeResponse) {
        final StringBuilder page = new StringBuilder(pageName.name());
        // A labelled place wins over the text: FichePoi with a place labelled "Gare", any text and
        // zoom 12 gives "FichePoi::Gare::z12".
        if (location != null && location.hasLabel()) {
            page.append("::").append(location.getLabel());
        } else if (!TextUtils.isEmpty(text)) {
            page.append("::").append(text);
        }
        // The vehicle segment comes before the zoom segment, whatever was given.
        if (routeResponse != null && routeResponse.hasVehicle()) {
            page.append("::").append(routeResponse.getVehicle().name());
        }
        if (zoomLevel != null) {
            page.append("::z").append(zoomLevel);
        }
        Log.d(TAG, "page " + page);
        // When no default tracker is set up, the hit is only logged.
        final Tracker tracker = ATInternet.getInstance().getDefaultTracker();
        if (tracker != null) {
            tracker.Screens().add(page.toString()).setLevel2(level2.ordinal() + 1).sendView();
        }
    }

    /**
     * No detail, so the hit name is the constant name alone.
     */
    public void tagClick(ClickName clickName, ATParams.clicType type) {
        tagClick(clickName, type, null);
    }

    public void tagClick(ClickName clickName, ATParams.clicType type, String detail) {
        // A null or empty detail keeps the bare name; ItiGeoloc with detail "start" gives
        // "ItiGeoloc::start".
        final String name = TextUtils.isEmpty(detail) ? clickName.name() : clickName.name() + "::" + detail;
        Log.d(TAG, "click " + name);
        final Tracker tracker = ATInternet.getInstance().getDefaultTracker();
        if (tracker == null) {
            return;
        }
        // The type must not be null, since switching on a null enum throws NullPointerException.
        switch (type) {
            case navigation:
                tracker.Gestures().add(name).sendNavigation();
                break;
            case download:
                tracker.Gestures().add(name).sendDownload();
                break;
            case exit:
                tracker.Gestures().add(name).sendExit();
                break;
            // Any other click type is sent as a touch.
            default:
                tracker.Gestures().add(name).sendTouch();
        }
    }

    public void tagPublisher(PublisherTagType type, PublisherName publisherName, String rubricId, String appId, String variant,
                             String url) {
        // Logged before the tracker check, so the hit appears in the log even when nothing is
        // sent.
        Log.d(TAG, "publisher " + type + " " + publisherName + " " + rubricId + " " + appId);
        final Tracker tracker = ATInternet.getInstance().getDefaultTracker();
        if (tracker == null) {
            return;
        }
        // The general placement is read from preferences at send time, so it is the provider saved
        // by the last setProviderNameFromSearch call, or "" when none was saved.
        final com.atinternet.tracker.OnAppAd ad = tracker.Publishers().add(publisherName.name()).setCreation(rubricId)
                .setAdvertiserId(appId).setVariant(variant).setUrl(url).setGeneralPlacement(getProviderNameFromSearch(mContext));
        // A redirection is sent as a touch on the ad, a display as an impression.
        if (type == PublisherTagType.REDIRECTION) {
            ad.sendTouch();
        } else {
            ad.sendImpression();
        }
    }

    private static SharedPreferences preferences(Context context) {
        // Every accessor below goes through this one private file, keyed by SharedPrefKey names.
        return context.getSharedPreferences(SharedPrefFile.XITIHell.toString(), Context.MODE_PRIVATE);
    }

    public static int getMapZoomLevel(Context context) {
        // Returns 0 until a zoom level has been saved.
        return preferences(context).getInt(SharedPrefKey.XITIHell_map_zoom.toString(), 0);
    }

    public static void setMapZoomLevel(Context context, int zoomLevel) {
        // apply() writes to disk in the background, but later reads in this process already see
        // the new value.
        preferences(context).edit().putInt(SharedPrefKey.XITIHell_map_zoom.toString(), zoomLevel).apply();
    }

    public static boolean getSendPage_ReponseItinerairePasAPas(Context context) {
        // False until set, so the step-by-step page is not sent by default.
        return preferences(context).getBoolean(SharedPrefKey.XITIHell_Page_ReponseItinerairePasAPas.toString(), false);
    }

    public static void setSendPage_ReponseItinerairePasAPas(Context context, boolean send) {
        preferences(context).edit().putBoolean(SharedPrefKey.XITIHell_Page_ReponseItinerairePasAPas.toString(), send).apply();
    }

    public static String getProviderNameFromSearch(Context context) {
        return preferences(context).getString(SharedPrefKey.XITIHELL_PROVIDER_FROM_SEARCH_ID.toString(), "");
    }

    public static void setProviderNameFromSearch(Context context, String search) {
        // A null search is stored as "", so a value written here never reads back as null.
        preferences(context).edit().putString(SharedPrefKey.XITIHELL_PROVIDER_FROM_SEARCH_ID.toString(), search == null ? "" : search).apply();
    }
}
