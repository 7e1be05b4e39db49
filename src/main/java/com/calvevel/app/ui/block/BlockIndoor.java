/*
 * Block for one indoor panorama entry. It shows the entry's name, downloads a preview bitmap from
 * the URL IndoorUrlProvider derives, and once the preview arrives makes it open PanoramicActivity
 * for this entry. Success and failure both swap the spinner for the panoramic icon. Failure,
 * including a missing preview URL, also shows a long toast. The location and index are stored only
 * for the click intent.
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
import android.widget.Toast;

import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.panoramic.IndoorUrlProvider;
import com.calvevel.app.ui.PanoramicActivity;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.BlockIndoorProtos;
import com.calvevel.resource.proto.LocationProtos;

public class BlockIndoor extends Block {
	/**
	 * TAG
	 */
	private static final String TAG = BlockIndoor.class.getSimpleName();
	/**
	 * Location and position in the parent indoor list, passed unchanged to PanoramicActivity when
	 * the preview is tapped.
	 */
	private LocationProtos.Location mLocation;
	private int mPanoramicIndexInBlockIndoorList;

	private TextView mTextView;
	private ImageView mImageView;
	private ProgressBar mProgressBar;
	private ImageView mPanoramicIcon;

	/**
	 * 
	 * @param context
	 * @param inflater
	 * @param protoBlockIndoor
	 */
	public BlockIndoor(final Context context, final LayoutInflater inflater,
			BlockIndoorProtos.BlockIndoor protoBlockIndoor, LocationProtos.Location point, int index) {
		// Load XML file
		mView = inflater.inflate(R.layout.block_indoor, null);
		
		// The view fields must be looked up before the preview or error paths run, since both use
		// them.
		mTextView = (TextView) mView.findViewById(R.id.block_indoor_label);
		mImageView = (ImageView) mView.findViewById(R.id.block_indoor_preview);
		mProgressBar = (ProgressBar) mView.findViewById(android.R.id.progress);
		mPanoramicIcon = (ImageView) mView.findViewById(R.id.panoramic_icon);
		
		mLocation = point;
		mPanoramicIndexInBlockIndoorList = index;
		// Without a name, the label keeps the layout's text.
		if (protoBlockIndoor.hasName()) {
			mTextView.setText(protoBlockIndoor.getName());
		}

		final String thumbnailUrl = new IndoorUrlProvider(protoBlockIndoor).getPreviewUrl();

		// A null preview URL is handled like a failed download: the icon is shown, the toast is
		// raised, and no click listener is ever set.
		if (thumbnailUrl != null) {
			setIndoorPreview(context, thumbnailUrl);
		} else {
			handlePreviewDownloadError(context);
		}
	}
	
	/**
	 * Download preview of indoor view
	 */
	private void setIndoorPreview(final Context context, String previewUrl) {
		final ResourceManager resourceManager =
			ResourceManagerHelper.getResourceManager(context);

		resourceManager.getByCallback(context,
			new ResourceRequest(Resource.ResourceType.BITMAP, previewUrl),
			new OnResource<Bitmap>() {
				@Override
				public void onNewResource(String key,
						ResourceRequest req, Bitmap res) {
					// Clears this request from the resource manager as soon as the bitmap arrives,
					// before it is shown.
					resourceManager.clear(context, req, true);
					mImageView.setImageBitmap(res);
					clearProgressBar(mProgressBar, mPanoramicIcon);
					// The listener is attached only after a successful preview, so a tile whose
					// preview failed cannot be tapped to open the panorama.
					setOnClickListener(context);
				}
				@Override
				public void onResourceError(String key,
						ResourceRequest request, Exception exception) {
					Log.w(TAG, "Failed to download image (HTTP " + request.mHTTPStatusCode + ") " + request.getUrl(), exception);
					handlePreviewDownloadError(context);
				}
			});
	}
	
	/**
	 * Handle Download error
	 * 
	 * @param context
	 */
	public void handlePreviewDownloadError(final Context context) {
		// Reached from the constructor when no URL exists, or from the download error callback.
		clearProgressBar(mProgressBar, mPanoramicIcon);
		Toast.makeText(
				context,
				R.string.error_panoramic_indoor_preview_error,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Show panoramic icon and clear progressBar 
	 */
	public void clearProgressBar(ProgressBar progressBar, ImageView panoramicIcon) {
		// Takes the views as parameters, though every caller here passes this block's own fields.
		panoramicIcon.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Add listener to imageView to open the indoor view in PanoramicActivity
	 */
	public void setOnClickListener(final Context context) {
		mImageView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, PanoramicActivity.class);
						// CALVEVEL_INDOOR selects the panorama type, and the stored index
						// identifies this entry within the location's indoor list.
						PanoramicActivity.setIntentExtra(intent, mLocation,
								PanoramicActivity.PanoramicType.CALVEVEL_INDOOR, mPanoramicIndexInBlockIndoorList);
						context.startActivity(intent);
					}
				});
	}
}
