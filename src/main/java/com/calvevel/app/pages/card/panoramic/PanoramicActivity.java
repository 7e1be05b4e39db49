/*
 * Shows an outdoor panoramic view in a full-screen window and lets the user go back, open a
 * reporting page, or use the place shown as the arrival of a new itinerary. Callers build the
 * start Intent with getOutdoorIntent, and onCreate passes the optional pano id and point to look
 * at to PanoramicView. The view calls back on load to set the two description lines and store the
 * location, which the go button then turns into coordinates for a search. When the search finds a
 * place, an itinerary form holder goes back to the caller as the activity result, under
 * SEARCH_HOLDER. The view listener is attached only between onResume and onPause.
 */
package com.calvevel.app.pages.card.panoramic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBaseActivity;
import com.calvevel.app.common.search.SearchHolder;
import com.calvevel.app.common.search.searchhandler.SearchCallback;
import com.calvevel.app.common.search.searchhandler.SearchManager;
import com.calvevel.app.common.webview.WebViewFragment;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.util.CollectionUtil;
import com.calvevel.app.util.CrashDescriptionUtils;
import com.calvevel.app.view.helpers.ProgressDialogHelper;
import com.calvevel.common.model.LatLng;
import com.calvevel.panoramic.PanoramicView;
import com.calvevel.panoramic.model.PanoramicAddress;
import com.calvevel.panoramic.model.PanoramicDescriptor;
import com.calvevel.app.panoramic.outdoor.PanoramicLocation;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.store.LocationStore;

import java.util.List;

/**
 * Activity use for displaying a panoramic image.
 */

public class PanoramicActivity extends CalvevelBaseActivity implements PanoramicView.PanoramicListener, View.OnClickListener {

    /**
     * Simple class name, used as the prefix of each Intent and result key below.
     */
    public static final String TAG = PanoramicActivity.class.getSimpleName();

    /**
     * Key of the result extra holding the ItineraryFormDataHolder returned with RESULT_OK.
     */
    public static final String SEARCH_HOLDER = TAG + ".SearchHolder";

    public static final String PANO_ID_KEY = TAG + ".PANO_ID";

    public static final String POINT_TO_LOOK_AT_KEY = TAG + ".POINT_TO_LOOK_AT";

    public static final String DISPLAY_ITINERARY_BUTTON_KEY = TAG + ".DISPLAY_ITINERARY_BUTTON";

    public PanoramicView panoramicView;
    public View overlayView;
    public ProgressDialogHelper loadingSpinner;

    // Display description
    public TextView descriptionLine1;
    public TextView descriptionLine2;

    public PanoramicLocation location;

    /**
     * Static entry point used by the search callbacks, which pass the activity explicitly.
     */
    private static void hideSpinner(final PanoramicActivity activity) {
        activity.dismissLoadingSpinner();
    }

    private void sendOutdoorStat(){
        new StatsBuilder().sendDisplayStat(R.id.panoramic_outdoor);
    }

    /**
     * Guarded so it can be called when no spinner was ever built or it is already hidden, as
     * onDestroy and each search callback may do.
     */
    private void dismissLoadingSpinner() {
        if (loadingSpinner != null && loadingSpinner.isShowing()) {
            loadingSpinner.dismiss();
        }
    }

    /**
     * Variant without a pano id: PANO_ID_KEY is left out, so onCreate reads null for it and hands
     * null to displayOutdoor.
     */
    public static Intent getOutdoorIntent(
            final Context context,
            final LatLng pointToLookAt,
            final boolean displayItineraryButton
    ) {
        final Intent outdoorIntent = new Intent(context, PanoramicActivity.class);
        // The cast picks the Parcelable overload of putExtra, so LatLng must implement Parcelable
        // or this throws ClassCastException.
        outdoorIntent.putExtra(POINT_TO_LOOK_AT_KEY, (Parcelable) pointToLookAt);
        outdoorIntent.putExtra(DISPLAY_ITINERARY_BUTTON_KEY, displayItineraryButton);
        return outdoorIntent;
    }

    /**
     * Builds the dialog lazily on first use and reuses it, and does not show it twice if it is
     * already visible.
     */
    private void showLoadingSpinner() {
        if (loadingSpinner == null) {
            loadingSpinner = new ProgressDialogHelper.Builder().build(this);
        }
        if (!loadingSpinner.isShowing()) {
            loadingSpinner.show();
        }
    }

    /**
     * Creates the intent to start the activity.
     *
     * @param context    for intent creation
     * @param panoId     is the pano id of the point to display
     *                   @param pointToLookAt the position to look at
     *                   @param displayItineraryButton Display itinerary button
     *                   @return started intent
     */
    public static Intent getOutdoorIntent(final Context context, final String panoId, final LatLng pointToLookAt,
                                          final boolean displayItineraryButton) {
        final Intent outdoorIntent = new Intent(context, PanoramicActivity.class);
        outdoorIntent.putExtra(PANO_ID_KEY, panoId);
        outdoorIntent.putExtra(POINT_TO_LOOK_AT_KEY, (Parcelable) pointToLookAt);
        outdoorIntent.putExtra(DISPLAY_ITINERARY_BUTTON_KEY, displayItineraryButton);
        return outdoorIntent;
    }

    @Override
    public CrashDescriptionUtils.CrashDescriptionListener getCrashDescriptionListener() {
        return new CrashDescriptionUtils.CrashDescriptionListener() {
            @Override
            public String getDescription() {
                return "PanoramicActivity";
            }
        };
    }

    @Override
    public void onLocationPermissionResult(int resultCode, int permissionCode) {

    }

    /**
     * Full screen with no title bar; requestWindowFeature has to be called before setContentView,
     * or Android throws.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_panoramic);

        final TextView button = findViewById(R.id.panoramic_user_reporting_button);
        panoramicView = findViewById(R.id.panoramic_view);
        overlayView = findViewById(R.id.panoramic_overlay);
        descriptionLine1 = findViewById(R.id.panoramic_description_line1);
        descriptionLine2 = findViewById(R.id.panoramic_description_line2);

        final View backLayout = findViewById(R.id.panoramic_back_click_container);
        backLayout.setOnClickListener(this);

        final Intent calvevelIntent = this.getIntent();
        final LatLng pointToLookAt = calvevelIntent.getParcelableExtra(POINT_TO_LOOK_AT_KEY);

        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);

        // Defaults to true, so an Intent without the key still shows the go button; only an
        // explicit false hides it.
        boolean displayItiButton = calvevelIntent.getBooleanExtra(DISPLAY_ITINERARY_BUTTON_KEY, true);
        if (displayItiButton){
            final View buttonGo = findViewById(R.id.panoramic_go);
            buttonGo.setVisibility(View.VISIBLE);
            buttonGo.setOnClickListener(this);
        }

        // Null when the Intent came from the overload without a pano id.
        final String panoId = calvevelIntent.getStringExtra(PANO_ID_KEY);

        panoramicView.displayOutdoor(panoId, pointToLookAt, getString(R.string.error_no_network_enabled));
        sendOutdoorStat();
    }

    /**
     * Dismisses the spinner before dropping it so the dialog is not left attached to a destroyed
     * window, then drops the view references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingSpinner();
        loadingSpinner = null;
        panoramicView = null;
        descriptionLine1 = null;
        descriptionLine2 = null;
    }

    /**
     * The overlay stays on for 300 ms more after display, then is hidden.
     */
    @Override
    public void onPanoramicDisplayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                overlayView.setVisibility(View.GONE);
            }
        }, 300L);
    }

    /**
     * The descriptor is marked NonNull, so showDescription does not check it.
     */
    @Override
    public void onPanoramicLoaded(@NonNull PanoramicDescriptor panoramicDescriptor) {
        showDescription(panoramicDescriptor);
    }

    /**
     * Detaching the listener while paused means load and display callbacks are not delivered to a
     * paused activity; onResume attaches it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        panoramicView.onPause();
        panoramicView.setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        panoramicView.onResume();
        panoramicView.setListener(this);
    }

    /**
     * Stores the location that the go button needs, and hides each line whose text is empty.
     */
    private void showDescription(PanoramicDescriptor descriptor) {
        location = descriptor.getLocation();
        final PanoramicAddress address = descriptor.getAddress();

        final String way = address.getWay();
        descriptionLine1.setText(way);
        descriptionLine1.setVisibility(TextUtils.isEmpty(way) ? View.GONE : View.VISIBLE);

        // Joins zip code and city and trims, for example "75001" and "" give "75001"; when both
        // are empty the single space trims to "" and the line is hidden.
        final String line2 = String.format("%s %s", address.getZipCode(), address.getCity()).trim();
        descriptionLine2.setText(line2);
        descriptionLine2.setVisibility(TextUtils.isEmpty(line2) ? View.GONE : View.VISIBLE);
    }

    /**
     * Dispatches on the id of the clicked view; the back container, go button and report button
     * all use this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.panoramic_back_click_container) {
            PanoramicActivity.this.onBackPressed();

        } else if (id == R.id.panoramic_go) {
            // The location is set only once the panorama has loaded, so an early tap shows an
            // error and starts no search.
            if (location == null) {
                CalvevelToast.makeText(PanoramicActivity.this, R.string.unknown_error, Toast.LENGTH_LONG).show();
                return;
            }
            showLoadingSpinner();

            // Searches by the panorama coordinates to find a place to use as the arrival.
            SearchManager.newBuilderWithCoordinates(new LatLng(location.getLat(), location.getLon())).search(new
                   SearchCallback() {
                        @Override
                        public void onRequestFailure(@NonNull Throwable e) {
                            PanoramicActivity.hideSpinner(PanoramicActivity.this);
                            CalvevelToast.makeText(PanoramicActivity.this, R.string.unknown_error, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onRequestSuccess(LocationStore locationStore) {
                            // Both callbacks hide the spinner first, so it goes away whether the
                            // search fails or succeeds.
                            PanoramicActivity.hideSpinner(PanoramicActivity.this);
                            List<CalvevelLocation> locations = locationStore.getCalvevelLocations();
                            if (CollectionUtil.isEmpty(locations)) {
                                CalvevelToast.makeText(PanoramicActivity.this, R.string.panoramic_arrival_is_empty, Toast.LENGTH_LONG).show();
                            } else {
                                ItineraryFormDataHolder itineraryFormDataHolder = new ItineraryFormDataHolder();
                                itineraryFormDataHolder.setDateNow();
                                // Only the first result is used, as the arrival, with no departure
                                // set; the departure time is set to now.
                                itineraryFormDataHolder.setArrivalHolder(new SearchHolder(null, locations.get(0)));
                                Intent intent = new Intent();
                                intent.putExtra(SEARCH_HOLDER, (Parcelable) itineraryFormDataHolder);
                                // Returns the holder to the caller and closes; an empty result
                                // list shows a message and keeps the activity open instead.
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }

                        }
                    });

        } else if (id == R.id.panoramic_user_reporting_button) {
            // Opens the reporting page in a web view fragment added on top of the panorama.
            WebViewFragment fragment =
                    WebViewFragment.newInstance(
                            getString(R.string.panoramic_report_url),
                            R.id.panoramic_signaler,
                            true);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.panoramic_webview_container, fragment, WebViewFragment.class.getName())
                    .commitAllowingStateLoss();

        }
    }
}
