/*
 * A carousel page that requests a bitmap from the ResourceManager for the URL in its arguments and
 * shows it in a zoomable image view. The progress bar stays visible until the request ends,
 * whether it succeeds or fails. The URL travels in the arguments bundle, so a fragment the system
 * recreates after a restart still knows which image to load.
 */
package com.calvevel.app.ui.carousel;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.view.ZoomableLayout;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceRequest;
import com.zoomableview.ZoomViewScalable;

/**
 * One carousel page: the image at its URL, downloaded through the ResourceManager, in a zoomable view.
 */
public class CarouselImageFragment extends Fragment {

    private static final String IMAGE_URL = "imageUrl";

    /**
     * The URL goes in the arguments rather than a field, because the system restores arguments
     * when it recreates the fragment.
     */
    public static CarouselImageFragment newInstance(String imageUrl) {
        final CarouselImageFragment fragment = new CarouselImageFragment();
        final Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public ZoomableLayout getZoomableLayout() {
        // Null before onCreateView has run or after the view is destroyed, so callers must check
        // the result.
        return getView() == null ? null : (ZoomableLayout) getView().findViewById(R.id.carousel_zoomable_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.carousel_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up before the request so the callback can use these final references.
        final View progressBar = view.findViewById(R.id.carousel_fragment_progressbar);
        final ZoomViewScalable imageView = (ZoomViewScalable) view.findViewById(R.id.carousel_fragment_image);
        ResourceManagerHelper.getResourceManager(getContext()).getByCallback(getContext(),
                new ResourceRequest(Resource.ResourceType.BITMAP, getArguments().getString(IMAGE_URL)), new OnResource<Bitmap>() {
                    @Override
                    public void onNewResource(String key, ResourceRequest request, Bitmap bitmap) {
                        progressBar.setVisibility(View.GONE);
                        // The spinner is hidden before the image is set, so it never covers the
                        // loaded picture.
                        imageView.setMap(bitmap);
                    }

                    @Override
                    public void onResourceError(String key, ResourceRequest request, Exception e) {
                        // On failure the spinner is hidden and the image left empty; no error is
                        // shown.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }
}
