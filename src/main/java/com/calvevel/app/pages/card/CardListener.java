/*
 * Declares the callbacks a card view uses to reach its host: share, favorite, phone and
 * full-screen actions, map and scroll events, searches around the current place, and access to the
 * map fragment. It extends both base page listener interfaces, so one implementation answers card
 * events as well as page and footer events.
 */
package com.calvevel.app.pages.card;

import android.content.Context;

import com.calvevel.app.common.GreenFooterListener;
import com.calvevel.app.common.CalvevelBasePageFragmentListener;
import com.calvevel.app.map.MapFragment;
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem;
import com.calvevel.common.model.LatLng;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelVde;

public interface CardListener extends CalvevelBasePageFragmentListener, GreenFooterListener {

    void onShareClicked(Context context);

    /**
     * The returned boolean is handed back to the caller; the meaning of the result is left to the
     * implementation.
     */
    boolean onFavoriteClicked(boolean favorite);

    void onFullScreenRequested();

    void onPhoneClicked(String phone);

    boolean isInFullScreen();

    void onMapPlaceHolderResized();

    void onCardReady();

    void openOutdoor(LatLng latLng);

    void onMapOverlayScrolled(float offset);

    void onCardScroll(int y);

    void onVdeClick(CalvevelVde calvevelVde);

    void searchPoiAroundClicked(boolean fromExploreCategory);

    MapFragment getMapFragment();

    void openPoiAtAddress(CalvevelLocation calvevelLocation);

    void refreshHeader();

    boolean isFavorite();

    void searchCategoryAround(CategoriesMenuItem categoriesMenuItem);
}
