/*
 * Keeps the list of recent search strings, newest first, and stores it through a ResourceManager
 * as a local resource. setOnSearchHistoryListener must be called first: it sets the context and
 * manager used by save and clean, and starts an asynchronous load. Until that load succeeds or
 * fails, save only queues text. Once either callback fires, the queue is replayed in order and the
 * listener is told. Each later save writes a complete rebuilt history and also updates the
 * in-memory list, so saves made before a reload build on each other.
 */
package com.calvevel.app.ui.search;

import android.content.Context;

import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.ProtoUtils;
import com.calvevel.resource.Resource.ResourceType;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto_local.SearchHistoricProtos.SearchHistoric;
import com.calvevel.resource.proto_local.SearchHistoricProtos.SearchHistoric.SearchItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches historic manager. Used to save the last searches as a local resource.
 *
 */
public class SearchHistoryManager {

	private final List<String> mSearches = new ArrayList<String>();

	/**
	 * Searches saved before the stored history has been loaded, oldest first.
	 */
	private final List<String> mPendingSearches = new ArrayList<String>();
	private boolean mLoaded;

	private Context mContext;
	private ResourceManager mResourceManager;
	private OnSearchHistoryListener mOnSearchHistoryListener;

	/**
	 * Fetch searches from the local resource and registers listener.
	 */
	public void setOnSearchHistoryListener(final Context context, final ResourceManager rm, final OnSearchHistoryListener onSearchHistoryListener) {
		mContext = context;
		mResourceManager = rm;
		mOnSearchHistoryListener = onSearchHistoryListener;

		final String urlSearchHistoric = ResourceManagerHelper.LocalResource.search_items.toString();
		final ResourceRequest requestSearchHistoric = new ResourceRequest(ResourceType.SEARCH_HISTORIC,
                urlSearchHistoric);

		// mSearches is only filled when this callback fires. Saves made before that point are held
		// and written once it fires.
		mResourceManager.getByCallback(context, requestSearchHistoric, new OnResource<SearchHistoric>() {

			@Override
			public void onNewResource(String url, ResourceRequest resourceRequest, final SearchHistoric searchHistoric) {
				mSearches.clear();
				final List<SearchItem> searchItems = searchHistoric.getSearchItemList();
				final List<SearchItem> sortedSearchItems = new ArrayList<SearchItem>(searchItems);
				Collections.sort(sortedSearchItems, new Comparator<SearchItem>() {

					@Override
					public int compare(final SearchItem o1, final SearchItem o2) {
						final int index1 = o1.getIndex();
						final int index2 = o2.getIndex();
						// Sorts in ascending index order, so index 0, the newest search, comes
						// first in mSearches.
						return index1 < index2 ? -1 : 1;
					}
				});
				for (final SearchItem searchItem : sortedSearchItems) {
					mSearches.add(searchItem.getSearchString());
				}
				// Runs after mSearches is filled, so queued saves are merged into the stored
				// history instead of replacing it.
				savePendingSearches();
				if (mOnSearchHistoryListener != null) {
					// The listener receives mSearches itself, which later save and clean calls
					// modify.
					mOnSearchHistoryListener.onSearches(mSearches);
				}
			}

			@Override
			public void onResourceError(String url, ResourceRequest resourceRequest, Exception e) {
				// On a failed load the history starts empty, so queued saves write a history that
				// holds only them.
				mSearches.clear();
				savePendingSearches();
				if (mOnSearchHistoryListener != null) {
					mOnSearchHistoryListener.onSearchError(e);
				}
			}
		});

	}

	/**
	 * Removes current callback
	 */
	public void removeOnSearchHistoryListener() {
		// Load callbacks still fill mSearches and replay queued saves after this, but nobody is
		// notified.
		mOnSearchHistoryListener = null;
	}

	/**
	 * Saves a new searched text into search history.
	 */
	public void save(final String searchedText) {
		// Queued text is replayed oldest first, so the most recently queued text ends up at the
		// front.
		if (!mLoaded) {
			mPendingSearches.add(searchedText);
			return;
		}
		int j = 0;
		final SearchHistoric.Builder searchHistoric = SearchHistoric.newBuilder();
		final SearchItem firstSearchItem = SearchItem.newBuilder().setIndex(j).setSearchString(searchedText).build();
		searchHistoric.addSearchItem(firstSearchItem);

		// Keep several searches
		for (int i = 0; i < mSearches.size() && i < 200; i++) {
			final String search = mSearches.get(i);
			if (!search.equals(searchedText)) {
				j++;
				final SearchItem searchItem = SearchItem.newBuilder().setIndex(j).setSearchString(search).build();
				searchHistoric.addSearchItem(searchItem);
			}
		}

		final String urlSearchHistoric = ResourceManagerHelper.LocalResource.search_items.toString();
		final ResourceRequest requestSearchHistoric = new ResourceRequest(ResourceType.SEARCH_HISTORIC,
                urlSearchHistoric);

		// mSearches is updated here as well, so a second save before a reload builds on the
		// current list.
		mResourceManager.set(mContext, requestSearchHistoric,
                ProtoUtils.toByteArrayOutputStream(searchHistoric));
		mSearches.remove(searchedText);
		// Mirrors the written order in memory; in the example, mSearches becomes [b, a, c].
		mSearches.add(0, searchedText);
	}

	private void savePendingSearches() {
		// Set before the replay so that each replayed save writes instead of going back into the
		// queue.
		mLoaded = true;
		// Copies and clears the queue before replaying, so it is left empty.
		final List<String> pending = new ArrayList<String>(mPendingSearches);
		mPendingSearches.clear();
		for (final String search : pending) {
			save(search);
		}
	}

	/**
	 * Removes all saved history
	 */
	public void clean() {
		final String urlSearchHistoric = ResourceManagerHelper.LocalResource.search_items.toString();
		final ResourceRequest requestSearchHistoric = new ResourceRequest(ResourceType.SEARCH_HISTORIC,
                urlSearchHistoric);
		// Uses the context and manager set by setOnSearchHistoryListener.
		mResourceManager.clear(mContext, requestSearchHistoric);
		mSearches.clear();
		// Queued saves are dropped too, so they are never written once the load finishes.
		mPendingSearches.clear();
		if (mOnSearchHistoryListener != null) {
			mOnSearchHistoryListener.onCleanHistory();
		}
	}
}
