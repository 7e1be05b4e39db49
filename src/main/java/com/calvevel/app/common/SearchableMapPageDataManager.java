package com.calvevel.app.common;

import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu;
import com.calvevel.app.common.miscellaneous.TransverseDataHolder;
import com.calvevel.app.common.search.searchhandler.OnRequestSuccessHolder;
import com.calvevel.app.common.search.searchhandler.SearchBuilder;
import com.calvevel.app.map.AddressLocationHolder;
import com.calvevel.app.map.MapData;
import com.calvevel.app.util.CollectionUtil;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.LatLng;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelPoiFilter;

import java.io.Serializable;
import java.util.List;

/**
 * Holds the map and search state of a searchable map page.
 */
public class SearchableMapPageDataManager implements Parcelable, Serializable
{
    /**
     * Rebuilds instances through the Parcel constructor, which must read fields in the same order
     * writeToParcel() writes them.
     */
    public static final Parcelable.Creator<SearchableMapPageDataManager> CREATOR = new Parcelable.Creator<SearchableMapPageDataManager>()
    {
        @Override
        public SearchableMapPageDataManager createFromParcel(Parcel source)
        {
            return new SearchableMapPageDataManager(source);
        }

        @Override
        public SearchableMapPageDataManager[] newArray(int size)
        {
            return new SearchableMapPageDataManager[size];
        }
    };

    @Nullable
    public GeoBounds mMapBounds;
    public String mMapBoundsString;

    public LatLng mCenter;
    public double mMapZoom;
    /**
     * Stays ORIENTATION_UNDEFINED until a page stores an orientation.
     */
    public int mOrientation = Configuration.ORIENTATION_UNDEFINED;

    @Nullable
    public SearchBuilder mSearchBuilder;
    public boolean mIsFromLocatedSearch;
    public boolean mCanContinueSearch;

    public List<CalvevelLocation> mCalvevelLocations;
    /**
     * Index into mCalvevelLocations. setCalvevelLocations() resets an out-of-range value to 0, and
     * resetSelectedLocations() sets it back to 0.
     */
    public int mSelectedLocationIndex;
    public boolean mNeedToRestoreSelectedPoiListItem;

    public List<CalvevelPoiFilter> poiFilters;

    public AddressLocationHolder mAddressLocation;
    public AddressLocationHolder mLongPressLocationHolder;

    public boolean mIsDisplayed;

    public SearchableMapPageDataManager()
    {
    }

    /**
     * The read order must match writeToParcel() field by field. Changing one side alone shifts
     * every later field.
     */
    public SearchableMapPageDataManager(Parcel in)
    {
        mMapBounds = in.readParcelable(GeoBounds.class.getClassLoader());
        mMapBoundsString = in.readString();
        mCenter = in.readParcelable(LatLng.class.getClassLoader());
        mMapZoom = in.readDouble();
        mOrientation = in.readInt();
        mSearchBuilder = in.readParcelable(SearchBuilder.class.getClassLoader());
        // Booleans travel as single bytes, and any non-zero byte reads back as true.
        mIsFromLocatedSearch = in.readByte() != 0;
        mCanContinueSearch = in.readByte() != 0;
        // A null list written with writeTypedList() reads back as null, not as an empty list.
        this.mCalvevelLocations = in.createTypedArrayList(CalvevelLocation.CREATOR);
        mSelectedLocationIndex = in.readInt();
        mNeedToRestoreSelectedPoiListItem = in.readByte() != 0;
        this.poiFilters = in.createTypedArrayList(CalvevelPoiFilter.CREATOR);
        mAddressLocation = in.readParcelable(AddressLocationHolder.class.getClassLoader());
        mLongPressLocationHolder = in.readParcelable(AddressLocationHolder.class.getClassLoader());
        mIsDisplayed = in.readByte() != 0;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Update address location holders. Attention here, no update will be performed on {@link #mLongPressLocationHolder}
     *
     * @param location a CalvevelLocation, may be null
     */
    private void updateAddressLocation(@Nullable CalvevelLocation location)
    {
        // A null or non-address location leaves mAddressLocation unchanged.
        if (location != null && location.isAddress())
        {
            // set address location unless it matches the held long press location
            if (mLongPressLocationHolder != null && location.equals(mLongPressLocationHolder.getLocation()))
            {
                return;
            }
            mAddressLocation = new AddressLocationHolder(location);
        }
    }

    /**
     * Clear address locations holders
     */
    public void clearAddressLocationsHolders()
    {
        mAddressLocation = null;
        mLongPressLocationHolder = null;
    }

    /**
     * Clear all data managed, include the search and the current list position toogle.
     */
    public void clearSearch()
    {
        // Map bounds, center, zoom, address holders and mCanContinueSearch are kept. Only search
        // and list state is dropped.
        mSearchBuilder = null;
        poiFilters = null;
        mIsFromLocatedSearch = false;
        resetSelectedLocations();
    }

    /**
     * Find an AddressLocationHolder which contains the CalvevelLocation in parameter
     *
     * @param location the calvevel location to match to
     * @return the first AddressLocationHolder matching the CalvevelLocation in parameter if exists, null otherwise
     */
    @Nullable
    public AddressLocationHolder getAddressLocationHolderMatching(@NonNull final CalvevelLocation location)
    {
        // The address holder is checked first, so when both holders match, it is the one returned.
        if (mAddressLocation != null && location.equals(mAddressLocation.getLocation()))
        {
            return mAddressLocation;
        }
        if (mLongPressLocationHolder != null && location.equals(mLongPressLocationHolder.getLocation()))
        {
            return mLongPressLocationHolder;
        }
        return null;
    }

    /**
     * @return a list which contains {@link CalvevelPoiFilter}.
     */
    public List<CalvevelPoiFilter> getPoiFilters()
    {
        return poiFilters;
    }

    /**
     * Retrieve the current selected location in the list.
     *
     * @return currently selected location in the list, null if there are no locations or the index is out of range.
     */
    @Nullable
    public CalvevelLocation getSelectedLocation()
    {
        // A negative index is not checked here; setCalvevelLocations() never stores one. An empty
        // list gives null because index 0 is not below size 0.
        return (mCalvevelLocations != null && mSelectedLocationIndex < mCalvevelLocations.size()) ? mCalvevelLocations.get(mSelectedLocationIndex) : null;
    }

    /**
     * Check if current data manager holds a valid CalvevelLocation
     *
     * @return the data manager has a CalvevelLocation to show.
     */
    public boolean hasCalvevelLocation()
    {
        // False for both a null and an empty list.
        return !CollectionUtil.isEmpty(mCalvevelLocations);
    }

    /**
     * Check if current data manager holds a valid SearchBuilder
     *
     * @return the data manager has a SearchBuilder
     */
    public boolean hasSearch()
    {
        return mSearchBuilder != null;
    }

    /**
     * Check if the current search is from a category search.
     *
     * @return the current search is from a category search.
     */
    public boolean isFromCategorySearch()
    {
        return mSearchBuilder != null && mSearchBuilder.isFromCategorySearch();
    }

    /**
     * Check if current search has been launched while located on a CalvevelLocation
     *
     * @return search has been launched while user was located
     */
    public boolean isFromLocatedSearch()
    {
        return mIsFromLocatedSearch;
    }

    /**
     * Check if a filter is used in the current search.
     *
     * @return the current search is filtered.
     */
    public boolean isSearchFiltered()
    {
        if (mSearchBuilder != null)
        {
            CalvevelCategoryMenu calvevelCategory = mSearchBuilder.getCalvevelCategory();
            return calvevelCategory != null && !CollectionUtil.isEmpty(calvevelCategory.getFilters());
        }
        return false;
    }

    /**
     * Examples with 3 locations: an index of 5 or -1 becomes 0, and an index of 2 is kept. With a
     * null list, a non-negative index is kept, but getSelectedLocation() still returns null.
     */
    public void setCalvevelLocations(List<CalvevelLocation> calvevelLocation, int indexToSelect)
    {
        this.mCalvevelLocations = calvevelLocation;
        this.mSelectedLocationIndex = indexToSelect;

        // reset the selected index when it is out of range
        if (indexToSelect < 0 || (calvevelLocation != null && indexToSelect >= calvevelLocation.size()))
        {
            mSelectedLocationIndex = 0;
        }
    }

    /**
     * Set a a list of {@link CalvevelPoiFilter}
     *
     * @param filters to set
     */
    public void setPoiFilters(List<CalvevelPoiFilter> filters)
    {
        this.poiFilters = filters;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("HomeDataManager{");
        sb.append("mMapBounds=").append(mMapBounds);
        sb.append(", mMapZoom=").append(mMapZoom);
        sb.append(", mSearchBuilder=").append(mSearchBuilder);
        sb.append(", mCalvevelLocations=").append(mCalvevelLocations);
        sb.append(", mSelectedLocationIndex=").append(mSelectedLocationIndex);
        sb.append(", mPoiFilters=").append(poiFilters);
        sb.append(", mAddressLocation=").append(mAddressLocation);
        sb.append(", mLongPressLocationHolder=").append(mLongPressLocationHolder);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Apply all updates from the given data holder.
     *
     * @param holder a {@link TransverseDataHolder}.
     */
    public void updateWithData(@NonNull TransverseDataHolder holder)
    {
        MapData data = holder.getMapData();
        if (data != null)
        {
            // Map data is applied before the search event, so a present search result overwrites
            // these bounds and this center with its viewport.
            mMapBounds = data.getGeoBounds();
            mMapZoom = data.getZoomLevel();
            mCenter = data.getGeoBounds().getCenter();

            updateAddressLocation(data.getLocation());
        }
        // Always called, even without an event. A holder with no event therefore drops the current
        // search, its locations and its flags.
        applySearchResult(holder.getEvent());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must stay identical to the read order in the Parcel constructor.
        dest.writeParcelable(mMapBounds, flags);
        dest.writeString(mMapBoundsString);
        dest.writeParcelable(mCenter, flags);
        dest.writeDouble(mMapZoom);
        dest.writeInt(mOrientation);
        dest.writeParcelable(mSearchBuilder, flags);
        dest.writeByte(mIsFromLocatedSearch ? (byte) 1 : (byte) 0);
        dest.writeByte(mCanContinueSearch ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.mCalvevelLocations);
        dest.writeInt(mSelectedLocationIndex);
        dest.writeByte(mNeedToRestoreSelectedPoiListItem ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.poiFilters);
        dest.writeParcelable(this.mAddressLocation, flags);
        dest.writeParcelable(this.mLongPressLocationHolder, flags);
        dest.writeByte(mIsDisplayed ? (byte) 1 : (byte) 0);
    }

    /**
     * Apply the given search result if there is one, or reset all search related fields if not
     *
     * @param searchData the search result if available
     */
    private void applySearchResult(@Nullable OnRequestSuccessHolder searchData)
    {
        if (searchData != null)
        {
            mSearchBuilder = searchData.getSearchBuilder();
            mCalvevelLocations = searchData.getCalvevelLocations();
            mMapBounds = searchData.getViewPort();
            // The map center follows the search viewport, replacing any center set from map data.
            mCenter = mMapBounds.getCenter();
            mIsFromLocatedSearch = searchData.isFromLocatedSearch();
            CalvevelLocation centerLocation = searchData.getCalvevelLocation();
            // A search can continue when there is no center location, or when the center is a POI
            // or FDP_POI. Any other type, such as an address, prevents it.
            mCanContinueSearch = (centerLocation == null || centerLocation.getType() == CalvevelLocation.Type.POI || centerLocation.getType() == CalvevelLocation.Type.FDP_POI);
        }
        else
        {
            // Bounds, center, the selected index and poiFilters are left as they were.
            mSearchBuilder = null;
            mCalvevelLocations = null;
            mIsFromLocatedSearch = false;
            mCanContinueSearch = false;
        }
    }

    /**
     * Reset selected locations
     */
    private void resetSelectedLocations()
    {
        mCalvevelLocations = null;
        mSelectedLocationIndex = 0;
    }
}
