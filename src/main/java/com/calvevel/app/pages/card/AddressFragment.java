/*
 * Shows the card for one location, built from an outdoor panorama block, nearby POIs, a vde block
 * fetched for towns and streets, an ad banner, a config banner, and favorite and share actions,
 * all inside a scroll container driven by a map overlay behavior. onCreateView finds the views and
 * builds the helpers, onViewCreated sets up the overscroll bounce, and onActivityCreated reads the
 * location (and a saved vde) and fills each section. onResume attaches the click, scroll and
 * overlay listeners and reads the favorite state, and onPause detaches them and releases the map
 * overlay helper. Every content change goes through refreshLayout, which waits for the next layout
 * pass and then runs updateMapLayout to recompute the map height, the overlay peek height and the
 * map overlay helper. The fields location, vde, restored and favoriteReady are shared across these
 * callbacks.
 */
package com.calvevel.app.pages.card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.calvevel.app.R;
import com.calvevel.app.common.FooterContainer;
import com.calvevel.app.common.CalvevelBasePageFragment;
import com.calvevel.app.common.ad.AdBannerView;
import com.calvevel.app.common.view.CalvevelConfigBannerHelper;
import com.calvevel.app.common.view.CalvevelConfigBannerLayout;
import com.calvevel.app.common.view.CalvevelConfigBannerPresenter;
import com.calvevel.app.common.view.CalvevelConfigBannerView;
import com.calvevel.app.pages.bubblemenu.content.BubbleMenuWithHeaderManager;
import com.calvevel.app.pages.card.block.BlockOutdoorViewHolder;
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem;
import com.calvevel.app.service.VdeRequestsManager;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.util.ListOverscrollHelper;
import com.calvevel.app.util.CalvevelAppBuildUtil;
import com.calvevel.app.util.CalvevelClickListener;
import com.calvevel.app.util.ReducedMapsHelper;
import com.calvevel.app.util.SpecialEventHelper;
import com.calvevel.app.util.StatHelper;
import com.calvevel.app.util.VDETestHelper;
import com.calvevel.app.util.ViewUtils;
import com.calvevel.app.util.mapoverlay.MapOverlayBehavior;
import com.calvevel.app.util.mapoverlay.MapOverlayHelper;
import com.calvevel.app.util.mapoverlay.NestedScrollViewOverScrollDecorAdapter;
import com.calvevel.app.view.helpers.VdeImageHelper;
import com.calvevel.common.model.LatLng;
import com.calvevel.location.CalvevelLocationManager;
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView;
import com.calvevel.services.CalvevelDownloadManager;
import com.calvevel.services.RequestListener;
import com.calvevel.services.requests.GetPanoramicIdRequest;
import com.calvevel.utils.Logger;
import com.calvevel.utils.CalvevelTracking;
import com.calvevel.webservices.resource.json.config.CalvevelConfigBanner;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelPanoId;
import com.calvevel.webservices.resource.model.dao.CalvevelVde;

import java.util.UUID;

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;

/**
 * Fragment displaying the card for an address
 */
public class AddressFragment extends CalvevelBasePageFragment<CardListener> implements CardView2, BlockOutdoorViewHolder.Listener, BubbleMenuWithHeaderManager.Listener, CalvevelConfigBannerView, MapOverlayHelper.MapOverlayGestureListener {

    /**
     * Keys carry the class name as a prefix so they don't clash with other keys in the same
     * bundle. ARG_LOCATION and ARG_SCROLL_POSITION are used both in the arguments and in the saved
     * state.
     */
    private static final String BUNDLE_PREFIX = AddressFragment.class.getName();
    private static final String ARG_LOCATION = BUNDLE_PREFIX + ".CalvevelLocation";
    private static final String ARG_VDE = BUNDLE_PREFIX + ".CalvevelVde";
    private static final String ARG_SCROLL_POSITION = BUNDLE_PREFIX + ".ScrollPosition";
    private static final String ARG_FROM_CATEGORIES_MENU = BUNDLE_PREFIX + ".FromCategoriesMenu";

    private NestedScrollView scrollContainer;
    private View coordinatorLayout;
    private LinearLayout outdoorContainer;
    private View vdeButtonView;
    private TextView vdeTitle;
    private TextView vdeParagraph;
    private ImageView vdeImage;
    private TextView vdeButton;
    private View mapOverlaySeparator;
    private AutoMappedImageView favoriteIcon;
    private TextView favoriteText;
    private View favoriteButton;
    private View shareButton;
    private AdBannerView bannerAd;
    private View cardContentView;
    private ListOverscrollHelper overscrollHelper;
    private NestedScrollViewOverScrollDecorAdapter overscrollAdapter;
    private CalvevelLocation location;

    private BubbleMenuWithHeaderManager bubbleMenuManager;
    private AddressPoisFiller poisFiller;
    private CalvevelVde vde;

    private MapOverlayHelper mapOverlayHelper;
    private MapOverlayBehavior mapOverlayBehavior;
    private MapOverlayBehavior.MapOverlayCallback mapOverlayCallback;
    /**
     * Set by updateMapLayout to the reduced map size minus the separator height. It stays 0 until
     * the first layout pass and is used to translate the card content while the overlay slides.
     */
    private int mapHeight;
    /**
     * True when the fragment was rebuilt from saved state, was opened from the categories menu, or
     * has been paused once. It keeps onResume from sending the POI display stat again.
     */
    private boolean restored;
    /**
     * Guards favorite clicks. It becomes true once the favorite state is known (onResume or
     * onFavoriteResponse) and false after a click is accepted, until the next response.
     */
    private boolean favoriteReady;
    private CalvevelConfigBannerLayout configBannerLayout;
    private CalvevelConfigBannerPresenter configBannerPresenter;
    private FooterContainer footerContainer;

    /**
     * @param location      location to display
     */
    public static AddressFragment newInstance(final CalvevelLocation location, final boolean fromCategMenu, final int scrollY) {
        // scrollY is stored under the same key that onSaveInstanceState uses, so
        // onViewStateRestored can read it from either bundle.
        final AddressFragment result = new AddressFragment();
        final Bundle args = new Bundle();
        args.putParcelable(ARG_LOCATION, location);
        args.putBoolean(ARG_FROM_CATEGORIES_MENU, fromCategMenu);
        args.putInt(ARG_SCROLL_POSITION, scrollY);

        result.setArguments(args);
        return result;
    }


    /**
     * Default constructor
     */
    public AddressFragment() {
        // The base page fragment receives the expected listener type.
        super(CardListener.class);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle args = getArguments();
        // A saved state or an arrival from the categories menu counts as restored, so the first
        // onResume sends no display stat.
        restored = (savedInstanceState != null) || args.getBoolean(ARG_FROM_CATEGORIES_MENU);
        // Only saved state holds a vde. A fresh start has none and requests it below.
        if (savedInstanceState != null) {
            location = savedInstanceState.getParcelable(ARG_LOCATION);
            vde = savedInstanceState.getParcelable(ARG_VDE);
        } else {
            location = args.getParcelable(ARG_LOCATION);
        }
        // The outdoor block is anchored on the device's current center from the location manager.
        loadOutdoorSection(CalvevelLocationManager.getInstance().getCurrentLatLng());
        // The flag passed as connectivity is whether the bubble menu manager exists, which
        // onCreateView sets before this callback.
        displayPois(bubbleMenuManager != null);
        // The vde applies only to towns and streets. A vde restored from saved state is shown
        // again without a new request.
        if (isTownOrStreet()) {
            if (vde == null) {
                requestVde();
            } else {
                displayVde();
            }
        }
        loadBanner();
        bubbleMenuManager.fillFavoriteList();
        bubbleMenuManager.show(true);

        scrollContainer.setTag(location);
        // The same binding is repeated in onResume and refresh, and the presenter answers through
        // displayCalvevelConfigBanner or clearCalvevelConfigBanner.
        configBannerPresenter.bind(location, "address");
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View result = inflater.inflate(R.layout.fragment_address, container, false);
        scrollContainer = result.findViewById(R.id.address_container);
        coordinatorLayout = result.findViewById(R.id.address_coordinator_layout);
        outdoorContainer = result.findViewById(R.id.address_outdoor_container);
        mapOverlaySeparator = result.findViewById(R.id.card_map_overlay_separator);
        vdeButtonView = result.findViewById(R.id.address_vde);
        vdeTitle = result.findViewById(R.id.address_vde_title);
        vdeParagraph = result.findViewById(R.id.address_vde_paragraph);
        vdeButton = result.findViewById(R.id.address_vde_button);
        vdeImage = result.findViewById(R.id.address_vde_image);

        favoriteIcon = result.findViewById(R.id.user_actions_favorite_icon);
        favoriteText = result.findViewById(R.id.user_actions_favorite_text);
        favoriteButton = result.findViewById(R.id.user_actions_favorite);
        shareButton = result.findViewById(R.id.user_actions_share);
        bannerAd = result.findViewById(R.id.address_banner_ad);
        // Ad events are handled only while the fragment is visible. The visibility change and
        // relayout are posted to the banner's message queue, so they run on the UI thread after
        // the callback returns.
        bannerAd.setOnAdBannerEvent(new AdBannerView.AdBannerEventListener() {
            @Override
            public void onAdLoaded() {
                if (isVisible()) {
                    bannerAd.post(() -> {
                        bannerAd.setVisibility(View.VISIBLE);
                        refreshLayout();
                    });
                }
            }

            @Override
            public void onAdClicked() {
                //Nothing to do
            }

            @Override
            public void onAdRequestFailed() {
                if (isVisible()) {
                    bannerAd.post(() -> {
                        bannerAd.setVisibility(View.GONE);
                        refreshLayout();
                    });
                }
            }
        });

        //POI section
        final ViewGroup listContainer = result.findViewById(R.id.address_pois_container);
        // Fills the POI list container. Its click listener is attached and detached in
        // setListeners.
        poisFiller = new AddressPoisFiller(listContainer);

        footerContainer = new FooterContainer(result, true, false, null);

        // The overlay behavior comes from the scroll container. Its state (collapsed or expanded)
        // drives both overscroll and the card content translation.
        mapOverlayBehavior = MapOverlayBehavior.from(scrollContainer);

        final ViewGroup autourParent = result.findViewById(R.id.around_address_container);
        autourParent.setVisibility(View.VISIBLE);

        // With attachToRoot true, inflate returns the parent, so the manager receives the
        // around-address container holding the bubble menu.
        bubbleMenuManager = new BubbleMenuWithHeaderManager(inflater.inflate(R.layout.bubble_menu_with_header, autourParent, true), this);

        // Address cards hide the phone and web actions. Only the favorite and share actions are
        // wired.
        result.findViewById(R.id.user_actions_phone).setVisibility(View.GONE);
        result.findViewById(R.id.user_actions_web).setVisibility(View.GONE);

        configBannerLayout = result.findViewById(R.id.address_pois_calvevel_config_banner);
        configBannerPresenter = new CalvevelConfigBannerPresenter(this);
        return result;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        // The bounce decorator wraps an adapter over the scroll container. The helper ties it to
        // the footer background and, when special-event content exists, to that view, whose top
        // margin updateMapLayout later moves.
        overscrollAdapter = new NestedScrollViewOverScrollDecorAdapter(scrollContainer);
        final VerticalOverScrollBounceEffectDecorator overscrollEffet = new VerticalOverScrollBounceEffectDecorator(overscrollAdapter);
        cardContentView = SpecialEventHelper.initCardContent(view);

        if (cardContentView != null) {
            overscrollHelper = new ListOverscrollHelper(overscrollEffet, view.findViewById(R.id.address_footer_background), cardContentView);
        } else {
            overscrollHelper = new ListOverscrollHelper(overscrollEffet, view.findViewById(R.id.address_footer_background));
        }
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // restore the scroll position once the layout is done
        scrollContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the restore runs once, on the first layout
                // after the view state is restored.
                scrollContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (isVisible()) {
                    // Saved state wins over the arguments. A new instance made with scrollY 300
                    // scrolls to 300, and after a rotation the saved scroll value is used instead.
                    final int scrollY = (savedInstanceState == null ? getArguments() : savedInstanceState).getInt(ARG_SCROLL_POSITION);
                    // A positive offset means the content was scrolled, so the overlay starts
                    // expanded and top overscroll is disabled. With 0 the overlay keeps its state.
                    if (scrollY > 0) {
                        mapOverlayBehavior.setState(MapOverlayBehavior.STATE_EXPANDED);
                        overscrollAdapter.setStartOverscrollEnabled(false);
                    }
                    scrollContainer.setScrollY(scrollY);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners live only between onResume and onPause, so callbacks never reach a paused
        // fragment.
        setListeners(true);

        if (!restored) {
            sendPoiDisplayStat();
        }

        // Without a listener the favorite state stays unknown, and clicks are ignored until
        // onFavoriteResponse arrives.
        if (mListener != null) {
            mListener.onCardReady();
            final boolean isFavorite = mListener.isFavorite();
            favoriteIcon.setSelected(isFavorite);
            updateFavoriteUi(isFavorite);
            favoriteReady = true;
        }
        configBannerPresenter.bind(location, "address");

    }

    @Override
    public void onPause() {
        setListeners(false);
        // The helper is released and nulled here. updateMapLayout creates a new one on the next
        // relayout.
        if (mapOverlayHelper != null) {
            mapOverlayHelper.release();
            mapOverlayHelper = null;
        }
        super.onPause();
        // Set after the first pause, so later resumes don't send the display stat again.
        restored = true;
    }

    @Override
    public void onDestroyView() {
        // The drawables of the vde views are unbound before the view hierarchy goes away.
        if (vdeButton != null) {
            ViewUtils.unbindDrawable(vdeButton);
        }
        if (vdeImage != null) {
            ViewUtils.unbindDrawable(vdeImage);
        }
        bubbleMenuManager.release();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the location, the vde (possibly null) and the current scroll offset under the
        // argument keys, so onActivityCreated and onViewStateRestored read them back unchanged.
        outState.putParcelable(ARG_LOCATION, location);
        outState.putParcelable(ARG_VDE, vde);
        outState.putInt(ARG_SCROLL_POSITION, scrollContainer.getScrollY());
    }

    @Override
    public void refresh(final CalvevelLocation newLocation) {
        // Switching location drops the old vde and hides its block before any new request, so a
        // stale vde is never shown for the new location.
        location = newLocation;
        vde = null;
        // In test builds the helper mirrors the latest vde. It is cleared here and set again in
        // requestVde on success.
        if (CalvevelAppBuildUtil.isForTest()) {
            VDETestHelper.setLastVde(null);
        }
        vdeButtonView.setVisibility(View.GONE);
        // A new location starts at the top with the overlay collapsed.
        scrollContainer.setScrollY(0);
        mapOverlayBehavior.setState(MapOverlayBehavior.STATE_COLLAPSED);

        // The outdoor section and POIs are rebuilt for the new location. loadOutdoorSection clears
        // the previous block first.
        loadOutdoorSection(CalvevelLocationManager.getInstance().getCurrentLatLng());
        displayPois(bubbleMenuManager != null);
        // A new request is always sent for towns and streets, because vde was just reset to null.
        if (isTownOrStreet()) {
            requestVde();
        }

        configBannerPresenter.bind(location, "address");
        // The banner tag is cleared before reloading the ad for the new location. With a null
        // location the ad is not reloaded.
        if (newLocation != null) {
            bannerAd.setTag(null);
            loadBanner();
        }

        refreshLayout();
    }

    @Override
    public void clearCalvevelConfigBanner() {
        // Binding null clears the config banner.
        configBannerLayout.bind(null, null);

    }

    @Override
    public void displayCalvevelConfigBanner(@NonNull final CalvevelConfigBanner banner) {
        // A click opens the banner URL only while the fragment has an activity and the URL is
        // non-null. A missing action label is passed as an empty string.
        configBannerLayout.bind(banner, v -> {
            final FragmentActivity activity = this.getActivity();
            final String url = banner.getUrl();
            if (activity != null && url != null) {
                final String actionLabel = banner.getActionLabel();
                CalvevelConfigBannerHelper.INSTANCE.openIntent(activity, url, actionLabel == null ? "" : actionLabel);
            }
        });
    }

    @Override
    public boolean isRemoved() {
        // Counts as removed while being removed or once detached from its activity.
        return isRemoving() || isDetached();
    }

    @Override
    public void onPrepareClear() {
        // Only the special-event content is hidden, and only when onViewCreated found one.
        if (cardContentView != null) {
            cardContentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearchCategoryAroundClick(@NonNull final CategoriesMenuItem category) {
        // Each listener callback in this group does nothing when no card listener is attached.
        if (mListener != null) {
            mListener.searchCategoryAround(category);
        }
    }

    @Override
    public void openOutdoor(@NonNull final LatLng position) {
        if (mListener != null) {
            mListener.openOutdoor(position);
        }
    }

    @Override
    public void onSearchPoiAroundClick(boolean isMore) {
        if (mListener != null) {
            mListener.searchPoiAroundClicked(isMore);
        }
    }


    @Override
    public void onFullScreenRequested() {
        if (mListener != null) {
            mListener.onFullScreenRequested();
        }
    }

    @Override
    public void onOrientationChanged() {
        // The bubble menu adapts first, then the map and footer are recomputed, because the
        // reduced map size is read from the context.
        bubbleMenuManager.onOrientationChanged();
        refreshLayout();
    }

    @Override
    public void onVdeClick(@NonNull final CalvevelVde itemTag) {
        if (mListener != null) {
            mListener.onVdeClick(itemTag);
        }
    }

    private void refreshLayout() {
        // The minimum height is reset to 0 so the content can shrink to its new size before the
        // next measure.
        scrollContainer.findViewById(R.id.address_content).setMinimumHeight(0);

        adjustMapAndFooter();
    }

    @Override
    public void adjustMapAndFooter() {
        // updateMapLayout needs post-layout heights, so it runs from a one-shot global layout
        // listener and is skipped if the fragment is no longer visible. An invalidate is then
        // posted on the container.
        scrollContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (isVisible()) {
                    updateMapLayout();
                }
            }
        });
        scrollContainer.postInvalidate();
    }

    private void loadBanner() {
        // refresh clears the banner tag before calling this for a new location.
        bannerAd.loadBannerAddress(location);
    }

    private boolean isTownOrStreet() {
        return location.isTown() || location.isStreet();
    }

    private void sendPoiDisplayStat() {
        new StatsBuilder().setRubric(location).setAppId(location).setCalvevelLocation(location).setQueryType(location).setLocationType(location).setLocation(location).sendDisplayStat(R.id.poi_address);
    }

    private void loadOutdoorSection(final LatLng currentCenter) {
        // The container is emptied and hidden first, so repeated calls never stack blocks. It
        // becomes visible again only when a block is added.
        outdoorContainer.removeAllViews();
        outdoorContainer.setVisibility(View.GONE);
        // Only streets and street numbers get an outdoor block. A known panorama shows it at once,
        // and otherwise a panorama id is requested when one can be fetched.
        final boolean isAddressWithOutdoor = location.isStreet() || location.isStreetNumber();
        if (isAddressWithOutdoor) {
            if (location.hasPano()) {
                showOutdoorBlock(currentCenter);
            } else if (location.couldGetPano()) {
                CalvevelDownloadManager.INSTANCE.getPanoramicId(new GetPanoramicIdRequest.Params(location), new RequestListener<CalvevelPanoId>() {
                    @Override
                    public void onRequestSuccess(final CalvevelPanoId result) {
                        // The returned id isn't read here. Success only triggers showing the
                        // block.
                        showOutdoorBlock(currentCenter);
                    }

                    @Override
                    public void onRequestFailure(@NonNull final Throwable error) {
                        // The failure is recorded on the location, so later calls skip the request
                        // through couldGetPano.
                        location.cannotGetPano();
                        refreshLayout();
                    }
                });
            }
        }
    }

    private void showOutdoorBlock(final LatLng position) {
        outdoorContainer.setVisibility(View.VISIBLE);
        // This fragment is passed as the holder's listener and as the first bind argument. The
        // holder's itemView is added to the container, then the layout is recomputed.
        final BlockOutdoorViewHolder blockOutdoorViewHolder = new BlockOutdoorViewHolder(outdoorContainer, LayoutInflater.from(outdoorContainer.getContext()), true, true, true, this);
        blockOutdoorViewHolder.bind(this, location, position, null, null, null);
        outdoorContainer.addView(blockOutdoorViewHolder.itemView);
        refreshLayout();
    }

    private void updateMapLayout() {
        // Example: a reduced map size of 600 px and a 24 px separator give mapHeight 576. With a
        // 1800 px container the peek height is 1800 - 576 = 1224.
        final int defaultMapH = ReducedMapsHelper.getReducedMapSize(coordinatorLayout.getContext());
        final int containerH = coordinatorLayout.getHeight();
        mapHeight = defaultMapH - mapOverlaySeparator.getMeasuredHeight();
        mapOverlayBehavior.setPeekHeight(containerH - mapHeight);

        if (cardContentView != null) {
            // Example: mapHeight 576, content height 200, separator top margin 16 and shadow 8
            // give 576 - 200 + 16 + 8 = 400, so the content's bottom sits at 600, below the map
            // area by the margin plus the shadow.
            final int marginTop = mapHeight - cardContentView.getHeight() + ((RelativeLayout.LayoutParams) mapOverlaySeparator.getLayoutParams()).topMargin + mapOverlaySeparator.getResources().getDimensionPixelOffset(R.dimen.map_footer_shadow_height);
            ((RelativeLayout.LayoutParams) cardContentView.getLayoutParams()).topMargin = marginTop;
            overscrollHelper.updateMarginTop(cardContentView, marginTop);
        }

        // After the coordinator's next layout, the listener is told once that the map placeholder
        // has a new size.
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                coordinatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (mListener != null) {
                    mListener.onMapPlaceHolderResized();
                }
            }
        });

        coordinatorLayout.postInvalidate();

        // The helper is rebuilt with the new mapHeight and the current full-screen state. The
        // previous one is released first, so only one exists. It needs the listener's map
        // fragment, so nothing is built without a listener.
        if (mListener != null) {
            //instantiate the mapOverlayHelper
            if (mapOverlayHelper != null) {
                mapOverlayHelper.release();
            }
            mapOverlayHelper = new MapOverlayHelper(coordinatorLayout, mListener.getMapFragment(), mapHeight, this, mListener.isInFullScreen());
            mapOverlayHelper.setClickOverride(true);
        }
    }

    /**
     * Requests the vde for the bounding box of the location
     */
    private void requestVde() {
        final Context context = vdeButtonView.getContext();
        // Test builds use a fresh random id for each request. Otherwise the application tracking
        // id is sent.
        final String userId = CalvevelAppBuildUtil.isForTest() ? UUID.randomUUID().toString() : CalvevelTracking.getApplicationId(context);
        final VdeRequestsManager vdeRequest = new VdeRequestsManager(userId, 2);
        // The location is captured at request time, and the identity check drops responses that
        // arrive after refresh has switched to another location.
        final CalvevelLocation requestedLocation = location;
        vdeRequest.getVde(location.getBoundingBox(), new RequestListener<CalvevelVde>() {
            @Override
            public void onRequestSuccess(final CalvevelVde result) {
                if (requestedLocation != location) {
                    return;
                }
                vde = result;
                if (CalvevelAppBuildUtil.isForTest()) {
                    VDETestHelper.setLastVde(vde);
                }
                Logger.d("VDE : " + vde);
                displayVde();
            }

            @Override
            public void onRequestFailure(@NonNull final Throwable error) {
                // On failure the vde block keeps its current visibility. The layout and footer are
                // still refreshed.
                refreshLayout();
                notifyFooterDisplayed();
            }
        });
    }

    private void displayVde() {
        // Only a valid vde is shown, and showing it sends both the display stat and the vde's
        // tracking display URL. Both branches end with a relayout and a footer check.
        if (vde != null && vde.isValid()) {
            new StatsBuilder().setVde(vde).sendDisplayStat(R.id.address_vde);

            StatHelper.sendStat(vdeButtonView.getContext(), vde.getTrackingDisplayUrl());
            vdeButtonView.setVisibility(View.VISIBLE);
            vdeTitle.setText(vde.getTitle());
            vdeParagraph.setText(vde.getParagraph());

            VdeImageHelper.loadVdeImage(vdeImage, vde.getImageUrl());

            vdeButton.setText(vde.getButtonLabel());

            refreshLayout();
            notifyFooterDisplayed();
        } else {
            vdeButtonView.setVisibility(View.GONE);

            refreshLayout();
            notifyFooterDisplayed();
        }
    }

    private void displayPois(final boolean isConnected) {
        // The POI list comes from the location, and the layout is recomputed after filling.
        poisFiller.displayLocatedPois(location.getPois(), isConnected);
        refreshLayout();
    }

    private void setListeners(boolean setListeners) {
        // true attaches every listener and false detaches them. The overlay callback is created
        // once per resume, kept in a field so the same instance can be removed, and re-added only
        // when it was cleared.
        if (setListeners) {
            if (mapOverlayCallback == null) {
                mapOverlayCallback = new MapOverlayBehavior.MapOverlayCallback() {
                    @Override
                    public void onSlide(@NonNull final View bottomSheet, float slideOffset) {
                        if (mListener != null) {
                            mListener.onMapOverlayScrolled(slideOffset);
                        }
                        if (cardContentView != null) {
                            // The content moves up in proportion to the slide. For example, offset
                            // 0.5 with mapHeight 576 gives a translation of -288 px.
                            cardContentView.setTranslationY(-slideOffset * mapHeight);
                        }
                        notifyFooterDisplayed();
                    }

                    @Override
                    public void onStateChanged(@NonNull final View bottomSheet, final int newState) {
                        if (overscrollAdapter != null) {
                            // overscroll only while collapsed
                            overscrollAdapter.setStartOverscrollEnabled(newState == MapOverlayBehavior.STATE_COLLAPSED);
                        }
                    }
                };
                mapOverlayBehavior.addMapOverlayCallback(mapOverlayCallback);
            }
            vdeButtonView.setOnClickListener(new CalvevelClickListener() {
                @Override
                public void performClick(@NonNull final View v) {
                    // The click uses the vde field as it stands and sends the click stat and
                    // tracking URL before forwarding.
                    if (mListener != null) {
                        new StatsBuilder().setVde(vde).sendClickStat(R.id.address_vde_button);
                        StatHelper.sendStat(v.getContext(), vde.getTrackingClickUrl());
                        onVdeClick(vde);
                    }
                }
            });

            favoriteButton.setOnClickListener(this::onFavoriteClick);
            shareButton.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onShareClicked(v.getContext());
                }
            });

            //Listener for the poi container
            poisFiller.setOnAddressPoiClickListener((poi, isPoiDisplay) -> {
                if (mListener != null) {
                    new StatsBuilder().setRubric(poi).sendClickStat(R.id.item_poi_list);
                    mListener.openPoiAtAddress(poi);
                }
            });

            // The footer reports to the same card listener. It is set back to null in the detach
            // branch.
            footerContainer.setListener(mListener);
            scrollContainer.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // expand the overlay when scrolling down while collapsed
                if (scrollY > 0 && scrollY > oldScrollY && mapOverlayBehavior.getState() == MapOverlayBehavior.STATE_COLLAPSED) {
                    mapOverlayBehavior.setState(MapOverlayBehavior.STATE_EXPANDED);
                }
                // The footer check runs on every scroll change.
                notifyFooterDisplayed();
            });
        } else {
            if (mapOverlayCallback != null) {
                mapOverlayBehavior.removeMapOverlayCallback(mapOverlayCallback);
                mapOverlayCallback = null;
            }

            vdeButtonView.setOnClickListener(null);

            footerContainer.setListener(null);
            favoriteButton.setOnClickListener(null);

            poisFiller.setOnAddressPoiClickListener(null);

            scrollContainer.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
        }
    }

    private void notifyFooterDisplayed() {
        // The footer is told it is displayed only when both its share-animation check and its
        // on-screen check hold.
        if (footerContainer.isShareAnimated() && footerContainer.isOnScreen()) {
            footerContainer.notifyIsDisplayed();
        }
    }

    @Override
    public void onFavoriteResponse(final boolean state) {
        // A response that arrives before onCreateView has found the views is ignored.
        if (favoriteIcon == null) {
            return;
        }
        favoriteIcon.setSelected(state);
        updateFavoriteUi(state);
        favoriteReady = true;
    }

    @Override
    public void updateFullScreen(final boolean full) {
        // Between onPause and the next updateMapLayout there is no helper, and the full-screen
        // change is then not applied.
        if (mapOverlayHelper != null) {
            mapOverlayHelper.setFullScreen(full);
        }
    }

    private void onFavoriteClick(final View v) {
        // Clicks are ignored until the state is known. After an accepted click they stay blocked
        // until onFavoriteResponse, which prevents double toggles.
        if (!favoriteReady) {
            return;
        }

        // The requested state is the inverse of the icon's selection. The UI switches right away
        // only when the listener accepts the click by returning true.
        final boolean addAsFavorite = !favoriteIcon.isSelected();
        new StatsBuilder().setClickContextFavorite(addAsFavorite).setCardType(true).sendClickStat(v.getId());

        if (mListener != null && mListener.onFavoriteClicked(addAsFavorite)) {
            favoriteIcon.setSelected(addAsFavorite);
            updateFavoriteUi(addAsFavorite);
            favoriteReady = false;
        }
    }

    private void updateFavoriteUi(final boolean favorite) {
        // Text and icon both follow the favorite state, so each change calls this together with
        // setSelected on the icon.
        favoriteText.setText(favorite ? R.string.address_added_to_favorite : R.string.add_address_to_favorite);
        favoriteIcon.setImageResource(favorite ? R.drawable.cui_generic_favori : R.drawable.cui_generic_coeur);
    }
}
