/*
 * Lists the operations the host can call on a card view: attach its listener, refresh it with a
 * location, and adjust it for orientation, full screen, favorite results and map or footer layout.
 */
package com.calvevel.app.pages.card;

import com.calvevel.webservices.resource.model.dao.CalvevelLocation;

/**
 * View interface for card.
 */
public interface CardView2 {

    void setListener(CardListener listener);

    void onPrepareClear();

    void onOrientationChanged();

    void refresh(CalvevelLocation calvevelLocation);

    boolean isRemoved();

    void updateFullScreen(boolean isFullScreen);

    void onFavoriteResponse(boolean isSuccess);

    void adjustMapAndFooter();
}
