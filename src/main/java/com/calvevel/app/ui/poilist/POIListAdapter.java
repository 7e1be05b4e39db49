/*
 * Feeds a list of location records to a list view, one row per location showing the label, street,
 * postal code with town, an optional distance from the user and a marker image. Rows are recycled
 * through a holder kept in each view's tag. updateLocations and clear replace the whole list and
 * notify observers so that the rows redraw. Marker images come from a URL through an asynchronous
 * callback, and a bundled default for the location type is shown when the lookup returns no
 * bitmap.
 */
package com.calvevel.app.ui.poilist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.app.common.DistanceAndTimeHelper;
import com.calvevel.app.common.MarkerUrlManager;
import com.calvevel.app.ui.POIListActivity;
import com.calvevel.geo.GeoPoint;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.AddressProtos;
import com.calvevel.resource.proto.LocationProtos;

import java.util.ArrayList;
import java.util.List;

public class POIListAdapter extends BaseAdapter {
	
	private static final String TAG = POIListAdapter.class.getSimpleName();
	
	private final POIListActivity mPoiListActivity;	
	private final LayoutInflater mInflater;
	private final GeoPoint mUserGeoPoint;
	private List<LocationProtos.Location> mLocations; 
	
	public POIListAdapter(POIListActivity poiListActivity,
			LayoutInflater inflater, GeoPoint userGeoPoint) {
		mPoiListActivity = poiListActivity;
		mInflater = inflater;
		mUserGeoPoint = userGeoPoint;
		mLocations = new ArrayList<LocationProtos.Location>();
	}

	/**
	 * Change the location of the adapter.
	 * 
	 * @param locations
	 *            new location to show.
	 */
	public void updateLocations(List<LocationProtos.Location> locations) {
		// The caller's list is kept by reference, so it must not be null, because getCount calls
		// size() on it.
		this.mLocations = locations;
		this.notifyDataSetChanged();
	}

	/**
	 * Clear all the locations of the adapter.
	 */
	public void clear() {
		this.mLocations = new ArrayList<LocationProtos.Location>();
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mLocations.size();
	}

	@Override
	public Object getItem(int position) {
		return mLocations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated and its child views are looked up once; recycled rows reuse the
		// holder from their tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.poi_item, null);

			holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.label);
			holder.way = (TextView) convertView.findViewById(R.id.way);
			holder.town = (TextView) convertView.findViewById(R.id.town);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			
			holder.marker = (ImageView) convertView.findViewById(R.id.marker_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LocationProtos.Location location = mLocations.get(position);
		AddressProtos.Address address = location.getAddress();

		// For example, postal code "75001" and town "Paris" give "75001 Paris".
		String town = new StringBuffer(address.getPostalCode()).append(" ").append(address.getTown()).toString();
		
		
		// Without a user position the distance is hidden but keeps its space. The else branch must
		// set it visible again because a recycled row may have been hidden earlier.
		if (mUserGeoPoint == null) {
			holder.distance.setVisibility(View.INVISIBLE);
		} else {
			holder.distance.setVisibility(View.VISIBLE);
			holder.distance.setText(DistanceAndTimeHelper.computeDistanceAsString(mUserGeoPoint, location.getCoordinate()));
		}
		
		holder.label.setText(location.getLabel());
		holder.way.setText(address.getWay());
		holder.town.setText(town);
		setMarker(holder.marker, location);

		return convertView;
	}
	
	// Specific methods
	
	/**
	 * Set marker image.
	 * 
	 * @param marker
	 *            to show.
	 * @param location
	 *            to decomposed to find the associate marker.
	 */
	private void setMarker(final ImageView marker, LocationProtos.Location location) {
		Bitmap bitmap = null;

		Context context = mPoiListActivity.getApplicationContext();
		String url = MarkerUrlManager.getPoiMarkerUrl(location, MarkerUrlManager.MarkerType.MARKER_STANDARD);

		// An empty or null URL skips the remote lookup and goes straight to the default drawable.
		if (!TextUtils.isEmpty(url)) {
			bitmap = MarkerUrlManager.getMarkerBitmap(context, url,
					new OnResource<Bitmap>() {
						@Override
						public void onNewResource(String hint,
								ResourceRequest req, Bitmap r) {
							// Runs later, when the image arrives; it sets the bitmap on the view
							// captured at request time and notifies the adapter so that rows
							// redraw.
							marker.setImageBitmap(r);
							POIListAdapter.this.notifyDataSetChanged();
						}

						@Override
						public void onResourceError(String hint,
								ResourceRequest req, Exception ex) {
							Log.w(TAG, "Failed (HTTP " + req.mHTTPStatusCode
									+ ") to get marker image " + req.getUrl());
						}
					});
		}

		// A null result, whether from no URL or from no bitmap returned at once, falls back to the
		// drawable chosen by location type.
		if (bitmap == null) {
			int defaultMarkerId = MarkerUrlManager.getDefaultMarkerResId(
					location.getType(), MarkerUrlManager.MarkerType.MARKER_STANDARD);
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					defaultMarkerId);
		}

		marker.setImageBitmap(bitmap);
	}

	/**
	 * ViewHolder used to optimize the baseAdapter.
	 */
	private static class ViewHolder {
		TextView label;
		TextView way;
		TextView town;
		TextView distance;
		ImageView marker;
	}

}
