/*
 * Builds a view that shows an application's banner image. The layout is inflated at once, and the
 * image is filled in later, when the resource manager delivers the bitmap for the content's banner
 * URL.
 */
package com.calvevel.app.ui.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.ui.block.Block;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.ApplicationContentProtos;

public class ApplicationBanner extends Block {

    /**
     * Sets mView for the Block base class. The ImageView stays empty until the callback below
     * runs.
     */
    public ApplicationBanner(Context context, LayoutInflater inflater, final ApplicationContentProtos.ApplicationContent appContent) {
        mView = inflater.inflate(R.layout.application_banner, null);

        final ImageView imageView = (ImageView) mView.findViewById(R.id.application_banner_image);
        ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(context);
        ResourceRequest bannerRequest = new ResourceRequest(Resource.ResourceType.BITMAP, appContent.getBannerURL());
        // The bitmap comes back through the callback, so the constructor returns before any image
        // is shown. The error callback does nothing.
        resourceManager.getByCallback(context, bannerRequest, new OnResource<Bitmap>() {
            @Override
            public void onNewResource(String clientId, ResourceRequest _rr, Bitmap resource) {
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onResourceError(String clientId, ResourceRequest request, Exception e) {
            }
        });
    }
}
