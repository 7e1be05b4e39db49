/*
 * Shows a panoramic view of a location from either an indoor or an outdoor source, as chosen by
 * intent extras. Callers fill the intent with setIntentExtra. onCreate then reads the extras, sets
 * the field of view for the current orientation, and builds a URL provider for the chosen source.
 * It passes that provider to TileDownloader, which returns the list of tiles in flight. Each
 * onDownloadComplete removes its tile from that list and adds its bitmap to the surface view,
 * using a map from tile identifier to displayed resolution to skip worse tiles. onDestroy cancels
 * whatever is still in the list, and back or up navigation applies an optional closing animation.
 */
package com.calvevel.app.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.app.panoramic.IndoorUrlProvider;
import com.calvevel.app.panoramic.OutdoorUrlProvider;
import com.calvevel.app.panoramic.PanoramicResolution;
import com.calvevel.app.panoramic.PanoramicUrlProvider;
import com.calvevel.app.panoramic.downloader.CalvevelTile;
import com.calvevel.app.panoramic.downloader.TileDownloadListener;
import com.calvevel.app.panoramic.downloader.TileDownloader;
import com.calvevel.app.tag.Tag;
import com.calvevel.app.ui.actionbar.CalvevelActionBar;
import com.calvevel.app.ui.actionbar.CalvevelActionBarActivity;
import com.calvevel.app.ui.location.LocationUtils;
import com.calvevel.panoramic.PanoramicSurfaceView;
import com.calvevel.panoramic.PanoramicSurfaceViewListener;
import com.calvevel.panoramic.TileIdentifier;
import com.calvevel.resource.proto.ApplicationContentProtos.ApplicationContent;
import com.calvevel.resource.proto.BlockIndoorListProtos.BlockIndoorList;
import com.calvevel.resource.proto.BlockIndoorProtos.BlockIndoor;
import com.calvevel.resource.proto.BlockProtos.Block;
import com.calvevel.resource.proto.LocationProtos.Location;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanoramicActivity extends CalvevelActionBarActivity implements TileDownloadListener, PanoramicSurfaceViewListener {

    private static final String TAG = PanoramicActivity.class.getSimpleName();
    /**
     * Only ORIENTATION_PORTRAIT gets the wider value 80; every other orientation value, including
     * undefined or square, gets 60.
     */
    private static final float FIELD_OF_VIEW_PORTRAIT = 80;
    private static final float FIELD_OF_VIEW_LANDSCAPE = 60;

    // Intent extra keys
    public enum IntentKey {
        LOCATION, PANORAMIC_TYPE, PANORAMIC_INDEX,
        ANIM_ENTER, ANIM_EXIT
    }

    public enum PanoramicType {
        CALVEVEL_INDOOR, CALVEVEL_OUTDOOR;
    }

    private PanoramicSurfaceView mPanoramicSurfaceView;

    /**
     * Written only when a tile is actually added to the view, so it always reflects what is on
     * screen for each tile identifier.
     */
    private final Map<TileIdentifier, PanoramicResolution> mDisplayedTileIdentifierToResolution = new HashMap<TileIdentifier, PanoramicResolution>();
    /**
     * Assigned by startTilesDownload; completed tiles are removed in onDownloadComplete, so what
     * remains is exactly what onDestroy cancels.
     */
    private List<CalvevelTile> mTilesDownloading;
    private TextView mUserReportingButton;

    /**
     * Location is mandatory and checked here; type and index are stored unchecked, and every extra
     * is keyed by the enum constant's name.
     */
    public static void setIntentExtra(Intent intent, Location location, PanoramicType panoramicType, int panoramicIndex) {
        if (location == null) {
            throw new IllegalArgumentException("location is required");
        }
        intent.putExtra(IntentKey.LOCATION.name(), location);
        intent.putExtra(IntentKey.PANORAMIC_TYPE.name(), panoramicType);
        intent.putExtra(IntentKey.PANORAMIC_INDEX.name(), panoramicIndex);
    }

    /**
     * Sets intent extras to chain activity animation from previous when activity is closing
     */
    public static void setIntentExtra(Intent intent, Location location, PanoramicType panoramicType, int panoramicIndex,
            int enterAnim, int exitAnim) {
        // setActivityAnimationOnClose only uses these two values when both keys are present.
        setIntentExtra(intent, location, panoramicType, panoramicIndex);
        intent.putExtra(IntentKey.ANIM_ENTER.name(), enterAnim);
        intent.putExtra(IntentKey.ANIM_EXIT.name(), exitAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(TAG, "onCreate");

        setContentView(R.layout.panoramic_activity);

        mUserReportingButton = (TextView) findViewById(R.id.panoramic_user_reporting_button);

        mPanoramicSurfaceView = (PanoramicSurfaceView) findViewById(R.id.panoramic_view);
        mPanoramicSurfaceView.setListener(this);
        // Uses the configuration at creation time; later orientation changes reach
        // updateFieldOfView through onConfigurationChanged.
        updateFieldOfView(getResources().getConfiguration().orientation);

        Location location = (Location) getIntent().getSerializableExtra(IntentKey.LOCATION.name());
        PanoramicType panoramicType = (PanoramicType) getIntent().getSerializableExtra(IntentKey.PANORAMIC_TYPE.name());
        // A missing index falls back to 0, the first indoor panoramic.
        int panoramicIndex = getIntent().getIntExtra(IntentKey.PANORAMIC_INDEX.name(), 0);

        createActionBar();

        // Any type other than CALVEVEL_INDOOR, including a missing extra, takes the outdoor path.
        if (panoramicType == PanoramicType.CALVEVEL_INDOOR) {
            createForIndoor(location, panoramicIndex);
        } else {
            createForOutdoor(location);
        }

        sendTag(panoramicType);
    }

    private void createActionBar() {
        CalvevelActionBar bar = getCalvevelActionBar();
        bar.setLogo(R.drawable.ic_menu_home);
        bar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The reporting button is hidden here for indoor views, and onToogleImmersiveMode never shows
     * it again for this type.
     */
    private void createForIndoor(final Location location, int panoramicIndex) {
        BlockIndoor protoBlockIndoor = getBlockIndoorFromLocation(location, panoramicIndex);
        setTitle(protoBlockIndoor.getName());
        mUserReportingButton.setVisibility(View.GONE);

        PanoramicUrlProvider panoramicUrlProvider = new IndoorUrlProvider(protoBlockIndoor);
        startTilesDownload(panoramicUrlProvider);
    }

    private void createForOutdoor(final Location location) {
        setTitle(LocationUtils.getFullAdresseLabel(location));
        // Outdoor views make the reporting button open a web view on a page bundled in the app
        // assets.
        mUserReportingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PanoramicActivity.this, WebViewActivity.class);
                WebViewActivity.setIntentExtra(intent,
                        getString(R.string.panoramic_user_reporting_legal_text_webview_title),
                        "file:///android_asset/fr/signaler.html");
                startActivity(intent);
            }
        });

        // The numeric panoramic id is handed to the outdoor provider as a string, together with
        // the location's coordinate.
        PanoramicUrlProvider panoramicUrlProvider = new OutdoorUrlProvider(this, String.valueOf(location.getPanoId()),
                location.getCoordinate());
        startTilesDownload(panoramicUrlProvider);
    }

    /**
     * Returns from the first block, across all application contents in order, that has an indoor
     * list; later blocks are never searched. For example, if content A has no indoor list and
     * content B has three indoors, index 2 returns B's third entry and index 3 throws
     * IndexOutOfBoundsException.
     */
    private BlockIndoor getBlockIndoorFromLocation(final Location location, int panoramicIndex) {
        for (ApplicationContent applicationContent : location.getApplicationContentsList()) {
            for (Block block : applicationContent.getBlocksList()) {
                if (block.hasIndoorList()) {
                    BlockIndoorList indoorList = block.getIndoorList();
                    if (panoramicIndex >= indoorList.getIndoorsCount()) {
                        throw new IndexOutOfBoundsException(String.format(
                                "Indoor panoramic index %d is out of panoramic list (size = %d)", panoramicIndex,
                                indoorList.getIndoorsCount()));
                    }
                    return indoorList.getIndoors(panoramicIndex);
                }
            }
        }
        // Reached only when no block in any content has an indoor list.
        throw new IllegalArgumentException("No indoor panoramic found in location");
    }

    /**
     * Only the page name differs between the two branches; the location is read again from the
     * intent rather than passed in.
     */
    private void sendTag(PanoramicType panoramicType) {
        Log.v(TAG, "sendTag");
        if (panoramicType == PanoramicType.CALVEVEL_INDOOR) {
            new Tag(this).tagPage(this, Tag.PageName.VueIndoor, Tag.Level2.three,
                    (Location) getIntent().getSerializableExtra(IntentKey.LOCATION.name()), "",
                    null, null);
        } else {
            new Tag(this).tagPage(
                    this,
                    Tag.PageName.VueImmersive,
                    Tag.Level2.three,
                    (Location) getIntent().getSerializableExtra(IntentKey.LOCATION.name()), "",
                    null, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.v(TAG, "onDestroy");

        cancelTilesDownload();
    }

    /**
     * Completed tiles were already removed from the list, so only downloads still running are
     * cancelled.
     */
    private void cancelTilesDownload() {
        for (CalvevelTile tile : mTilesDownloading) {
            tile.cancelDownload();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.v(TAG, "onConfigurationChanged");

        updateFieldOfView(newConfig.orientation);
    }

    private void startTilesDownload(PanoramicUrlProvider panoramicUrlProvider) {
        Log.v(TAG, "startTilesDownload");
        // Passing this as listener routes each finished tile to onDownloadComplete.
        mTilesDownloading = TileDownloader.get(this, panoramicUrlProvider, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // overridePendingTransition must follow finish to affect the closing transition.
                finish();
                setActivityAnimationOnClose();
                break;
            default:
                break;
        }

        // super is still called for the home item, and its result is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed finishes the activity, so the override applies to the
        // closing transition.
        setActivityAnimationOnClose();
    }

    private void setActivityAnimationOnClose() {
        Intent intent = getIntent();
        // If either key is missing, the system default transition is kept.
        if (intent.hasExtra(IntentKey.ANIM_ENTER.name()) && intent.hasExtra(IntentKey.ANIM_EXIT.name())) {
            int enterAnim = intent.getIntExtra(IntentKey.ANIM_ENTER.name(), 0);
            int exitAnim = intent.getIntExtra(IntentKey.ANIM_EXIT.name(), 0);
            overridePendingTransition(enterAnim, exitAnim);
        }
    }

    private void updateFieldOfView(int orientation) {
        Log.v(TAG, "updateFieldOfView:" + orientation);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mPanoramicSurfaceView.setFieldOfView(FIELD_OF_VIEW_PORTRAIT);
        } else {
            mPanoramicSurfaceView.setFieldOfView(FIELD_OF_VIEW_LANDSCAPE);
        }
    }

    @Override
    public void onDownloadComplete(CalvevelTile downloadedTile) {
        Log.v(TAG, "onDownloadComplete:" + downloadedTile.getId());
        // A false result means the tile was not in the in-flight list; the tile is still processed
        // below.
        boolean result = mTilesDownloading.remove(downloadedTile);
        Log.d(TAG, "removed from dl list:" + result);

        PanoramicResolution displayedTileResolution = mDisplayedTileIdentifierToResolution.get(downloadedTile.getId());
        // The tile is skipped only when the displayed resolution compares strictly greater. An
        // equal resolution goes to the next branch and is added again, and a first tile for an
        // identifier is always considered.
        if (displayedTileResolution != null && displayedTileResolution.compareTo(downloadedTile.getResolution()) > 0) {
            Log.d(TAG, "We already have a same or better resolution for this tile");
        } else if (downloadedTile.getBitmap() != null) {
            mPanoramicSurfaceView.addTile(downloadedTile);
            mDisplayedTileIdentifierToResolution.put(downloadedTile.getId(), downloadedTile.getResolution());
        }
    }

    @Override
    public void onToogleImmersiveMode(boolean isImmersiveModeEnabled) {
        // Indoor views keep the reporting button hidden whatever the immersive state.
        if (getIntent().getSerializableExtra(IntentKey.PANORAMIC_TYPE.name()) == PanoramicType.CALVEVEL_INDOOR) {
            return;
        }
        // INVISIBLE rather than GONE keeps the button's layout space while immersive mode is on.
        mUserReportingButton.setVisibility(isImmersiveModeEnabled ? View.INVISIBLE : View.VISIBLE);
    }

}
