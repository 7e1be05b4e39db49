/*
 * Holds a single header row inflated from the suggestion title layout. bind sets its text from a
 * string resource id.
 */
package com.calvevel.app.common.search.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevel.app.R;

public final class TitleViewHolder extends RecyclerView.ViewHolder {
	public final TextView title;

	public TitleViewHolder(ViewGroup parent) {
		super(LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_title_item, parent, false));
		title = itemView.findViewById(R.id.suggestion_title);
	}

	public void bind(@StringRes int resId) {
		title.setText(resId);
	}
}
