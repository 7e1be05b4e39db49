/*
 * Shows a point-of-interest card as a scrolling list that slides over a map, with header action
 * buttons and a footer holding the source text, a link suggestion and a banner ad. onCreateView
 * restores the location and any cached content from saved state or arguments. onResume then either
 * binds that content or calls loadPoiTab, which uses content cached on the location or fetches it
 * through CalvevelDownloadManager. Bound content replaces the PoiBlocksAdapter contents and
 * triggers adjustMapAndFooter, which recomputes the map offset, the sheet peek height and the
 * footer margin. Host actions go through mListener, which every call site null-checks.
 */
package com.calvevel.app.pages.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevel.app.R;
import com.calvevel.app.common.FooterContainer;
import com.calvevel.app.common.CalvevelBasePageFragment;
import com.calvevel.app.common.ad.AdBannerView;
import com.calvevel.app.common.view.CalvevelConfigBannerHelper;
import com.calvevel.app.pages.card.block.CalvevelApplicationContentWrapper;
import com.calvevel.app.pages.card.block.PoiBlocksAdapter;
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem;
import com.calvevel.app.push.PushInAppManager;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.util.ListOverscrollHelper;
import com.calvevel.app.util.CalvevelClickListener;
import com.calvevel.app.util.ReducedMapsHelper;
import com.calvevel.app.util.SpecialEventHelper;
import com.calvevel.app.util.TextUtil;
import com.calvevel.app.util.mapoverlay.MapOverlayBehavior;
import com.calvevel.app.util.mapoverlay.MapOverlayHelper;
import com.calvevel.app.util.mapoverlay.NestedRecyclerViewOverScrollDecorAdapter;
import com.calvevel.app.view.helpers.ProgressDialogHelper;
import com.calvevel.common.model.LatLng;
import com.calvevel.location.CalvevelLocationManager;
import com.calvevel.calvevel_common_ui.CalvevelDialog;
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView;
import com.calvevel.services.CalvevelDownloadManager;
import com.calvevel.services.RequestListener;
import com.calvevel.services.requests.GetPoiFromGeoEntityCompleteRequest;
import com.calvevel.utils.ConnectivityUtil;
import com.calvevel.utils.Logger;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.webservices.resource.model.block.CalvevelBlock;
import com.calvevel.webservices.resource.model.dao.CalvevelApplicationContent;
import com.calvevel.webservices.resource.model.dao.CalvevelContact;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelVde;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;

public class PoiFragment extends CalvevelBasePageFragment<CardListener> implements CardView2, PoiBlocksAdapter.PoiBlocksListener, MapOverlayHelper.MapOverlayGestureListener {

	// Constantes
	public static final String TAG = PoiFragment.class.getSimpleName();

	/**
	 * Stores the location, the categories-menu flag and the scroll position in the arguments.
	 * KEY_IS_FROM_FILTER is not written, so onCreateView skips it and isFromFilter keeps its
	 * default of false.
	 */
	public static PoiFragment newInstance(final CalvevelLocation location, boolean isFromCategoriesMenu, int currentScrollPosition) {
		final PoiFragment fragment = new PoiFragment();

		final Bundle args = new Bundle();
		args.putParcelable(KEY_LOCATION, location);
		args.putBoolean(KEY_FROM_CATEGORIES_MENU, isFromCategoriesMenu);
		args.putInt(KEY_SCROLL_POSITION, currentScrollPosition);

		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Same as the other factory, but also stores the filter flag, which onCreateView reads back
	 * because the key is present.
	 */
	public static PoiFragment newInstance(CalvevelLocation calvevelLocation, boolean isFromCategoriesMenu, int currentScrollPosition, boolean isFromFilter) {
		final PoiFragment fragment = new PoiFragment();

		final Bundle args = new Bundle();
		args.putParcelable(KEY_LOCATION, calvevelLocation);
		args.putInt(KEY_SCROLL_POSITION, currentScrollPosition);
		args.putBoolean(KEY_FROM_CATEGORIES_MENU, isFromCategoriesMenu);
		args.putBoolean(KEY_IS_FROM_FILTER, isFromFilter);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Calvevel location currently displayed
	 */
	public CalvevelLocation location;

	/**
	 * Current displayed application content
	 */
	@Nullable
	public CalvevelApplicationContent applicationContent;

	/**
	 * Map overlay helper
	 */
	public MapOverlayHelper mapOverlayHelper;

	/**
	 * PoiList
	 */
	public RecyclerView poiList;

	/**
	 * Header
	 */
	public View poiHeader;

	/**
	 * Footer
	 */
	public View poiFooter;

	/**
	 * Source
	 */
	public TextView sourceView;

	/**
	 * Footer text
	 */
	public TextView footerText;

	/**
	 * Footer banner advertisement
	 */
	public AdBannerView footerBannerAd;

	/**
	 * Linear Layout (to find last visible item)
	 */
	public LinearLayoutManager layoutManager;

	/**
	 * Favorite
	 */
	public AutoMappedImageView favoriteIcon;

	// UI References
	public View webView;
	/**
	 * These action views are looked up again on each setupActions call, so they always point into
	 * the current poiHeader.
	 */
	public View phoneView;
	public View shareView;
	public View favoriteView;
	public TextView favoriteText;

	/**
	 * Card content special event image view
	 */
	public View cardContentView;

	// Management of the map and the POI content
	public View poiFooterBackground;
	/**
	 * Background drawn below the reduced map; adjustMapAndFooter sets its top margin to the
	 * reduced map size, and onPrepareClear hides it.
	 */
	public View calvevelBackgroundView;
	/**
	 * Taken from poiList in onCreateView; its state moves between STATE_COLLAPSED and
	 * STATE_EXPANDED on scroll, on restore and from the callback.
	 */
	public MapOverlayBehavior mapOverlayBehavior;
	/**
	 * Registered at most once, since setupActions only creates it while the field is null.
	 */
	public MapOverlayBehavior.MapOverlayCallback mapOverlayCallback;
	public PoiBlocksAdapter poiBlocksAdapter;
	public NestedRecyclerViewOverScrollDecorAdapter overScrollDecorator;

	/**
	 * When true, the next onResume skips sendDisplayStats. It is set on recreation from saved
	 * state, when opened from the categories menu, and on every onPause.
	 */
	public boolean statsSent;
	/**
	 * Becomes true in sendDisplayStats and is passed to every content wrapper built afterwards.
	 */
	public boolean statsDisplayed = false;
	/**
	 * Gates onFavoriteClick. It is cleared after a click the host accepted and set again by
	 * onFavoriteResponse or onResume.
	 */
	public boolean favoriteReady = false;
	/**
	 * Reduced map size minus the footer delta. It is used for the peek height, for the
	 * MapOverlayHelper and for the card content translation in onSlide.
	 */
	public int mapOffset;
	/**
	 * Sum of vertical scroll deltas, clamped at 0. It is saved under KEY_SCROLL_POSITION and
	 * replayed in onViewStateRestored.
	 */
	public int scrollOffset = 0;
	public FooterContainer footerContainer;

	/**
	 * Request handle returned by getPoiTab. It is non-null only while a request is in flight, so
	 * onPrepareClear can cancel it.
	 */
	public String pendingTab = null;

	public static final String KEY_LOCATION = TAG + ".CalvevelLocation";
	public static final String KEY_APPLICATION_CONTENT = TAG + ".CalvevelApplicationContent";
	public static final String KEY_SCROLL_POSITION = TAG + ".ScrollPosition";
	public static final String KEY_FROM_CATEGORIES_MENU = TAG + ".FromCategoriesMenu";
	public static final String KEY_IS_FROM_FILTER = TAG + ".IsFromFilter";

	/**
	 * Only key under which showPanorama stores its single outdoor block.
	 */
	public static final String DEFAULT_KEY = "default";

	public boolean isFromFilter;

	/**
	 * Built lazily by showProgress and set back to null by hideProgressDialog, so each load gets a
	 * fresh dialog.
	 */
	public ProgressDialogHelper progressDialog = null;

	public CoordinatorLayout coordinatorLayout;

	// -- CONSTRUCTOR
	public PoiFragment() {
		// Hands the CardListener type to the base page fragment.
		super(CardListener.class);
	}

	@Override
	public void adjustMapAndFooter() {
		// poiList is set only in onCreateView, so calls made before a view exists, or after a null
		// container, do nothing.
		if (poiList == null) {
			return;
		}
		//Add footer delta to the map top offset
		final View poiCardSeparator = poiHeader.findViewById(R.id.poi_card_separator);
		final RelativeLayout.LayoutParams poiCardSeparatorLayout = (RelativeLayout.LayoutParams) poiCardSeparator.getLayoutParams();
		// Example: a separator top margin of 20 px plus a shadow height of 10 px gives footerDelta
		// 30. With a reduced map of 600 px, mapOffset becomes 570. In a 1800 px coordinator the
		// peek height is then 1230.
		final int footerDelta = poiCardSeparatorLayout.topMargin + poiCardSeparator.getResources().getDimensionPixelOffset(R.dimen.map_footer_shadow_height);

		final int reducedMapSize = ReducedMapsHelper.getReducedMapSize(coordinatorLayout.getContext());
		final int coordinatorLayoutHeight = coordinatorLayout.getHeight();
		mapOffset = reducedMapSize - footerDelta;
		// The peek height leaves the reduced map visible above the list
		mapOverlayBehavior.setPeekHeight(coordinatorLayoutHeight - mapOffset);

		// Place the background below the reduced map
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) calvevelBackgroundView.getLayoutParams();
		layoutParams.topMargin = reducedMapSize;
		calvevelBackgroundView.setLayoutParams(layoutParams);

		// Bounce effect on the list overscroll
		VerticalOverScrollBounceEffectDecorator decor = new VerticalOverScrollBounceEffectDecorator(overScrollDecorator);

		// Adapt special event layout
		if (cardContentView != null) {
			layoutParams = (FrameLayout.LayoutParams) cardContentView.getLayoutParams();
			// Sets the top margin so the view's bottom edge lines up with the top of the
			// background. Example: a 600 px map and a 150 px high view give a margin of 450.
			layoutParams.topMargin = reducedMapSize - cardContentView.getHeight();
			cardContentView.setLayoutParams(layoutParams);
			new ListOverscrollHelper(decor, poiFooterBackground, calvevelBackgroundView, cardContentView);
		} else {
			new ListOverscrollHelper(decor, poiFooterBackground, calvevelBackgroundView);
		}

		// Remove top margin for footer
		final ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) poiFooter.getLayoutParams();
		// The footer is reset to its natural position first, because updateFooterMargin keeps the
		// larger of the computed offset and the current margin. Without the reset, an old and
		// larger margin would survive.
		lp.topMargin = 0;
		poiFooter.requestLayout();

		final ViewTreeObserver vto = poiList.getViewTreeObserver();
		// One-shot listener that applies the footer margin just before the next frame. Returning
		// false cancels that frame so the list is drawn again with the new margin. While poiList
		// is null the listener stays registered and drawing continues.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (poiList != null) {
					poiList.getViewTreeObserver().removeOnPreDrawListener(this);
					updateFooterMargin();
					return false;
				}
				return true;
			}
		});

		// One-shot listener that notifies the host once the background has been laid out with its
		// new top margin.
		calvevelBackgroundView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				calvevelBackgroundView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if (mListener != null) {
					mListener.onMapPlaceHolderResized();
				}
			}
		});

		// Redraw the background after the update of offsets
		calvevelBackgroundView.invalidate();

		if (mListener != null) {
			// A new helper replaces the field on every call, using the freshly computed mapOffset
			// and the host's current full-screen state. onPause releases it.
			mapOverlayHelper = new MapOverlayHelper(coordinatorLayout, mListener.getMapFragment(), mapOffset, PoiFragment.this, mListener.isInFullScreen());
		}
	}

	@Override
	public boolean isRemoved() {
		// Used by the request callback to skip UI work once the fragment is leaving.
		return isRemoving() || isDetached();
	}

	@Override
	public void onBindFooter() {
		// Notify the footer that it is displayed
		footerContainer.notifyIsDisplayed();
	}

	@Override
	public void onClickCalvevelConfigBanner(@NonNull final String bannerId, @NonNull final String url) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			CalvevelConfigBannerHelper.INSTANCE.openIntent(activity, bannerId, url);
		}
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

		// Without a container no view is built. All view fields then stay null, and onViewCreated
		// and onResume run on that state.
		if (container == null) {
			return null;
		}

		// GUI
		final View root = inflater.inflate(R.layout.fragment_poi, container, false);

		// Bottom sheet content
		poiList = root.findViewById(R.id.fragment_poi_list);

		coordinatorLayout = root.findViewById(R.id.fragment_poi_coordinator_layout);

		layoutManager = new LinearLayoutManager(poiList.getContext());
		poiList.setLayoutManager(layoutManager);

		poiFooterBackground = root.findViewById(R.id.fragment_poi_footer_background);

		calvevelBackgroundView = root.findViewById(R.id.fragment_poi_background);

		final Bundle args = getArguments();
		// Display stats are sent only on a first creation that did not come from the categories
		// menu.
		statsSent = savedInstanceState != null || args.getBoolean(KEY_FROM_CATEGORIES_MENU);

		// List content
		poiHeader = inflater.inflate(R.layout.poi_card_header_buttons, poiList, false);
		poiFooter = inflater.inflate(R.layout.footer_fragment_poi, poiList, false);

		final CalvevelLocationManager locationManager = CalvevelLocationManager.getInstance();
		final LatLng position = locationManager.getCurrentLatLng();

		// Saved state takes priority over the arguments. KEY_APPLICATION_CONTENT is only ever
		// written to saved state, so a new instance starts with null content and onResume goes
		// through loadMainProvider.
		final Bundle state = savedInstanceState != null ? savedInstanceState : args;
		location = state.getParcelable(KEY_LOCATION);
		applicationContent = state.getParcelable(KEY_APPLICATION_CONTENT);

		// Read from the arguments only, even when the fragment is recreated from saved state.
		if (args.containsKey(KEY_IS_FROM_FILTER)) {
			isFromFilter = args.getBoolean(KEY_IS_FROM_FILTER, false);
		}

		// Item animations are removed, so replacing the adapter contents redraws the list without
		// them.
		poiList.setItemAnimator(null);
		// The adapter owns the header and footer views inflated above, and receives the device
		// position read just before.
		poiBlocksAdapter = new PoiBlocksAdapter(this, location, position, inflater, poiHeader, poiFooter, this, isFromFilter);

		footerContainer = new FooterContainer(poiFooter, true, false, mListener);

		mapOverlayBehavior = MapOverlayBehavior.from(poiList);
		overScrollDecorator = new NestedRecyclerViewOverScrollDecorAdapter(poiList);

		// May return null; every later use of cardContentView checks for that.
		cardContentView = SpecialEventHelper.initCardContent(root);

		return root;
	}

	@Override
	public void onDestroy() {
		// The adapter may already have been destroyed in onDestroyView. The null check and the
		// reset stop it from being destroyed twice.
		if (poiBlocksAdapter != null) {
			poiBlocksAdapter.onDestroy();
			poiBlocksAdapter = null;
		}
		location = null;

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (poiBlocksAdapter != null) {
			poiBlocksAdapter.onDestroy();
			poiBlocksAdapter = null;
		}

		// Drops the footer's listener, which was set to mListener in onCreateView.
		footerContainer.setListener(null);

		super.onDestroyView();
	}

	@Override
	public void onFavoriteResponse(final boolean added) {
		// favoriteIcon is only assigned in setupActions, so a response that arrives before then is
		// ignored and favoriteReady stays false.
		if (favoriteIcon == null) {
			return;
		}

		favoriteIcon.setSelected(added);

		updateFavoriteIcon(added);

		favoriteReady = true;
	}

	@Override
	public void onFullScreenRequested() {
		if (mListener != null) {
			mListener.onFullScreenRequested();
		}
	}

	public void onMoreDetailsClick(@Nullable String tab, @Nullable String url) {
		loadPoiTab(tab, url);
	}

	@Override
	public void onOrientationChanged() {
		if (poiBlocksAdapter != null) {
			poiBlocksAdapter.onOrientationChanged();
		}

		// Orientation changes the reduced map and coordinator sizes, so every offset is computed
		// again.
		adjustMapAndFooter();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Releases the helper built by adjustMapAndFooter. A later layout pass builds a new one.
		if (mapOverlayHelper != null) {
			mapOverlayHelper.release();
			mapOverlayHelper = null;
		}

		// Prevents a second display stat when the fragment resumes again.
		statsSent = true;
	}

	@Override
	public void onPrepareClear() {
		// Cancels the tab request still in flight so its callback no longer runs against a view
		// that is being cleared.
		if (pendingTab != null) {
			CalvevelDownloadManager.cancelGetPoiByIdRequest(pendingTab);
		}

		calvevelBackgroundView.setVisibility(View.GONE);
		if (cardContentView != null) {
			cardContentView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Stats go first, so statsDisplayed is already true when the wrappers are built during
		// binding.
		if (!statsSent) {
			sendDisplayStats();
		}

		if (applicationContent == null) {
			loadMainProvider();
		} else {
			bindApplicationContent();
		}

		if (mListener != null) {
			mListener.onCardReady();

			final boolean isFavorite = mListener.isFavorite();
			// Favorite state comes from the host on each resume and re-enables clicks. This
			// assumes setupActions has already assigned favoriteIcon.
			favoriteIcon.setSelected(isFavorite);
			updateFavoriteIcon(isFavorite);

			favoriteReady = true;
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull final Bundle outState) {
		super.onSaveInstanceState(outState);

		// The fetched content is saved here, so recreation can bind it directly instead of loading
		// again.
		outState.putParcelable(KEY_LOCATION, location);
		outState.putParcelable(KEY_APPLICATION_CONTENT, applicationContent);
		outState.putInt(KEY_SCROLL_POSITION, scrollOffset);
		outState.putBoolean(KEY_IS_FROM_FILTER, isFromFilter);
	}

	@Override
	public void onVDEClicked(@NonNull final CalvevelVde calvevelVde) {
		if (mListener != null) {
			mListener.onVdeClick(calvevelVde);
		}
	}

	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Without a location no actions, scroll listener, adapter or footer views are set up.
		if (location == null) {
			return;
		}
		// List
		setupActions();

		poiList.setHasFixedSize(true);
		poiList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull final RecyclerView recyclerView, final int dx, final int dy) {
				if (mListener == null) {
					return;
				}
				// Example: from 0, a dy of 40 gives 40 and expands a collapsed sheet. Then a dy of
				// -60 gives -20, which is clamped back to 0.
				scrollOffset += dy;
				if (dy > 0 && scrollOffset > 0 && mapOverlayBehavior.getState() == MapOverlayBehavior.STATE_COLLAPSED) {
					mapOverlayBehavior.setState(MapOverlayBehavior.STATE_EXPANDED);
				}

				if (scrollOffset < 0) {
					scrollOffset = 0;
				}

				// Re-sends the displayed notification while the footer's share animation runs and
				// the footer is on screen.
				if (footerContainer.isShareAnimated() && footerContainer.isOnScreen()) {
					footerContainer.notifyIsDisplayed();
				}
			}
		});

		poiList.setAdapter(poiBlocksAdapter);

		// UI
		footerText = poiFooter.findViewById(R.id.footer_poi_text);
		sourceView = poiFooter.findViewById(R.id.footer_poi_source);
		footerBannerAd = poiFooter.findViewById(R.id.footer_poi_banner_ad);

		// Show banner ad once loaded, hide it when the request fails
		footerBannerAd.setOnAdBannerEvent(new AdBannerView.AdBannerEventListener() {
			@Override
			public void onAdLoaded() {
				footerBannerAd.post(() -> footerBannerAd.setVisibility(View.VISIBLE));
			}

			@Override
			public void onAdRequestFailed() {
				footerBannerAd.post(() -> footerBannerAd.setVisibility(View.GONE));
			}

			@Override
			public void onAdClicked() {
				// Nothing to do
			}
		});
	}

	@Override
	public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// The local offset shadows the field. It comes from saved state, or from the arguments
		// given to newInstance.
		final Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
		final int scrollOffset = args.getInt(KEY_SCROLL_POSITION);
		if (scrollOffset > 0) {
			// After the first layout, the sheet is expanded and start overscroll turned off before
			// scrolling by the saved amount, so the scroll moves the list and not the sheet. The
			// field is then set to match.
			poiList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					poiList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					mapOverlayBehavior.setState(MapOverlayBehavior.STATE_EXPANDED);
					overScrollDecorator.setStartOverScrollEnabled(false);
					poiList.scrollBy(0, scrollOffset);
					PoiFragment.this.scrollOffset = scrollOffset;
				}
			});
		}
	}

	@Override
	public void openOutdoor(@NonNull final LatLng latLng) {
		if (mListener != null) {
			mListener.openOutdoor(latLng);
		}
	}

	@Override
	public void refresh(final CalvevelLocation calvevelLocation) {
		// Update the adapter
		if (getContext() == null || !isVisible()) {
			return;
		}

		poiBlocksAdapter.refresh(calvevelLocation);

		if (applicationContent == null) {
			loadMainProvider();
		} else {
			bindApplicationContent();
		}
	}

	@Override
	public void searchCategoryAround(@NonNull final CategoriesMenuItem categoriesMenuItem) {
		if (mListener != null) {
			mListener.searchCategoryAround(categoriesMenuItem);
		}
	}

	@Override
	public void searchPoiAroundClicked(boolean isActionSearch) {
		if (mListener != null) {
			mListener.searchPoiAroundClicked(isActionSearch);
		}
	}

	@Override
	public void setInAppContextView() {
		// Tells the in-app push manager that the POI page is showing.
		PushInAppManager.getInstance(poiList.getContext()).setContextView("PagePOIAndroid");
	}

	@Override
	public void updateFullScreen(final boolean enabled) {
		if (mapOverlayHelper != null) {
			mapOverlayHelper.setFullScreen(enabled);
		}
	}

	private void bindPjSuggestion() {
		final SpannableStringBuilder span = new SpannableStringBuilder();
		final String pjId = location.getPjId();
		// An empty span is set when pjId is null or empty. The footer is then made non-clickable
		// and its movement method is removed.
		if (pjId != null && !pjId.isEmpty()) {
			final Context context = poiFooter.getContext();
			final String pjDescription = context.getString(R.string.poi_custom_application_pj_suggest_description);
			final String pjDescriptionLink = context.getString(R.string.poi_custom_application_pj_suggest_description_link);
			final String linkUrl = context.getString(R.string.poi_custom_application_pj_suggest_link_url, pjId);
			span.append(pjDescription);
			span.append("\n");
			span.append(pjDescriptionLink);

			// The clickable range starts just after the newline. Example: a 30-character
			// description makes characters 31 to the end clickable, so only the link text opens
			// linkUrl.
			span.setSpan(new ClickableSpan() {
				@Override
				public void onClick(@NonNull final View view) {
					final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(linkUrl));
					context.startActivity(browserIntent);
				}
			}, pjDescription.length() + 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// LinkMovementMethod lets the TextView pass touches on to the ClickableSpan.
			footerText.setMovementMethod(LinkMovementMethod.getInstance());
			poiFooter.setClickable(true);

		} else {
			footerText.setMovementMethod(null);
			poiFooter.setClickable(false);
		}

		TextUtil.setText(footerText, span);
	}

	private void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void loadMainProvider() {
		// Loads the tab named by the location's main provider. A null URL makes loadPoiTab take
		// its offline path.
		final String mainProvider = location.getMainProvider();
		final String mainProviderUrl = location.getMainProviderUrl();

		loadPoiTab(mainProvider, mainProviderUrl);

	}

	private synchronized void loadEmptyBanner() {
		// Loads the banner variant for a POI without fetched content.
		footerBannerAd.loadBannerPoiEmpty(location);
	}

	/**
	 * The overlay callback is registered once. The view lookups, the visibility rules and the
	 * click listeners run again on every call, so web and phone buttons follow the location's
	 * current contact.
	 */
	private void setupActions() {
		// Map overlay slide callback
		if (mapOverlayCallback == null) {
			mapOverlayCallback = new MapOverlayBehavior.MapOverlayCallback() {
				@Override
				public void onSlide(@NonNull View bottomSheet, float slideOffset) {
					if (mListener != null) {
						mListener.onMapOverlayScrolled(slideOffset);
					}

					if (cardContentView != null) {
						// Moves the card content up with the sheet. Example: a mapOffset of 570
						// and a slideOffset of 0.5 give a translation of -285 px.
						cardContentView.setTranslationY(-mapOffset * slideOffset);
					}
				}

				@Override
				public void onStateChanged(@NonNull View bottomSheet, int newState) {
					if (overScrollDecorator != null) {
						// Start overscroll is allowed only while collapsed, so pulling down an
						// expanded list does not bounce against the top.
						overScrollDecorator.setStartOverScrollEnabled(newState == MapOverlayBehavior.STATE_COLLAPSED);
					}
				}
			};
			mapOverlayBehavior.addMapOverlayCallback(mapOverlayCallback);
		}

		webView = poiHeader.findViewById(R.id.user_actions_web);
		phoneView = poiHeader.findViewById(R.id.user_actions_phone);
		favoriteView = poiHeader.findViewById(R.id.user_actions_favorite);
		favoriteIcon = poiHeader.findViewById(R.id.user_actions_favorite_icon);
		favoriteText = poiHeader.findViewById(R.id.user_actions_favorite_text);
		shareView = poiHeader.findViewById(R.id.user_actions_share);

		final CalvevelClickListener listener = new CalvevelClickListener() {

			@Override
			public void performClick(@NonNull final View view) {
				// One listener serves all four buttons and dispatches on the clicked view's id.
				switch (view.getId()) {
					default:
						break;
					case R.id.user_actions_web:
						onWebClick();
						break;
					case R.id.user_actions_phone:
						showPhoneDialog(view.getContext());
						break;
					case R.id.user_actions_favorite:
						onFavoriteClick();
						break;
					case R.id.user_actions_share:
						shareContent(view.getContext());
						break;
				}
			}
		};

		final CalvevelContact contact = location.getContact();

		// Web
		if (contact != null && !TextUtils.isEmpty(contact.getWebSite())) {
			webView.setVisibility(View.VISIBLE);
			webView.setOnClickListener(listener);
		} else {
			webView.setVisibility(View.GONE);
			webView.setOnClickListener(null);
		}

		// Phone
		if (contact != null && !TextUtils.isEmpty(contact.getPhoneNumber())) {
			phoneView.setVisibility(View.VISIBLE);
			phoneView.setOnClickListener(listener);
		} else {
			phoneView.setVisibility(View.GONE);
			phoneView.setOnClickListener(null);
		}

		// Favorite
		favoriteView.setOnClickListener(listener);

		// Share
		shareView.setOnClickListener(listener);
	}

	private void onFavoriteClick() {
		// Clicks are ignored until the favorite state is known. The new state is the inverse of
		// the icon's selected flag.
		if (!favoriteReady) {
			return;
		}
		final boolean added = !favoriteIcon.isSelected();

		new StatsBuilder()
			.setClickContextFavorite(added)
			.setCardType(false)
			.sendClickStat(R.id.user_actions_favorite);

		// The click stat is sent whatever the host returns. The icon only changes when the host
		// accepts, and the button then stays locked until onFavoriteResponse.
		if (mListener != null && mListener.onFavoriteClicked(added)) {
			favoriteIcon.setSelected(added);
			updateFavoriteIcon(added);

			favoriteReady = false;
		}
	}

	private void onWebClick() {
		// Opens the contact's website with an ACTION_VIEW intent. Nothing happens when there is no
		// contact or the site is empty.
		final CalvevelContact contact = location.getContact();

		if (contact == null) {
			return;
		}
		final String url = contact.getWebSite();

		// Open the website
		if (!TextUtils.isEmpty(url)) {
			final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(url));
			startActivity(browserIntent);
		}
	}

	private void sendDisplayStats() {
		statsDisplayed = true;

		new StatsBuilder()
			.setRubric(location)
			.setAppId(location)
			.setCalvevelLocation(location)
			.setQueryType(location)
			.setLocationType(location)
			.setLocation(location)
			.sendDisplayStat(R.id.poi_poi);

		if (poiBlocksAdapter != null) {
			// The adapter refreshes its own block stats after the page display stat.
			poiBlocksAdapter.refreshStats();
		}

	}

	private void showProgress() {
		// Non-cancellable dialog, created on first use. show is called only if it is not already
		// showing.
		if (progressDialog == null) {
			progressDialog = new ProgressDialogHelper.Builder().cancellable(false).cancellableOnTouchOutside(false).build(poiList.getContext());
		}

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void shareContent(Context context) {
		if (mListener != null) {
			mListener.onShareClicked(context);
		}
	}

	/**
	 * Turned off while content loads with a spinner, and back on after the request succeeds or
	 * fails.
	 */
	private void setActionsEnabled(boolean enabled) {
		favoriteView.setEnabled(enabled);
		shareView.setEnabled(enabled);
		phoneView.setEnabled(enabled);
		webView.setEnabled(enabled);
	}

	private void updateFavoriteIcon(final boolean favorite) {
		// The selected state picks both the icon drawable and the label text.
		favoriteIcon.setImageResource(favorite ? R.drawable.cui_generic_favori : R.drawable.cui_generic_coeur);
		favoriteText.setText(favorite ? R.string.address_added_to_favorite : R.string.add_address_to_favorite);
	}

	/**
	 * Update footer top margin to hide it.
	 */
	private void updateFooterMargin() {
		if (poiList == null) {
			return;
		}
		// Runs only when the last adapter item, the footer, is visible.
		final int lastItemPosition = layoutManager.findLastVisibleItemPosition();
		final int count = poiList.getAdapter().getItemCount();

		if (lastItemPosition == count - 1) {
			final ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) poiFooter.getLayoutParams();

			// Prepare offset footer
			final int maxBottomOffset = coordinatorLayout.getBottom() - poiFooter.getMeasuredHeight() - poiFooter.getTop();
			final int actualTopMargin = lp.topMargin;
			final int newTopMargin = Math.max(maxBottomOffset, actualTopMargin);

			lp.topMargin = newTopMargin;

			// Announce new layout needed
			if (poiFooter.getParent() != null) {
				poiFooter.requestLayout();
			}
		}
	}

	private void showPanorama(@Nullable final String calvevelApplicationContentIdentifier, final String outdoorId) {
		// Does nothing without an outdoor id. Otherwise the list is replaced by content built
		// locally.
		if (outdoorId == null || outdoorId.isEmpty()) {
			return;
		}

		final String title = calvevelApplicationContentIdentifier == null ? "" : calvevelApplicationContentIdentifier;
		// The title is the tab identifier, or an empty string when there is none. The single
		// outdoor block at the location's coordinate is stored under DEFAULT_KEY.
		final CalvevelApplicationContent calvevelApplicationContent = new CalvevelApplicationContent(title);
		final List<CalvevelBlock> calvevelBlocks = new ArrayList<>();
		calvevelBlocks.add(CalvevelBlock.Companion.createCalvevelBlockWithCalvevelOutdoorBlock(outdoorId, location.getCoordinate()));
		calvevelApplicationContent.getCalvevelBlocks().put(DEFAULT_KEY, calvevelBlocks);

		final CalvevelApplicationContentWrapper calvevelApplicationContentWrapper = new CalvevelApplicationContentWrapper(calvevelApplicationContent, true, statsDisplayed);
		final List<CalvevelApplicationContentWrapper> calvevelApplicationContentWrappers = new ArrayList<>();
		calvevelApplicationContentWrappers.add(calvevelApplicationContentWrapper);
		// Replacing the contents resets the scroll to the top and recomputes the map and footer
		// layout for the new list height.
		poiBlocksAdapter.setApplicationContents(calvevelApplicationContentWrappers);
		poiList.scrollToPosition(0);
		adjustMapAndFooter();
	}

	/**
	 * Bind Source
	 */
	private void bindSource() {
		TextUtil.setText(sourceView, location.getSource());
		bindPjSuggestion();
	}

	private void bindApplicationContent() {
		// The wrapper is kept only when getHasElement is true, so the adapter may receive an empty
		// list.
		if (applicationContent == null) {
			return;
		}

		final List<CalvevelApplicationContentWrapper> calvevelApplicationContentWrappers = new ArrayList<>();
		final CalvevelApplicationContentWrapper calvevelApplicationContentWrapper = new CalvevelApplicationContentWrapper(applicationContent, true, statsDisplayed);
		if (calvevelApplicationContentWrapper.getHasElement()) {
			calvevelApplicationContentWrappers.add(calvevelApplicationContentWrapper);
		}

		// The adapter is reset only when the contents differ. Repeated binds, such as on each
		// resume, therefore keep the scroll position.
		if (poiBlocksAdapter != null && !poiBlocksAdapter.hasApplicationContents(calvevelApplicationContentWrappers)) {
			poiBlocksAdapter.setApplicationContents(calvevelApplicationContentWrappers);
			poiList.scrollToPosition(0);
			adjustMapAndFooter();
		}

		bindSource();
		setupActions();

		if (mListener != null) {
			mListener.refreshHeader();
		}
	}

	private void loadPoiTab(@Nullable final String tab, @Nullable final String pageUrl) {
		// A null URL means no fetch. The empty banner is loaded, the panorama or the plain card is
		// shown, and the layout is adjusted 100 ms later through the list's message queue.
		if (pageUrl == null) {
			loadEmptyBanner();
			refreshPoi(tab);
			poiBlocksAdapter.notifyBlocksChanged();
			poiList.postDelayed(this::adjustMapAndFooter, 100);
			return;
		}

		// The banner stays hidden here. It becomes visible only through onAdLoaded.
		footerBannerAd.setVisibility(View.GONE);

		// Content cached on the location for this tab is bound at once and then refreshed without
		// a spinner. Without cached content, the actions are disabled and the request shows a
		// spinner.
		poiList.post(() -> {
			final CalvevelApplicationContent applicationContent = location.getCalvevelApplicationContent(tab);
			if (applicationContent != null) {
				this.applicationContent = applicationContent;
				Logger.i("applicationContent from poiByTab : " + applicationContent);
				bindApplicationContent();
				requestPoiTab(pageUrl, false);
			} else {
				setActionsEnabled(false);
				requestPoiTab(pageUrl, true);
			}
		});
	}

	/**
	 * Refresh Poi
	 *
	 * @param previousTab previous tab
	 */
	private void refreshPoi(@Nullable final String previousTab) {
		// A panorama replaces the list only when the location has one. The source, the actions and
		// the host header are refreshed either way.
		if (location.hasPano()) {
			showPanorama(previousTab, location.getPanoId());
		}

		bindSource();
		setupActions();
		if (mListener != null) {
			mListener.refreshHeader();
		}

	}

	private void requestPoiTab(@Nullable final String tab, final boolean displayLoading) {
		// A null tab means nothing to request.
		if (tab == null) {
			return;
		}

		final Context context = poiList.getContext();
		// Offline, only a spinner-driven load shows the no-network toast. The layout is still
		// adjusted, and no request is sent.
		if (!ConnectivityUtil.INSTANCE.isConnected(context)) {
			if (displayLoading) {
				CalvevelToast.makeText(context, getString(R.string.error_no_network_enabled), Toast.LENGTH_LONG).show();
			}

			adjustMapAndFooter();
		} else {
			if (displayLoading) {
				showProgress();
			}

			final GetPoiFromGeoEntityCompleteRequest.Params params = new GetPoiFromGeoEntityCompleteRequest.Params(tab);
			pendingTab = CalvevelDownloadManager.getPoiTab(location, params, new RequestListener<CalvevelApplicationContent>() {
				@Override
				public void onRequestSuccess(CalvevelApplicationContent applicationContent) {
					pendingTab = null;

					// The fetched content is stored even if the fragment is being removed. The
					// spinner is dismissed either way; all other UI work is skipped once removed.
					PoiFragment.this.applicationContent = applicationContent;

					if (displayLoading) {
						hideProgressDialog();
					}

					if (PoiFragment.this.isRemoved()) {
						return;
					}

					Logger.i("applicationContent from poiByTab : " + applicationContent);

					// Binding runs only while the fragment is still attached. Actions are
					// re-enabled only on the spinner path, since that path is the only one that
					// disabled them.
					bindApplicationContent();

					if (displayLoading) {
						setActionsEnabled(true);
					}
				}

				@Override
				public void onRequestFailure(@NonNull final Throwable exception) {
					pendingTab = null;

					Logger.e(exception);

					if (displayLoading) {
						hideProgressDialog();
					}

					// Connectivity is checked again to choose between the no-network message and
					// the query error. Toasts and layout work happen only while the fragment is
					// visible.
					if (PoiFragment.this.isVisible()) {
						if (displayLoading) {
							if (!ConnectivityUtil.INSTANCE.isConnected(context)) {
								CalvevelToast.makeText(context, R.string.error_no_network_enabled, Toast.LENGTH_LONG).show();
							} else {
								CalvevelToast.makeText(context, R.string.error_request_location_by_query, Toast.LENGTH_LONG).show();
							}
							setActionsEnabled(true);
						}
						PoiFragment.this.adjustMapAndFooter();
					}
				}
			});
		}
	}

	private void showPhoneDialog(Context context) {
		final CalvevelContact contact = location.getContact();
		if (contact == null) {
			return;
		}
		final String phone = contact.getPhoneNumber();
		// A phone button is shown only for a non-empty number, but this also guards direct calls
		// with a missing number.
		if (phone == null) {
			return;
		}
		final String priceMessage = contact.getOptionalMessage();

		// Join the phone number and the optional message
		final String message;
		// The optional message is shown with the number when it is non-empty. Otherwise the dialog
		// shows the bare number.
		if (priceMessage != null && !priceMessage.isEmpty()) {
			message = context.getString(R.string.phone_dialog_message_phone_and_price, phone, priceMessage);
		} else {
			message = phone;
		}

		final StatsBuilder statsBuilder = new StatsBuilder()
			.setRubric(location)
			.setCalvevelContact(contact);

		new CalvevelDialog.CalvevelDialogBuilder(context)
			.title(R.string.phone_dialog_title)
			.message(message)
			.positiveButton(R.string.phone_dialog_ok)
			.negativeButton(R.string.phone_dialog_cancel)
			.onClickListener(new CalvevelDialog.DialogYesNoListener() {
				@Override
				public void onPositiveButtonClick() {
					if (mListener != null) {
						mListener.onPhoneClicked(phone);
					}

					// The confirmation stat is sent only when the user accepts the dialog.
					statsBuilder.sendClickStat(R.id.poi_phone_popup_confirmed);
				}

				@Override
				public void onNegativeButtonClick() {
					// Nothing to do
				}
			}).build().show();

		// Both stats are sent once the dialog is shown, whatever the user then chooses.
		statsBuilder.sendClickStat(R.id.user_actions_phone);
		statsBuilder.sendDisplayStat(R.id.poi_phone_popup);
	}
}
