package com.calvevel.app.ui.search;

import java.util.List;

/**
 * Callback API for search history manager.
 *
 */
public interface OnSearchHistoryListener {

	/**
	 * Fired when the last searches are retrieved.
	 */
	void onSearches(final List<String> searches);

	/**
	 * Fired when retrieving error occurs.
	 */
	void onSearchError(final Exception e);

	/**
	 * Fired when removed history
	 */
	void onCleanHistory();
}
