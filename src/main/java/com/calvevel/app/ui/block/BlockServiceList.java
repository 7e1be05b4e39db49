/*
 * Block laying out service entries two per table row. Each entry's label goes into a text view,
 * and its image, downloaded through the ResourceManager, becomes that text view's left compound
 * drawable when it arrives. An odd count leaves the last row's second cell hidden. Download errors
 * are ignored, leaving the label without an icon.
 */
package com.calvevel.app.ui.block;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.BlockServiceItemProtos;
import com.calvevel.resource.proto.BlockServicesProtos;

public class BlockServiceList extends Block {
	/**
	 * default constructor
	 */
	public BlockServiceList() {
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param inflater
	 * @param protoBlocServices
	 */
	public BlockServiceList(final Context context, LayoutInflater inflater,
			final BlockServicesProtos.BlockServices protoBlocServices) {
		// Load XML file
		mView = inflater.inflate(R.layout.block_service_list, null);
		TextView textViewA, textViewB;
		final TableLayout tableLayout = (TableLayout) mView.findViewById(R.id.block_service_list);
		int serviceIdx = 0;
		BlockServiceItemProtos.BlockServiceItem service;

		// serviceIdx advances once or twice per pass. With 5 services, the rows take 0 and 1, then
		// 2 and 3, then 4 alone; by then serviceIdx has reached 5, so the second cell is hidden.
		while (serviceIdx < protoBlocServices.getServicesCount()) {
			service = protoBlocServices.getServices(serviceIdx++);
			TableRow row = (TableRow) inflater.inflate(R.layout.block_service_list_item, null);

			textViewA = (TextView) row.findViewById(R.id.block_service_list_text_a);
			textViewA.setText(service.getLabel());

			// url to image
			getImage(context, service, textViewA);

			textViewB = (TextView) row.findViewById(R.id.block_service_list_text_b);
			if (serviceIdx < protoBlocServices.getServicesCount()) {
				service = protoBlocServices.getServices(serviceIdx++);
				textViewB.setText(service.getLabel());

				// url to image
				getImage(context, service, textViewB);
			} else {
				// GONE rather than INVISIBLE, so the empty cell takes no space in the row.
				textViewB.setVisibility(View.GONE);
			}
			tableLayout.addView(row);
		}
	}

	private void getImage(final Context context, BlockServiceItemProtos.BlockServiceItem service,
			final TextView textView) {
		final ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(context);
		
		resourceManager.getByCallback(context, new ResourceRequest(Resource.ResourceType.BITMAP,
				service.getImageURL()), new OnResource<Bitmap>() {
			@Override
			public void onNewResource(String key, ResourceRequest resourceRequest, Bitmap bitmap) {
				// Sets only the left drawable, passing null for top, right and bottom. Its bounds
				// come from the bitmap's intrinsic size, adjusted for the density of the given
				// resources.
				textView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), bitmap),
																																null, null, null);
			}
	
			@Override
			public void onResourceError(String requestKey, ResourceRequest request, Exception exception) {
				
			}
		});
	}
}
