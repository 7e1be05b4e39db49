/*
 * Feeds a sub-menu list view with category, application and title rows from one list of
 * LocalMenuAdapterItem. It declares one view type per item type, so Android only hands getView a
 * recycled view inflated for the same kind of row. Category and application rows share one layout
 * and load their icons through ResourceManager, showing a waiting drawable until the fetch
 * callback redraws the list. Title rows use their own layout and are disabled, so they act as
 * non-clickable headers.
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
import com.calvevel.resource.proto.ApplicationProtos;
import com.calvevel.resource.proto.CategoryProtos;

import java.util.ArrayList;
import java.util.List;

public class LocalMenuSubAdapter extends BaseAdapter {

	/**
	 * The prefix for category image paths; it starts empty until update is called.
	 */
	private String mBaseURLCategories = "";
	private final Context mContext;
	private final ResourceContext mResourceContext;
	private final LayoutInflater mInflater;
	/**
	 * A URL template whose "$APP_ID" token is replaced per application before the icon path is
	 * appended.
	 */
	private String mTemplatizedBaseURLApplications = "";

	private List<LocalMenuAdapterItem> mLocalMenuAdapterItem = new ArrayList<LocalMenuAdapterItem>();

	public LocalMenuSubAdapter(Context context, ResourceContext resourceContext, LayoutInflater inflater) {
		mContext = context;
		mResourceContext = resourceContext;
		mInflater = inflater;
	}

	/**
	 * Items and both URL bases are replaced together before the redraw, so rows never mix new
	 * items with old URLs.
	 */
	public void update(List<LocalMenuAdapterItem> localMenuAdapterItem, String baseURLCategories, String templatizedBaseURLApplications) {
		mLocalMenuAdapterItem = localMenuAdapterItem;
		mBaseURLCategories = baseURLCategories;
		mTemplatizedBaseURLApplications = templatizedBaseURLApplications;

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

	/**
	 * One view type per ItemType value, so this count grows automatically if the enum gains a
	 * value.
	 */
	@Override
	public int getViewTypeCount() {
		return LocalMenuAdapterItem.ItemType.values().length;
	}

	/**
	 * The ordinal lies in 0 to getViewTypeCount minus 1, as the list view requires, and keeps
	 * title views from being recycled into category or application rows.
	 */
	@Override
	public int getItemViewType(int position) {
		final LocalMenuAdapterItem localMenuAdapterItem = mLocalMenuAdapterItem.get(position);
		return localMenuAdapterItem.getType().ordinal();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LocalMenuAdapterItem localMenuAdapterItem = mLocalMenuAdapterItem.get(position);
		final LocalMenuAdapterItem.ItemType type = localMenuAdapterItem.getType();

		// Category and application rows share the item layout and holder; only their text source
		// and icon differ.
		if ((type == LocalMenuAdapterItem.ItemType.CATEGORY) || (type == LocalMenuAdapterItem.ItemType.APPLICATION)) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.local_menu_item, null);

				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (type == LocalMenuAdapterItem.ItemType.CATEGORY) {
				holder.text.setText(localMenuAdapterItem.mCategory.getName());
				setCategoryIcon(holder, localMenuAdapterItem.mCategory);
			} else if (type == LocalMenuAdapterItem.ItemType.APPLICATION) {
				// Application rows show the generic text, not the name used for applications in
				// LocalMenuAdapter.
				holder.text.setText(localMenuAdapterItem.mApplication.getGenericText());
				setApplicationIcon(holder, localMenuAdapterItem.mApplication);
			}
		} else if (type == LocalMenuAdapterItem.ItemType.TITLE) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.local_menu_item_title, null);

				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(localMenuAdapterItem.mTitle);
			// Clears any icon so a title row shows text only.
			holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		return convertView;
	}

	/**
	 * Title rows are disabled, so the list treats them as headers rather than selectable entries.
	 */
	@Override
	public boolean isEnabled(int position) {
		LocalMenuAdapterItem item = (LocalMenuAdapterItem) getItem(position);
		return !LocalMenuAdapterItem.ItemType.TITLE.equals(item.getType());
	}

	/**
	 * The URL is the category base followed by the image path, for example "icons/" and "shop.png"
	 * give "icons/shop.png".
	 */
	private void setCategoryIcon(final ViewHolder holder, final CategoryProtos.Category category) {
		StringBuffer url = new StringBuffer(mBaseURLCategories);
		url.append(category.getImage());

		String imageURL = url.toString();

		ResourceManager rm = ResourceManager.getInstance(mResourceContext);
		ResourceRequest resourceRequest = new ResourceRequest(Resource.ResourceType.BITMAP, imageURL);
		Bitmap bitmap = rm.get(mContext, resourceRequest, new OnResource<Bitmap>() {

			// Redrawing calls getView again, which requests this URL once more, so a loaded icon
			// can replace the waiting drawable; errors leave the waiting drawable in place.
			public void onNewResource(String id, ResourceRequest resourceRequest, Bitmap res) {
				notifyDataSetChanged();
			}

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

	private void setApplicationIcon(final ViewHolder holder, final ApplicationProtos.Application application) {
		// Every "$APP_ID" is replaced before the icon path is appended, for example
		// "apps/$APP_ID/" with id "42" and icon "icon.png" gives "apps/42/icon.png".
		String baseURLApplication = mTemplatizedBaseURLApplications.replace("$APP_ID", application.getIdentifier());
		StringBuffer url = new StringBuffer(baseURLApplication);
		url.append(application.getIconURL());

		String imageURL = url.toString();

		ResourceManager rm = ResourceManager.getInstance(mResourceContext);
		ResourceRequest resourceRequest = new ResourceRequest(Resource.ResourceType.BITMAP, imageURL);
		Bitmap bitmap = rm.get(mContext, resourceRequest, new OnResource<Bitmap>() {

			public void onNewResource(String id, ResourceRequest resourceRequest, Bitmap res) {
				notifyDataSetChanged();
			}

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
