/*
 * Callbacks the favorites search screen sends its host: back navigation, account disconnection,
 * category search, log access, an edited favorite's new value and save completion.
 */
package com.calvevel.app.common.search;

import com.calvevel.account.model.Favorite;
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu;
import com.calvevel.app.map.MapData;

public interface SearchEngineFavoritesFragmentListener {
    void onFavoriteBack();

    void onDisconnectUserAccount();

    void searchCategory(MapData mapData, CalvevelCategoryMenu category);

    void onDataXYLogsAccessRequired();

    void onFavoriteChanged(Favorite newFavorite);

    void onFavoriteSaved();
}
