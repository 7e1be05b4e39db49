/*
 * Wraps a successful search result so consumers can read locations, filters and map bounds from
 * either source. The source is either a LocationStore returned by a request or a single
 * disambiguation suggestion. The constructor used decides which one is present; the other stays
 * null. Location and bounds getters check the store first and fall back to the suggestion. Query,
 * category and suggestion always come from the shared SearchBuilder.
 */
package com.calvevel.app.common.search.searchhandler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu;
import com.calvevel.app.util.CollectionUtil;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.webservices.resource.json.Suggestion;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelPoiFilter;
import com.calvevel.webservices.resource.store.LocationStore;

import java.util.ArrayList;
import java.util.List;

public class OnRequestSuccessHolder {

	@Nullable
	public final LocationStore mLocationStore;

	@Nullable
	public final Suggestion mDisambiguationSuggestion;

	@NonNull
	public final SearchBuilder mSearchBuilder;

	public OnRequestSuccessHolder(@NonNull SearchBuilder searchBuilder, @NonNull LocationStore locationStore) {
		this.mLocationStore = locationStore;
		this.mSearchBuilder = searchBuilder;
		this.mDisambiguationSuggestion = null;
	}

	/**
	 * Updates the builder object that was passed in, so anyone else holding it also sees the
	 * disambiguation suggestion afterwards.
	 */
	public OnRequestSuccessHolder(@NonNull SearchBuilder searchBuilder, @NonNull Suggestion disambiguationSuggestion) {
		//put the suggestion into the search builder.
		searchBuilder.updateSuggestion(disambiguationSuggestion);
		this.mLocationStore = null;
		this.mSearchBuilder = searchBuilder;
		this.mDisambiguationSuggestion = disambiguationSuggestion;
	}

	public boolean centerOnResults() {
		return mSearchBuilder.extendsBoundingBox();
	}

	@Nullable
	public CalvevelCategoryMenu getCalvevelCategory() {
		return mSearchBuilder.getCalvevelCategory();
	}

	/**
	 * Retrieves a "calvevel" location representing the search. This returns the first element of the
	 * location store's calvevel locations, or else the disambiguation suggestion's calvevel location.
	 * 
	 * @return The representative location as a calvevel location instance.
	 */
	@Nullable
	public CalvevelLocation getCalvevelLocation() {
		// A store-based holder with an empty location list reaches the suggestion branch, finds it
		// null, and returns null.
		if(null != mLocationStore && !CollectionUtil.isEmpty(mLocationStore.getCalvevelLocations())) {
			return mLocationStore.getCalvevelLocations().get(0);
		} else if(null != mDisambiguationSuggestion) {
			return mDisambiguationSuggestion.getCalvevelLocation();
		} else {
			return null;
		}
	}

	/**
	 * Returns locations for this search.
	 */
	@NonNull
	public List<CalvevelLocation> getCalvevelLocations() {
		// The store branch returns the store's own list. The suggestion branch builds a new list
		// with zero or one element.
		if(null != mLocationStore) {
			return mLocationStore.getCalvevelLocations();
		} else {
			final List<CalvevelLocation> locations = new ArrayList<>();
			if(null != mDisambiguationSuggestion) {
				locations.add(mDisambiguationSuggestion.getCalvevelLocation());
			}
			return locations;
		}
	}

	@Nullable
	public List<CalvevelPoiFilter> getCalvevelPoiFilters() {
		// Filters from the category menu take priority. The store's filters are used only when
		// there is no menu or its filter list is empty. The result can still be null, for example
		// for a disambiguation holder with no category.
		List<CalvevelPoiFilter> calvevelPoiFilters = null;
		CalvevelCategoryMenu calvevelCategoryMenu = mSearchBuilder.getCalvevelCategory();
		if(null != calvevelCategoryMenu) {
			calvevelPoiFilters = calvevelCategoryMenu.getFilters();
		}
		if(CollectionUtil.isEmpty(calvevelPoiFilters) && null != mLocationStore) {
			calvevelPoiFilters = mLocationStore.getCalvevelPoiFilters();
		}
		return calvevelPoiFilters;
	}

	@Nullable
	public String getQuery() {
		return mSearchBuilder.getQuery();
	}

	@NonNull
	public SearchBuilder getSearchBuilder() {
		return mSearchBuilder;
	}

	public Suggestion getSuggestion() {
		return mSearchBuilder.getSuggestion();
	}

	/**
	 * Get view port of the search
	 *
	 * @return view port as an instance of {@link GeoBounds}
	 */
	@NonNull
	public GeoBounds getViewPort() {
		// Without a store, the bounds are built from the suggestion's single coordinate. If there
		// is no suggestion either, the bounds stay empty.
		if(null != mLocationStore) {
			return mLocationStore.getViewPort();
		} else {
			final GeoBounds viewPort = new GeoBounds();
			if(null != mDisambiguationSuggestion) {
				viewPort.addPoint(mDisambiguationSuggestion.getCalvevelLocation().getCoordinate());
			}
			return viewPort;
		}
	}

	public boolean isFromLocatedSearch() {
		// A disambiguation holder has no store to ask, so it counts as located.
		return null == mLocationStore || mLocationStore.isFromLocatedSearch();
	}

	@Override
	public String toString() {
		return "OnRequestSuccessHolder{" +
				"mLocationStore=" + mLocationStore +
				", mDisambiguationSuggestion=" + mDisambiguationSuggestion +
				", mSearchBuilder=" + mSearchBuilder +
				'}';
	}
}
