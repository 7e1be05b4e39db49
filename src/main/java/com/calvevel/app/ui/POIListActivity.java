/*
 * Lists the places of the saved pois_location_response, fetched through the ResourceManager
 * callback and handed to the adapter together with the user's last known location. Tapping a row
 * opens LocationActivity for a result with the same response key, so the user can page through
 * every place, and the place returned there is forwarded unchanged as this activity's own result.
 * The header's local, search and clean actions each end the activity with a result holding one
 * IntentKey flag, while the route action starts RouteActivity instead.
 */
package com.calvevel.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvevel.app.ActivityResultCode;
import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.ui.actionbar.CalvevelActionBar;
import com.calvevel.app.ui.actionbar.CalvevelActionBarActivity;
import com.calvevel.app.ui.actionbar.CustomViewManager;
import com.calvevel.app.ui.actionbar.OnCustomViewManagerListener;
import com.calvevel.app.ui.error.AppError;
import com.calvevel.app.ui.map.MapLocationManager;
import com.calvevel.app.ui.poilist.POIListAdapter;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.LocationProtos.Location;
import com.calvevel.resource.proto.LocationResponseProtos.LocationResponse;

/**
 * List of the places the map shows (the saved pois_location_response), nearest distance from the
 * user. A place opens LocationActivity; the place chosen there, or the header's local, search and
 * clean actions, go back to MapActivity as the result, keyed by IntentKey.
 */
public class POIListActivity extends CalvevelActionBarActivity implements OnCustomViewManagerListener {

	/**
	 * Names used for the launch extras and the result extras alike; each getName value equals its
	 * constant's name.
	 */
	public enum IntentKey {
		FROM_LOCAL_MENU("FROM_LOCAL_MENU"),
		SEARCHED_TEXT("SEARCHED_TEXT"),
		ON_LOCAL("ON_LOCAL"),
		ON_LOCAL_FORCE_ROOT_LOCAL_MENU("ON_LOCAL_FORCE_ROOT_LOCAL_MENU"),
		ON_SEARCH("ON_SEARCH"),
		ON_CLEAN("ON_CLEAN");

		IntentKey(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		private final String name;
	}

	/**
	 * @param isFromLocalMenu true when the places come from the local menu, false from a search
	 * @param searchedText the text searched, shown in the header of a search
	 */
	public static Intent getIntent(Activity callerActivity, boolean isFromLocalMenu, String searchedText) {
		Intent intent = new Intent(callerActivity, POIListActivity.class);
		// The searched text is read only when this flag is false.
		intent.putExtra(IntentKey.FROM_LOCAL_MENU.getName(), isFromLocalMenu);
		intent.putExtra(IntentKey.SEARCHED_TEXT.getName(), searchedText);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_list);

		CalvevelActionBar calvevelActionBar = getCalvevelActionBar();
		// The custom header replaces the title; a search turns the title back on below.
		calvevelActionBar.setDisplayShowCustomEnabled(true);
		calvevelActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the action bar lays it out once set as the custom view.
		View customView = inflater.inflate(R.layout.actionbar_custom_view, null);
		calvevelActionBar.setCustomView(customView);
		calvevelActionBar.setHomeButtonEnabled(true);
		// The manager reports header actions back through this activity's
		// OnCustomViewManagerListener methods.
		CustomViewManager customViewManager = new CustomViewManager(getApplicationContext(),
				ResourceManagerHelper.getResourceManager(this), customView, this);
		// A missing extra reads as false, so the search branch with its title is the default.
		if (getIntent().getBooleanExtra(IntentKey.FROM_LOCAL_MENU.getName(), false)) {
			customViewManager.setSearchTitleAndIcon();
		} else {
			calvevelActionBar.setDisplayShowTitleEnabled(true);
			setTitle(getIntent().getStringExtra(IntentKey.SEARCHED_TEXT.getName()));
		}

		// Created before the places arrive; the callback fills it later through updateLocations.
		final POIListAdapter adapter = new POIListAdapter(this, inflater, MapLocationManager.findLastKnownUserLocation(this));
		ListView listView = (ListView) findViewById(R.id.poi_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent locationIntent = new Intent(POIListActivity.this, LocationActivity.class);
				// Passing the response key rather than the place alone lets LocationActivity page
				// through the whole list, starting at the tapped place; no map bounds are given.
				LocationActivity.setIntentExtra(locationIntent, (Location) adapter.getItem(position),
						ResourceManagerHelper.LocalResource.pois_location_response.toString(), null);
				// The enum ordinal is the request code that onActivityResult checks.
				startActivityForResult(locationIntent, ActivityResultCode.POILISTACTIVITY_LOCATIONACTIVITY.ordinal());
			}
		});

		// Same key as given to LocationActivity, so both screens read the same response.
		String url = ResourceManagerHelper.LocalResource.pois_location_response.toString();
		ResourceRequest request = new ResourceRequest(Resource.ResourceType.LOCATION_RESPONSE, url);
		ResourceManagerHelper.getResourceManager(this).getByCallback(getApplicationContext(), request, new OnResource<LocationResponse>() {
			@Override
			public void onNewResource(String key, ResourceRequest resourceRequest, LocationResponse response) {
				// Runs once the response is available; the list stays empty until then.
				adapter.updateLocations(response.getLocationsList());
			}

			@Override
			public void onResourceError(String key, ResourceRequest resourceRequest, Exception exception) {
				// On failure only an error is shown; the list keeps whatever it held.
				AppError.show(POIListActivity.this, R.string.error_get_local_resource, exception);
			}
		});
	}

	/** The place chosen in LocationActivity goes on to MapActivity. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or result code is ignored, and the list stays open.
		if (requestCode == ActivityResultCode.POILISTACTIVITY_LOCATIONACTIVITY.ordinal() && resultCode == RESULT_OK) {
			// The intent still holds LocationActivity's LOCATION extra, so the caller reads the
			// chosen place from it.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onClickOnRoute() {
		// The route screen is started directly with no result set, and finishing removes the list
		// from the back stack.
		startActivity(RouteActivity.buildIntent(this));
		finish();
	}

	@Override
	public void onClickOnLocal(boolean forceRootLocalMenu) {
		Intent resultData = new Intent();
		// ON_LOCAL marks the local action; the force flag is passed on as received.
		resultData.putExtra(IntentKey.ON_LOCAL.getName(), true);
		resultData.putExtra(IntentKey.ON_LOCAL_FORCE_ROOT_LOCAL_MENU.getName(), forceRootLocalMenu);
		setResult(RESULT_OK, resultData);
		finish();
	}

	@Override
	public void onClickOnSearch(String textSearch) {
		Intent resultData = new Intent();
		// The caller reads the text to search from ON_SEARCH.
		resultData.putExtra(IntentKey.ON_SEARCH.getName(), textSearch);
		setResult(RESULT_OK, resultData);
		finish();
	}

	@Override
	public void onClickOnClean() {
		Intent resultData = new Intent();
		// Only the flag is sent; the caller decides what clearing means.
		resultData.putExtra(IntentKey.ON_CLEAN.getName(), true);
		setResult(RESULT_OK, resultData);
		finish();
	}
}
