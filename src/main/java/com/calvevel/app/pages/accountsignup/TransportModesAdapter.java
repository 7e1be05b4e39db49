/*
 * Shows transport modes in a RecyclerView, one row with label and icon per mode, and marks the row
 * whose id equals the selected mode's id. The adapter keeps its own list, which addItems replaces,
 * and the selected mode; each change rebinds all rows. A tap on a row passes the row view and its
 * mode to the listener, if one is set.
 */
package com.calvevel.app.pages.accountsignup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBaseRecyclerViewAdapter;
import com.calvevel.app.pages.multipath.helper.MultiPathIconHelper;
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView;
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Adapter listing transport modes to select from.
 */
public class TransportModesAdapter extends CalvevelBaseRecyclerViewAdapter<TransportModesAdapter.TransportModeViewHolder>
{
	public LayoutInflater inflater;
	/**
	 * The constructor and addItems copy entries into this list, so later changes to the caller's
	 * list do not show here.
	 */
	public List<TransportModeStoreJson> items = new ArrayList<>();
	public Listener listener;
	public TransportModeStoreJson selectedMode;

	public TransportModesAdapter(@NonNull LayoutInflater inflater, @NonNull List<TransportModeStoreJson> transportModeList, Listener listener)
	{
		this.inflater = inflater;
		items.addAll(transportModeList);
		this.listener = listener;
	}

	public void addItems(@NonNull List<TransportModeStoreJson> transportModeList)
	{
		items.clear();
		items.addAll(transportModeList);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		return items != null ? items.size() : 0;
	}

	public TransportModeStoreJson getSelectedTransportMode()
	{
		return selectedMode;
	}

	public int getSelectedTransportModePosition()
	{
		// Returns 0 when nothing is selected or no id matches, which is the same result as a match
		// on the first row.
		if(items == null || items.isEmpty() || selectedMode == null)
		{
			return 0;
		}

		for(int i = 0; i < items.size(); i++)
		{
			// Ids are compared ignoring case, and rows with a null id are skipped.
			if(items.get(i).getId() != null && items.get(i).getId().equalsIgnoreCase(selectedMode.getId()))
			{
				return i;
			}
		}

		return 0;
	}

	public @Nullable
	TransportModeStoreJson getTransportModeById(@Nullable String modeId)
	{
		// Ids are compared ignoring case, so "bus" finds a mode with id "BUS"; modes with a null
		// id never match.
		if(modeId == null)
		{
			return null;
		}

		for(TransportModeStoreJson mode : items)
		{
			String id = mode.getId();
			if(modeId.equalsIgnoreCase(id))
			{
				return mode;
			}
		}

		return null;
	}

	public void setSelectedTransportMode(TransportModeStoreJson transportMode)
	{
		selectedMode = transportMode;
		// Rebinds every row so the selected mark moves to the new mode.
		notifyDataSetChanged();
	}

	@Override
	public TransportModeStoreJson getItemAt(@IntRange(from = 0) int position)
	{
		// Positions past the end return null, and onBindViewHolder skips those rows.
		if(items == null || position >= items.size())
		{
			return null;
		}
		return items.get(position);
	}

	@Override
	public void onBindViewHolder(@NonNull TransportModeViewHolder holder, int position)
	{
		TransportModeStoreJson transportMode = getItemAt(position);
		if(transportMode != null)
		{
			// Selection here uses case-sensitive equals and needs both ids to be non-null.
			holder.bindContent(transportMode, selectedMode != null && selectedMode.getId() != null && transportMode.getId() != null && selectedMode.getId().equals(transportMode.getId()));
			// The row view carries its mode as a tag.
			holder.itemView.setTag(transportMode);
		}
	}

	@NonNull
	@Override
	public TransportModeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		return new TransportModeViewHolder(inflater, parent);
	}

	public static Listener getListener(TransportModesAdapter adapter)
	{
		return adapter.listener;
	}

	public class TransportModeViewHolder extends RecyclerView.ViewHolder
	{
		public final TextView labelView;
		public final AutoMappedImageView iconView;

		public TransportModeViewHolder(LayoutInflater inflater, ViewGroup parent)
		{
			super(inflater.inflate(R.layout.item_signup_transport_mode, parent, false));

			labelView = itemView.findViewById(R.id.item_multipath_route_mode_label);
			iconView = itemView.findViewById(R.id.item_multipath_route_mode_icon);
		}

		private void bindContent(TransportModeStoreJson transportMode, boolean isSelected)
		{
			// The listener is read at tap time, so when it is null the tap does nothing.
			itemView.setOnClickListener(v -> {
				if(getListener(TransportModesAdapter.this) != null)
				{
					getListener(TransportModesAdapter.this).onModeListValidateClicked(itemView, transportMode);
				}
			});
			labelView.setText(transportMode.getLabel());
			MultiPathIconHelper.fillIcon(iconView, null, transportMode.getIcon());
			// Only the row of the selected mode has its view set as selected.
			itemView.setSelected(isSelected);
		}
	}

	public interface Listener
	{
		void onModeListValidateClicked(View view, TransportModeStoreJson transportMode);
	}
}
