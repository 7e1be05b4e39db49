/*
 * Callbacks a host implements for the logged-in account screens. They report login, update and
 * logout, open favorite, alert and multi-path option screens, and signal when the container must
 * refresh or is ready.
 */
package com.calvevel.app.useraccount;

import androidx.annotation.Nullable;

import com.calvevel.app.useraccount.data.CalvevelFavoriteType;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;

public interface LoggedFragmentListener {
    void onAccountLoggedIn();

    void onAccountUpdated();

    void onAccountLoggedOut();

    /**
     * address may be null when opening the favorite editor.
     */
    void openEditFavorite(@Nullable String address, CalvevelFavoriteType favoriteType);

    void openFavorite(final CalvevelLocation location, CalvevelFavoriteType favoriteType);

    void openMyAlerting(boolean isFromPOI);

    void refreshContainer();

    void onContainerReady();

    void openMultiPathOptions();

    void openFavoriteList();
}
