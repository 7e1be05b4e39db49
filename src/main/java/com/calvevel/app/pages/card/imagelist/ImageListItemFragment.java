/*
 * Displays a single gallery image with its legend. newInstance stores the image in the fragment
 * arguments; onViewCreated reads it back, fills the legend, and starts an asynchronous download
 * that hides the progress bar and shows the zoomable image once the bitmap arrives.
 */
package com.calvevel.app.pages.card.imagelist;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBaseFragment;
import com.calvevel.app.util.CalvevelBitmapDownloader;
import com.calvevel.app.util.TextUtil;
import com.calvevel.app.view.ZoomableLayout;
import com.calvevel.webservices.resource.model.block.CalvevelBlockImage;
import com.zoomableview.ZoomViewScalable;

public class ImageListItemFragment extends CalvevelBaseFragment {

    public static final String TAG = "ImageListItemFragment";

    /**
     * Argument in fragment arguments.
     */
    public static final String BLOCK_IMAGE_ARG_KEY = "ImageListItemFragment.BlockImage";

    /**
     * The image goes into the arguments bundle rather than a field, so it is still available when
     * the system recreates the fragment.
     */
    public static ImageListItemFragment newInstance(CalvevelBlockImage blockImage) {
        final ImageListItemFragment imageListItemFragment = new ImageListItemFragment();
        final Bundle args = new Bundle();
        args.putParcelable(BLOCK_IMAGE_ARG_KEY, blockImage);
        imageListItemFragment.setArguments(args);
        return imageListItemFragment;
    }

    /**
     * Calls getView, so this only works between onCreateView and onDestroyView; it looks up
     * android.R.id.content inside this fragment's own view.
     */
    public ZoomableLayout getZoomableLayout() {
        return getView().findViewById(android.R.id.content);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_carousel_image, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Expects the arguments set by newInstance; a fragment created another way has none.
        final CalvevelBlockImage blockImage = getArguments().getParcelable(BLOCK_IMAGE_ARG_KEY);

        final String imageUrl = blockImage.getImageUrl();
        // A null or empty URL stops the setup with an exception naming the argument key, before
        // any view is filled.
        if (TextUtils.isEmpty(imageUrl)) {
            throw new IllegalArgumentException(TAG + " : " + BLOCK_IMAGE_ARG_KEY + " argument is empty.");
        }
        View progressBar = view.findViewById(R.id.carousel_fragment_progressbar);
        ZoomViewScalable imageView = view.findViewById(R.id.carousel_fragment_image);

        TextView legendTextView = view.findViewById(R.id.carousel_fragment_image_legend);
        TextUtil.setText(legendTextView, blockImage.getLegend());
        loadImage(imageUrl, progressBar, imageView);
    }

    /**
     * The listener captures the two views passed in, so the progress bar is hidden and the image
     * shown only when the bitmap arrives.
     */
    private void loadImage(String imageUrl, View progressBar, ZoomViewScalable imageView) {
        CalvevelBitmapDownloader.with(imageView.getContext())
                .load(imageUrl)
                .into(new CalvevelBitmapDownloader.BitmapDownloadListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setMap(bitmap);
                        imageView.setVisibility(View.VISIBLE);
                    }

                    // A failed download leaves the views as they are.
                    @Override
                    public void onBitmapFailed() {
                    }
                });
    }
}
