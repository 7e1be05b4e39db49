/*
 * Feeds a list view with menu rows, one per LocalMenuAdapterItem, using a single row layout for
 * every position. update swaps in a new item list and image base URL together, then redraws.
 * Category rows show a name and an icon fetched through ResourceManager. While the icon is not yet
 * available, the row shows a waiting drawable, and the fetch callback redraws the list so the icon
 * can be requested again.
 */
package com.calvevel.app.ui.localmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceContext;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.CategoryProtos;

import java.util.ArrayList;
import java.util.List;

public class LocalMenuAdapter extends BaseAdapter {

	/**
	 * The prefix for category image paths, set only by update; it starts empty, so before the
	 * first update image URLs are just the raw image paths.
	 */
	private String mBaseURL = "";
	private Context mContext;
	private ResourceContext mResourceContext;
	private LayoutInflater mInflater;

	/**
	 * The list is held by reference, not copied, so the caller should not change it without
	 * calling update again.
	 */
	private List<LocalMenuAdapterItem> mLocalMenuAdapterItem = new ArrayList<LocalMenuAdapterItem>();

	public LocalMenuAdapter(Context context, ResourceContext resourceContext, LayoutInflater inflater) {
		mContext = context;
		mResourceContext = resourceContext;
		mInflater = inflater;
	}

	/**
	 * Items and base URL are replaced together before notifyDataSetChanged, so redrawn rows never
	 * pair new items with an old URL.
	 */
	public void update(List<LocalMenuAdapterItem> localMenuAdapterItem, String baseURL) {
		mLocalMenuAdapterItem = localMenuAdapterItem;
		mBaseURL = baseURL;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mLocalMenuAdapterItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mLocalMenuAdapterItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated only when none is recycled; the ViewHolder stored in the tag saves a
		// findViewById on each reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.local_menu_item, null);

			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LocalMenuAdapterItem localMenuAdapterItem = mLocalMenuAdapterItem.get(position);
		LocalMenuAdapterItem.ItemType type = localMenuAdapterItem.getType();
		// A category item whose category is null falls through both branches, so the recycled view
		// keeps whatever it showed before.
		if (type == LocalMenuAdapterItem.ItemType.CATEGORY && localMenuAdapterItem.mCategory != null) {
			holder.text.setText(localMenuAdapterItem.mCategory.getName());
			setCategoryIcon(holder, localMenuAdapterItem.mCategory);
		} else if (type == LocalMenuAdapterItem.ItemType.APPLICATION) {
			holder.text.setText(localMenuAdapterItem.mApplication.getName());
			// Clears any icon left on a recycled view that last showed a category.
			holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		return convertView;
	}

	private void setCategoryIcon(ViewHolder holder, CategoryProtos.Category category) {
		// The URL is the base followed by the image path, for example "icons/" and "shop.png" give
		// "icons/shop.png".
		StringBuffer url = new StringBuffer(mBaseURL);
		url.append(category.getImage());

		String imageURL = url.toString();

		ResourceManager rm = ResourceManager.getInstance(mResourceContext);
		ResourceRequest resourceRequest = new ResourceRequest(Resource.ResourceType.BITMAP, imageURL);
		Bitmap bitmap = rm.get(mContext, resourceRequest, new OnResource<Bitmap>() {

			// Redrawing the list calls getView again, which makes a new get request for this URL,
			// the path by which a loaded icon replaces the waiting drawable.
			public void onNewResource(String id, ResourceRequest resourceRequest, Bitmap res) {
				notifyDataSetChanged();
			}

			// Errors are ignored, so a failed image leaves the waiting drawable in place.
			public void onResourceError(String id, ResourceRequest resourceRequest, Exception ex) {
			}
		});

		if (bitmap != null) {
			Drawable iconDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
			holder.text.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
		} else {
			holder.text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.localmenu_category_wait, 0, 0, 0);
		}
	}

	private static class ViewHolder {
		TextView text;
	}
}
