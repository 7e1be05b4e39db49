/*
 * Drives an action-bar custom view holding a search field, a title label with icon, a detail line,
 * a clear button and a route button. The view is in one of three states: SEARCH for plain text,
 * LOCAL for a local-menu category or application with a downloaded icon, and ROUTE for a route
 * summary. The state decides which listener callback a tap on the title fires.
 * setSearchTitleAndIcon reads the saved local-menu selection, fetches the menu-and-categories
 * response and, on a match, calls setSearchTitle, which loads the icon asynchronously. clean
 * resets everything, and mCleanCount plus the stored icon request let it discard or cancel answers
 * still pending.
 */
package com.calvevel.app.ui.actionbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvevel.PlatformConfig;
import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.tag.Tag;
import com.calvevel.app.ui.localmenu.LocalMenuState;
import com.calvevel.app.ui.map.MapSearchManager;
import com.calvevel.preference.PreferencesHelper;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.AddressProtos;
import com.calvevel.resource.proto.ApplicationProtos;
import com.calvevel.resource.proto.CategoryProtos;
import com.calvevel.resource.proto.MenuAndCategoriesRequestProtos;
import com.calvevel.resource.proto.MenuAndCategoriesResponseProtos;
import com.calvevel.resource.proto.RouteResponseProtos;
import com.calvevel.resource.proto.VehicleProtos;

import java.util.List;

public class CustomViewManager {
    private static final String TAG = CustomViewManager.class.getSimpleName();

    /**
     * Read only by displayRouteButtonIfNotInRouteMode. A new value therefore shows on screen at
     * the next setSearch, setEmptySearch or setSearchTitle, not at once.
     */
    private boolean mDisplayRouteButtonIfNotInRouteMode = true;

    private final ResourceManager mResourceManager;
    private final OnCustomViewManagerListener mOnCustomViewManagerListener;
    private final EditText mEditTextSearch;
    private final RelativeLayout mTextsLayout;
    private final TextView mTextSearched;
    private final TextView mTextDetail;
    private final RelativeLayout mClearButton;
    private final RelativeLayout mRouteButton;
    private final Context mContext;

    /**
     * The latest icon request and its callback, kept as a pair so clean can cancel exactly that
     * request. Each setSearchTitle overwrites them, so only the most recent request is cancelled.
     */
    ResourceRequest mResourceRequestSearchIcon;
    OnResource<Bitmap> mOnResourceSearchIcon;

    /**
     * Incremented by clean() so that a category list response requested earlier is ignored.
     */
    private int mCleanCount;

    /**
     * Chooses the action of a tap on the title label. It starts in SEARCH, matching the empty view
     * set up by the constructor.
     */
    private State mState = State.SEARCH;

    private static enum State {
        SEARCH,
        LOCAL,
        ROUTE;
    }

    /**
     * True only after setSearchTitle, until a later setSearch, setEmptySearch or setRoute changes
     * the state.
     */
    public boolean isFromLocalMenu() {
        return mState == State.LOCAL;
    }

    /**
     * Returns the label's current text in any state, for example the route title while in ROUTE.
     */
    public String getSearchedText() {
        return mTextSearched.getText().toString();
    }

    /**
     * customView must contain every id looked up below. Click listeners are attached first, and
     * setEmptySearch then gives the view its initial empty search field.
     */
    public CustomViewManager(Context context, ResourceManager resourceManager, View customView,
            OnCustomViewManagerListener onCustomViewManagerListener) {
        mContext = context;
        mResourceManager = resourceManager;
        // textViews
        mEditTextSearch = (EditText) customView.findViewById(R.id.edit_text_search);
        mTextsLayout = (RelativeLayout) customView.findViewById(R.id.texts_layout);
        mTextSearched = (TextView) customView.findViewById(R.id.text_main);
        mTextDetail = (TextView) customView.findViewById(R.id.text_detail);
        // buttons
        mClearButton = (RelativeLayout) customView.findViewById(R.id.clear_button);
        mRouteButton = (RelativeLayout) customView.findViewById(R.id.route_button);
        mOnCustomViewManagerListener = onCustomViewManagerListener;
        setOnClickListenerForTexts();
        setOnClickListenerForCleanButton();
        setOnClickListenerForRouteButton();
        setEmptySearch();
    }

    /**
     * Applies the flag in SEARCH and LOCAL displays. The ROUTE display hides the button itself,
     * whatever the flag says.
     */
    private void displayRouteButtonIfNotInRouteMode() {
        if (mDisplayRouteButtonIfNotInRouteMode) {
            mRouteButton.setVisibility(View.VISIBLE);
        }
        else {
            mRouteButton.setVisibility(View.GONE);
        }
    }

    /**
     * The saved selection is checked in priority order: rubric category id, then application id,
     * then plain saved search text.
     */
    public void setSearchTitleAndIcon() {
        Log.v(TAG, "setSearchTitleAndIcon");
        final LocalMenuState.Data data = LocalMenuState.get(mContext);
        final PreferencesHelper configPreferences = PreferencesHelper.getInstance(mContext);
        // Snapshot compared inside the callbacks. Example: the snapshot is 3 and the user taps
        // clear (count becomes 4) before the response arrives, so the callback returns without
        // restoring a title.
        final int cleanCount = mCleanCount;

        // Built for all three branches but only sent in the first two.
        final ResourceRequest resourceRequest = ResourceRequest.ResourceRequestProtoFactory(
                Resource.ResourceType.MENU_AND_CATEGORIES_RESPONSE,
                PlatformConfig.getInstance(mContext).getUrlMenuAndCategories(),
                MenuAndCategoriesRequestProtos.MenuAndCategoriesRequest.newBuilder(),
                configPreferences);

        if (data.mRubricCategoryId != null) {
            // Shows the name at once as plain search text, so the bar is not blank while the
            // response loads. It is replaced by setSearchTitle on a match.
            setSearch(data.mName);
            mResourceManager
                    .getByCallback(
                            mContext,
                            resourceRequest,
                            new OnResource<MenuAndCategoriesResponseProtos.MenuAndCategoriesResponse>() {

                                @Override
                                public void onResourceError(String key, ResourceRequest request, Exception exception) {
                                    // Do nothing
                                }

                                @Override
                                public void onNewResource(String key, ResourceRequest request,
                                        MenuAndCategoriesResponseProtos.MenuAndCategoriesResponse response) {

                                    if (cleanCount != mCleanCount) {
                                        return;
                                    }
                                    final List<CategoryProtos.Category> categories = response.getCategoriesList();

                                    // The loop does not stop at the first match. Each category
                                    // with the same id calls setSearchTitle again and replaces the
                                    // stored icon request.
                                    for (CategoryProtos.Category category : categories) {
                                        if (category.hasId() && category.getId().equals(data.mRubricCategoryId)) {
                                            // we found the rubric
                                            final String searchIconURL = new StringBuilder(
                                                    response.getBaseURLCategories()).append(
                                                    category.getSmallImage()).toString();
                                            setSearchTitle(data.mName, searchIconURL);
                                        }
                                    }

                                }
                            });
        }
        else if (data.mAppId != null) {
            // Same flow as the rubric branch, but the match is by application identifier.
            setSearch(data.mName);
            mResourceManager
                    .getByCallback(
                            mContext,
                            resourceRequest,
                            new OnResource<MenuAndCategoriesResponseProtos.MenuAndCategoriesResponse>() {

                                @Override
                                public void onResourceError(String key, ResourceRequest request, Exception exception) {
                                    // Do nothing
                                }

                                @Override
                                public void onNewResource(String key, ResourceRequest request,
                                        MenuAndCategoriesResponseProtos.MenuAndCategoriesResponse response) {

                                    if (cleanCount != mCleanCount) {
                                        return;
                                    }
                                    final List<ApplicationProtos.Application> apps = response.getApplicationsList();

                                    for (ApplicationProtos.Application application : apps) {
                                        if (application.hasIdentifier()
                                                && application.getIdentifier().equals(data.mAppId)) {
                                            // String.replace substitutes every "$APP_ID" in the
                                            // template with the identifier. Example: "T/$APP_ID/"
                                            // with id "42" gives "T/42/", and the small icon URL
                                            // is appended to that.
                                            final String baseURLApplication = response
                                                    .getTemplatizedBaseURLApplications().replace("$APP_ID",
                                                            application.getIdentifier());
                                            final String searchIconURL = new StringBuilder(baseURLApplication).append(
                                                    application.getSmallIconURL()).toString();
                                            setSearchTitle(data.mName, searchIconURL);
                                        }
                                    }

                                }
                            });
        }
        else {
            // With neither id set, the last map search text is shown. An empty value falls through
            // to the empty search field.
            final String searchedText = MapSearchManager.getSearchedText(mContext);
            setSearch(searchedText);
        }
    }

    /**
     * The provider tag is updated before the display, even for an empty search.
     */
    private void setSearch(String search) {
        Log.v(TAG, "setSearch:" + search);
        Tag.setProviderNameFromSearch(mContext, search);
        if (TextUtils.isEmpty(search)) {
            setEmptySearch();
        }
        else {
            mState = State.SEARCH;
            mEditTextSearch.setVisibility(View.GONE);
            mTextDetail.setVisibility(View.GONE);
            mClearButton.setVisibility(View.VISIBLE);
            displayRouteButtonIfNotInRouteMode();
            mTextSearched.setText(search);
            // Puts back the generic search icon, overriding any icon left from LOCAL or ROUTE.
            mTextSearched.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_ic_menu_search, 0, 0, 0);
            mTextSearched.setVisibility(View.VISIBLE);
            mTextsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the label and clears its icon but keeps its text, so getSearchedText still returns the
     * previous text.
     */
    public void setEmptySearch() {
        Log.v(TAG, "setEmptySearch");
        mState = State.SEARCH;
        mClearButton.setVisibility(View.GONE);
        mTextSearched.setVisibility(View.GONE);
        mTextSearched.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mTextDetail.setVisibility(View.GONE);
        mTextsLayout.setVisibility(View.GONE);
        mEditTextSearch.setVisibility(View.VISIBLE);
        displayRouteButtonIfNotInRouteMode();
    }

    /**
     * Switches to LOCAL and shows the name immediately. The icon arrives later through
     * mOnResourceSearchIcon, and until then the label keeps whatever drawable it had.
     */
    private void setSearchTitle(String search, String url) {
        Log.v(TAG, "setSearchTitle" + search);
        mState = State.LOCAL;
        mEditTextSearch.setVisibility(View.GONE);
        mTextDetail.setVisibility(View.GONE);
        mTextDetail.setText("");
        mClearButton.setVisibility(View.VISIBLE);
        displayRouteButtonIfNotInRouteMode();
        mTextSearched.setText(search);
        mTextSearched.setVisibility(View.VISIBLE);
        mTextsLayout.setVisibility(View.VISIBLE);
        // Stored in fields rather than locals so clean can cancel this exact request and callback
        // pair.
        mResourceRequestSearchIcon = new ResourceRequest(Resource.ResourceType.BITMAP, url);
        mOnResourceSearchIcon = new OnResource<Bitmap>() {
            @Override
            public void onNewResource(String key, ResourceRequest request, Bitmap bitmap) {
                // Wrapping with the context's resources lets BitmapDrawable scale the bitmap to
                // the screen density.
                final Drawable icon = new BitmapDrawable(mContext.getResources(), bitmap);
                mTextSearched.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }

            @Override
            public void onResourceError(String key, ResourceRequest request, Exception e) {
                e.printStackTrace();
            }
        };
        mResourceManager.getByCallback(mContext, mResourceRequestSearchIcon, mOnResourceSearchIcon);
    }

    /**
     * The state becomes ROUTE before the response arrives, so taps on the label already fire
     * onClickOnRoute while the old text is still shown.
     */
    public void setRoute() {
        Log.v(TAG, "setRoute");
        mState = State.ROUTE;
        // The route is read from a local resource key rather than requested from the network.
        final String route = ResourceManagerHelper.LocalResource.route_response.toString();

        mResourceManager.getByCallback(mContext,
                new ResourceRequest(Resource.ResourceType.ROUTE_RESPONSE, route),
                new OnResource<RouteResponseProtos.RouteResponse>() {

                    @Override
                    public void onNewResource(String key, ResourceRequest request, RouteResponseProtos.RouteResponse res) {
                        mEditTextSearch.setVisibility(View.GONE);
                        mTextDetail.setVisibility(View.GONE);
                        // The route button is hidden in ROUTE regardless of
                        // mDisplayRouteButtonIfNotInRouteMode.
                        mRouteButton.setVisibility(View.GONE);
                        mClearButton.setVisibility(View.VISIBLE);
                        mTextSearched.setVisibility(View.VISIBLE);
                        mTextsLayout.setVisibility(View.VISIBLE);
                        final VehicleProtos.Vehicle vehicle = res.getVehicle();
                        mTextSearched.setCompoundDrawablesWithIntrinsicBounds(getVehicleDrawable(vehicle), 0, 0, 0);
                        final StringBuffer title = new StringBuffer(mContext.getString(R.string.route_text)).append(" ");
                        final AddressProtos.Address arrivalAddress = res.getArrival().getAddress();
                        // The title uses the first available part: way plus town, then town, then
                        // sub-country, then country. Example: way "Main St" with town "Lyon" gives
                        // route_text + " Main St Lyon".
                        if (arrivalAddress.hasWay()) {
                            title.append(arrivalAddress.getWay()).append(" ").append(arrivalAddress.getTown());
                        }
                        else if (arrivalAddress.hasTown()) {
                            title.append(arrivalAddress.getTown());
                        }
                        else if (arrivalAddress.hasSubCountry()) {
                            title.append(arrivalAddress.getSubCountry());
                        }
                        else {
                            title.append(arrivalAddress.getCountry());
                        }

                        mTextSearched.setText(title.toString());
                    }

                    @Override
                    public void onResourceError(String key, ResourceRequest request, Exception e) {
                        e.printStackTrace();
                    }
                });

    }

    /**
     * The order matters. The count goes up first, so any menu response still pending is ignored.
     * setSearch("") then resets the view to SEARCH, the listener is told, and the pending icon
     * download is cancelled last.
     */
    public void clean() {
        Log.v(TAG, "clean");
        mCleanCount++;
        setSearch("");
        mOnCustomViewManagerListener.onClickOnClean();
        // if a resource is being searched, we want to cancel it
        if (mResourceRequestSearchIcon != null && mOnResourceSearchIcon != null) {
            mResourceManager.cancel(mResourceRequestSearchIcon, mOnResourceSearchIcon);
        }
    }

    /**
     * A null or empty detail hides only the detail line and leaves the texts layout as it is.
     */
    public void setRouteDetail(String detail) {
        Log.v(TAG, "setRouteDetail");
        if (!TextUtils.isEmpty(detail)) {
            mTextDetail.setText(detail);
            mTextDetail.setVisibility(View.VISIBLE);
            mTextsLayout.setVisibility(View.VISIBLE);
        }
        else {
            mTextDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the flag and does not touch the view (see mDisplayRouteButtonIfNotInRouteMode).
     */
    public void setRouteButtonDisplayedIfNotInRouteMode(boolean displayed) {
        Log.v(TAG, "setRouteButtonDisplayedIfNotInRouteMode");
        mDisplayRouteButtonIfNotInRouteMode = displayed;
    }

    private void setOnClickListenerForTexts() {
        mEditTextSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search field works as a button here: a tap opens search with an empty query
                // instead of taking text input.
                mOnCustomViewManagerListener.onClickOnSearch("");

            }
        });

        mTextSearched.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same label leads to three different screens depending on the state last set.
                switch (mState) {
                    case SEARCH:
                        mOnCustomViewManagerListener.onClickOnSearch(mTextSearched.getText().toString());
                        break;
                    case LOCAL:
                        // Passes false for forceRootLocalMenu, so the listener decides which
                        // local-menu level to open.
                        mOnCustomViewManagerListener.onClickOnLocal(false);
                        break;
                    case ROUTE:
                        mOnCustomViewManagerListener.onClickOnRoute();
                        break;
                    default:
                        // do nothing
                        break;
                }

            }
        });
    }

    private void setOnClickListenerForCleanButton() {
        mClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                clean();
            }
        });
    }

    private void setOnClickListenerForRouteButton() {
        mRouteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mOnCustomViewManagerListener.onClickOnRoute();
            }
        });
    }

    /**
     * All three bike kinds share the bike icon. Pedestrian and Car have their own icons, and any
     * other vehicle gets the public-transport icon.
     */
    private int getVehicleDrawable(VehicleProtos.Vehicle vehicle) {
        switch (vehicle) {
            case Pedestrian:
                return R.drawable.ic_small_vehicle_pedestrian;
            case PublicBike:
            case AlreadyOnPublicBike:
            case PrivateBike:
                return R.drawable.ic_small_vehicle_publicbike;
            case Car:
                return R.drawable.ic_small_vehicle_car;
            default:
                return R.drawable.ic_small_vehicle_publictransport;

        }
    }
}
