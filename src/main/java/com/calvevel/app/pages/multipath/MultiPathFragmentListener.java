/*
 * Declares the callbacks a multipath page makes toward its host: access to the map fragment,
 * fullscreen and options state, route clearing and map updates, nearby searches, and opening
 * links, the calendar, the road book and GPS guidance. It adds these to the base page and green
 * footer listener contracts. The request callbacks come in start and end pairs, one pair keyed by
 * transport mode and URL for routes and one keyed by URL for transport searches. Their arguments
 * match the request-recording methods of MultiPathDataManager, with the end calls adding the
 * response code and body.
 */
package com.calvevel.app.pages.multipath;

import androidx.annotation.Nullable;

import com.calvevel.app.common.GreenFooterListener;
import com.calvevel.app.common.CalvevelBasePageFragmentListener;
import com.calvevel.app.map.MapFragment;
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem;
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder;
import com.calvevel.common.model.LatLng;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode;
import com.calvevel.webservices.resource.model.dao.CalvevelVde;

import java.util.Date;

/**
 * Listener for a multipath page
 */
public interface MultiPathFragmentListener extends CalvevelBasePageFragmentListener, GreenFooterListener {

    MapFragment getMapFragment();

    boolean isInFullScreen();

    boolean haveOptionsChanged();

    void onFullScreenRequested();

    void clearRoute();

    boolean openUrl(String url);


    void searchPoiAroundClicked(boolean multiModeSearch);

    void searchCategoryAround(CategoriesMenuItem categoriesMenuItem);

    void onMapPlaceHolderResized();

    void onOptionsClicked();

    @SuppressWarnings("unused")
    void onVDEClicked(CalvevelVde vde);

    void initializeRouteOnMap();

    void onResultsScroll(float offset);

    void onRoutesRequestStart(CalvevelMultiPathTransportMode transportMode, String url);

    @SuppressWarnings("unused")
    void onRouteRequestEnd(CalvevelMultiPathTransportMode transportMode, String url, int responseCode, String body);

    void onSearchTransportsStarted(String url);

    void onTransportRequestEnd(String url, int responseCode, String body);

    void onRoutesReset();

    void performBack();

    void onMultiPathReady();

    void onOpenBlaBlaCarDriverLink();

    void updateMap(@Nullable CalvevelMultiPathRouteHolder selectedRouteHolder, boolean preserveAlternatives, boolean addSelectedToAlternatives, boolean displayAlternatives);

    /**
     * Any of origin, destination and date may be null.
     */
    void displayCalendar(@Nullable LatLng origin, @Nullable LatLng destination, @Nullable Date date);

    void displayRoadBook(CalvevelMultiPathRouteHolder calvevelMultiPathRouteHolder);

    void startGps(CalvevelMultiPathRouteHolder calvevelMultiPathRouteHolder, boolean verifyMyLocation);
}
