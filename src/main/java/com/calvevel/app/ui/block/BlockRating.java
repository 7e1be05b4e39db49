package com.calvevel.app.ui.block;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.BlockRatingProtos;

/**
 * Shows the rating as one downloaded icon repeated once per whole rate unit.
 */
public class BlockRating extends Block {
	/**
	 * default constructor
	 */
	public BlockRating() {
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param inflater
	 * @param protoBlockRating
	 *            rate cast to int gives the number of rating icons
	 */
	public BlockRating(final Context context, LayoutInflater inflater,
			final BlockRatingProtos.BlockRating protoBlockRating) {
		// Without a positive rate and an icon URL nothing is inflated and mView stays null.
		if (protoBlockRating.hasRate() && protoBlockRating.getRate() > 0 && protoBlockRating.hasUrl()) {
			// Load XML file
			mView = inflater.inflate(R.layout.block_rating, null);
			LinearLayout linearLayout = (LinearLayout) mView.findViewById(R.id.block_rating_linear_layout);

			// The cast truncates, e.g. 3.7 gives 3 icons; a rate of 0.5 passes the check above but
			// adds no icons.
			addRating(context, inflater, linearLayout, (int) protoBlockRating.getRate(), protoBlockRating.getUrl());
		}
	}

	/**
	 * Download the rating icon and add it rate times to the layout
	 * 
	 * @param context
	 * @param inflater
	 * @param linearLayout
	 * @param rate
	 * @param url
	 */
	private void addRating(final Context context, final LayoutInflater inflater, final LinearLayout linearLayout,
			final int rate, final String url) {

		final ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(context);
		
		resourceManager.getByCallback(context, new ResourceRequest(Resource.ResourceType.BITMAP, url),
				new OnResource<Bitmap>() {
					@Override
					public void onNewResource(String key, ResourceRequest resourceRequest, Bitmap resource) {
						// The icons are added only after the download and all share one bitmap; if
						// the download fails the layout stays empty.
						for (int i = 0; i < rate; i++) {
							ImageView imageView = (ImageView) inflater.inflate(
									R.layout.block_rating_item, null);
							imageView.setImageBitmap(resource);
							linearLayout.addView(imageView);
						}
					}

					@Override
					public void onResourceError(String requestKey, ResourceRequest request, Exception exception) {
						
					}
				});
	}
}
