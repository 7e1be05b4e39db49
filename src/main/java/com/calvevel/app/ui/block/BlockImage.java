/*
 * Block that shows one remote image. The constructor inflates the layout, asks the shared
 * ResourceManager for the bitmap at the message's URL, and sets it on the ImageView when the
 * callback delivers it. If the message carries a link, tapping the image opens that link with an
 * ACTION_VIEW intent, recording a redirection publisher tag first.
 */
package com.calvevel.app.ui.block;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.tag.Tag;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.BlockImageProtos;

import java.util.List;

public class BlockImage extends Block {
	/**
	 * TAG
	 */
	private static final String TAG = BlockImage.class.getSimpleName();

	/**
	 * default constructor
	 */
	public BlockImage() {
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param inflater
	 * @param protoBlockImage
	 */
	public BlockImage(final Context context, final LayoutInflater inflater, final Tag.PublisherName pubName,
			final String rubricId, final String appId, final BlockImageProtos.BlockImage protoBlockImage) {
		// Load XML file
		mView = inflater.inflate(R.layout.block_image, null);
		// Load image in imageView
		final ImageView imageView = (ImageView) mView.findViewById(R.id.block_image);

		final ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(context);

		// --------------------------------------- download image
		resourceManager.getByCallback(context,
				new ResourceRequest(Resource.ResourceType.BITMAP, protoBlockImage.getUrl()),
				new OnResource<Bitmap>() {
					// The ImageView keeps whatever the inflated layout gave it until this callback
					// runs.
					@Override
					public void onNewResource(String key, ResourceRequest resourceRequest, Bitmap resource) {
						// Replace the image by the one we have just dl.
						imageView.setImageBitmap(resource);
					}

					@Override
					public void onResourceError(String requestKey, ResourceRequest request,
							Exception exception) {
						// Failures are only logged with the HTTP status and URL, and the image
						// view is left as inflated.
						Log.w(TAG, "Failed to download image (HTTP " + request.mHTTPStatusCode + ") "
								+ request.getUrl(), exception);
					}
				});

		// Add a ClickListener on the image
		if (protoBlockImage.hasLink()) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The link is read and trimmed on each tap, so surrounding whitespace in the
					// message does not end up in the parsed URI.
					Uri uri = Uri.parse(protoBlockImage.getLink().trim());
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
					List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(launchBrowser, 0);
					// The intent is started only when at least one activity resolves it, since
					// startActivity with no handler throws ActivityNotFoundException. The
					// redirection tag is recorded only on that path.
					if (infos.isEmpty() == false) {
						new Tag(context).tagPublisher(Tag.PublisherTagType.REDIRECTION,
																		pubName, rubricId, appId, "", "goto");
						context.startActivity(launchBrowser);
					} else {
						Log.e(TAG, "Activity (browser) not found for url: \"" + protoBlockImage.getLink() + "\".");
					}
				}
			});
		}
	}

}
