/*
 * Callbacks that the host of LateralMenuFragment, a parent fragment or the activity, implements to
 * receive menu navigation and account events. Footer callbacks such as onHelpClicked arrive
 * through the inherited FooterInterface.
 */
package com.calvevel.app.lateralmenu;

import androidx.annotation.Nullable;

import com.calvevel.account.model.Favorite;
import com.calvevel.app.FooterInterface;
import com.calvevel.app.useraccount.data.CalvevelFavoriteType;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;

public interface LateralMenuFragmentListener extends FooterInterface {

    void onLateralMenuClosePressed();

    void onUserSignIn();

    void openMultiPathOptionsFromLateralMenu();

    /**
     * LateralMenuFragment always passes null for favorite.
     */
    void openEditFavorite(@Nullable String favoriteId, CalvevelFavoriteType type, @Nullable Favorite favorite);

    void openFavoriteList();

    void openFavorite(CalvevelLocation location, CalvevelFavoriteType type);

    /**
     * LateralMenuFragment calls this only with false.
     */
    void onUserConnected(boolean notify);

}
