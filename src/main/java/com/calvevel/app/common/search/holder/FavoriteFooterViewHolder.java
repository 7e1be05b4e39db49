/*
 * Inflates the footer row that expands or collapses a favorites list, and binds it to one boolean.
 * The constructor looks up the text and arrow views once. Each bind sets both from the same flag
 * and sends taps to an optional listener.
 */
package com.calvevel.app.common.search.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevel.app.R;
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView;

public final class FavoriteFooterViewHolder extends RecyclerView.ViewHolder {
	public final TextView text;
	public final AutoMappedImageView image;

	public FavoriteFooterViewHolder(ViewGroup parent) {
		super(LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_favorite_footer, parent, false));
		text = itemView.findViewById(R.id.suggestion_footer_favorite_text);
		image = itemView.findViewById(R.id.suggestion_footer_favorite_image);
	}

	public void bind(boolean expandFavorites, FavoriteFooterClickListener listener) {
		text.setText(expandFavorites ? R.string.search_engine_more_favorite : R.string.search_engine_less_favorite);
		image.setImageResource(expandFavorites ? R.drawable.cui_vector_expand_more : R.drawable.cui_vector_expand_less);
		// The lambda captures the flag at bind time, so the listener gets the value from the last
		// bind. A null listener turns the tap into a no-op.
		itemView.setOnClickListener(v -> { if(listener != null) { listener.onFavoriteFooterClick(itemView, expandFavorites); } });
	}
}
