/*
 * Resolves the texts entered for a route's departure, optional step and arrival into locations one
 * at a time, then hands them all to the callback. Texts sit in a sparse array keyed by route
 * index. startLocationSearch takes the entry at position nextIndex and resolves it either from the
 * device position or by a text search. Each success re-enters the chain through putResult and
 * continueSearch. Empty texts are skipped without a request. Once every entry is handled,
 * startMultiPathTransportsSearch receives the results keyed by the same route indexes.
 */
package com.calvevel.app.common.search.searchhandler;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.calvevel.app.R;
import com.calvevel.app.common.search.SearchHolder;
import com.calvevel.utils.ConnectivityUtil;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.store.LocationStore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public final class RouteFetcher {
	@Retention(RetentionPolicy.SOURCE)
	public @interface RouteIndex {}

	/**
	 * Route index keys; the sparse arrays are sized ARRIVAL_INDEX + 1, which gives 3 slots.
	 */
	public static final int DEPARTURE_INDEX = 0;
	public static final int STEP_INDEX = 1;
	public static final int ARRIVAL_INDEX = 2;
	public static final String EMPTY = "";

	public final FragmentActivity activity;
	public final SparseArray<String> queryLocations;
	public final SparseArray<SearchHolder> results;
	public final RouteFetcherCallback callback;
	/**
	 * nextIndex is a position in queryLocations' key order, not a route index key.
	 */
	public int nextIndex = DEPARTURE_INDEX;

	public RouteFetcher(FragmentActivity activity, RouteFetcherCallback callback) {
		this.activity = activity;
		this.results = new SparseArray<>(ARRIVAL_INDEX + 1);
		this.queryLocations = new SparseArray<>(ARRIVAL_INDEX + 1);
		this.callback = callback;
	}

	/**
	 * Sets the text of the location to be searched at the given index.
	 *
	 * @param index    index of the location
	 * @param location text representation of the location
	 */
	public void setQueryLocation(int index, @NonNull String location) {
		this.queryLocations.put(index, location);
	}

	/**
	 * Replaces all texts, dropping null values so they get no key at all.
	 */
	public void setQueryLocations(SparseArray<String> locations) {
		this.queryLocations.clear();
		for(int i = 0; i < locations.size(); ++i) {
			final int position = locations.keyAt(i);
			final String location = locations.get(position);
			if(location != null) {
				this.queryLocations.put(position, location);
			}
		}
	}

	/**
	 * Searches the next query location.
	 * Once all the locations were searched, the results are transmitted to the callback.
	 *
	 * @see RouteFetcherCallback
	 */
	public synchronized void startLocationSearch() {
		// Example: with keys {0, 2} and no step, position 0 searches key 0, position 1 searches
		// key 2, and position 2 equals size, so results are reported.
		if(nextIndex < queryLocations.size()) {
			final int location = queryLocations.keyAt(nextIndex);
			nextIndex++;
			final String text = queryLocations.get(location);
			if(!TextUtils.isEmpty(text)) {
				searchLocation(location, text);
			} else {
				continueSearch();
			}
		} else {
			continueSearch();
		}
	}

	private void searchLocation(int location, String text) {
		// The GPS check runs only when the text matches the localized my-location string, ignoring
		// case. If the check returns false, the same text goes to the ordinary text search
		// instead.
		if(activity.getString(R.string.my_location).equalsIgnoreCase(text) && SearchMyPositionHelper.verifyAndAskGpsEnabled(activity)) {
			callback.showLoadingSpinner();
			SearchMyPositionHelper.searchWithMyPosition(activity, new SearchMyPositionHelper.OnSearchMyPositionListener() {
				@Override
				public void onMyPositionSuccess(LocationStore locationStore) {
					callback.onMyPositionSuccess(locationStore.getCalvevelLocations().get(0));
					putResult(location, locationStore.getCalvevelLocations());
				}

				@Override
				public void displayOnLocationCannotBeDetermined() {
					callback.dismissLoadingSpinner();
				}

				@Override
				public void onRequestFailure() {
					callback.dismissLoadingSpinner();
				}
			});
		} else {
			SearchManager.search(text, new RouteSearchCallback(activity, location));
		}
	}

	/**
	 * Keeps only the first location found and shares the instance lock with startLocationSearch
	 * while updating results and advancing the chain.
	 */
	private synchronized void putResult(int location, List<CalvevelLocation> locations) {
		results.put(location, new SearchHolder(null, locations.get(0)));
		continueSearch();
	}

	/**
	 * Empty entries loop back through startLocationSearch without any request. Results therefore
	 * hold keys only for entries that were searched successfully. Failure paths only dismiss the
	 * spinner, so neither the next entry nor the final callback is reached.
	 */
	private void continueSearch() {
		if(nextIndex >= queryLocations.size()) {
			callback.startMultiPathTransportsSearch(results);
		} else {
			startLocationSearch();
		}
	}

	public class RouteSearchCallback extends SearchCallback {
		public final Context context;
		/**
		 * index is the route key passed from searchLocation, not the position counter.
		 */
		public final int index;

		public RouteSearchCallback(Context context, int index) {
			this.context = context;
			this.index = index;
		}

		@Override
		public void onRequestFailure(@NonNull Throwable throwable) {
			// The toast text depends on the connectivity state: a no-network message when offline,
			// otherwise a route calculation error.
			if(!ConnectivityUtil.INSTANCE.isConnected(context)) {
				CalvevelToast.makeText(activity, R.string.error_no_network_enabled, Toast.LENGTH_LONG).show();
			} else {
				CalvevelToast.makeText(activity, R.string.error_calculate_route, Toast.LENGTH_LONG).show();
			}

			callback.dismissLoadingSpinner();
		}

		@Override
		public void onRequestSuccess(LocationStore locationStore) {
			List<CalvevelLocation> calvevelLocations = locationStore.getCalvevelLocations();
			// A response with no locations ends the chain in the same way as a failure.
			if(calvevelLocations.size() < 1) {
				callback.dismissLoadingSpinner();
			} else {
				putResult(index, calvevelLocations);
			}
		}

	}

	public interface RouteFetcherCallback {
		void startMultiPathTransportsSearch(SparseArray<SearchHolder> result);

		void showLoadingSpinner();

		void dismissLoadingSpinner();

		void onMyPositionSuccess(CalvevelLocation myLocation);
	}
}
