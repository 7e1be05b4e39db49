package com.calvevel.app.common.header;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import com.calvevel.app.R;
import com.calvevel.app.common.HeaderAnimationListener;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.util.AddressUtil;
import com.calvevel.app.util.BitmapUtils;
import com.calvevel.app.util.CollectionUtil;
import com.calvevel.app.util.CalvevelBitmapDownloader;
import com.calvevel.app.util.MicrophoneHelper;
import com.calvevel.app.util.TypeMarker;
import com.calvevel.app.util.UiInteractionInterceptor;
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan;
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView;
import com.calvevel.calvevel_common_ui.mapping.VectorMappingUtil;
import com.calvevel.utils.PreferencesHelper;
import com.calvevel.utils.ToggleFeatureHelper;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelPoiFilter;

import java.util.List;

/**
 * A search header manager, which encapsulates the logic to update the content of the search header
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public class SearchHeaderManager extends HeaderManagerBase implements View.OnClickListener, MicrophoneHelper.MicrophoneListener {
	// Views
	public final View chip;
	public final View leftButtonContainer;
	public final View backButton;
	public final View menuButton;
	public final View actionContainer;
	public final View itineraryButton;
	public final View microphoneButton;
	public final View separator;

	public final AutoMappedImageView listButton;
	public final AutoMappedImageView filterButton;
	public final ImageView leftAvatar;

	public final TextView label;
	public final ImageView appIcon;

	public boolean backMode;
	public boolean listMode = true;

	public ValueAnimator itineraryAnimator;
	public ViewPropertyAnimator avatarAnimator;
	public int savedItineraryWidth;

	public final MicrophoneHelper microphoneHelper = new MicrophoneHelper(this);

	/**
	 * Static accessors used from the anonymous animator and download listeners below.
	 */
	public static ValueAnimator setItineraryAnimator(SearchHeaderManager searchHeaderManager, ValueAnimator valueAnimator) {
		searchHeaderManager.itineraryAnimator = valueAnimator;
		return valueAnimator;
	}

	public static void setItineraryVisibilityFor(SearchHeaderManager searchHeaderManager, boolean visible, Runnable onEnd) {
		searchHeaderManager.setItineraryVisibility(visible, onEnd);
	}

	public static void updateIconBitmap(SearchHeaderManager searchHeaderManager, Bitmap bitmap) {
		searchHeaderManager.applyIconBitmap(bitmap);
	}

	public static ViewPropertyAnimator setAvatarAnimator(SearchHeaderManager searchHeaderManager, ViewPropertyAnimator viewPropertyAnimator) {
		searchHeaderManager.avatarAnimator = viewPropertyAnimator;
		return viewPropertyAnimator;
	}

	public static ImageView getAppIcon(SearchHeaderManager searchHeaderManager) {
		return searchHeaderManager.appIcon;
	}

	public static ImageView getLeftAvatar(SearchHeaderManager searchHeaderManager) {
		return searchHeaderManager.leftAvatar;
	}

	public SearchHeaderManager(HeaderFragment fragment,
	                           View headerView,
	                           HeaderAnimationListener headerAnimationListener,
	                           HeaderFragmentInterface headerInterface) {
		super(fragment, headerAnimationListener, headerInterface);

		chip = headerView.findViewById(R.id.search_header_chip);
		leftButtonContainer = headerView.findViewById(R.id.search_header_left_button_container);
		backButton = headerView.findViewById(R.id.search_header_back_button);
		menuButton = headerView.findViewById(R.id.search_header_menu_button);
		leftAvatar = (ImageView) headerView.findViewById(R.id.search_header_left_avatar_button);
		actionContainer = headerView.findViewById(R.id.search_header_action_container);
		listButton = (AutoMappedImageView) headerView.findViewById(R.id.search_header_action_list);
		filterButton = (AutoMappedImageView) headerView.findViewById(R.id.search_header_action_filter);

		leftButtonContainer.setVisibility(View.VISIBLE);

		// resetHeaderState only uses chip, backButton, menuButton and leftAvatar, which are bound
		// above. label, appIcon, itineraryButton, microphoneButton and separator are still null at
		// this point.
		initHeader();

		label = (TextView) headerView.findViewById(R.id.search_header_label);
		setupHint(headerView.getContext());

		appIcon = (ImageView) headerView.findViewById(R.id.search_header_app_icon);
		itineraryButton = headerView.findViewById(R.id.search_header_itinerary);
		microphoneButton = headerView.findViewById(R.id.search_header_microphone);
		separator = headerView.findViewById(R.id.search_header_separator);
	}

	private void setupHint(Context context) {
		String hint = context.getString(R.string.home_search_header_bar_hint);
		Spannable spannableHint = new SpannableString(hint);
		// The medium font span covers the whole hint string.
		spannableHint.setSpan(new FiraMediumSpan(), 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		label.setHintTextColor(ContextCompat.getColor(context, R.color.cui_header_hint_color));
		label.setHint(spannableHint);
	}

	/**
	 * A convenience method to run a runnable if it's not null
	 */
	private void runIfNotNull(@Nullable Runnable runnable) {
		if (runnable != null) {
			runnable.run();
		}
	}

	/**
	 * Hide chip if it should not be displayed anymore
	 */
	public void hideChipIfNotNeeded() {
		// chip may be null here. It is hidden only when it is visible and the stored preference
		// says it should no longer be displayed.
		if (chip != null && chip.getVisibility() == View.VISIBLE) {
			if (!PreferencesHelper.getInstance(chip.getContext()).shouldDisplayChip()) {
				chip.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Disable chip display for the current user
	 */
	public void disableChipDisplay() {
		// Only persists the preference. The chip stays on screen until hideChipIfNotNeeded or
		// hideChip runs.
		PreferencesHelper.getInstance(chip.getContext()).saveShouldDisplayChip(false);
	}

	/**
	 * Remove references to the Fragment & Interface before the instance is destroyed
	 */
	@Override
	public void destroy() {
		super.destroy();
		microphoneHelper.onDestroy();
	}

	/**
	 * Refresh the chip's width formatting
	 */
	private void updateChipWidth() {
		// The chip is sized only while the menu button is shown and the preference allows it. Its
		// width is the avatar or button size minus the adjustment, e.g. a 48px button with an 8px
		// adjustment gives a 40px chip.
		if (menuButton.getVisibility() == View.VISIBLE && PreferencesHelper.getInstance(chip.getContext()).shouldDisplayChip()) {
			Resources res = chip.getResources();
			final ViewGroup.LayoutParams params = chip.getLayoutParams();
			final int margin = res.getDimensionPixelSize(R.dimen.header_left_chip_adjustment);
			params.width = res.getDimensionPixelSize(leftAvatar.getVisibility() == View.VISIBLE ?
					R.dimen.header_left_avatar_size : R.dimen.header_left_button_size) - margin;
			chip.setLayoutParams(params);
			chip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hide the chip
	 */
	private void hideChip() {
		chip.setVisibility(View.GONE);
	}

	/**
	 * Update the text contained in the header
	 *
	 * @param query the text which will be displayed in the search header
	 */
	public void setQueryText(String query) {
		label.setText(query);
	}

	/**
	 * Update the label with a given query text then restore the results view
	 *
	 * @param queryText   the text displayed in the label
	 * @param showingList whether the list is shown, in which case the map button is displayed instead of the list button
	 */
	public void setSearchText(String queryText, boolean showingList) {
		restoreResultsView(showingList);
		setLabelText(queryText);

		// Disable microphone
		updateMicrophoneVisibility(false);

		if (fragment != null) {
			fragment.changeBackgroundOpacity(1f);
			fragment.changeHeaderHeight(false);
		}
	}

	/**
	 * Display the summary of the currently selected location.
	 *
	 * @param address          the location to summarize
	 * @param distanceOverride distance used to build the inline address of a location found by coordinates
	 * @param opacity          the background opacity
	 */
	public void showLocationSummary(CalvevelLocation address,
	                                double distanceOverride,
	                                float opacity) {
		// These view updates run even when the fragment has already been released by destroy.
		showBackButton();
		actionContainer.setVisibility(View.GONE);
		setItineraryVisible(false, true);

		if (fragment == null) {
			return;
		}

		fragment.setSummaryBackground(opacity, true);
		fragment.changeHeaderHeight(false);

		updateMicrophoneVisibility(false);

		// Locations found by coordinates use the inline address built with the distance. An empty
		// or null result falls back to the formatted address.
		String addressText = null;
		if (address.isFromLocationByCoordinates()) {
			addressText = AddressUtil.getInlineAddress(address, distanceOverride);
		}
		setLabelText(TextUtils.isEmpty(addressText) ? AddressUtil.calvevelAddressToString(address.getAddress()) : addressText);
	}

	/**
	 * Revert to traditional search bar
	 */
	public void clearSearch() {
		// Does nothing unless the fragment is still attached and visible.
		if (fragment != null && fragment.isVisible()) {
			actionContainer.setVisibility(View.GONE);
			setItineraryVisible(true, true);
			resetHeaderState();
			// setLabelText hides the microphone whenever the text changes, so the microphone must
			// be re-shown after it.
			setLabelText("");
			fragment.changeHeaderHeight(false);
			updateMicrophoneVisibility(true);
		}
	}

	/**
	 * Check and update if needed the search header's leftmost button state.  It could either be the hamburger menu button or a back button.
	 */
	public void updateForQueryText() {
		if (fragment != null && fragment.isVisible()) {
			// An empty label means the plain search bar with the menu. Any text switches to back
			// mode.
			if (TextUtils.isEmpty(label.getText().toString())) {
				setItineraryVisible(true, true);
				resetHeaderState();
			} else {
				setItineraryVisible(false, true);
				showBackButton();
			}
		}
	}

	@Override
	public void microphoneSearch(@NonNull String query) {
		if (fragment != null) {
			fragment.microphoneSearch(query);
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks are dropped while UI interaction is disabled and after destroy, when
		// headerInterface is null.
		if (UiInteractionInterceptor.isUiInteractionEnabled() && headerInterface != null && view != null) {
			switch (view.getId()) {
				case R.id.search_header_left_button_container:
					if (TextUtils.isEmpty(label.getText())) {
						headerInterface.onMenuClicked();
					} else {
						headerInterface.onHeaderBackPressed();
					}
					break;
				case R.id.search_header_label:
					// Nothing in this class re-enables UI interaction, so further clicks stay
					// ignored until another component does.
					UiInteractionInterceptor.disableUiInteraction();
					new StatsBuilder().sendClickStat(R.id.search_header_label);
					// headerInterface is checked again because the manager can be destroyed before
					// the animation ends. The edit screen opens only if neither the avatar nor the
					// itinerary button is visible by then.
					animateItinerary(false, true, () -> {
						if (headerInterface != null && leftAvatar.getVisibility() != View.VISIBLE && itineraryButton.getVisibility() != View.VISIBLE) {
							headerInterface.onSearchEditClicked(view.getContext(), label.getText().toString());
						}
					});
					// Runs right after the itinerary animation starts, not after it ends.
					showBackMode(null);
					break;
				case R.id.search_header_itinerary:
					new StatsBuilder().sendClickStat(R.id.search_header_itinerary);
					headerInterface.onItineraryPressed();
					break;
				case R.id.search_header_action_filter:
					headerInterface.onFilterButtonPressed();
					break;
				case R.id.search_header_action_list:
					// listMode true means the list icon is shown, so the press opens the list.
					if (listMode) {
						headerInterface.onListButtonPressed();
					} else {
						headerInterface.onMapButtonPressed();
					}
					break;
				case R.id.search_header_microphone:
					microphoneHelper.requestMicrophone(fragment);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Initial header state
	 */
	private void initHeader() {
		resetHeaderState();
	}

	/**
	 * As the name says, reset header state to search text
	 */
	private void resetHeaderState() {
		// Without a drawer there is no menu to open, so the back button is shown instead.
		if (headerInterface != null && !headerInterface.drawerEnabled()) {
			showBackButton();
		} else {
			backMode = false;
			leftAvatar.setTag(R.id.header_avatar_loaded, false);
			showMenuButton();
			updateChipWidth();
		}
	}

	/**
	 * Update the search header with all actions to restore the result page
	 *
	 * @param listMode indicates if we need to display the list/map button
	 */
	private void restoreResultsView(boolean listMode) {
		setItineraryVisible(false, false);
		showBackButton();
		actionContainer.setVisibility(View.VISIBLE);

		// Here listMode means the list is being shown, so the map button is offered. This is the
		// reverse of the listMode field.
		if (listMode) {
			showMapButton();
		} else {
			showListButton();
		}
	}

	public void showListButton() {
		this.listMode = true;
		listButton.setVisibility(View.VISIBLE);
		listButton.setImageResource(R.drawable.cui_generic_list);
		listButton.setContentDescription(listButton.getResources().getString(R.string.search_header_list));
	}

	public void showMapButton() {
		this.listMode = false;
		listButton.setVisibility(View.VISIBLE);
		listButton.setImageResource(R.drawable.cui_generic_map);
		listButton.setContentDescription(listButton.getResources().getString(R.string.search_header_map));
	}

	/**
	 * Display the back button and hide left avatar
	 */
	private void showBackButton() {
		showBackMode(null);
	}

	/**
	 * Display the menu button an hide left avatar
	 */
	private void showMenuButton() {
		backMode = false;
		backButton.setVisibility(View.GONE);
		menuButton.setVisibility(View.VISIBLE);
		leftAvatar.setVisibility(View.GONE);
		animateMenuButton(false, false);
	}

	private void animateMenuButton(boolean animate, boolean avatarEnabled) {
		// With an avatar, the menu button shrinks to half size and is shifted by the translation
		// dimension.
		final float targetScale = avatarEnabled ? 0.5f : 1f;
		final float targetOffset = avatarEnabled ? menuButton.getResources().getDimensionPixelOffset(R.dimen.header_menu_button_translation) : 0f;
		if (animate) {
			menuButton.animate().scaleX(targetScale).scaleY(targetScale).translationX(targetOffset).translationY(targetOffset).start();
		} else {
			menuButton.setScaleX(targetScale);
			menuButton.setScaleY(targetScale);
			menuButton.setTranslationX(targetOffset);
			menuButton.setTranslationY(targetOffset);
		}
	}

	/**
	 * Display the back button
	 */
	private void showBackMode(@Nullable Runnable onEnd) {
		backMode = true;
		backButton.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.GONE);
		// A visible avatar is animated out and onEnd runs when the animation ends. Otherwise onEnd
		// runs immediately.
		if (leftAvatar.getVisibility() == View.VISIBLE) {
			animateLeftAvatar(false, onEnd);
		} else {
			runIfNotNull(onEnd);
			leftAvatar.setVisibility(View.GONE);
		}
		hideChip();
	}

	/**
	 * Set microphone visible or not according to what the caller specifies as well as the result of MicrophoneHelper.isAvailable()
	 *
	 * @param visible indicates whether the microphone button should be visible or not
	 */
	private void updateMicrophoneVisibility(boolean visible) {
		microphoneButton.setVisibility(visible && MicrophoneHelper.isAvailable(microphoneButton.getContext()) ? View.VISIBLE : View.GONE);
		updateSeparatorVisibility();
	}

	/**
	 * According to the itinerary button and microphone visibility, make sure the separator appears only when needed, that is, when both buttons are visible.
	 */
	private void updateSeparatorVisibility() {
		if (itineraryButton.getVisibility() == View.VISIBLE && microphoneButton.getVisibility() == View.VISIBLE) {
			separator.setVisibility(View.VISIBLE);
		} else {
			separator.setVisibility(View.GONE);
		}
	}

	private void animateLeftAvatar(final boolean displayed, @Nullable final Runnable onEnd) {
		// Any running avatar animation is cancelled first. Its cancel callback clears
		// avatarAnimator before the new one is assigned.
		leftAvatar.setVisibility(View.GONE);
		if (avatarAnimator != null) {
			avatarAnimator.cancel();
		}
		if (displayed) {
			leftAvatar.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			animateMenuButton(true, displayed);
		}
		// Only scaleX is animated: to 1 when displayed, to 0 when hidden.
		avatarAnimator = leftAvatar.animate().scaleX(displayed ? 1f : 0f).setListener(new AnimatorListenerAdapter() {
			public boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				cancelled = true;
				setAvatarAnimator(SearchHeaderManager.this, null);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// A cancelled run neither hides the avatar nor runs onEnd, because a newer
				// animation has taken over.
				if (cancelled) {
					return;
				}
				if (!displayed) {
					getLeftAvatar(SearchHeaderManager.this).setVisibility(View.GONE);
				}
				runIfNotNull(onEnd);
			}
		});
		avatarAnimator.start();
	}

	private void setItineraryVisible(boolean visible, boolean animate) {
		animateItinerary(visible, animate, null);
	}

	/**
	 * Set itinerary visible without any animation
	 */
	private void setItineraryVisibility(final boolean visible, @Nullable Runnable onEnd) {
		itineraryButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		updateSeparatorVisibility();
		runIfNotNull(onEnd);
	}

	/**
	 * Show/hide itinerary button
	 * If enabled, the visibility is animated
	 *
	 * @param visible indicates whether the itinerary and the separator (if microphone is visible) must be visible
	 * @param animate animate show/hide request or not
	 * @param onEnd   a block that will be executed when the animation ends
	 */
	private void animateItinerary(final boolean visible, boolean animate, @Nullable Runnable onEnd) {

		// First, hide the itinerary button if it is disabled from feature toggle
		if (!ToggleFeatureHelper.isItineraryButtonEnabled(itineraryButton.getContext())) {
			itineraryButton.setVisibility(View.GONE);
			updateSeparatorVisibility();
			runIfNotNull(onEnd);
			return;
		} else if (visible && itineraryButton.getVisibility() == View.VISIBLE || !visible && itineraryButton.getVisibility() == View.GONE) {
			// or if visibility doesn't change
			runIfNotNull(onEnd);
			return;
		}

		// The width is captured once, just before the first hide, while the button is laid out.
		// Later show animations grow back to this width.
		if (fragment != null && fragment.isVisible() && !visible && savedItineraryWidth <= 0 && itineraryButton.getVisibility() != View.GONE) {
			savedItineraryWidth = itineraryButton.getWidth();
		}
		// If a new animation is required, cancel the previous one.
		if (itineraryAnimator != null && itineraryAnimator.isRunning()) {
			if (itineraryButton.getTag(R.id.header_avatar_loaded) != null && (boolean) itineraryButton.getTag(R.id.header_avatar_loaded) != visible) {
				itineraryAnimator.cancel();
				itineraryAnimator = null;
			} else if (itineraryButton.getTag(R.id.header_avatar_loaded) == null) {
				itineraryAnimator.cancel();
				itineraryAnimator = null;
			}
		}
		itineraryButton.setTag(R.id.header_avatar_loaded, visible);
		if (!animate) {
			setItineraryVisibility(visible, onEnd);
			return;
		}

		// With no saved width there is nothing to animate towards, so the button is shown at once
		// with wrap_content width.
		if (visible && savedItineraryWidth <= 0) {
			setItineraryVisibility(true, () -> {

				final ViewGroup.LayoutParams params = itineraryButton.getLayoutParams();
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				itineraryButton.setLayoutParams(params);

				runIfNotNull(onEnd);
			});
			return;
		} else if (!visible && itineraryButton.getVisibility() != View.VISIBLE && itineraryAnimator != null) {
			runIfNotNull(onEnd);
			return;
		}
		// INVISIBLE keeps the button in layout while its width animates. The separator hides
		// because the button is no longer VISIBLE.
		itineraryButton.setVisibility(View.INVISIBLE);
		updateSeparatorVisibility();

		// Animates from the current width to the saved width or to 0, e.g. 120px down to 0 when
		// hiding.
		itineraryAnimator = ValueAnimator
				.ofInt(itineraryButton.getWidth(), visible ? savedItineraryWidth : 0);
		itineraryAnimator.addUpdateListener(animation -> {
			ViewGroup.LayoutParams params = itineraryButton.getLayoutParams();
			params.width = (int) animation.getAnimatedValue();
			itineraryButton.setLayoutParams(params);
		});
		itineraryAnimator.addListener(new AnimatorListenerAdapter() {

			public boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);

			}

			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Only a run that finishes normally applies the final visibility and calls onEnd.
				// The animator reference is cleared either way.
				if (!cancelled) {
					setItineraryVisibilityFor(SearchHeaderManager.this, visible, onEnd);
				}
				setItineraryAnimator(SearchHeaderManager.this, null);
			}
		});
		itineraryAnimator.start();
	}

	/**
	 * Updates the label query text
	 *
	 * @param query the new query text
	 */
	private void setLabelText(String query) {
		// query must not be null. Unchanged text leaves the icon and the microphone as they are.
		if (!query.equals(label.getText().toString())) {
			label.setText(query);
			applyIconBitmap((Bitmap) null);
			updateMicrophoneVisibility(false);
		}
	}

	/**
	 * Add or remove the application icon provided as a resource
	 *
	 * @param iconBitmap corresponding to the currently displayed result
	 */
	private void applyIconBitmap(Bitmap iconBitmap) {
		// The left padding widens when an icon is shown, to make room for it.
		final int margin = iconBitmap != null ? R.dimen.header_edittext_with_icon_padding_left : R.dimen.header_edittext_padding_left;
		final int paddingMargin = label.getResources().getDimensionPixelSize(margin);
		label.setPadding(paddingMargin, label.getPaddingTop(), label.getPaddingRight(), label.getPaddingBottom());

		appIcon.setVisibility(iconBitmap == null ? View.GONE : View.VISIBLE);
		appIcon.setImageBitmap(iconBitmap);
		if (iconBitmap == null) {
			// Clearing the tag lets a later load with the same URL or rubric name fetch the icon
			// again.
			appIcon.setTag(null);
		}
	}

	/**
	 * Update the header icon with an image downloaded from a URL
	 *
	 * @param avatarUrl URL of the image
	 */
	public void loadIconFromUrl(@NonNull final String avatarUrl) {
		// Add filter to prevent from getting unnecessary images
		if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.equals(appIcon.getTag())) {
			// The tag is set before downloading, so a newer request replaces it and this result is
			// then discarded.
			appIcon.setTag(avatarUrl);
			CalvevelBitmapDownloader.with(appIcon.getContext()).load(avatarUrl).with(Bitmap.Config.ARGB_8888).into(new CalvevelBitmapDownloader.BitmapDownloadListener() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					// Identity comparison: only this exact avatarUrl instance still being the tag
					// lets the bitmap through.
					if (fragment != null && fragment.isVisible() && getAppIcon(SearchHeaderManager.this).getTag() == avatarUrl) {
						updateIconBitmap(SearchHeaderManager.this, bitmap);
					}
				}

				@Override
				public void onBitmapFailed() {
				}
			});
		}
	}

	/**
	 * Update the header icon with a given rubric icon
	 *
	 * @param icon the icon of the calvevel rubric
	 */
	public void showRubricIcon(String icon, String fallbackIcon) {
		// Proceeds when either the icon or the fallback differs from the current tag.
		if (!TextUtils.isEmpty(icon) && !icon.equals(appIcon.getTag()) || !TextUtils.isEmpty(fallbackIcon) && !fallbackIcon.equals(appIcon.getTag())) {
			if (fragment != null && fragment.isVisible()) {
				int iconToLoad = 0;
				final Context context = fragment.getContext();
				if (icon != null && !icon.isEmpty()) {
					iconToLoad = VectorMappingUtil.INSTANCE.getRubricIcon(context, icon);
					appIcon.setTag(icon);
				}

				// The fallback is used only when the primary name is missing or resolves to 0.
				if (iconToLoad == 0 && fallbackIcon != null && !fallbackIcon.isEmpty()) {
					iconToLoad = VectorMappingUtil.INSTANCE.getRubricIcon(context, fallbackIcon);
					appIcon.setTag(fallbackIcon);
				}
				if (iconToLoad == 0) {
					iconToLoad = VectorMappingUtil.INSTANCE.getDefaultRubricIcon(context);
					// The tag becomes an Integer resource id, which never equals a name string, so
					// the next call with names reloads.
					appIcon.setTag(iconToLoad);
				}

				applyIconBitmap(BitmapUtils.getRubricBitmap(fragment.getContext(), iconToLoad, R.color.cui_white, -1, TypeMarker.MARKER_POI));
			}
		}
	}

	public void onPermissionResult(int requestCode, int[] grantResults) {
		microphoneHelper.onPermissionResult(fragment, requestCode, grantResults);
	}

	/**
	 * Enable or disable interaction with the header controls
	 *
	 * @param enabled indicates whether the controls are enabled
	 */
	public void setControlsEnabled(boolean enabled) {
		leftButtonContainer.setEnabled(enabled);
		backButton.setEnabled(enabled);
		menuButton.setEnabled(enabled);
		label.setEnabled(enabled);
		itineraryButton.setEnabled(enabled);
		listButton.setEnabled(enabled);
		filterButton.setEnabled(enabled);
	}

	/**
	 * Set search header click listener if user can interact. It is very important to make the distinction between null onClickListener and empty one.
	 * One can handle clicks, the other no.
	 *
	 * @param enabled indicates whether the onClick can be executed or not
	 */
	public void setClickListenersEnabled(boolean enabled) {
		SearchHeaderManager clickListener = enabled ? this : null;
		leftButtonContainer.setOnClickListener(clickListener);
		label.setOnClickListener(clickListener);
		itineraryButton.setOnClickListener(clickListener);
		listButton.setOnClickListener(clickListener);
		filterButton.setOnClickListener(clickListener);
		microphoneButton.setOnClickListener(clickListener);
	}

	/**
	 * Update the filter button's visibility given a list of filters and the status of the filter view
	 *
	 * @param filterList    the list of filters to provide to the filter view
	 * @param activeFilters indicates if filters are applied or not
	 */
	public void updateFilterButton(List<CalvevelPoiFilter> filterList, boolean activeFilters) {
		if (filterButton == null) {
			return;
		}
		// A null or empty list hides the button. The selected state is updated only while the
		// button is shown.
		final boolean shouldDisplay = !CollectionUtil.isEmpty(filterList);
		filterButton.setVisibility(shouldDisplay ? View.VISIBLE : View.GONE);
		if (shouldDisplay) {
			filterButton.setSelected(activeFilters);
		}
	}
}
