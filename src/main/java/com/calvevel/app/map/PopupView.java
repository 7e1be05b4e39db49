/*
 * Builds the map's address popup as a detached view and fills it in one of three ways. It can show
 * a bare coordinate as loading or not found, a location by its POI label or formatted address, or
 * a location whose address lines depend on zoom and camera target. The fields latLng, zoom and
 * location record what is shown and drive isSameLocation, and hasContent says whether any text
 * line was found. Both location modes then fetch a panoramic preview asynchronously and report the
 * outcome to a PopupCallback. captureBitmap renders the filled view into a bitmap bounded by the
 * map's size.
 */
package com.calvevel.app.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.R;
import com.calvevel.app.map.layer.AddressInfo;
import com.calvevel.app.util.AddressUtil;
import com.calvevel.app.util.CalvevelBitmapDownloader;
import com.calvevel.app.util.TextUtil;
import com.calvevel.app.util.ViewRenderUtil;
import com.calvevel.app.view.CircleImageView;
import com.calvevel.common.model.LatLng;
import com.calvevel.calvevel_common_ui.utils.extention.DensityExKt;
import com.calvevel.panoramic.OutdoorUrlProvider;
import com.calvevel.webservices.resource.model.dao.CalvevelAddress;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;

public final class PopupView {
    public final View rootView;
    public final View parentView;
    public final TextView emptyOrNoResultText;

    public final View container;
    public final View textContainer;
    public final TextView titleText;
    public final TextView subtitleText;
    public final CircleImageView panoImage;
    @Nullable
    public LatLng latLng;
    public double zoom;
    @Nullable
    public CalvevelLocation location;
    public boolean hasContent;

    /**
     * Inflated with no parent, which is what the lint suppression covers, so the root gets no
     * layout params from a container.
     */
    @SuppressLint("InflateParams")
    public PopupView(@NonNull final Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.map_popup_view, null);
        emptyOrNoResultText = rootView.findViewById(R.id.popup_empty_or_no_result);
        container = rootView.findViewById(R.id.popup_container);
        textContainer = rootView.findViewById(R.id.popup_text_container);
        titleText = rootView.findViewById(R.id.popup_title);
        subtitleText = rootView.findViewById(R.id.popup_subtitle);
        panoImage = rootView.findViewById(R.id.popup_pano);
        parentView = rootView.findViewById(R.id.popup_parent);
    }

    public boolean hasContent() {
        return hasContent;
    }

    /**
     * A null URL fails at once. On success the image is shown, the text padding and background
     * switch to the preview layout, and the location this request was made for is reported rather
     * than the current field. On failure the padding returns to its default. These callbacks
     * arrive asynchronously, after the popup may have been refilled.
     */
    private void loadPreviewImage(
        final Context context,
        final CalvevelLocation location,
        @Nullable final String previewImageUrl,
        final PopupCallback callback
    ) {
        if (previewImageUrl == null) {
            callback.onPreviewFailed();
            return;
        }
        CalvevelBitmapDownloader.with(context).load(previewImageUrl).into(
            new CalvevelBitmapDownloader.BitmapDownloadListener() {
                @Override
                public void onBitmapLoaded(@NonNull final Bitmap bitmap) {
                    panoImage.setImageBitmap(bitmap);
                    panoImage.setVisibility(View.VISIBLE);
                    rootView.invalidate();
                    setTextPadding(R.dimen.map_popup_text_pano_padding);
                    parentView.setBackgroundResource(R.drawable.map_popup_background);
                    callback.onPreviewLoaded(location);
                }

                @Override
                public void onBitmapFailed() {
                    setTextPadding(R.dimen.map_popup_text_default_padding);
                    callback.onPreviewFailed();
                }
            });
    }

    /**
     * Only the left padding changes; top, right and bottom keep their current values.
     */
    private void setTextPadding(@DimenRes final int paddingResId) {
        textContainer.setPadding(textContainer.getResources().getDimensionPixelSize(paddingResId),
                                 textContainer.getPaddingTop(),
                                 textContainer.getPaddingRight(),
                                 textContainer.getPaddingBottom());
    }

    private void showContainer() {
        emptyOrNoResultText.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Loading and not-found both use the small background and hide the text container.
     */
    private void showLoadingOrNotFound(final boolean isLoading) {
        emptyOrNoResultText.setText(isLoading ? R.string.loading_address_popup : R.string.address_not_found);
        parentView.setBackgroundResource(R.drawable.map_popup_background_small);

        emptyOrNoResultText.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
    }

    /**
     * Keeps only the coordinate, with zoom 0, so isSameLocation can match it by coordinate.
     * hasContent is false in both the loading and not-found states. Returns this for chaining.
     */
    public PopupView showLoadingState(@NonNull final LatLng latLng, final boolean isLoading) {
        this.latLng = latLng;
        this.location = null;
        this.zoom = 0;
        showLoadingOrNotFound(isLoading);
        this.hasContent = false;
        rootView.invalidate();
        return this;
    }

    /**
     * Clears latLng so that isSameLocation falls back to comparing locations. A POI shows its
     * label with its street as subtitle on the full background. Any other location shows its
     * formatted address alone on the small background, or the not-found text when that address is
     * empty.
     */
    public PopupView showLocation(final Context context, @NonNull final CalvevelLocation location,
                                  final PopupCallback callback) {
        latLng = null;
        this.location = location;
        zoom = 0d;
        if (location.isPoi()) {
            TextUtil.setText(titleText, location.getLabel());
            TextUtil.setText(subtitleText, location.getAddress().getWay());

            parentView.setBackgroundResource(R.drawable.map_popup_background);
            hasContent = true;
            showContainer();
        } else {
            final String formattedAddress = AddressUtil.calvevelAddressToString(location.getAddress());
            hasContent = !TextUtils.isEmpty(formattedAddress);
            if (hasContent) {
                showContainer();
                TextUtil.setText(titleText, formattedAddress);
            } else {
                showLoadingOrNotFound(false);
            }
            subtitleText.setVisibility(View.GONE);
            parentView.setBackgroundResource(R.drawable.map_popup_background_small);
        }

        rootView.invalidate();

        // The preview is requested even when no address text was found.
        loadPanoramicPreview(context, location, callback);

        return this;
    }

    /**
     * Hides any previous image and resets the padding before loading, so a preview from the last
     * location does not stay on screen. A URL that is available at once is loaded directly;
     * otherwise it is requested from the outdoor provider, whose failure goes straight to
     * onPreviewFailed.
     */
    private void loadPanoramicPreview(@NonNull final Context context, @NonNull final CalvevelLocation location,
                                      @NonNull final PopupCallback callback) {
        panoImage.setVisibility(View.GONE);
        setTextPadding(R.dimen.map_popup_text_default_padding);
        final String previewUrl = location.getPanoramicPreviewUrl(true);
        if (previewUrl != null) {
            loadPreviewImage(context, location, previewUrl, callback);
        } else {
            location.getPanoramicPreviewUrl(true, new OutdoorUrlProvider.PreviewUrlListener() {
                @Override
                public void onOutdoorPreviewUrl(final String previewUrl) {
                    loadPreviewImage(context, location, previewUrl, callback);
                }

                @Override
                public void onOutdoorPreviewUrlFailed() {
                    callback.onPreviewFailed();
                }
            });
        }
    }

    /**
     * Stores the camera coordinate and zoom as well as the location, so isSameLocation matches
     * this popup by coordinate and exact zoom. hasContent is true only when a first address line
     * was found.
     */
    public PopupView showLocationWithAddress(final Context context, @NonNull final CalvevelLocation location,
                                             @NonNull final LatLng latLng, final double zoom,
                                             final PopupCallback callback) {
        this.latLng = latLng;
        this.location = location;
        this.zoom = zoom;
        showContainer();

        hasContent = applyAddressLines(location.getAddress(), latLng, location.getCoordinate(), zoom);

        loadPanoramicPreview(context, location, callback);

        rootView.invalidate();
        return this;
    }

    /**
     * The first line is built from the address, zoom, camera target and coordinate. The second
     * line uses only address and zoom, and it is fetched only when a first line exists. Two lines
     * use the full background, one line uses the small one, and no first line shows the not-found
     * text. The subtitle is hidden unless a second line was set. Returns whether a first line
     * exists.
     */
    private boolean applyAddressLines(@NonNull final CalvevelAddress address, @NonNull final LatLng cameraTarget,
                                      final @Nullable LatLng coordinate, double zoom) {
        final AddressInfo firstLine = AddressUtil.getFirstLineForAddress(address, zoom, cameraTarget, coordinate);
        // A null AddressInfo is treated as an empty first line.
        final String line1 = firstLine != null ? firstLine.mLabel : "";
        final boolean hasLine1 = !TextUtils.isEmpty(line1);
        boolean hasLine2 = false;
        if (hasLine1) {
            showContainer();
            TextUtil.setText(titleText, line1);
            final String line2 = AddressUtil.getSecondLineForAddress(address, zoom, true);
            hasLine2 = !TextUtils.isEmpty(line2);
            if (hasLine2) {
                TextUtil.setText(subtitleText, line2);
                parentView.setBackgroundResource(R.drawable.map_popup_background);
            } else {
                parentView.setBackgroundResource(R.drawable.map_popup_background_small);
            }
        } else {
            showLoadingOrNotFound(false);
        }
        if (!hasLine2) {
            subtitleText.setVisibility(View.GONE);
        }
        return hasLine1;
    }

    /**
     * mapParent must already be measured. The limits are 80 percent of its size in integer math,
     * so a 1080 by 1920 parent gives 864 by 1536. The width is chosen first, and the height is
     * then computed for that width.
     */
    @NonNull
    public Bitmap captureBitmap(final View mapParent) {
        fitHeightToContent();

        final int maxWidth = mapParent.getMeasuredWidth() * 80 / 100;
        final int maxHeight = mapParent.getMeasuredHeight() * 80 / 100;
        final int bitmapWidth = ViewRenderUtil.getWidth(rootView, maxWidth);
        final int bitmapHeight = ViewRenderUtil.getHeight(rootView, bitmapWidth, maxHeight);
        return ViewRenderUtil.toBitmap(rootView, bitmapWidth, bitmapHeight);
    }

    /**
     * Sets the parent view's bottom margin to its measured height minus 15dp.
     */
    private void fitHeightToContent() {
        // Skipped until the view has been measured, while its height is still 0, and the code
        // assumes FrameLayout params. With a height of 300 px and 15 dp converting to 30 px, the
        // bottom margin becomes 270 px; the float result of dpToPx is truncated.
        final int height = parentView.getMeasuredHeight();
        if (height > 0) {
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parentView.getLayoutParams();
            final int margin = (int) DensityExKt.dpToPx(15f);
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, height - margin);
            parentView.setLayoutParams(params);
        }
        rootView.invalidate();
    }

    public boolean isSameLocation(@NonNull final CalvevelLocation loc, @NonNull final LatLng latLng, double zoom) {
        // If they are both built from a latlng, we need to consider they are the same only if the coordinates and zoom is the same
        if (this.latLng != null && this.latLng.equals(latLng)) {
            // When the coordinates match, the result depends on zoom alone, even if the locations
            // differ. Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
            return Double.compare(this.zoom, zoom) == 0;
        }
        // Else, they are the same if the locations are equal
        return this.location != null && this.location.equals(loc);
    }

    /**
     * Calls equals on the argument, so under the usual equals contract a popup with no stored
     * location is never current.
     */
    public boolean isCurrentLocation(@NonNull final CalvevelLocation loc) {
        return loc.equals(location);
    }

    /**
     * Clears only the identity fields; the views and hasContent keep their last state.
     */
    public void reset() {
        latLng = null;
        location = null;
        zoom = 0;
    }

    public String getTitle() {
        return titleText.getText().toString();
    }

    public String getSubtitle() {
        return subtitleText.getText().toString();
    }

    /**
     * Receives the outcome of a panoramic preview load started by showLocation or
     * showLocationWithAddress.
     */
    public interface PopupCallback {
        void onPreviewLoaded(@NonNull CalvevelLocation location);

        void onPreviewFailed();

    }
}
