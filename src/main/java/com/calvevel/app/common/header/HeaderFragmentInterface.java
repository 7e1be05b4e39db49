/*
 * Callbacks that header managers invoke on their host when header controls are used; managers hold
 * it in a nullable field and skip calls once destroy clears it.
 */
package com.calvevel.app.common.header;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.calvevel.app.common.CalvevelBasePageFragmentListener;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;

public interface HeaderFragmentInterface extends RouteSummaryListener, CalvevelBasePageFragmentListener {

	void onItineraryPressed();

	/**
	 * Called with the label text only after the itinerary button finishes hiding, and only while
	 * neither the avatar nor the itinerary button is visible.
	 */
	void onSearchEditClicked(Context context, String query);

	void performSearch(String query, boolean streetViewMode);

	void onHeaderAnimationComplete();

	void onHeaderDisplayed();

	void onSuggestionClosed();

	void onHeaderSummaryDisplayed();

	void onHeaderSummaryAnimationBegins();

	void onHeaderSummaryRemoved();

	void onHeaderReady();

	void onMenuClicked();

	void onFilterButtonPressed();

	void onListButtonPressed();

	void onMapButtonPressed();

	void onHeaderBackPressed();

	/**
	 * Returning false makes the search manager's reset show a back button instead of the menu.
	 */
	boolean drawerEnabled();

	void onItineraryUpdated(@Nullable ItineraryFormDataHolder data);

	void onItineraryValidated(ItineraryFormDataHolder itineraryData, boolean forceCar);

	ItineraryFormDataHolder getCompleteSearch();

	void onGoPressed();

	void onOptionsClicked(ItineraryFormDataHolder itineraryData);

	void onInputClicked(@StringRes int field, @StringRes int placeHolder, String content);

	void summaryAlreadyManaged(boolean alreadyManaged);

	void onBackClicked(View view);

	void onStepVisibilityClicked();
}
