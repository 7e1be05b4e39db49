package com.calvevel.map;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.calvevel.map.model.MetaDataSavedInstance;
import com.calvevel.utils.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.Set;

/**
 * Displays copyrights, calvevel logo, and eventually scale of the map
 */
public class MapMetaDataOverlay extends RelativeLayout {
    public static final String TAG = "MapMetaDataOverlay";
    public static final String SEPARATOR = " - ";
    public static String defaultCopyright;
    public TextView scaleDistanceText;
    public CalvevelScaleView scaleView;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;

    /**
     * Round distances in meters, read from resources on attach; findScaleMaxValue scans them in
     * array order, so they must be ascending for it to return the largest value not above the
     * measured distance.
     */
    public int[] scaleMaxValues;

    /**
     * Milliseconds loaded in loadResources; scaleDisplayDuration is also overwritten by
     * displayScale(int) and applySavedInstance, and it sets the delay before hideScaleTask runs.
     */
    public int fadeInDuration;
    public int scaleDisplayDuration;
    public int fadeOutDuration;

    /**
     * Read by updateScale and updateScaleVisibility; while false no scale distance is computed and
     * the scale views are GONE.
     */
    public boolean scaleEnabled;

    /**
     * Margins of the copyright container.
     */
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;
    // Distance formatting
    public static final int KM_THRESHOLD_METERS = 1000;
    /**
     * formatDistance shows one decimal only below this value; at or above it, distances become
     * whole kilometers truncated by integer division.
     */
    public static final int MAX_DISTANCE_METERS = 10000;
    // Copyright views
    public ViewGroup copyrightContainer;
    public boolean hasLogo = false;
    public ImageView horizontalLogo;
    public ImageView verticalLogo;
    public ImageView verticalCenteredLogo;
    public ImageView verticalRightLogo;
    public TextView horizontalCopyright;
    public TextView verticalCopyright;
    public TextView verticalCenteredCopyright;
    public TextView verticalRightCopyright;

    // Copyrights direction
    public static final int DIRECTION_VERTICAL = 0;
    /**
     * Direction values share one int with the LOCATION_* values; keeping those at 30 to 32 leaves
     * every value distinct, so a single switch can tell them apart.
     */
    public static final int DIRECTION_HORIZONTAL = 1;
    public static final int DIRECTION_CENTERED = 2;

    /**
     * Copyrights direction
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface CopyrightDirection {

    }

    /**
     * Bundle key of the copyrights direction
     */
    public static final String KEY_COPYRIGHT_DIRECTION = ".CopyrightDirection";
    @CopyrightDirection
    public int copyrightDirection = DIRECTION_VERTICAL;
    /**
     * Lets the first setCopyrightDirection call apply the layout even when it passes the value the
     * field already holds.
     */
    public boolean copyrightDirectionSet = false;

    // Copyrights location
    public static final int LOCATION_TOP = 30;
    public static final int LOCATION_MIDDLE = 31;
    public static final int LOCATION_BOTTOM = 32;

    /**
     * Bundle keys of the copyright container margins
     */
    public static final String KEY_MARGIN_LEFT = "MapMetaDataOverlay.CopyrightMargin.Left";
    public static final String KEY_MARGIN_TOP = "MapMetaDataOverlay.CopyrightMargin.Top";
    public static final String KEY_MARGIN_RIGHT = "MapMetaDataOverlay.CopyrightMargin.Right";
    public static final String KEY_MARGIN_BOTTOM = "MapMetaDataOverlay.CopyrightMargin.Bottom";

    // Calvevel logo and scale
    public View logoAndScaleContainer;
    public ImageView calvevelLogo;
    public ViewGroup scaleContainer;

    /**
     * Logo location
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface LogoLocation {

    }

    /*
    * These flags define locations in a 2x2 grid for the logo.
    * */
    public static final int LOGO_ALIGN_DEFAULT = 0;
    public static final int LOGO_ALIGN_RIGHT = 1;
    /**
     * LOGO_ALIGN_* values are combinations of these two flags, e.g. LOGO_ALIGN_BOTTOM_RIGHT is 3 =
     * right flag 1 | bottom flag 2; updateLogoLayout tests each flag on its own.
     */
    public static final int LOGO_RIGHT_FLAG = 1;
    public static final int LOGO_ALIGN_BOTTOM = 2;
    public static final int LOGO_BOTTOM_FLAG = 2;
    public static final int LOGO_ALIGN_BOTTOM_RIGHT = 3;
    /**
     * Bundle key of the logo location
     */
    public static final String KEY_LOGO_LOCATION = ".LogoLocation";
    @MapMetaDataOverlay.LogoLocation
    public int logoLocation = LOGO_ALIGN_DEFAULT;
    public boolean logoLocationSet = false;
    /**
     * Bundle key of the scale state
     */
    public static final String KEY_SCALE_ENABLED = "MapMetaDataOverlay.Scale.Enabled";
    // Right vertical copyrights
    public View verticalRightContainer;
    // Scale visibility
    public static final int MIN_SCALE_DISPLAY_DURATION = 0;
    /**
     * Whether the last effective fadeScale call was a fade-in; fadeScale ignores a request
     * matching it, so a running fade is not restarted.
     */
    public boolean scaleFadedIn = false;
    /**
     * True while hideScaleTask is posted; scaleShownTime marks when that countdown started, in
     * System.currentTimeMillis units, and displayScale(int) uses both to compute the time left.
     */
    public boolean scaleHidePending = false;
    public long scaleShownTime = 0;
    /**
     * Clears the pending flag before fading out, so a later displayScale(int) does not try to
     * reschedule a hide that already ran.
     */
    public final Runnable hideScaleTask = new Runnable() {
        @Override
        public void run() {
            scaleHidePending = false;
            fadeScale(false, fadeOutDuration);
        }
    };

    /**
     * Every constructor inflates the layout through init, so the view fields are usable right
     * away, while animations, durations and scale values wait for onAttachedToWindow.
     */
    public MapMetaDataOverlay(Context context) {
        super(context);
        init();
    }

    public MapMetaDataOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapMetaDataOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MapMetaDataOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Convert the distance in meters to a string of formatted distance in meters (up to 1 km) or in km (above 1 km)
     *
     * @param meters the distance in meters
     * @return a string of formatted distance in meters or in km.
     * km below 10 km that are not whole have one decimal digit precision
     */
    public static String formatDistance(int meters) {
        // Meters are kept for values under 10 000 that are not whole kilometers, and for 0; e.g.
        // 500 gives "500 m", 1500 gives "1,5 km" (French decimal comma), 2000 gives "2 km" and
        // 12500 gives "12 km".
        if (meters < MAX_DISTANCE_METERS && (meters % KM_THRESHOLD_METERS != 0 || meters == 0)) {
            // Reached only by 0 and non-whole kilometers below 10 000; those above 1000 get one
            // decimal, the rest stay in meters.
            if (meters > KM_THRESHOLD_METERS) {
                /* km */
                return String.format(Locale.FRANCE, "%.1f km", meters / 1000D);
            }
            /* m */
            return meters + " m";
        }
        /* km without decimal precision */
        return meters / KM_THRESHOLD_METERS + " km";
    }

    /**
     * Build the string used in the copyright textView.
     * The default copyright is put first if it is not in the set.
     *
     * @param copyrights a Collection of copyrights for a given zoom/position of the map
     * @return a String of the different copyrights separated by {@link #SEPARATOR}
     */
    @VisibleForTesting
    public static String buildCopyrightText(Set<String> copyrights) {
        // Build the copyrights string
        StringBuilder builder = new StringBuilder();
        // Empty until the first item is written, so the string never starts with a separator.
        CharSequence separator = "";
        // With {"A","B"} and a default "D" not in the set, the result is "D - A - B"; if the set
        // holds "D", it appears where the set's iteration order puts it. An empty set yields the
        // default alone.
        if (!copyrights.contains(defaultCopyright)) {
            builder.append(defaultCopyright);
            separator = SEPARATOR;
        }
        for (String copyright : copyrights) {
            builder.append(separator).append(copyright);
            separator = SEPARATOR;
        }
        return builder.toString();
    }

    /**
     * Loads the default copyright and binds the views.
     */
    private void init() {
        loadDefaultCopyright(getContext());
        bindViews();
    }

    //region Views binding & updates/refresh
    private void bindViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflate view
        View view = inflater.inflate(R.layout.calvevel__map_meta_data_overlay_layout, this, true);
        copyrightContainer = view.findViewById(R.id.calvevel__copyrights_container);
        // Assign logo views
        horizontalLogo = copyrightContainer.findViewById(R.id.calvevel__copyrights_map_logo_horizontal);
        verticalLogo = copyrightContainer.findViewById(R.id.calvevel__copyrights_map_logo_vertical);
        verticalCenteredLogo = copyrightContainer.findViewById(R.id.calvevel__copyrights_map_logo_vertical_centered);
        verticalRightLogo = copyrightContainer.findViewById(R.id.calvevel__copyrights_map_logo_vertical_right);
        // Assign copyright views
        horizontalCopyright = copyrightContainer.findViewById(R.id.calvevel__copyrights_map_horizontal);
        // These three casts require the layout to declare VerticalTextView at these ids; any other
        // type throws ClassCastException at construction.
        verticalCopyright = (VerticalTextView) copyrightContainer.findViewById(R.id.calvevel__copyrights_map_vertical);
        verticalRightCopyright = (VerticalTextView) copyrightContainer.findViewById(R.id.calvevel__copyrights_map_vertical_right);
        verticalCenteredCopyright = (VerticalTextView) copyrightContainer.findViewById(R.id.calvevel__copyrights_map_vertical_centered);

        logoAndScaleContainer = copyrightContainer.findViewById(R.id.calvevel__logo_and_scale_container);
        calvevelLogo = copyrightContainer.findViewById(R.id.calvevel__logo);
        scaleContainer = copyrightContainer.findViewById(R.id.calvevel__scale);
        scaleDistanceText = copyrightContainer.findViewById(R.id.calvevel__scale_distance);
        scaleView = copyrightContainer.findViewById(R.id.calvevel__scale_pixels);

        verticalRightContainer = copyrightContainer.findViewById(R.id.calvevel__copyrights_map_vertical_right_container);

        // Rotate the vertical logos
        verticalLogo.setRotation(-90);
        verticalCenteredLogo.setRotation(-90);

    }
    //endregion

    //region Update Views
    private void updateCopyrightVisibility() {
        // Update visibility
        switch (copyrightDirection) {
            // Right-edge locations show only the right container and hand its vertical placement
            // to updateCopyrightLayout.
            case LOCATION_TOP:
            case LOCATION_MIDDLE:
            case LOCATION_BOTTOM:
                // vertical text right edge
                verticalLogo.setVisibility(View.GONE);
                horizontalLogo.setVisibility(View.GONE);
                verticalCenteredLogo.setVisibility(View.GONE);
                verticalCopyright.setVisibility(View.GONE);
                horizontalCopyright.setVisibility(View.GONE);
                verticalCenteredCopyright.setVisibility(View.GONE);
                verticalRightContainer.setVisibility(View.VISIBLE);

                updateCopyrightLayout();
                break;
            case DIRECTION_CENTERED:
                // centered copyrights
                verticalLogo.setVisibility(View.GONE);
                horizontalLogo.setVisibility(View.GONE);
                verticalCenteredLogo.setVisibility(hasLogo ? View.VISIBLE : View.GONE);
                verticalCopyright.setVisibility(View.GONE);
                horizontalCopyright.setVisibility(View.GONE);
                verticalCenteredCopyright.setVisibility(View.VISIBLE);
                verticalRightContainer.setVisibility(View.GONE);
                break;
            case DIRECTION_HORIZONTAL:
                // horizontal copyrights
                verticalLogo.setVisibility(View.GONE);
                horizontalLogo.setVisibility(hasLogo ? View.VISIBLE : View.GONE);
                verticalCenteredLogo.setVisibility(View.GONE);
                verticalCopyright.setVisibility(View.GONE);
                horizontalCopyright.setVisibility(View.VISIBLE);
                verticalCenteredCopyright.setVisibility(View.GONE);
                verticalRightContainer.setVisibility(View.GONE);
                break;
            case DIRECTION_VERTICAL:
                // vertical copyrights
                verticalLogo.setVisibility(hasLogo ? View.VISIBLE : View.GONE);
                horizontalLogo.setVisibility(View.GONE);
                verticalCenteredLogo.setVisibility(View.GONE);
                verticalCopyright.setVisibility(View.VISIBLE);
                horizontalCopyright.setVisibility(View.GONE);
                verticalCenteredCopyright.setVisibility(View.GONE);
                verticalRightContainer.setVisibility(View.GONE);
        }
        // Runs for every switch outcome, including a value no case matches, so margin changes
        // always reach the container.
        LayoutParams layoutParams = (LayoutParams) copyrightContainer.getLayoutParams();
        // Apply to margins
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        // Apply layout
        copyrightContainer.setLayoutParams(layoutParams);
    }

    private void updateCopyrightLayout() {
        // Vertical copyrights
        verticalRightLogo.setVisibility(hasLogo ? View.VISIBLE : View.GONE);
        verticalRightCopyright.setVisibility(View.VISIBLE);
        LayoutParams layoutParams = (LayoutParams) verticalRightContainer.getLayoutParams();
        // Each case sets one vertical rule and clears the other two by passing 0, so moving from
        // top to bottom does not leave both ALIGN_PARENT_TOP and ALIGN_PARENT_BOTTOM on the
        // container.
        switch (copyrightDirection) {
            case LOCATION_TOP:
                layoutParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(CENTER_VERTICAL, 0);
                layoutParams.addRule(ALIGN_PARENT_BOTTOM, 0);
                break;
            case LOCATION_MIDDLE:
                layoutParams.addRule(ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
                layoutParams.addRule(ALIGN_PARENT_BOTTOM, 0);
                break;
            case LOCATION_BOTTOM:
                layoutParams.addRule(ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(CENTER_VERTICAL, 0);
                layoutParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
        }
        verticalRightContainer.setLayoutParams(layoutParams);
    }
    //endregion

    /**
     * Sets the direction of the copyrights and
     * updates the visibility of the different textViews accordingly.
     *
     * @param direction - One of the direction values (DIRECTION_VERTICAL, DIRECTION_HORIZONTAL, DIRECTION_CENTERED)
     *                  or of the right edge locations (LOCATION_TOP, LOCATION_MIDDLE, LOCATION_BOTTOM)
     */
    public void setCopyrightDirection(@CopyrightDirection int direction) {

        // After the first call, an unchanged direction skips the relayout.
        if (!copyrightDirectionSet || copyrightDirection != direction) {
            copyrightDirection = direction;
            copyrightDirectionSet = true;
            updateCopyrightVisibility();
        }
    }

    private void updateScaleVisibility() {
        if (scaleContainer != null) {
            if (!scaleEnabled) {
                // Dropping the pending hide keeps hideScaleTask from fading a scale that is now
                // GONE.
                scaleContainer.removeCallbacks(hideScaleTask);
            }
            scaleContainer.setVisibility(scaleEnabled ? View.VISIBLE : View.GONE);
            scaleDistanceText.setVisibility(scaleEnabled ? View.VISIBLE : View.GONE);
            scaleView.setVisibility(scaleEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the logo location and updates the logo layout.
     *
     * @param location a combination of LOGO_BOTTOM_FLAG and LOGO_RIGHT_FLAG
     */
    public void setLogoLocation(@MapMetaDataOverlay.LogoLocation int location) {
        // Update logoLocation value
        if (!logoLocationSet || this.logoLocation != location) {
            this.logoLocation = location;
            // update flag
            logoLocationSet = true;
            // Apply to views
            updateLogoLayout();
        }
    }

    private void updateLogoLayout() {
        LayoutParams containerLayoutParams = (LayoutParams) logoAndScaleContainer.getLayoutParams();
        LayoutParams logoLayoutParams = (LayoutParams) calvevelLogo.getLayoutParams();
        LayoutParams scaleLayoutParams = (LayoutParams) scaleContainer.getLayoutParams();

        // Calvevel logo
        // Reset vertical position
        if ((logoLocation & LOGO_BOTTOM_FLAG) == LOGO_BOTTOM_FLAG) {
            //bottom
            containerLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
            // The scale's BELOW rule is removed before the logo is placed below the scale;
            // otherwise each view would sit below the other, a circular dependency RelativeLayout
            // rejects. Example: LOGO_ALIGN_BOTTOM (2) puts the scale above the logo at the bottom
            // left.
            scaleLayoutParams.removeRule(BELOW);
            logoLayoutParams.addRule(BELOW, R.id.calvevel__scale);
        } else {
            //top
            containerLayoutParams.removeRule(ALIGN_PARENT_BOTTOM);
            logoLayoutParams.removeRule(BELOW);
            // Top placement puts the logo first and the scale underneath it.
            scaleLayoutParams.addRule(BELOW, R.id.calvevel__logo);
        }

        // Reset horizontal position
        if ((logoLocation & LOGO_RIGHT_FLAG) == LOGO_RIGHT_FLAG) {
            // right
            containerLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        } else {
            // left
            containerLayoutParams.removeRule(ALIGN_PARENT_RIGHT);
        }
        // Apply to views
        logoAndScaleContainer.setLayoutParams(containerLayoutParams);
        // Setting the params again requests a layout pass, so the changed rules take effect.
        calvevelLogo.setLayoutParams(logoLayoutParams);
        scaleContainer.setLayoutParams(scaleLayoutParams);
    }

    /**
     * Toggles the visibility of the calvevel logo and scale container.
     */
    public void toggleCalvevelLogo() {
        // Only the container's own visibility is checked; GONE and INVISIBLE both lead to
        // displayCalvevelLogo.
        if (logoAndScaleContainer.getVisibility() == View.VISIBLE) {
            hideCalvevelLogo();
        } else {
            displayCalvevelLogo();
        }
    }

    /**
     * Hides the scale.
     */
    public void hideScale() {
        scaleEnabled = false;
        updateScaleVisibility();
    }

    /**
     * Shows the scale.
     */
    public void displayScale() {
        scaleEnabled = true;
        updateScaleVisibility();
    }

    public final void onScaleChanged(CopyrightCollector update) {
        updateCopyrightText(update.copyrights);
    }

    /**
     * Load the first copyright as constant to display when details won't be loaded yet.
     *
     * @param context to access string resource
     */
    public static void loadDefaultCopyright(Context context) {
        // Static and loaded once per process; later calls keep the first value, even when they
        // pass another context.
        if (defaultCopyright == null) {
            defaultCopyright = context.getString(R.string.calvevel__default_copyrights);
        }
    }

    /**
     * Update the copyright text.
     *
     * @param copyrights set of copyrights for the MapboxMap's position and zoom
     */
    private void updateCopyrightText(Set<String> copyrights) {
        String copyrightText = buildCopyrightText(copyrights);

        // Display current copyrights
        TextView viewToUpdate;
        ImageView logoToUpdate;
        // Find out which TextView is currently visible (based on copyrightDirection)
        if (horizontalCopyright.getVisibility() == View.VISIBLE) {
            viewToUpdate = horizontalCopyright;
            logoToUpdate = horizontalLogo;
        } else if (verticalCopyright.getVisibility() == View.VISIBLE) {
            viewToUpdate = verticalCopyright;
            logoToUpdate = verticalLogo;
        } else if (verticalCenteredCopyright.getVisibility() == View.VISIBLE) {
            viewToUpdate = verticalCenteredCopyright;
            logoToUpdate = verticalCenteredLogo;
        } else {
            viewToUpdate = verticalRightCopyright;
            logoToUpdate = verticalRightLogo;
        }
        viewToUpdate.setText(copyrightText);

        // "IGN" is tested first, so a text that also matches the IA patterns still gets the IGN
        // logo.
        if (copyrightText.contains("IGN")) {
            // Display IGN logo
            logoToUpdate.setVisibility(View.VISIBLE);
            logoToUpdate.setImageResource(R.drawable.calvevel__map_logo_ign);
            hasLogo = true;
        } else if (copyrightText.contains("IA-") || copyrightText.contains("IACup")) {
            // Display IA logo
            logoToUpdate.setVisibility(View.VISIBLE);
            logoToUpdate.setImageResource(R.drawable.calvevel__map_logo_ia);
            hasLogo = true;
        } else {
            // do not display any logo
            logoToUpdate.setVisibility(View.GONE);
            // With hasLogo false, later direction changes keep every logo GONE until a text with a
            // known source arrives.
            hasLogo = false;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Animations and scale settings load here instead of at construction, and again after each
        // detach, because onDetachedFromWindow drops the animations.
        loadResources();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels the scheduled hide so it does not run on a detached view; nulling the animations
        // makes loadResources reload everything on the next attach.
        scaleHidePending = false;
        scaleContainer.removeCallbacks(hideScaleTask);
        fadeInAnimation = null;
        fadeOutAnimation = null;
        super.onDetachedFromWindow();
    }

    private void loadResources() {
        Context context = getContext();
        // fadeInAnimation serves as the loaded marker for all six values read below.
        if (fadeInAnimation == null) {
            fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            scaleMaxValues = context.getResources().getIntArray(R.array.calvevel__scale_max_values);
            fadeInDuration = context.getResources().getInteger(R.integer.calvevel__scale_fade_in_duration);
            scaleDisplayDuration = context.getResources().getInteger(R.integer.calvevel__scale_display_duration);
            fadeOutDuration = context.getResources().getInteger(R.integer.calvevel__scale_fade_out_duration);
        }
    }

    /**
     * Writes the same keys restoreInstanceState reads back.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_MARGIN_LEFT, marginLeft);
        outState.putInt(KEY_MARGIN_TOP, marginTop);
        outState.putInt(KEY_MARGIN_RIGHT, marginRight);
        outState.putInt(KEY_MARGIN_BOTTOM, marginBottom);
        outState.putInt(KEY_COPYRIGHT_DIRECTION, copyrightDirection);
        outState.putInt(KEY_LOGO_LOCATION, logoLocation);
        outState.putBoolean(KEY_SCALE_ENABLED, scaleEnabled);
    }

    /**
     * Restores copyright direction, margins, scale and logo location from the bundle, or applies the defaults
     */
    public void restoreInstanceState(@Nullable Bundle savedInstanceState) {

        // Get default margins
        Resources resources = getResources();
        // Resource defaults, used for margins missing from the bundle or when there is no bundle.
        int verticalCopyrightMargin = resources.getDimensionPixelSize(R.dimen.calvevel__map_fragment_copyrights_vertical);
        int horizontalCopyrightMargin = resources.getDimensionPixelSize(R.dimen.calvevel__map_fragment_copyrights_horizontal);

        // Get custom props
        if (savedInstanceState != null) {
            copyrightDirection = savedInstanceState.getInt(KEY_COPYRIGHT_DIRECTION, DIRECTION_VERTICAL);
            marginLeft = savedInstanceState.getInt(KEY_MARGIN_LEFT, horizontalCopyrightMargin);
            marginTop = savedInstanceState.getInt(KEY_MARGIN_TOP, verticalCopyrightMargin);
            marginRight = savedInstanceState.getInt(KEY_MARGIN_RIGHT, horizontalCopyrightMargin);
            marginBottom = savedInstanceState.getInt(KEY_MARGIN_BOTTOM, verticalCopyrightMargin);
            scaleEnabled = savedInstanceState.getBoolean(KEY_SCALE_ENABLED, true);
            logoLocation = savedInstanceState.getInt(KEY_LOGO_LOCATION, LOGO_ALIGN_DEFAULT);
        } else {
            // Default values
            marginTop = marginBottom = verticalCopyrightMargin;
            // Without a bundle, direction and logo location keep their current field values; only
            // margins and scale are reset.
            marginLeft = marginRight = horizontalCopyrightMargin;
            scaleEnabled = true;
        }

        updateScaleVisibility();
        updateLogoLayout();
        updateCopyrightVisibility();
    }

    /**
     * Set the copyright container margins
     */
    public void updateMargin(int left, int top, int right, int bottom) {
        // updateCopyrightVisibility reapplies the margins as well, so it serves as the margin
        // refresh.
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        // Apply visibility
        updateCopyrightVisibility();
    }

    /**
     * Each single-margin setter reruns the whole visibility pass just to apply its margin.
     */
    public void setContainerLeft(int marginLeft) {
        this.marginLeft = marginLeft;
        updateCopyrightVisibility();
    }

    public void setContainerTop(int marginTop) {
        this.marginTop = marginTop;
        updateCopyrightVisibility();
    }

    public void setContainerRight(int marginRight) {
        this.marginRight = marginRight;
        updateCopyrightVisibility();
    }

    public void setContainerBottom(int marginBottom) {
        this.marginBottom = marginBottom;
        updateCopyrightVisibility();
    }

    public void displayCalvevelLogo() {
        logoAndScaleContainer.setVisibility(View.VISIBLE);
    }

    public void hideCalvevelLogo() {
        logoAndScaleContainer.setVisibility(View.GONE);
    }

    /*
     * Scale related methods.
     */

    public void displayScale(@IntRange(from = 0) int durationMillis) {
        // A negative duration skips all timing changes and only enables the scale.
        if (durationMillis >= 0) {
            if (scaleHidePending) {
                // fix the current state / duration
                scaleHidePending = false;
                scaleContainer.removeCallbacks(hideScaleTask);
                // Example: shown 1000 ms ago with a new duration of 3000 leaves 2000 ms, so the
                // hide is reposted for 2000 ms and scaleShownTime restarts now; after 4000 ms
                // elapsed the result is -1000 and the scale fades out at once.
                int remainingMillis = (int) (durationMillis - (System.currentTimeMillis() - scaleShownTime));
                if (remainingMillis > 0) {
                    // reschedule the hide for the remaining time
                    scaleHidePending = true;
                    scaleShownTime = System.currentTimeMillis();
                    scaleContainer.postDelayed(hideScaleTask, remainingMillis);
                } else {
                    // the scale timeout is over
                    fadeScale(false, fadeOutDuration);
                }
            }
            // Stored for the next updateScaleDistance, which posts the hide after this delay.
            scaleDisplayDuration = durationMillis;
        }
        displayScale();
    }

    private void fadeScale(boolean fadeIn, int duration) {
        // If the animation is null, before attach or after detach, the flag still changes but
        // nothing animates.
        if (fadeIn != scaleFadedIn) {
            scaleFadedIn = fadeIn;
            Animation fadeAnimation = fadeIn ? fadeInAnimation : fadeOutAnimation;
            if (fadeAnimation != null) {
                fadeAnimation.setDuration(duration);
                // fillAfter keeps the final alpha, so a faded-out scale stays invisible while its
                // visibility is still VISIBLE.
                fadeAnimation.setFillAfter(true);
                scaleContainer.startAnimation(fadeAnimation);
            }
        }
    }

    private void updateScaleDistance(double mapMeterPerDisplayPixel) {
        // The logo's measured width is the reference length; before the logo is measured it is 0,
        // which makes the computed bar 0 pixels wide.
        double logoPixels = calvevelLogo.getMeasuredWidth();
        double scaleDistance = mapMeterPerDisplayPixel * logoPixels;
        int maxDistance = findScaleMaxValue(scaleDistance);
        // Example: 2.5 m per pixel and an 80 px logo give 200 m; if the table then picks 100 m,
        // the bar is 80 × 100 / 200 = 40 px, shorter than the logo.
        int logoRelatedPixels = (int) ((double) logoPixels * maxDistance / scaleDistance);

        scaleDistanceText.setText(formatDistance(maxDistance));
        scaleView.setPixels(logoRelatedPixels);

        fadeScale(true, fadeInDuration);
        // schedule the scale hide
        scaleContainer.removeCallbacks(hideScaleTask);
        scaleHidePending = true;
        scaleShownTime = System.currentTimeMillis();
        scaleContainer.postDelayed(hideScaleTask, scaleDisplayDuration);
    }

    private int findScaleMaxValue(double distance) {
        // Starting from the first entry means a distance below every entry still gets the smallest
        // one. With {100, 200, 500}: 350 returns 200, 50 returns 100, 900 returns 500.
        int maxValue = scaleMaxValues[0];
        for (int maxValueCandidate : scaleMaxValues) {
            if (maxValueCandidate > distance) {
                break;
            }
            maxValue = maxValueCandidate;
        }
        return maxValue;
    }

    /**
     * Updates the scale from the map's projection at the given latitude
     *
     * @param mapboxMap {@link MapboxMap}
     * @param latitude  latitude used to compute the meters per pixel
     */
    public final void updateScale(MapboxMap mapboxMap, double latitude) {
        if (scaleEnabled) {
            if (MapControllerImpl.debugLogs)
                Logger.d("Update scale");
            // Meters per pixel vary with latitude in the map projection, so the caller's latitude
            // sets the scale length.
            updateScaleDistance(mapboxMap.getProjection().getMetersPerPixelAtLatitude(latitude));
        }
    }

    /**
     * Builds a model of the overlay state: copyright direction, logo location, scale and margins.
     *
     * @return a model with the current overlay state
     */
    public MetaDataSavedInstance toSavedInstance() {
        // Container visibility is read from the view itself, while the other values come from the
        // fields.
        return new MetaDataSavedInstance.Builder()
                .copyrightDirection(copyrightDirection)
                .logoLocation(logoLocation)
                .withScale(scaleEnabled)
                .scaleDisplayDuration(scaleDisplayDuration)
                .isContainerVisible(logoAndScaleContainer.getVisibility() == View.VISIBLE)
                .margin(marginLeft, marginTop, marginRight, marginBottom)
                .build();
    }

    /**
     * Restore the overlay with properties of the given {@link MetaDataSavedInstance}
     *
     * @param savedInstance the state to restore
     */
    public void applySavedInstance(@Nullable MetaDataSavedInstance savedInstance) {
        if (savedInstance != null) {
            // first layout properties, then visibility and margins
            if (savedInstance.getLogoLocation() != null) {
                // The setters only relayout when the value differs or was never set, and they run
                // before the visibility and margin calls below.
                setLogoLocation(savedInstance.getLogoLocation());
            }
            if (savedInstance.getCopyrightDirection() != null) {
                setCopyrightDirection(savedInstance.getCopyrightDirection());
            }

            // logo and scale
            if (savedInstance.isContainerVisible()) {
                displayCalvevelLogo();
            } else {
                hideCalvevelLogo();
            }
            if (savedInstance.getWithScale()) {
                // displayScale(int) also rebases any pending hide on the saved duration before
                // enabling the scale.
                displayScale(savedInstance.getScaleDisplayDuration());
            } else {
                // The duration is stored even while the scale is hidden, so it applies once the
                // scale is shown and updated again.
                scaleDisplayDuration = savedInstance.getScaleDisplayDuration();
                hideScale();
            }
            // Runs last, so its updateCopyrightVisibility pass sees the restored direction and
            // margins together.
            updateMargin(savedInstance.getLeftMargin(), savedInstance.getTopMargin(), savedInstance.getRightMargin(), savedInstance.getBottomMargin());
        }
    }
}
