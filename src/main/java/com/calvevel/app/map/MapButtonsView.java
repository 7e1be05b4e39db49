/*
 * Binds the map's overlay controls inside a parent view: a my-location toggle, four map-style
 * toggles in a collapsible layer-options panel, a close-fullscreen button and an optional zoom
 * readout. Clicks arrive through performClick and are routed to handlers that ask the
 * MapButtonsCallback to act. The style handlers then resync every toggle from the MapController
 * the callback returns. Showing and hiding are scale animations. While a show animation runs,
 * UiInteractionInterceptor is disabled, and the open and close panel handlers ignore clicks during
 * that time. Click listeners are attached only by setCallback and removed by release.
 */
package com.calvevel.app.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.R;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.util.CalvevelClickListener;
import com.calvevel.app.util.UiInteractionInterceptor;
import com.calvevel.location.CalvevelLocationManager;
import com.calvevel.map.MapController;
import com.calvevel.utils.BuildUtil;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.utils.ToggleFeatureHelper;

import java.util.Locale;

/**
 * View used by the map fragment to display the menu buttons, option buttons and the zoom level indicator if enabled.
 */
public final class MapButtonsView extends CalvevelClickListener {

    /**
     * Length in milliseconds of every grow or shrink animation started by animateScale.
     */
    public static final long ANIMATION_DURATION = 200L;
    @NonNull
    public final View rootView;
    @NonNull
    public final View closeFullscreenButton;
    @NonNull
    public final View myLocationButton;
    @NonNull
    public final ViewGroup satelliteButton;
    @NonNull
    public final ViewGroup transportsButton;
    @NonNull
    public final ViewGroup trafficButton;
    @NonNull
    public final ViewGroup bikePathButton;
    @NonNull
    public final View openLayerOptionsButton;
    @NonNull
    public final View closeLayerOptionsButton;
    @NonNull
    public final ViewGroup optionsContainer;
    @NonNull
    public final View zoomLevelContainer;
    @NonNull
    public final TextView zoomLevelText;
    /**
     * Receives user actions. It is null before setCallback and after release; in that case the
     * steps that depend on it are skipped, while local view changes such as panel animations,
     * toasts and tracking still happen.
     */
    @Nullable
    public MapButtonsCallback callback;

    /**
     * With attachToRoot true, inflate returns the parent itself, so rootView is the parent and
     * setPadding and setVisibility act on it. The buttons are then looked up from that same
     * parent.
     */
    public MapButtonsView(@NonNull final ViewGroup parent) {
        rootView = LayoutInflater.from(parent.getContext())
                                 .inflate(R.layout.fragment_map_buttons, parent, true);
        myLocationButton = parent.findViewById(R.id.fragment_map_buttons_my_location);
        optionsContainer = parent.findViewById(R.id.fragment_map_buttons_options_container);
        openLayerOptionsButton = parent.findViewById(R.id.fragment_map_buttons_open_layer_options);
        closeLayerOptionsButton = parent.findViewById(R.id.fragment_map_buttons_close_layer_options);
        satelliteButton = parent.findViewById(R.id.fragment_map_buttons_satellite);
        transportsButton = parent.findViewById(R.id.fragment_map_buttons_transports);
        trafficButton = parent.findViewById(R.id.fragment_map_buttons_traffic);
        bikePathButton = parent.findViewById(R.id.fragment_map_buttons_bike_path);
        closeFullscreenButton = parent.findViewById(R.id.fragment_map_buttons_close_fullscreen);
        zoomLevelContainer = parent.findViewById(R.id.fragment_map_buttons_zoom_level_container);
        zoomLevelText = parent.findViewById(R.id.fragment_map_buttons_zoom_level);
    }

    /**
     * Hiding is immediate rather than animated and also resets the scale to 0, so the next show
     * grows the button from nothing instead of starting at full size.
     */
    public void setFullscreenCloseVisible(final boolean show) {
        if (show) {
            showViewAnimated(closeFullscreenButton);
        } else {
            closeFullscreenButton.setVisibility(View.GONE);
            closeFullscreenButton.setScaleX(0f);
            closeFullscreenButton.setScaleY(0f);
        }
    }

    /**
     * Collapses an open layer-options panel back to its open button before leaving fullscreen.
     * With no callback set, nothing happens at all, not even the collapse.
     */
    private void onCloseFullscreen() {
        if (callback != null) {
            if (isLayerOptionsOpen()) {
                hideView(optionsContainer);
                showViewAnimated(openLayerOptionsButton);
            }
            callback.closeFullScreen();
        }
    }

    /**
     * Requests the opposite of the current selected state, with userTriggered set to true. The
     * button's selection is not flipped here; it only changes through setMyLocationSelected.
     */
    private void onMyLocationClick() {
        if (callback != null) {
            callback.onMyLocationSelected(!myLocationButton.isSelected(), true);
        }
    }

    /**
     * Ignored while UiInteractionInterceptor reports interaction disabled, which
     * showViewWithInterpolator arranges for the length of each show animation.
     */
    private void onOpenLayerOptions() {
        if (!UiInteractionInterceptor.isUiInteractionEnabled()) {
            return;
        }
        hideView(openLayerOptionsButton);

        // The overshoot interpolator makes the panel grow past full scale and settle back, unlike
        // the accelerate-decelerate default used elsewhere.
        showViewWithInterpolator(optionsContainer, new OvershootInterpolator());

        if (callback != null) {
            callback.onOptionsOpened();
        }
    }

    /**
     * Uses the same interaction guard as onOpenLayerOptions. It swaps the panel back for its open
     * button and does not notify the callback.
     */
    private void onCloseLayerOptions() {
        if (!UiInteractionInterceptor.isUiInteractionEnabled()) {
            return;
        }
        hideView(optionsContainer);
        showViewAnimated(openLayerOptionsButton);
    }

    /**
     * The callback receives the desired state, the inverse of the current selection, and the
     * controller it returns sets the real selection of all toggles. The toast check reads the
     * selection after that update, so it fires when satellite ended up enabled, or, with no
     * callback, when it was already selected.
     */
    private void onSatelliteClick() {
        if (callback != null) {
            updateMapStyleToggles(callback.onSatelliteClicked(!satelliteButton.isSelected()));
        }
        if (satelliteButton.isSelected()) {
            CalvevelToast.makeText(satelliteButton.getContext(), R.string.fragment_map_buttons_satellite_description,
                                Toast.LENGTH_LONG).show();
        }
        // When satellite views are unavailable, every click is tracked
        if (ToggleFeatureHelper.isSatelliteViewsUnavailable(satelliteButton.getContext())) {
            trackClick(satelliteButton);
        } else {
            trackClickIfSelected(satelliteButton);
        }
    }

    /**
     * Follows the same pattern as onSatelliteClick, except that a click is tracked only when the
     * toggle ends up selected.
     */
    private void onTransportsClick() {
        if (callback != null) {
            updateMapStyleToggles(callback.onTransportsClicked(!transportsButton.isSelected()));
        }
        if (transportsButton.isSelected()) {
            CalvevelToast.makeText(transportsButton.getContext(), R.string.fragment_map_buttons_transports_description,
                                Toast.LENGTH_LONG).show();
        }
        trackClickIfSelected(transportsButton);
    }

    private void onTrafficClick() {
        if (callback != null) {
            updateMapStyleToggles(callback.onTrafficClicked(!trafficButton.isSelected()));
        }
        if (trafficButton.isSelected()) {
            CalvevelToast.makeText(trafficButton.getContext(), R.string.fragment_map_buttons_traffic_description,
                                Toast.LENGTH_LONG).show();
        }
        trackClickIfSelected(trafficButton);
    }

    /**
     * Bike path is not among the ids frozen in performClick, so it stays usable when the custom
     * style toggle is on in non-release builds.
     */
    private void onBikePathClick() {
        if (callback != null) {
            updateMapStyleToggles(callback.onBikePathClicked(!bikePathButton.isSelected()));
        }
        if (bikePathButton.isSelected()) {
            CalvevelToast.makeText(bikePathButton.getContext(), R.string.fragment_map_buttons_bike_path_description,
                                Toast.LENGTH_LONG).show();
        }
        trackClickIfSelected(bikePathButton);
    }

    private void trackClickIfSelected(@NonNull final View button) {
        if (button.isSelected()) {
            trackClick(button);
        }
    }

    /**
     * Sends the button's view id as the click statistic, so the layout ids determine what is
     * recorded.
     */
    private void trackClick(@NonNull final View button) {
        new StatsBuilder().sendClickStat(button.getId());
    }

    private void setZoomLevelVisible(final boolean visible) {
        zoomLevelContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The text only updates while the indicator is visible. The %f format prints six decimals in
     * the device locale, so 12.5 becomes 12.500000, or 12,500000 where a comma is the decimal
     * separator.
     */
    public void setZoomLevel(final double zoomLevel) {
        if (zoomLevelContainer.getVisibility() == View.VISIBLE) {
            zoomLevelText.setText(String.format(Locale.getDefault(), "%f", zoomLevel));
        }
    }

    /**
     * Returns true whenever the panel is visible, even if onCloseLayerOptions then ignores the
     * request because interaction is disabled.
     */
    public boolean closeLayerOptionsIfVisible() {
        if (optionsContainer.getVisibility() == View.VISIBLE) {
            onCloseLayerOptions();
            return true;
        }
        return false;
    }

    public void setMyLocationSelected(final boolean enabled) {
        myLocationButton.setSelected(enabled);
    }

    /**
     * The layer block counts as showing when either the open button or the expanded panel is
     * visible, and the call returns early when that already matches the request. Showing always
     * brings back the collapsed open button. Hiding shrinks whichever of the two is visible, so
     * hiding an open panel leaves the open button gone as well.
     */
    public void setLayerOptionsVisible(final boolean visible) {
        final boolean isCurrentlyShowing =
            openLayerOptionsButton.getVisibility() == View.VISIBLE || optionsContainer.getVisibility() == View.VISIBLE;
        if (isCurrentlyShowing == visible) {
            return;
        }
        if (visible) {
            showViewAnimated(openLayerOptionsButton);
        } else {
            final boolean wasLayerButtonShowing = openLayerOptionsButton.getVisibility() == View.VISIBLE;
            if (wasLayerButtonShowing) {
                hideView(openLayerOptionsButton);
            } else {
                hideView(optionsContainer);
            }
        }
    }

    /**
     * In non-release builds with the custom map style toggle on, satellite, transports and traffic
     * clicks are swallowed with a fixed long toast before the switch is reached. Other known ids
     * go to their handlers, and unknown ids are ignored.
     */
    @Override
    public void performClick(@NonNull final View view) {
        final Context context = view.getContext();
        if (!BuildUtil.isRelease() && ToggleFeatureHelper.isUsingCustomMapStyleUrl(context) && (view.getId() ==
                                                                                              R.id.fragment_map_buttons_satellite || view.getId() ==
                                                                                                                                     R.id.fragment_map_buttons_transports ||
                                                                                              view.getId() ==
                                                                                              R.id.fragment_map_buttons_traffic)) {
            Toast.makeText(context, "Options de carte figées tant que le style de test est activé. Désactiver la toggle " +
                                    "feature pour revenir au mode normal.", Toast.LENGTH_LONG).show();
            return;
        }
        switch (view.getId()) {
            case R.id.fragment_map_buttons_my_location:
                onMyLocationClick();
                break;
            case R.id.fragment_map_buttons_open_layer_options:
                onOpenLayerOptions();
                break;
            case R.id.fragment_map_buttons_close_layer_options:
                onCloseLayerOptions();
                break;
            case R.id.fragment_map_buttons_satellite:
                onSatelliteClick();
                break;
            case R.id.fragment_map_buttons_transports:
                onTransportsClick();
                break;
            case R.id.fragment_map_buttons_traffic:
                onTrafficClick();
                break;
            case R.id.fragment_map_buttons_bike_path:
                onBikePathClick();
                break;
            case R.id.fragment_map_buttons_close_fullscreen:
                onCloseFullscreen();
                break;
            default:
                break;
        }
    }

    /**
     * Passing null removes the listeners. A button left out of this list never reaches
     * performClick, so the list has to match the cases handled there.
     */
    private void setClickListenersEnabled(final boolean enabled) {
        final CalvevelClickListener listener = enabled ? this : null;
        myLocationButton.setOnClickListener(listener);
        satelliteButton.setOnClickListener(listener);
        transportsButton.setOnClickListener(listener);
        trafficButton.setOnClickListener(listener);
        bikePathButton.setOnClickListener(listener);
        closeFullscreenButton.setOnClickListener(listener);
        openLayerOptionsButton.setOnClickListener(listener);
        closeLayerOptionsButton.setOnClickListener(listener);
    }

    public boolean isMyLocationSelected() {
        return myLocationButton.isSelected();
    }

    /**
     * Besides storing the callback, applies the zoom indicator feature toggle and attaches the
     * click listeners, so the buttons are inert until this is called.
     */
    public void setCallback(@Nullable final MapButtonsCallback callback) {
        this.callback = callback;
        setZoomLevelVisible(ToggleFeatureHelper.isZoomLevelIndicatorEnabled(zoomLevelText.getContext()));
        setClickListenersEnabled(true);
    }

    /**
     * Drops the callback and detaches every listener; a later setCallback re-enables them.
     */
    public void release() {
        callback = null;
        setClickListenersEnabled(false);
    }

    public boolean isLayerOptionsOpen() {
        return optionsContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * A null controller shows a short unknown-error toast and leaves every toggle as it was.
     * Otherwise all four toggles are refreshed from the controller, not just the one that was
     * clicked.
     */
    public void updateMapStyleToggles(@Nullable final MapController mapController) {
        if (mapController == null) {
            CalvevelToast.makeText(optionsContainer.getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        transportsButton.setSelected(mapController.isPublicTransportStyleEnabled());
        trafficButton.setSelected(mapController.isTrafficStyleEnabled());
        bikePathButton.setSelected(mapController.isBikePathStyleEnabled());
        final boolean isUsingSatellite = mapController.isUsingPhotoStyle();
        satelliteButton.setSelected(isUsingSatellite);
    }

    /**
     * Shrinks the view to scale 0 and only sets it GONE when the animation ends, so during those
     * 200 ms the view is still visible. Unlike showing, hiding does not disable UI interaction.
     */
    private void hideView(@NonNull final View view) {
        animateScaleDefault(view, false, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@NonNull final Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    private void showViewAnimated(@NonNull final View view) {
        showViewWithInterpolator(view, null);
    }

    /**
     * Visibility is set to VISIBLE before the grow so the view is drawn while it scales up.
     * Interaction is disabled at animation start and re-enabled at the end, which is the state the
     * panel handlers check. A view that is already at scale 1 shows no visible growth.
     */
    private void showViewWithInterpolator(@NonNull final View view, @Nullable final TimeInterpolator interpolator) {
        view.setVisibility(View.VISIBLE);
        final AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(@NonNull final Animator animation) {
                UiInteractionInterceptor.disableUiInteraction();
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(@NonNull final Animator animation) {
                super.onAnimationEnd(animation);
                UiInteractionInterceptor.enableUiInteraction();
            }
        };
        if (interpolator != null) {
            animateScale(view, true, interpolator, listener);
        } else {
            animateScaleDefault(view, true, listener);
        }
    }

    private void animateScaleDefault(@NonNull final View view, final boolean grow,
                                     @Nullable final Animator.AnimatorListener listener) {
        animateScale(view, grow, new AccelerateDecelerateInterpolator(), listener);
    }

    /**
     * Animates both axes from the current scale to 1 when growing or to 0 when shrinking.
     * setListener replaces whatever listener the view's property animator already had, and a null
     * listener clears it.
     */
    private void animateScale(@NonNull final View view, final boolean grow, @NonNull final TimeInterpolator interpolator,
                              @Nullable final Animator.AnimatorListener listener) {
        final float scaleValue = grow ? 1f : 0f;
        view.animate()
            .scaleX(scaleValue)
            .scaleY(scaleValue)
            .setDuration(ANIMATION_DURATION)
            .setInterpolator(interpolator)
            .setListener(listener)
            .start();
    }

    public void setPadding(final int left, final int top, final int right, final int bottom) {
        rootView.setPadding(left, top, right, bottom);
    }

    public void setVisibility(final int visibility) {
        rootView.setVisibility(visibility);
    }

    /**
     * The style handlers return the MapController used to resync the toggles, or null, which
     * updateMapStyleToggles reports as an unknown error.
     */
    public interface MapButtonsCallback {
        void onMyLocationSelected(boolean enabled, boolean userTriggered);

        void onMyLocationSelected(boolean enabled, boolean userTriggered,
                                  CalvevelLocationManager.OnLocationRequestCallback callback);

        @Nullable
        MapController onSatelliteClicked(boolean enabled);

        @Nullable
        MapController onTransportsClicked(boolean enabled);

        @Nullable
        MapController onTrafficClicked(boolean enabled);

        @Nullable
        MapController onBikePathClicked(boolean enabled);

        void closeFullScreen();

        void onOptionsOpened();
    }
}
