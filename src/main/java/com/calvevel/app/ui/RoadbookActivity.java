/*
 * Shows the step list of the active route and hands the user's choice back to the calling activity
 * through setResult. onCreate builds the action bar custom view and a list with a header, then
 * asks the ResourceManager for the locally stored route response while a progress dialog is shown.
 * When the response arrives, handleRouteResponse fills the summary and adapter for the route index
 * held in RouteActive, scrolls to the action index from the launch intent, loads a banner ad
 * targeted from the response, and refreshes the menu. A tap on a step, the home icon, the local
 * button or the clean button finishes the activity with result extras keyed by IntentKey, while
 * the route button opens RouteActivity instead.
 */
package com.calvevel.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.at.ATParams;
import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.ad.CharactersConverter;
import com.calvevel.app.ad.SmartAD;
import com.calvevel.app.dialog.DialogFactory;
import com.calvevel.app.dialog.DialogFix;
import com.calvevel.app.gpsfree.GPSFree;
import com.calvevel.app.tag.Tag;
import com.calvevel.app.ui.actionbar.CustomViewManager;
import com.calvevel.app.ui.actionbar.CalvevelActionBar;
import com.calvevel.app.ui.actionbar.CalvevelActionBarActivity;
import com.calvevel.app.ui.actionbar.OnCustomViewManagerListener;
import com.calvevel.app.ui.error.AppError;
import com.calvevel.app.ui.menu.UpdateMenuBuilder;
import com.calvevel.app.ui.roadbook.RoadbookAdapter;
import com.calvevel.app.ui.roadbook.RoadbookHeaderManager;
import com.calvevel.app.ui.route.RouteActive;
import com.calvevel.common.APILevel;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.AddressProtos;
import com.calvevel.resource.proto.RouteProtos;
import com.calvevel.resource.proto.RouteResponseProtos;
import com.calvevel.resource.proto.VehicleProtos;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

public class RoadbookActivity extends CalvevelActionBarActivity implements OnCustomViewManagerListener {

	private static final String TAG = RoadbookActivity.class.getSimpleName();

	/**
	 * Separates name=value pairs in the ad target; TARGET_NUMBER_SEP goes only before the closing
	 * d= pair.
	 */
	private static final String TARGET_DFLT_SEP = ";";
	private static final String TARGET_NUMBER_SEP = "|";

	/**
	 * Extra keys for the launch intent and the result intents; getName returns the string actually
	 * stored in the Intent.
	 */
	public enum IntentKey {
		ROUTE_ACTION_INDEX("RouteActionIndex"),
		ROUTE_INDEX("RouteIndex"),
		ON_LOCAL("ON_LOCAL"),
		ON_LOCAL_FORCE_ROOT_LOCAL_MENU("ON_LOCAL_FORCE_ROOT_LOCAL_MENU"),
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
	 * Starts true, so the GPS guidance item stays hidden until a response with a vehicle other
	 * than PublicTransport has been handled.
	 */
	private boolean mIsPublicTransport = true;
	/**
	 * Stays null until onCreateOptionsMenu runs; handleRouteResponse passes it to
	 * UpdateMenuBuilder.
	 */
	private Menu mMenu;
	
	/**
	 * Assigned only in loadSmartAdBanner, so it is null until a route response has been handled;
	 * onDestroy checks for that.
	 */
	private SASBannerView mBannerView;

	public static Intent getRoadbookActivityIntent(Activity callerActivity) {
		// With -1 and one list header, handleRouteResponse selects position 1 + (-1) = 0, so the
		// list opens at its top.
		return getRoadbookActivityIntent(callerActivity, -1);
	}

	public static Intent getRoadbookActivityIntent(Activity callerActivity, int routeActionIndex) {
		Intent roardBookIntent = new Intent(callerActivity, RoadbookActivity.class);
		roardBookIntent.putExtra(IntentKey.ROUTE_ACTION_INDEX.getName(), routeActionIndex);
		return roardBookIntent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roadbook);

		CalvevelActionBar calvevelActionBar = getCalvevelActionBar();
		calvevelActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_action_bar_calvevel_background));
		calvevelActionBar.setLogo(R.drawable.home_ic_menu_transparent);
		calvevelActionBar.setDisplayShowCustomEnabled(true);
		calvevelActionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.actionbar_custom_view, null);
		calvevelActionBar.setCustomView(customView);
		calvevelActionBar.setHomeButtonEnabled(true);
		
		
		ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);
		// This activity is the listener, so the custom view's buttons call back onClickOnRoute,
		// onClickOnLocal, onClickOnSearch and onClickOnClean.
		CustomViewManager customViewManager = new CustomViewManager(getApplicationContext(), resourceManager, customView, this);
		customViewManager.setRoute();

		ViewStub summaryViewStub = (ViewStub) findViewById(R.id.roadbook_summary);
		ListView roadBookListView = (ListView) findViewById(R.id.roadbook_list);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout roadBookHeader = (LinearLayout) inflater.inflate(R.layout.roadbook_header, null);
		// Added as not selectable, so taps on it never reach the item listener; it still takes
		// position 0, which is why the selection later adds getHeaderViewsCount.
		roadBookListView.addHeaderView(roadBookHeader, null, false);

		final RoadbookAdapter roadbookAdapter = new RoadbookAdapter(this, inflater);
		roadBookListView.setAdapter(roadbookAdapter);
		roadBookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Context context = getApplicationContext();
				RouteActive routeActive = RouteActive.getActive(context);
				// Keeps the current route index and stores the tapped row id as the new action
				// index, so the shared active route matches the result sent back.
				RouteActive.setActive(context, new RouteActive(routeActive.routeIndex, (int) id));

				Intent intentDataResultForMapActivity = new Intent();
				intentDataResultForMapActivity.putExtra(IntentKey.ROUTE_INDEX.getName(), routeActive.routeIndex);
				intentDataResultForMapActivity.putExtra(IntentKey.ROUTE_ACTION_INDEX.getName(), id);
				setResult(Activity.RESULT_OK, intentDataResultForMapActivity);
				finish();
			}
		});
		// The response is delivered through a callback, so the views and adapter are passed along
		// for the callback to fill.
		retrieveRouteResponse(summaryViewStub, roadBookListView, roadbookAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the banner only exists once the route response has been handled
		if (mBannerView != null) {
			mBannerView.onDestroy();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		//create the menu for the action bar specific to the API level
		inflater.inflate(APILevel.isNativeActionBar() ? R.menu.roadbook_activity_api_level_11 : R.menu.roadbook_activity_api_level_4, menu);
		mMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem subMenuGPSFree = menu.findItem(R.id.sub_menu_gpsfree);
		// GPS guidance is offered only when the handled response is not public transport.
		subMenuGPSFree.setVisible(!mIsPublicTransport);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// Case Home icon (application icon)
		case android.R.id.home:
			// The home icon acts like the local button, but always asks for the root local menu.
			onClickOnLocal(true);
			break;
		case R.id.sub_menu_gpsfree:
			GPSFree.launch(this, this);
			new Tag(this).tagClick(Tag.ClickName.FeuilleDeRoute_GuidageGPS, ATParams.clicType.action);			
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	//
	// Methods overridden from OnCustomViewManagerListener
	//
	
	@Override
	public void onClickOnRoute() {
		// Replaces this screen with the route screen instead of returning a result to the caller.
		Intent routeIntent = RouteActivity.buildIntent(this);
		startActivity(routeIntent);
		finish();
	}

	@Override
	public void onClickOnLocal(boolean forceRootLocalMenu) {
		Intent resultData = new Intent();
		resultData.putExtra(RoadbookActivity.IntentKey.ON_LOCAL.getName(), true);
		resultData.putExtra(RoadbookActivity.IntentKey.ON_LOCAL_FORCE_ROOT_LOCAL_MENU.getName(), forceRootLocalMenu);
		setResult(RESULT_OK, resultData);
		finish();
	}

	@Override
	public void onClickOnSearch(String textSearch) {
		//no set poi search for roadbook
	}

	@Override
	public void onClickOnClean() {
		Intent resultData = new Intent();
		resultData.putExtra(RoadbookActivity.IntentKey.ON_CLEAN.getName(), true);
		setResult(RESULT_OK, resultData);
		finish();

	}

	private void retrieveRouteResponse(final ViewStub summaryViewStub, final ListView roadBookList, final RoadbookAdapter roadbookAdapter) {
		// The cancel listener does nothing, so cancelling only closes the dialog; the resource
		// callback still runs later and fills the views.
		final Dialog dialog = DialogFactory.buildProgressDialog(this, new  DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);
		// The request URL is the name of the local route_response resource, not a network address.
		String url = ResourceManagerHelper.LocalResource.route_response.toString();
		ResourceRequest resourceRequest = new ResourceRequest(Resource.ResourceType.ROUTE_RESPONSE, url);
		resourceManager.getByCallback(getApplicationContext(), resourceRequest, new OnResource<RouteResponseProtos.RouteResponse>() {
			@Override
			public void onNewResource(String key, ResourceRequest request, RouteResponseProtos.RouteResponse response) {
				// Both the success path and the error path dismiss the dialog, so it never stays
				// open after the callback.
				handleRouteResponse(response, summaryViewStub, roadBookList, roadbookAdapter);
				DialogFix.dismiss(dialog);
			}
			@Override
			public void onResourceError(String key, ResourceRequest request, Exception exception) {
				AppError.show(RoadbookActivity.this, R.string.error_get_local_resource, exception);
				DialogFix.dismiss(dialog);
			}
		});		
	}

	private void handleRouteResponse(RouteResponseProtos.RouteResponse response, ViewStub summaryViewStub, ListView roadBookList, RoadbookAdapter roadbookAdapter) {
		mIsPublicTransport = response.getVehicle() == VehicleProtos.Vehicle.PublicTransport;
		RouteActive routeActive = RouteActive.getActive(getApplicationContext());
		// When the stored route index is not below the route count, the summary, list and
		// selection are skipped, but the banner and menu are still updated.
		if (routeActive.routeIndex < response.getRoutesCount()) {
			RouteProtos.Route route = response.getRoutes(routeActive.routeIndex);
			new Tag(this).tagPage(getApplicationContext(), Tag.PageName.FeuilleDeRoute, Tag.Level2.two, null, null, null, response);
			RoadbookHeaderManager.updateSummary(this, summaryViewStub, RoadbookHeaderManager.SummaryStyleColor.SUMMARY_COLOR_DARK, route, response);
			// The list rows are the departure, then every action of the chosen route, then the
			// arrival.
			roadbookAdapter.update(response.getDeparture(), route.getActionsList(), response.getArrival());

			Intent intent = getIntent();
			int actionIndex = intent.getIntExtra(RoadbookActivity.IntentKey.ROUTE_ACTION_INDEX.getName(), -1);
			// The header shifts every row by one, e.g. one header and action index 3 select list
			// position 4.
			roadBookList.setSelection(roadBookList.getHeaderViewsCount() + actionIndex);
		}
		loadSmartAdBanner(response);
		UpdateMenuBuilder.build().updateMenu(this, mMenu);
	}


	/**
	 * Builds the ad targeting string, e.g. "...;deptD=75;villeD=...;mode=velo;dist=300|d=345" for
	 * a departure postal code starting "75" and a 345 km route, then strips special characters
	 * from it.
	 */
	private String createRouteTarget(RouteResponseProtos.RouteResponse response) {
		StringBuilder sb = new StringBuilder();
		AddressProtos.Address departureAddress = response.getDeparture().getAddress();
		// String.valueOf turns the field into text, so the pair is skipped only when that text is
		// empty.
		appendIfNotEmpty(sb, "paysD", String.valueOf(departureAddress.getCountryCode()));
		appendIfNotEmpty(sb, "regionD", String.valueOf(departureAddress.getSubCountryCode()));
		// Department and town pairs are added only when the town is set; the department is the
		// first two characters of the postal code, so a set postal code is expected to have at
		// least two characters.
		if (!TextUtils.isEmpty(departureAddress.getTown())) {
			if (!TextUtils.isEmpty(departureAddress.getPostalCode())) {
				appendIfNotEmpty(sb, "deptD", departureAddress.getPostalCode().substring(0, 2));
			}
			appendIfNotEmpty(sb, "villeD", String.valueOf(departureAddress.getTown()));
		}

		AddressProtos.Address arrivalAddress = response.getArrival().getAddress();
		appendIfNotEmpty(sb, "paysA", String.valueOf(arrivalAddress.getCountryCode()));
		appendIfNotEmpty(sb, "regionA", String.valueOf(arrivalAddress.getSubCountryCode()));
		if (!TextUtils.isEmpty(arrivalAddress.getTown())) {
			if (!TextUtils.isEmpty(arrivalAddress.getPostalCode())) {
				appendIfNotEmpty(sb, "deptA", arrivalAddress.getPostalCode().substring(0, 2));
			}
			appendIfNotEmpty(sb, "villeA", String.valueOf(arrivalAddress.getTown()));
		}

		VehicleProtos.Vehicle vehicle = response.getVehicle();
		// Any vehicle not listed, PublicTransport included, falls to the default mode "transport".
		switch (vehicle) {
		case PublicBike:
		case AlreadyOnPublicBike:
			appendIfNotEmpty(sb, "mode", "velib");
			break;
		case PrivateBike:
			appendIfNotEmpty(sb, "mode", "velo");
			break;
		case Car:
			appendIfNotEmpty(sb, "mode", "vehicule");
			break;
		case Pedestrian:
			appendIfNotEmpty(sb, "mode", "pieton");
			break;
		default:
			appendIfNotEmpty(sb, "mode", "transport");
			break;

		}
        // The distance comes from the first route, whatever route is active, and is 0 without routes.
        double exactDistanceInKm = response.getRoutesCount() > 0 ? response.getRoutes(0).getSummary().getLength()/1000 : 0;
        // Truncates to whole kilometres, e.g. 345.8 km gives 345.
        int distance = (int)Math.floor(exactDistanceInKm);
        // Integer division rounds down to a multiple of 100, e.g. 345 gives dist=300 and 399 gives
        // 300; this pair always starts with the separator, even when no earlier pair was added.
        sb.append(TARGET_DFLT_SEP).append("dist=").append((distance/100)*100);
        sb.append(TARGET_NUMBER_SEP).append("d=").append(distance);

        String target = CharactersConverter.removeSpecialCharacters(sb.toString());

        Log.v(TAG, "Target: " + target);
        return target;
  	}

	/**
	 * Null or empty values add nothing; a separator is written only when something is already in
	 * the builder, so the first pair has no leading separator.
	 */
	private void appendIfNotEmpty(StringBuilder sb, String name, String value) {
		if (!TextUtils.isEmpty(value)) {
			if (sb.length() > 0) {
				sb.append(TARGET_DFLT_SEP);
			}
			sb.append(name).append("=").append(value);
		}
	}

	private void loadSmartAdBanner(RouteResponseProtos.RouteResponse response) {
		ListView roadBookListView = (ListView) findViewById(R.id.roadbook_list);

		mBannerView = (SASBannerView) findViewById(R.id.banner);
		SASRotatingImageLoader loader = new SASRotatingImageLoader(this);
		// The loader shown while the ad loads gets a translucent black background.
		loader.setBackgroundColor(0x66000000);
		mBannerView.setLoaderView(loader);
		// The load callbacks post their visibility changes with runOnUiThread, so the view is only
		// touched on the UI thread whatever thread calls them.
		SmartAD.loadRoadBookAd(this, createRouteTarget(response), mBannerView, new SASAdView.AdResponseHandler() {
            @Override
            public void adLoadingFailed(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load hides the banner so it takes no space under the list.
                        mBannerView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void adLoadingCompleted(SASAdElement sasAdElement) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The banner becomes visible only once an ad has loaded.
                        mBannerView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
	}
}
