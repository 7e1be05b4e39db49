/*
 * Carries one navigation or search event between screens as a single object. Its int type, fixed
 * at construction, says which of the other fields hold data. Each constructor sets the type and
 * only the fields that type uses. The static factories build the four return-to-home and GPS
 * variants from the bare int constructor, then set clearState, tab or restoringNavigation. Fields
 * a type does not set stay null or false, so readers should switch on mType before trusting a
 * getter.
 */
package com.calvevel.app.common.miscellaneous;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.calvevel.app.common.search.SearchHolder;
import com.calvevel.app.common.search.searchhandler.OnRequestSuccessHolder;
import com.calvevel.app.map.MapData;
import com.calvevel.app.pages.home.footer.Tab;
import com.calvevel.app.util.suggest.SuggestionOrigin;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.webservices.resource.model.dao.CalvevelVde;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class TransverseDataHolder {

    /**
     * Type codes accepted by the TYPE annotation; each constructor or factory picks exactly one of
     * them and stores it in mType.
     */
    public static final int CATEGORY = 1;
    public static final int VDE = 2;
    public static final int LOCATION_BY_QUERY_HANDLER = 3;
    public static final int MULTIPATH_OPTIONS = 4;
    public static final int SEARCH = 5;
    public static final int UPDATE_MULTIPATH = 6;
    public static final int MULTIPATH_ITINERARY = 7;
    public static final int BACK_TO_HOME = 8;
    public static final int BACK_TO_HOME_FROM_GPS = 9;
    public static final int BACK_TO_HOME_WITH_TAB = 10;
    public static final int BACK_TO_GPS = 11;
    public MapData mapData;
    public String search;
    public CalvevelCategoryMenu category;
    public CalvevelVde calvevelVde;
    public OnRequestSuccessHolder event;
    public boolean multiPathOptionsChanged;
    public boolean multiPathTransportModeOptionsChanged;
    /**
     * Search origin
     */
    public SuggestionOrigin origin;
    /**
     * Fixed at construction and the only field telling which of the others are meaningful. For
     * example, VDE means mapData and calvevelVde were set while category, event and the holders
     * are null.
     */
    @TYPE
    public final int mType;

    public SearchHolder stepHolder;

    public SearchHolder arrivalHolder;

    public GeoBounds itineraryBounds;

    //restore data from navigation
    public boolean restoringNavigation = false;

    /**
     * whether the state should be cleared
     */
    public boolean clearState;

    /**
     * selected tab
     */
    public Tab tab;


    public TransverseDataHolder(final MapData mapData, final String search) {
        mType = SEARCH;
        this.mapData = mapData;
        this.search = search;
    }

    public TransverseDataHolder(final MapData mapData, final String search, final SuggestionOrigin origin) {
        mType = SEARCH;
        this.mapData = mapData;
        this.search = search;
        this.origin = origin;
    }

    public TransverseDataHolder(final MapData mapData, final CalvevelCategoryMenu category) {
        mType = CATEGORY;
        this.mapData = mapData;
        this.category = category;
    }

    public TransverseDataHolder(final MapData mapData, final CalvevelVde calvevelVde) {
        mType = VDE;
        this.mapData = mapData;
        this.calvevelVde = calvevelVde;
    }

    public TransverseDataHolder(final GeoBounds boundingBox) {
        mType = MULTIPATH_ITINERARY;
        itineraryBounds = boundingBox;
    }

    public TransverseDataHolder(final MapData mapData, final OnRequestSuccessHolder event) {
        mType = LOCATION_BY_QUERY_HANDLER;
        this.mapData = mapData;
        this.event = event;
    }

    /**
     * The first argument lands in multiPathOptionsChanged, so readers go through
     * haveMultiPathOptionsChanged, not a name matching the parameter.
     */
    public TransverseDataHolder(final boolean hasPathPointsBeenUpdated, final boolean multiPathTransportModeOptionsChanged) {
        mType = MULTIPATH_OPTIONS;
        multiPathOptionsChanged = hasPathPointsBeenUpdated;
        this.multiPathTransportModeOptionsChanged = multiPathTransportModeOptionsChanged;
    }

    /**
     * Only one of the two holders is filled: isAdded true stores holder as stepHolder, false
     * stores it as arrivalHolder, and the other stays null.
     */
    public TransverseDataHolder(final SearchHolder holder, final boolean isAdded) {
        mType = UPDATE_MULTIPATH;

        if (isAdded) {
            this.stepHolder = holder;
        } else {
            arrivalHolder = holder;
        }
    }

    public static TransverseDataHolder backToHome(final boolean shouldClear) {
        final TransverseDataHolder holder = new TransverseDataHolder(BACK_TO_HOME);
        holder.clearState = shouldClear;
        return holder;
    }

    /**
     * Unlike the other back-to-home factories, this one takes no flag and always sets clearState
     * to true.
     */
    public static TransverseDataHolder backToHomeFromGps() {
        final TransverseDataHolder holder = new TransverseDataHolder(BACK_TO_HOME_FROM_GPS);
        holder.clearState = true;
        return holder;
    }

    public static TransverseDataHolder backToHomeWithTab(final boolean shouldClear, final Tab tab) {
        final TransverseDataHolder holder = new TransverseDataHolder(BACK_TO_HOME_WITH_TAB);
        holder.clearState = shouldClear;
        holder.tab = tab;

        return holder;
    }

    /**
     * The only constructor or factory here that sets restoringNavigation; every other path leaves
     * it false unless the public field is written directly.
     */
    public static TransverseDataHolder backToGps(final boolean shouldClear) {
        final TransverseDataHolder holder = new TransverseDataHolder(BACK_TO_GPS);
        holder.clearState = shouldClear;
        holder.restoringNavigation = true;
        return holder;
    }

    /**
     * The factories above build on this constructor. The TYPE check is done only by tooling
     * because the annotation has SOURCE retention, so any int is accepted at runtime.
     */
    public TransverseDataHolder(@TYPE final int type) {
        mType = type;
    }

    /**
     * Null for the MULTIPATH_OPTIONS, UPDATE_MULTIPATH, MULTIPATH_ITINERARY and back-to-home
     * types, whose constructors and factories never set it.
     */
    @Nullable
    public MapData getMapData() {
        return mapData;
    }

    @Nullable
    public String getSearch() {
        return search;
    }

    @Nullable
    public CalvevelCategoryMenu getCategory() {
        return category;
    }

    @Nullable
    public CalvevelVde getCalvevelVde() {
        return calvevelVde;
    }

    @Nullable
    public OnRequestSuccessHolder getEvent() {
        return event;
    }

    public boolean haveMultiPathOptionsChanged() {
        return multiPathOptionsChanged;
    }

    public boolean haveMultiPathTransportModeOptionsChanged() {
        return multiPathTransportModeOptionsChanged;
    }

    public SearchHolder getStepHolder() {
        return stepHolder;
    }

    public SearchHolder getArrivalHolder() {
        return arrivalHolder;
    }

    public boolean shouldClearState() {
        return clearState;
    }

    public boolean isRestoringNavigation() {
        return restoringNavigation;
    }

    public GeoBounds getItineraryBounds() {
        return itineraryBounds;
    }

    public SuggestionOrigin getOrigin() {
        return origin;
    }

    public Tab getTab() {
        return tab;
    }

    /**
     * Restricts int parameters and fields annotated with TYPE to the constants above; with SOURCE
     * retention it serves compile-time checks only and is absent from the compiled class.
     */
    @IntDef({CATEGORY, VDE, LOCATION_BY_QUERY_HANDLER, MULTIPATH_OPTIONS, SEARCH, UPDATE_MULTIPATH, MULTIPATH_ITINERARY,
            BACK_TO_HOME, BACK_TO_HOME_FROM_GPS, BACK_TO_HOME_WITH_TAB, BACK_TO_GPS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }
}
