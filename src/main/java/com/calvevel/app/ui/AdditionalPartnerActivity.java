/*
 * Shows partner content for one location. Callers put the location and application content into
 * the launching intent with setIntentExtra, and onCreate reads them back under the same keys. It
 * then builds a PartnerFragment from them, sets the title to the location label and sends a page
 * tag.
 */
package com.calvevel.app.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;

import com.calvevel.app.R;
import com.calvevel.app.tag.Tag;
import com.calvevel.app.ui.actionbar.CalvevelActionBarActivity;
import com.calvevel.app.ui.location.PartnerFragment;
import com.calvevel.resource.proto.ApplicationContentProtos;
import com.calvevel.resource.proto.LocationProtos;

public class AdditionalPartnerActivity extends CalvevelActionBarActivity {

    /**
     * The enum names serve as the bundle keys, so writer and reader share them.
     */
    private enum IntentKey {
        LOCATION,
        APPLICATION_CONTENT,
    }

    private static final String TAG = AdditionalPartnerActivity.class.getSimpleName();

    public static void setIntentExtra(Intent intent, LocationProtos.Location location,
            ApplicationContentProtos.ApplicationContent applicationContent) {
        // The bundle is sized for the two extras stored below.
        Bundle bundle = new Bundle(2);
        bundle.putSerializable(IntentKey.LOCATION.name(), location);
        bundle.putSerializable(IntentKey.APPLICATION_CONTENT.name(), applicationContent);
        intent.putExtras(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        setContentView(R.layout.location_additional_partner);

        LocationProtos.Location location = (LocationProtos.Location) getIntent()
                .getSerializableExtra(IntentKey.LOCATION.name());
        ApplicationContentProtos.ApplicationContent applicationContent = (ApplicationContentProtos.ApplicationContent) getIntent()
                .getSerializableExtra(IntentKey.APPLICATION_CONTENT.name());


        // The fragment is built on every creation, but it is only added under the condition below.
        PartnerFragment partnerfragment = PartnerFragment.newInstance(
                location,
                applicationContent,
                Tag.PublisherName.ContenuPartenaire,
                Tag.ClickName.ADDITIONAL_PARTNER_APPLICATION_SEARCH_BTN);

        // On recreation the fragment manager restores the earlier fragment into the container, so
        // adding only when there is no saved state avoids a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container, partnerfragment);
            fragmentTransaction.commit();
        }

        // up button
        getCalvevelActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(location.getLabel());


        Tag tag = new Tag(this);
        // The page tag uses the application context and the content's app id, and passes null for
        // the last two arguments.
        tag.tagPage(getApplicationContext(),
                Tag.PageName.ContenuPartenaire,
                Tag.Level2.three, location, applicationContent.getAppId(), null, null);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v(TAG, "onOptionsItemSelected:" + item.getItemId());

        switch (item.getItemId()) {
            // action bar
            case android.R.id.home:
                // Up closes this screen and returns to the activity that launched it.
                finish();
                break;
            default:
                break;
        }

        Log.e(TAG, "Unknown option selected:" + item.getItemId());

        return super.onOptionsItemSelected(item);
    }

}
