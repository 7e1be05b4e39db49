/*
 * Callback for a tap on the favorites footer row, carrying the footer's expand flag.
 */
package com.calvevel.app.common.search.holder;

import android.view.View;

public interface FavoriteFooterClickListener {
	void onFavoriteFooterClick(View view, boolean expandFavorites);
}
