/*
 * Backs a single-choice list shown in a dialog for a multiple-choice filter. populate flattens the
 * filter's sections into one list of rows: each labelled section becomes a title row that cannot
 * be tapped, followed by one row per value. getView inflates the layout that matches the row's
 * type and passes the row to a holder, which binds it. Tapping a value row moves the selected flag
 * from the previous value to the tapped one, redraws the list, tells the optional listener and
 * dismisses the dialog given to the constructor.
 */
package com.calvevel.app.pages.home.filter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.app.util.CalvevelClickListener;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterChoiceSection;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterChoiceValue;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterMultipleChoice;

import java.util.ArrayList;

public class PoiFilterComboBoxAdapter extends BaseAdapter {

	public final ArrayList<ListItem> items;
	public final LayoutInflater inflater;

	public PoiFilterComboBoxListDialogFragment.ComboBoxChoiceListener listener;
	/**
	 * Value currently marked as selected. addValue sets it from the incoming data and
	 * updateSelection moves it on each tap; it stays null until one of them finds a value.
	 */
	public CalvevelFilterChoiceValue selectedValue;
	public final Dialog dialog;

	public PoiFilterComboBoxAdapter(final Context context, final Dialog dialog) {
		items = new ArrayList<ListItem>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dialog = dialog;
	}

	/*
	 * Adapter
	 */

	@Override
	public int getViewTypeCount() {
		// There are two layouts, title and value. The list therefore recycles a row only into a
		// row of the same kind, so the holder cast in getView always matches.
		return 2;
	}

	@Override
	public int getItemViewType(final int position) {
		return getItem(position).isSection() ? TYPE_TITLE : TYPE_VALUE;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ListItem getItem(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public boolean isEnabled(final int position) {
		// Section titles cannot be tapped or highlighted; only value rows are enabled.
		return getItemViewType(position) != TYPE_TITLE;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		final ListItem item = getItem(position);

		ViewHolder holder;
		if (view == null) {
			if (item.isSection()) {
				view = inflater.inflate(R.layout.item_filter_combobox_title, parent, false);
				holder = new TitleViewHolder(view);
			} else {
				view = inflater.inflate(R.layout.item_filter_combobox_value, parent, false);
				holder = new ValueViewHolder(view);
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.bind(item);

		return view;
	}

	/*
	 * Setters
	 */

	private void updateSelection(final CalvevelFilterChoiceValue value) {
		// Clears the old flag first, so at most one value stays marked through this path. Tapping
		// the value that is already selected clears its flag and then sets it again.
		if (selectedValue != null) {
			selectedValue.setSelected(false);
		}
		selectedValue = value;
		value.setSelected(true);
	}

	public void setListener(final PoiFilterComboBoxListDialogFragment.ComboBoxChoiceListener listener) {
		this.listener = listener;
	}

	private void addSection(final CalvevelFilterChoiceSection section) {
		items.add(new ListItem(section));
	}

	private void addValue(final CalvevelFilterChoiceValue value) {
		items.add(new ListItem(value));
		// If several values arrive already selected, selectedValue ends on the last one added.
		if (value.isSelected()) {
			selectedValue = value;
		}
	}

	/**
	 * Rows are appended to the current list. Example: a labelled section with two values, followed
	 * by an unlabelled section with one value, gives four rows (title, value, value, value),
	 * because an empty label adds no title row.
	 */
	public void populate(final CalvevelFilterMultipleChoice filter) {
		for (final CalvevelFilterChoiceSection section : filter.getSections()) {
			if (!TextUtils.isEmpty(section.getLabel())) {
				addSection(section);
			}
			for (final CalvevelFilterChoiceValue value : section.getValues()) {
				addValue(value);
			}
		}
		notifyDataSetChanged();
	}

	/*
	 * Constants
	 */

	public static final int TYPE_TITLE = 0;
	public static final int TYPE_VALUE = 1;

	/*
	 * Holders
	 */

	public static class ListItem {

		public final CalvevelFilterChoiceSection section;
		public final CalvevelFilterChoiceValue value;

		public ListItem(final CalvevelFilterChoiceSection section) {
			this.section = section;
			this.value = null;
		}

		public ListItem(final CalvevelFilterChoiceValue value) {
			this.value = value;
			this.section = null;
		}

		public boolean isSection() {
			return section != null;
		}

	}

	public interface ViewHolder {

		void bind(ListItem item);

	}

	/**
	 * Static because it needs nothing from the adapter. It is only bound to section rows, so
	 * item.section is always set.
	 */
	public static class TitleViewHolder implements ViewHolder {

		public final TextView titleView;

		public TitleViewHolder(final View view) {
			titleView = view.findViewById(R.id.combobox_item_title);
		}

		@Override
		public void bind(final ListItem item) {
			final CalvevelFilterChoiceSection section = item.section;
			titleView.setText(section.getLabel());
		}

	}

	/**
	 * Inner class so that the click handler can reach updateSelection, listener, dialog and
	 * notifyDataSetChanged on the owning adapter.
	 */
	public class ValueViewHolder implements ViewHolder {

		public final TextView labelView;
		public final View checkView;
		public final View view;

		public ValueViewHolder(final View view) {
			this.view = view.findViewById(R.id.combobox_item_value);
			labelView = view.findViewById(R.id.combobox_item_value_label);
			checkView = view.findViewById(R.id.combobox_item_value_check);
		}

		@Override
		public void bind(final ListItem item) {
			final CalvevelFilterChoiceValue value = item.value;
			labelView.setText(value.getLabel());
			setChecked(value.isSelected());
			// A new handler is set on every bind and replaces the one a recycled row carried, so a
			// tap always acts on the value currently shown.
			view.setOnClickListener(new CalvevelClickListener() {

				@Override
				public void performClick(final View v) {
					updateSelection(value);
					notifyDataSetChanged();
					if (listener != null) {
						listener.onComboBoxListChoiceChanged(value);
					}
					dialog.dismiss();
				}
			});
		}

		private void setChecked(final boolean checked) {
			labelView.setSelected(checked);
			checkView.setSelected(checked);
		}

	}

}
