/*
 * Sends POI searches for the visible map bounds through a ResourceManager, and every result goes
 * to one shared callback given at construction. The search kind comes from the local menu state:
 * rubric first, then app, then the saved search text. Each search is built as a protobuf request
 * and paired with a byte matcher that uses the same corners and criteria. Each request sent
 * replaces the stored one, so cancel only affects the latest.
 */
package com.calvevel.app.map.layer.poi;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.calvevel.PlatformConfig;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.common.ProtoBuilderHelper;
import com.calvevel.app.sharedpreferences.CSharedPreferences;
import com.calvevel.services.utils.SpdTagId;
import com.calvevel.app.ui.localmenu.LocalMenuState;
import com.calvevel.app.ui.localmenu.MapGeoBounds;
import com.calvevel.geo.GeoPoint;
import com.calvevel.preference.PreferencesHelper;
import com.calvevel.resource.ByteMatcher;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.BoundingBoxProtos;
import com.calvevel.resource.proto.LocationByQueryRequestProtos;
import com.calvevel.resource.proto.LocationResponseProtos;
import com.calvevel.resource.proto.PoisByAppRequestProtos;
import com.calvevel.resource.proto.PoisByRubricIdsRequestProtos;

public class PoiSearchHelper {
	private static final String TAG = PoiSearchHelper.class.getSimpleName();

	private final ResourceManager mResourceManager;
	/**
	 * The last request sent. Every load or retrieve call that sends a request overwrites it, and
	 * cancel reads it.
	 */
	private ResourceRequest mResourceRequest;
	private final OnResource<LocationResponseProtos.LocationResponse> mOnResource;
	private final Context mContext;

	/**
	 * The callback receives every result from this helper, whichever kind of search produced it.
	 */
	public PoiSearchHelper(Context context, ResourceManager resourceManager, OnResource<LocationResponseProtos.LocationResponse> onResource) {
		mContext = context;
		mResourceManager = resourceManager;
		mOnResource = onResource;
	}

	/**
	 * Requests the location response stored as a local resource.
	 * 
	 * @param gpNorthEast
	 * @param gpSouthWest
	 * @param zoom
	 */
	public void loadLocationResponse(GeoPoint gpNorthEast, GeoPoint gpSouthWest, int zoom) {
		// Loads a stored location response by its local resource name, with no byte matcher.
		String url = ResourceManagerHelper.LocalResource.pois_location_response.toString();

		mResourceRequest = new ResourceRequest(Resource.ResourceType.LOCATION_RESPONSE, url);
		mResourceManager.getByCallback(mContext, mResourceRequest, mOnResource);
	}

	/**
	 * This method chose the ways to ask for poi depending of the current poi search state.
	 * 
	 * @param mapGeoBounds
	 */
	public void retrievePoisForBoundsWithCurrentPoiSearchState(MapGeoBounds mapGeoBounds) {
		// Rubric id wins over app id, and both win over saved text. For example, rubric "12" with
		// app "x" sends only a rubric request.
		final LocalMenuState.Data data = LocalMenuState.get(mContext);

		// QUERY 1: byRubric
		if (!TextUtils.isEmpty(data.mRubricId)) {
			retrievePoisForBoundsByRubricIds(mapGeoBounds, data.mRubricId);

			// QUERY 2: byApp, regardless of Rubrics
		} else if (!TextUtils.isEmpty(data.mAppId)) {
			retrievePoisForBoundsByApp(mapGeoBounds, data.mAppId);

			// (QUERY 3 : others more flexible, regardless of Rubrics & App
		} else {
			// Fall back to the previously searched text
			final SharedPreferences settings = mContext.getSharedPreferences(CSharedPreferences.SharedPrefFile.search_layer.toString(),
					Context.MODE_PRIVATE);
			// With no saved text the value is null, and retrievePoisForBoundsByQuery then only
			// logs.
			final String searchedText = settings.getString(CSharedPreferences.SharedPrefKey.searched_text.toString(), null);

			retrievePoisForBoundsByQuery(mapGeoBounds, searchedText);
		}

	}

	public void retrievePoisForBoundsByApp(MapGeoBounds mapGeoBounds, String appId) {
		// Both corners are needed for the matcher and the bounding box, so a missing one stops the
		// search after logging.
		if (mapGeoBounds.getGPNorthEast() == null || mapGeoBounds.getGPSouthWest() == null) {
			Log.e(TAG, "Missing coordinates:" + mapGeoBounds.getGPNorthEast() + "/" + mapGeoBounds.getGPSouthWest());
			return;
		}

		if (TextUtils.isEmpty(appId)) {
			Log.e(TAG, "Unknown state! No appId");
		}

		// The matcher uses the same corners and app id as the request. A stored request of this
		// kind counts as equal when it has the same app id and its corners lie within a third of
		// the span.
		ByteMatcher byteMatcher = new PoiByAppRequestByteMatcher(mapGeoBounds.getGPNorthEast(), mapGeoBounds.getGPSouthWest(), appId);
		mResourceRequest = buildRequestByApp(mContext, mapGeoBounds, appId);
		mResourceManager.getByCallback(mContext, mResourceRequest, mOnResource, byteMatcher);
	}

	/**
	 * Same flow as the app search, with the rubric id string as the criteria.
	 */
	public void retrievePoisForBoundsByRubricIds(MapGeoBounds mapGeoBounds, String rubricIds) {
		// check null value coordinates
		if (mapGeoBounds.getGPNorthEast() == null || mapGeoBounds.getGPSouthWest() == null) {
			Log.e(TAG, "Missing coordinates:" + mapGeoBounds.getGPNorthEast() + "/" + mapGeoBounds.getGPSouthWest());
			return;
		}

		if (TextUtils.isEmpty(rubricIds)) {
			Log.e(TAG, "Unknown state! No rubricId");
		}

		ByteMatcher byteMatcher = new PoiByRubricIdsRequestByteMatcher(mapGeoBounds.getGPNorthEast(),
				mapGeoBounds.getGPSouthWest(), rubricIds);
		mResourceRequest = buildRequestByRubricIds(mContext, mapGeoBounds, rubricIds);
		mResourceManager.getByCallback(mContext, mResourceRequest, mOnResource, byteMatcher);
	}

	public void retrievePoisForBoundsByQuery(MapGeoBounds mapGeoBounds, String searchedText) {
		// An empty or null text sends nothing and leaves the previous request stored for cancel.
		if (TextUtils.isEmpty(searchedText)) {
			Log.e(TAG, "Unknown state! No search text");
		} else {
			ByteMatcher byteMatcher = new PoiByQueryRequestByteMatcher(mapGeoBounds.getGPNorthEast(),
					mapGeoBounds.getGPSouthWest(), searchedText);
			// Query searches here ask for POIs only, not addresses.
			mResourceRequest = buildRequestByQuery(mContext, mapGeoBounds, searchedText, true, false);
			mResourceManager.getByCallback(mContext, mResourceRequest, mOnResource, byteMatcher);
		}
	}

	/**
	 * Builds an app POI request holding the bounds, zoom, app id and the application response tag.
	 * It is aimed at the app POI URL from PlatformConfig, together with the preferences helper.
	 */
	public static ResourceRequest buildRequestByApp(Context context, MapGeoBounds mapGeoBounds, String appId) {
		final PoisByAppRequestProtos.PoisByAppRequest.Builder builder = PoisByAppRequestProtos.PoisByAppRequest.newBuilder();
		builder.setBoundingBox(ProtoBuilderHelper.buildBoundingBox(mapGeoBounds.getGPNorthEast(),
				mapGeoBounds.getGPSouthWest()));
		builder.setZoomLevel(mapGeoBounds.getZoom());
		builder.setAppId(appId);
		builder.setTagid(SpdTagId.SPD_RESPONSE_APPLICATION.toString());

		return ResourceRequest.ResourceRequestProtoFactory(Resource.ResourceType.LOCATION_RESPONSE,
				PlatformConfig.getInstance(context).getUrlPoisByApp(), builder, PreferencesHelper.getInstance(context));
	}

	/**
	 * Same shape as the app request, with rubric ids, the category tag and the rubric POI URL.
	 */
	public static ResourceRequest buildRequestByRubricIds(Context context, MapGeoBounds mapGeoBounds, String rubricIds) {
		final PoisByRubricIdsRequestProtos.PoisByRubricIdsRequest.Builder builder = PoisByRubricIdsRequestProtos.PoisByRubricIdsRequest.newBuilder();
		builder.setBoundingBox(ProtoBuilderHelper.buildBoundingBox(mapGeoBounds.getGPNorthEast(),
				mapGeoBounds.getGPSouthWest()));
		builder.setZoomLevel(mapGeoBounds.getZoom());
		builder.setRubricIds(rubricIds);
		builder.setTagid(SpdTagId.SPD_RESPONSE_CATEGORY.toString());

		return ResourceRequest.ResourceRequestProtoFactory(Resource.ResourceType.LOCATION_RESPONSE, PlatformConfig
				.getInstance(context).getUrlPoisByRubricId(), builder, PreferencesHelper.getInstance(context));
	}

	public static ResourceRequest buildRequestByQuery(Context context, MapGeoBounds mapGeoBounds, String searchedText,
			boolean poiOnly, boolean addressOnly) {
		// Turns the map bounds into a protobuf box and hands off to the overload below.
		return buildRequestByQuery(context,
				ProtoBuilderHelper.buildBoundingBox(mapGeoBounds.getGPNorthEast(), mapGeoBounds.getGPSouthWest()),
				mapGeoBounds.getZoom(), searchedText, poiOnly, addressOnly);
	}

	public static ResourceRequest buildRequestByQuery(Context context, BoundingBoxProtos.BoundingBox boundingBox, int zoomLevel,
			String searchedText, boolean poiOnly, boolean addressOnly) {
		final LocationByQueryRequestProtos.LocationByQueryRequest.Builder builder = LocationByQueryRequestProtos.LocationByQueryRequest.newBuilder();
		// A null box leaves out both the box and the zoom level, so zoomLevel is only sent along
		// with a box.
		if (boundingBox != null) {
			builder.setBoundingBox(boundingBox);
			builder.setZoomLevel(zoomLevel);
		}
		builder.setPoiOnly(poiOnly);
		builder.setAddressOnly(addressOnly);
		builder.setQuery(searchedText);
		// Every query request carries the search response tag, whatever the flags are.
		builder.setTagid(SpdTagId.SPD_RESPONSE_SEARCH.toString());

		return ResourceRequest.ResourceRequestProtoFactory(Resource.ResourceType.LOCATION_RESPONSE, PlatformConfig
				.getInstance(context).getUrlLocationByQuery(), builder, PreferencesHelper.getInstance(context));
	}

	public void cancel() {
		// Does nothing before the first request is sent. Otherwise it cancels only the latest
		// request for the shared callback.
		if (mResourceRequest != null && mOnResource != null) {
			mResourceManager.cancel(mResourceRequest, mOnResource);
		}
	}

}
