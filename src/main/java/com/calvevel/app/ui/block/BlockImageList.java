/*
 * Block previewing a list of images. It shows the first URL's bitmap with a progress spinner,
 * labels the total count with a plural string, and on tap opens CarouselActivity with every URL.
 * An empty URL list inflates nothing, so mView stays null and only a warning is logged.
 */
package com.calvevel.app.ui.block;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.ui.CarouselActivity;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.BlockImageListProtos;

import java.util.ArrayList;

public class BlockImageList extends Block {
	/**
	 * TAG
	 */
	private static final String TAG = BlockImageList.class.getSimpleName();

	/**
	 * default constructor
	 */
	public BlockImageList() {
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param inflater
	 * @param protoBlockImageList
	 */
	public BlockImageList(final Context context, LayoutInflater inflater,
			final BlockImageListProtos.BlockImageList protoBlockImageList) {
		final int urlsCount = protoBlockImageList.getUrlsCount();

		// Guards the getUrls(0) call below, which needs at least one URL.
		if (urlsCount > 0) {
			// Load XML file
			mView = inflater.inflate(R.layout.block_image_list, null);

			TextView imageListCountView = (TextView) mView.findViewById(R.id.block_image_list_count);
			ImageView imageView = (ImageView) mView.findViewById(R.id.block_image_list);
			ProgressBar progressBar = (ProgressBar) mView.findViewById(android.R.id.progress);

			setImagesCountLabel(context, urlsCount, imageListCountView);
			// Only the first URL is downloaded here as the preview; the full list is handed to the
			// carousel on tap.
			setImageBitmap(context, imageListCountView, imageView, progressBar, protoBlockImageList.getUrls(0));

			mView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The message's URL list is copied into an ArrayList for the intent helper,
					// keeping order, so three URLs give a three-element list.
					Intent intent = CarouselActivity.getUrlImagesListIntent(
							context,
							new ArrayList<String>(protoBlockImageList
									.getUrlsList()));
					context.startActivity(intent);
				}
			});
		} else {
			Log.w(TAG, "Empty block imageList.");
		}
	}

	/**
	 * set first image of image list
	 * 
	 * @param context
	 * @param imageListCountView
	 * @param imageView
	 * @param progressBar
	 * @param imageUrl
	 */
	private void setImageBitmap(final Context context, final TextView imageListCountView, final ImageView imageView,
			final ProgressBar progressBar, String imageUrl) {
		ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(context);

		resourceManager.getByCallback(context, new ResourceRequest(Resource.ResourceType.BITMAP, imageUrl),
				new OnResource<Bitmap>() {
					@Override
					public void onNewResource(String key, ResourceRequest req, Bitmap res) {
						// The spinner is hidden on both success and error so it never keeps
						// spinning. On error the image view stays as inflated.
						imageView.setImageBitmap(res);
						progressBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onResourceError(String key, ResourceRequest req, Exception e) {
						progressBar.setVisibility(View.INVISIBLE);
					}
				});
	}

	/**
	 * set image list count
	 * 
	 * @param context
	 * @param urlsCount
	 * @param imageListCountView
	 */
	private void setImagesCountLabel(final Context context, final int urlsCount, final TextView imageListCountView) {
		// urlsCount is passed twice: once to pick the plural form and once as the format argument,
		// so a count of 3 selects the form for 3 and fills it with 3.
		imageListCountView.setText(context.getResources().getQuantityString(R.plurals.block_carousel_label_image,
				urlsCount, urlsCount));
	}
}
