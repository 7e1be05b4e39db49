/*
 * Base for request listeners that receive a LocationStore and need to know what was searched. The
 * builder is injected after construction through setSearchBuilder. The query and suggestion
 * getters read from it, so it must be set before they are called.
 */
package com.calvevel.app.common.search.searchhandler;

import androidx.annotation.Nullable;

import com.calvevel.services.RequestListener;
import com.calvevel.webservices.resource.json.Suggestion;
import com.calvevel.webservices.resource.store.LocationStore;

public abstract class SearchCallback implements RequestListener<LocationStore> {
	public SearchBuilder searchBuilder;

	public final void setSearchBuilder(SearchBuilder searchBuilder) {
		this.searchBuilder = searchBuilder;
	}

	@Nullable
	public final String getQuery() {
		return searchBuilder.getQuery();
	}

	public SearchBuilder getSearchBuilder() {
		return searchBuilder;
	}

	@Nullable
	public final Suggestion getSuggestion() {
		return searchBuilder.getSuggestion();
	}
}
