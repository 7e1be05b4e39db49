/*
 * Backs a fixed four-row list for the about screen, one row per AboutItems constant. Each row's
 * label and its optional trailing email icon are chosen from its position alone.
 */
package com.calvevel.app.ui.about;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvevel.app.R;

public class AboutMenuAdapter extends BaseAdapter {

	/**
	 * Each constant's value is the list position of its row, so getView compares positions against
	 * these values. The values 0 to 3 must stay unique and contiguous for every row to get a
	 * label.
	 */
	public enum AboutItems {

		CGU(0), PERSONAL_DATA(1), COPYRIGHTS(2), MAIL_REVIEW(3);

		private final int value;

		AboutItems(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

	}

	private LayoutInflater mInflater;

	public AboutMenuAdapter(final LayoutInflater inflater) {
		mInflater = inflater;
	}

	@Override
	public int getCount() {
		return AboutItems.values().length;
	}

	@Override
	public Object getItem(int position) {
		// No data object is exposed, so callers identify a row by its position or id.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = mInflater.inflate(R.layout.about_item, null);
		}

		// The cast requires the root of R.layout.about_item to be a TextView.
		TextView textView = (TextView) view;

		if (position == AboutItems.CGU.getValue()) {
			textView.setText(R.string.cgu);
		}

		if (position == AboutItems.PERSONAL_DATA.getValue()) {
			textView.setText(R.string.personal_data);
		}

		if (position == AboutItems.COPYRIGHTS.getValue()) {
			textView.setText(R.string.copyright);
		}

		if (position == AboutItems.MAIL_REVIEW.getValue()) {
			textView.setText(R.string.reviews);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.about_email_support, 0);
		} else {
			// Recycled views may still carry the email icon from the mail row, so every other row
			// clears it here.
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		return view;
	}

}
