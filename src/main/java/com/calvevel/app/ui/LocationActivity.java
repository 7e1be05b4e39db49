package com.calvevel.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.ui.actionbar.CalvevelActionBarActivity;
import com.calvevel.app.ui.error.AppError;
import com.calvevel.app.ui.localmenu.MapGeoBounds;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.LocationProtos.Location;
import com.calvevel.resource.proto.LocationResponseProtos.LocationResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Place page: one LocationFragment per place. Given the key of a saved location response, the
 * user pages through its places from the one asked; the place shown is the result, which the
 * caller selects on its map.
 */
public class LocationActivity extends CalvevelActionBarActivity {

    /** Extra keys, read by name (LocationFragment reads the map bounds of its host's intent). */
    public enum IntentKey {
        LOCATION, LOCATION_RESPONSE_URL, LOCATION_MAP_GEO_BOUNDS
    }

    private final List<Location> mLocations = new ArrayList<Location>();
    private ViewPager mViewPager;

    /**
     * @param locationResponseUrl the ResourceManager key of the response holding the place, or null for the place alone
     * @param mapGeoBounds the map bounds searched by the proximity services of an address, or null
     */
    public static void setIntentExtra(Intent intent, Location location, String locationResponseUrl, MapGeoBounds mapGeoBounds) {
        intent.putExtra(IntentKey.LOCATION.name(), location);
        intent.putExtra(IntentKey.LOCATION_RESPONSE_URL.name(), locationResponseUrl);
        intent.putExtra(IntentKey.LOCATION_MAP_GEO_BOUNDS.name(), mapGeoBounds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);
        getCalvevelActionBar().setDisplayHomeAsUpEnabled(true);
        mViewPager = (ViewPager) findViewById(R.id.location_viewpager);

        final Location location = (Location) getIntent().getSerializableExtra(IntentKey.LOCATION.name());
        final String url = getIntent().getStringExtra(IntentKey.LOCATION_RESPONSE_URL.name());
        if (url == null) {
            showLocations(location, null);
            return;
        }
        ResourceRequest request = new ResourceRequest(Resource.ResourceType.LOCATION_RESPONSE, url);
        ResourceManagerHelper.getResourceManager(this).getByCallback(getApplicationContext(), request, new OnResource<LocationResponse>() {
            @Override
            public void onNewResource(String key, ResourceRequest resourceRequest, LocationResponse response) {
                showLocations(location, response.getLocationsList());
            }

            @Override
            public void onResourceError(String key, ResourceRequest resourceRequest, Exception exception) {
                AppError.show(LocationActivity.this, R.string.error_get_local_resource, exception);
                showLocations(location, null);
            }
        });
    }

    private void showLocations(Location location, List<Location> locations) {
        int current = 0;
        if (locations != null) {
            mLocations.addAll(locations);
            for (int i = 0; i < locations.size(); i++) {
                if (locations.get(i).getUid().equals(location.getUid())) {
                    current = i;
                }
            }
        }
        if (mLocations.isEmpty()) {
            mLocations.add(location);
        }
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return LocationFragment.newInstance(mLocations.get(position), true);
            }

            @Override
            public int getCount() {
                return mLocations.size();
            }
        });
        mViewPager.setCurrentItem(current);
        onPlaceShown(current);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPlaceShown(position);
            }
        });
    }

    /** The place shown is the result, for the caller to select. */
    private void onPlaceShown(int position) {
        setTitle(mLocations.get(position).getLabel());
        Intent data = new Intent();
        data.putExtra(IntentKey.LOCATION.name(), mLocations.get(position));
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
