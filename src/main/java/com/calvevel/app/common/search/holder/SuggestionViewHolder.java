/*
 * Renders one search suggestion row in a RecyclerView: label lines, a leading icon, an optional
 * image strip, a separator and an itinerary shortcut. bind is the entry point. It hides the row
 * when there is nothing to show, then delegates to helpers that each manage one part of the view.
 * Because holders are reused, the helpers set the visibility of the views they manage on every
 * call. Row and itinerary taps go to an optional SearchEngineAdapter.ClickListener.
 */
package com.calvevel.app.common.search.holder;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevel.app.R;
import com.calvevel.app.common.search.SearchEngineAdapter;
import com.calvevel.app.pages.multipath.widget.components.CalvevelComponentsTextView;
import com.calvevel.app.util.BoldFormatter;
import com.calvevel.app.util.CalvevelBitmapDownloader;
import com.calvevel.app.util.suggest.SuggestionIconHelper;
import com.calvevel.app.view.CircleImageView;
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView;
import com.calvevel.utils.TextFormatUtil;
import com.calvevel.webservices.resource.json.Suggestion;

public final class SuggestionViewHolder extends RecyclerView.ViewHolder {
	public final AutoMappedImageView icon;
	public final AutoMappedImageView homeOrWorkIcon;
	public final CalvevelComponentsTextView images;
	public final CircleImageView contactIcon;

	/**
	 * Holds one TextView per label line. bindLabel casts every child to TextView and appends new
	 * children when a suggestion has more labels than there are views.
	 */
	public final LinearLayout labelsContainer;
	public final View itineraryButtonContainer;
	public final View separator;

	public SuggestionViewHolder(ViewGroup parent) {
		super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false));
		icon = itemView.findViewById(R.id.search_result_item_icon);
		homeOrWorkIcon = itemView.findViewById(R.id.search_result_item_home_or_work_icon);
		images = itemView.findViewById(R.id.suggestion_images);
		contactIcon = itemView.findViewById(R.id.search_result_item_contact_icon);
		labelsContainer = itemView.findViewById(R.id.suggestion_labels_container);
		itineraryButtonContainer = itemView.findViewById(R.id.suggestion_itinerary_button_container);
		separator = itemView.findViewById(R.id.suggestion_separator);
	}

	/**
	 * position is captured by the row click lambda, so the listener receives the adapter position
	 * from the time of binding.
	 */
	public void bind(@Nullable final Suggestion suggestion, boolean showItineraryButton, boolean showSeparator,
			int position, @Nullable SearchEngineAdapter.ClickListener clickListener) {

		// we need valid suggestion with at least one label
		// otherwise item is empty and we don't display it
		final Suggestion validSuggestion = suggestion;
		if(validSuggestion == null) {
			itemView.setVisibility(View.GONE);
			return;
		}

		final String[] displayableTexts = TextFormatUtil.replaceHtmlItalicWithBold(validSuggestion.getLabels());
		if(displayableTexts.length == 0) {
			itemView.setVisibility(View.GONE);
			return;
		}

		// The returned flag is passed to bindLabels as singleLabel, which then shows only the
		// first label.
		final boolean isListFavorite = SuggestionIconHelper.setImageList(images, validSuggestion);
		// INVISIBLE, unlike GONE, keeps the space the separator takes in the layout.
		separator.setVisibility(showSeparator ? View.VISIBLE : View.INVISIBLE);
		itemView.setVisibility(View.VISIBLE);
		bindLabels(displayableTexts, isListFavorite);
		bindItinerary(validSuggestion, showItineraryButton, clickListener);
		bindIcons(validSuggestion);
		itemView.setOnClickListener(v -> { if(clickListener != null) {
			clickListener.onSuggestionClick(validSuggestion, position); } });
	}

	/**
	 * Only a contact with a brand icon URL gets the downloaded image. Every other case uses the
	 * helper's icon, including a contact whose URL was cleared by a failed download.
	 */
	private void bindIcons(@NonNull Suggestion suggestion) {
		if(suggestion.getType() == Suggestion.Type.contact && suggestion.hasBrandIconUrl()) {
			bindBrandIcon(suggestion);
		} else {
			bindSuggestionIcon(suggestion);
		}
	}

	/**
	 * Makes exactly one of icon and homeOrWorkIcon visible and hides the contact image, so a
	 * reused row that last showed a brand icon switches back.
	 */
	private void bindSuggestionIcon(@NonNull Suggestion suggestion) {
		contactIcon.setVisibility(View.GONE);
		AutoMappedImageView iconToDisplay;
		if (suggestion.isHomeOrWorkFavorite()) {
			icon.setVisibility(View.GONE);
			iconToDisplay = homeOrWorkIcon;
		} else {
			homeOrWorkIcon.setVisibility(View.GONE);
			iconToDisplay = icon;
		}
		iconToDisplay.setVisibility(View.VISIBLE);
		SuggestionIconHelper.setSuggestionIcon(iconToDisplay, suggestion);
	}

	// Warning: uses side effect to download bitmap from brandIconUrl and falls back, in case of failure,
	// to generic icon (brand icon url is set to null)
	private void bindBrandIcon(@NonNull final Suggestion suggestion) {
		icon.setVisibility(View.GONE);
		homeOrWorkIcon.setVisibility(View.GONE);
		contactIcon.setVisibility(View.VISIBLE);

		String brandIconUrl = suggestion.getBrandIconUrl();
		// The view's tag holds the URL last requested for it, so rebinding the same URL starts no
		// second download. A new URL replaces the tag before loading starts.
		if(!brandIconUrl.equals(contactIcon.getTag())) {
			contactIcon.setTag(brandIconUrl);
			CalvevelBitmapDownloader.BitmapDownloadListener listener = new CalvevelBitmapDownloader.BitmapDownloadListener() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
				}

				@Override
				public void onBitmapFailed() {
					suggestion.setBrandIconUrl(null);
					bindSuggestionIcon(suggestion);
				}
			};
			CalvevelBitmapDownloader.with(contactIcon.getContext())
					.load(brandIconUrl)
					.with(Bitmap.Config.ARGB_8888)
					.into(contactIcon, listener, true);
		}
	}


	private void bindItinerary(@NonNull Suggestion suggestion, boolean showItineraryButton, @Nullable final SearchEngineAdapter.ClickListener clickListener) {
		// The button shows only when the caller asks for it and the suggestion is located. When
		// hidden, it keeps its layout space and its click listener is removed.
		final boolean isVisible = showItineraryButton && suggestion.isLocated();
		itineraryButtonContainer.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		itineraryButtonContainer.setOnClickListener(!isVisible ? null : v -> { if(clickListener != null) {
			clickListener.onItineraryClick(suggestion); } });
	}

	/**
	 * Hides every existing label view, then shows one view per text, or only the first text when
	 * singleLabel is true. bind has already returned on an empty array, so index 0 is valid.
	 * Example: with 2 child views and 3 texts, texts 0 and 1 reuse the children, and text 2
	 * inflates a third view that stays in the container.
	 */
	private void bindLabels(@NonNull String[] displayableTexts, boolean singleLabel) {
		int displayTextIndex = 0;
		int displayTextAvailable = displayableTexts.length;
		int labelTextViewAvailable = labelsContainer.getChildCount();

		//first set every label view to Visibility gone we'll display only the ones we need later
		for(int index = 0; index < labelTextViewAvailable; ++index) {
			labelsContainer.getChildAt(index).setVisibility(View.GONE);
		}

		if(singleLabel) {
			bindLabel(displayableTexts[displayTextIndex], displayTextIndex, labelTextViewAvailable);
		} else {
			while(displayTextIndex < displayTextAvailable) {
				bindLabel(displayableTexts[displayTextIndex], displayTextIndex, labelTextViewAvailable);
				++displayTextIndex;
			}
		}
	}


	private void bindLabel(String text, int displayTextIndex, int labelTextViewAvailable) {
		TextView labelTextView;
		// labelTextViewAvailable is the count taken before any inflation. Each index at or past it
		// appends a view at the end, which lands at that same index.
		if(displayTextIndex < labelTextViewAvailable) {
			labelTextView = (TextView) labelsContainer.getChildAt(displayTextIndex);
			labelTextView.setVisibility(View.VISIBLE);
		} else {
			// inflate is called with attachToRoot false, so the view is added explicitly on the
			// next line with full width and wrapped height.
			labelTextView = (TextView) LayoutInflater.from(labelsContainer.getContext()).inflate(R.layout.item_search_label, labelsContainer, false);
			labelsContainer.addView(labelTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		labelTextView.setText(BoldFormatter.getBoldText(text));
	}
}
