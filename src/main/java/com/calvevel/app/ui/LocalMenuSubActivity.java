/*
 * Shows the sub-menu list for one top category of the local menu over the current map, and starts
 * a point-of-interest search when an entry is picked. Launch intents carry the map bounds plus
 * either a top category id or an application's category id. onCreate tags the page, installs the
 * list adapter, then fetches the menu-and-categories resource, whose callback fills the list with
 * child categories followed by a titled group of applications. A click runs a search by rubric ids
 * or by application; on success the response is stored locally, the chosen menu state is saved,
 * RESULT_OK is set and the activity finishes.
 */
package com.calvevel.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.at.ATParams;
import com.calvevel.PlatformConfig;
import com.calvevel.app.ActivityResultCode;
import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.dialog.DialogFactory;
import com.calvevel.app.dialog.DialogFix;
import com.calvevel.app.map.layer.poi.PoiSearchHelper;
import com.calvevel.app.tag.Tag;
import com.calvevel.app.tag.TagUtils;
import com.calvevel.app.ui.actionbar.CalvevelActionBarActivity;
import com.calvevel.app.ui.animation.ActivityAnimationBase;
import com.calvevel.app.ui.animation.ActivityAnimationBuilder;
import com.calvevel.app.ui.error.AppError;
import com.calvevel.app.ui.localmenu.LocalMenuAdapterItem;
import com.calvevel.app.ui.localmenu.LocalMenuIntentKey;
import com.calvevel.app.ui.localmenu.LocalMenuState;
import com.calvevel.app.ui.localmenu.LocalMenuSubAdapter;
import com.calvevel.app.ui.localmenu.MapGeoBounds;
import com.calvevel.preference.PreferencesHelper;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.ProtoUtils;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceContext;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.ApplicationProtos;
import com.calvevel.resource.proto.CategoryProtos;
import com.calvevel.resource.proto.LocationProtos;
import com.calvevel.resource.proto.LocationResponseProtos;
import com.calvevel.resource.proto.MenuAndCategoriesRequestProtos;
import com.calvevel.resource.proto.MenuAndCategoriesResponseProtos;
import com.calvevel.resource.proto.MenuItemProtos;

import java.util.ArrayList;
import java.util.List;

public class LocalMenuSubActivity extends CalvevelActionBarActivity {

	/**
	 * Built in onCreate and used only to set the slide transition when going back to the top-level
	 * menu.
	 */
	private ActivityAnimationBase mActivityAnimation;

	/**
	 * Filled by handleServiceCategoriesResponseFromServer and read on click to find the tapped
	 * item by list position.
	 */
	private LocalMenuSubAdapter mAdapter;

	/**
	 * Categories from the last menu response; getCategory scans it, so lookups only work after
	 * that response has arrived.
	 */
	private List<CategoryProtos.Category> mCategories;

	/**
	 * Menu tree from the last response; it stays null until the response arrives, which
	 * getTopCategoryIdFromSubCategoryId checks for.
	 */
	private List<MenuItemProtos.MenuItem> mMenuItems = null;

	/**
	 * Progress dialog of the latest click; each click replaces it, and the search callbacks
	 * dismiss whichever dialog it holds when they run.
	 */
	private Dialog mDialog;


	/**
	 * To go the detail page of a rubric from a list of rubric
	 * 
	 * @param activity
	 * @param bounds
	 *            geo bounds of the current map
	 * @param appId
	 * @param appCategoryId
	 * @param topCategoryName
	 * @return Intent que l'on peut passer à startActivity ou startActivityForResult
	 */
	public static Intent getIntentFromAppId(Activity activity, MapGeoBounds bounds, String appId, String appCategoryId,
			String topCategoryName) {
		Intent intent = new Intent(activity, LocalMenuSubActivity.class);
		// The bounds are read back later both for the search and for reopening the top-level menu
		// over the same map area.
		intent.putExtra(LocalMenuIntentKey.GEO.toString(), bounds);
		intent.putExtra(LocalMenuIntentKey.APP_ID.toString(), appId);
		// Sets APP_CATEGORY_ID and not TOP_CATEGORY_ID, so getTopCategoryId falls back to this
		// value because the top-category key is absent.
		intent.putExtra(LocalMenuIntentKey.APP_CATEGORY_ID.toString(), appCategoryId);
		intent.putExtra(LocalMenuIntentKey.TOP_CATEGORY_NAME.toString(), topCategoryName);
		return intent;
	}

	/**
	 * To go to the detail page of the sub rubric passed in param
	 * 
	 * @param activity
	 * @param bounds
	 *            geo bounds of the current map
	 * @param topCategoryId
	 *            the id of the rubric (and not application id)
	 * @param topCategoryName
	 * @return Intent que l'on peut passer à startActivity ou startActivityForResult
	 */
	public static Intent getIntentFromCategoryId(Activity activity, MapGeoBounds bounds, String topCategoryId,
			String topCategoryName) {
		Intent intent = new Intent(activity, LocalMenuSubActivity.class);
		intent.putExtra(LocalMenuIntentKey.GEO.toString(), bounds);
		// getTopCategoryId prefers this key whenever it is present.
		intent.putExtra(LocalMenuIntentKey.TOP_CATEGORY_ID.toString(), topCategoryId);
		intent.putExtra(LocalMenuIntentKey.TOP_CATEGORY_NAME.toString(), topCategoryName);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.local_menu_sub);

		setTitle(getTopCategoryName());
		getCalvevelActionBar().setDisplayHomeAsUpEnabled(true);
		mActivityAnimation = ActivityAnimationBuilder.build();

		// Tag la page
		final String topCategoryId = getTopCategoryId();
		final Tag tag = new Tag(this);
		tag.tagPage(getApplicationContext(), Tag.PageName.LasagnesSousMenu, Tag.Level2.one, null, topCategoryId, null, null);

		// The adapter must exist before the request starts, because the response callback calls
		// mAdapter.update.
		createLocalMenuListView();
		retrieveMenuAndCategories();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; return to parent activity
			openTopCategoryMenu();
			break;
		default:// nothing
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back does not close this activity directly; it closes in
		// onActivityResult once the top-level menu returns.
		openTopCategoryMenu();
	}

	private void openTopCategoryMenu() {
		final String currentCategoryId = getTopCategoryId();

		// Récupère l'id de la catégorie parent
		getTopCategoryIdFromSubCategoryId(currentCategoryId);

		final Bundle bundle = getIntent().getExtras();
		final MapGeoBounds bounds = (MapGeoBounds) bundle.getSerializable(LocalMenuIntentKey.GEO.toString());
		final Intent intent = LocalMenuActivity.getIntent(this, bounds);
		// onActivityResult does not check this request code, so any result arriving there is
		// handled the same way.
		startActivityForResult(intent, ActivityResultCode.MAPACTIVITY_LOCALMENUACTIVITY.ordinal());
		mActivityAnimation.overridePendingTransition(this, R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only RESULT_OK is forwarded to this activity's caller; any other code goes to the
			// superclass and no result is set here.
			setResult(resultCode); // On passe au parent l'information de fermer MapActivity.
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

		// On détruit cette activity
		finish();
	}

	private void createLocalMenuListView() {
		final ListView localMenuListView = (ListView) findViewById(R.id.local_menu_list);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ResourceContext resourceContext = new ResourceContext(getApplicationContext());
		mAdapter = new LocalMenuSubAdapter(getApplicationContext(), resourceContext, inflater);
		localMenuListView.setAdapter(mAdapter);
		localMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LocalMenuAdapterItem adapterItem = (LocalMenuAdapterItem) mAdapter.getItem(position);
				LocalMenuAdapterItem.ItemType type = adapterItem.getType();
				MapGeoBounds bounds = (MapGeoBounds) getIntent().getSerializableExtra(LocalMenuIntentKey.GEO.toString());

				// Kept in mDialog so the asynchronous search callbacks can dismiss it; its cancel
				// listener is empty, so cancelling only closes the dialog.
				mDialog = DialogFactory.buildProgressDialog(LocalMenuSubActivity.this, getString(R.string.loading_poi_title), getString(R.string.loading_poi), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});

				// Category rows search by rubric ids, application rows by application identifier.
				if (type == LocalMenuAdapterItem.ItemType.CATEGORY) {
					sendPoiByRubricIdsRequest(adapterItem, bounds);
				} else if (type == LocalMenuAdapterItem.ItemType.APPLICATION) {
					sendPoiByAppRequest(adapterItem, bounds);
				}
			}
		});
	}

	private void sendPoiByAppRequest(LocalMenuAdapterItem adapterItem, MapGeoBounds bounds) {
	
		// mApplication is read directly, which is meaningful only for APPLICATION rows.
		final ApplicationProtos.Application app = adapterItem.mApplication;
		final Tag tag = new Tag(getApplicationContext());
		// The click tag is sent before the search starts, so it is recorded even when the search
		// fails.
		tag.tagClick(Tag.ClickName.APPLICATION_BANNER, ATParams.clicType.action, app.getIdentifier());

		final ResourceManager rm = ResourceManagerHelper.getResourceManager(this);
		final PoiSearchHelper poiSearchHelper = new PoiSearchHelper(this, rm, new OnResource<LocationResponseProtos.LocationResponse>() {
			@Override
			public void onNewResource(String resId, ResourceRequest rr, LocationResponseProtos.LocationResponse response) {
				DialogFix.dismiss(mDialog);
				// handleLocationResponse calls finish, which does not stop this method, so the
				// state and tag below are still saved and sent.
				handleLocationResponse(response);

				final LocalMenuState.Data data = new LocalMenuState.Data();
				// Saves the top category name and id together with the application's identifier
				// and name as the current local menu state.
				data.setFromApp(getTopCategoryName(), app.getIdentifier(), getTopCategoryId(), app.getName());
				LocalMenuState.set(getApplicationContext(), data);

				TagUtils.sendTagPageResponseLasagnesCarte(getApplicationContext(), response);
			}

			@Override
			public void onResourceError(String resId, ResourceRequest resourceRequest, Exception e) {
				DialogFix.dismiss(mDialog);
				// On error the activity stays open, so another entry can be picked.
				AppError.show(LocalMenuSubActivity.this, R.string.error_request_localmenu_query, e);
			}
		});
		poiSearchHelper.retrievePoisForBoundsByApp(bounds, app.getIdentifier());
	}

	private void sendPoiByRubricIdsRequest(final LocalMenuAdapterItem adapterItem, MapGeoBounds bounds) {
		final ResourceManager rm = ResourceManagerHelper.getResourceManager(this);
		final PoiSearchHelper poiSearchHelper = new PoiSearchHelper(this, rm, new OnResource<LocationResponseProtos.LocationResponse>() {
			@Override
			public void onNewResource(String resId, ResourceRequest rr, LocationResponseProtos.LocationResponse response) {
				DialogFix.dismiss(mDialog);
				handleLocationResponse(response);

				final LocalMenuState.Data data = new LocalMenuState.Data();
				// The category path saves more than the application path: the category's name,
				// rubric ids, id and thematic id.
				data.setFromCategory(getTopCategoryName(), getTopCategoryId(), adapterItem.mCategory.getName(),
						adapterItem.mCategory.getRubricIds(), adapterItem.mCategory.getId(), adapterItem.mCategory.getThematicId());
				LocalMenuState.set(getApplicationContext(), data);
 
				TagUtils.sendTagPageResponseLasagnesCarte(getApplicationContext(), response);
			}

			@Override
			public void onResourceError(String resId, ResourceRequest resourceRequest, Exception e) {
				DialogFix.dismiss(mDialog);
				AppError.show(LocalMenuSubActivity.this, R.string.error_request_localmenu_query, e);
			}
		});
		poiSearchHelper.retrievePoisForBoundsByRubricIds(bounds, adapterItem.mCategory.getRubricIds());

	}

	private void retrieveMenuAndCategories() {
		// Local to this request and separate from mDialog, so a click's dialog and this one never
		// dismiss each other.
		final Dialog dialog = DialogFactory.buildProgressDialog(this, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		final ResourceManager rm = ResourceManagerHelper.getResourceManager(this);

		final PreferencesHelper prefs = PreferencesHelper.getInstance(getApplicationContext());
		// Built from the platform's configured URL and a fresh request builder with no fields set
		// here.
		final ResourceRequest rr = ResourceRequest.ResourceRequestProtoFactory(Resource.ResourceType.MENU_AND_CATEGORIES_RESPONSE,
				PlatformConfig.getInstance(this).getUrlMenuAndCategories(), MenuAndCategoriesRequestProtos.MenuAndCategoriesRequest.newBuilder(), prefs);
		rm.getByCallback(getApplicationContext(), rr, new OnResource<MenuAndCategoriesResponseProtos.MenuAndCategoriesResponse>() {
			@Override
			public void onNewResource(String resourceId, ResourceRequest resourceRequest, MenuAndCategoriesResponseProtos.MenuAndCategoriesResponse response) {
				// The list is filled before the dialog is dismissed.
				handleServiceCategoriesResponseFromServer(response);
				DialogFix.dismiss(dialog);
			}

			@Override
			public void onResourceError(String resourceId, ResourceRequest resourceRequest, Exception e) {
				AppError.show(LocalMenuSubActivity.this, R.string.error_get_menuandcategories, e);
				DialogFix.dismiss(dialog);
			}
		});
	}

	private void handleServiceCategoriesResponseFromServer(MenuAndCategoriesResponseProtos.MenuAndCategoriesResponse response) {
		// Both lists are cached because getMenuItemFromCategoryId, getCategory and
		// getTopCategoryIdFromSubCategoryId scan them later.
		mMenuItems = response.getMenuList();
		mCategories = response.getCategoriesList();

		List<LocalMenuAdapterItem> items = new ArrayList<LocalMenuAdapterItem>();

		String topCategoryId = getTopCategoryId();
		// Finds the top-level menu node matching the current top category; its children become the
		// category rows, in menu order.
		MenuItemProtos.MenuItem menu = getMenuItemFromCategoryId(topCategoryId);
		for (MenuItemProtos.MenuItem menuItem : menu.getChildrenList()) {
			// Each child is resolved to its full category by id. For example, children pointing to
			// c1 and c2 give two category rows, c1 then c2.
			CategoryProtos.Category category = getCategory(menuItem.getCategoryId());

			LocalMenuAdapterItem item = new LocalMenuAdapterItem(category);
			items.add(item);

		}

		// Makes the store-locator title appear once, just before the first matching application,
		// and not at all when none match. For example, applications A, B, C with menu ids [C, A]
		// give rows title, A, C, following response order rather than menu order.
		boolean applicationTitleAdded = false;
		for (ApplicationProtos.Application application : response.getApplicationsList()) {
			if (menu.getApplicationIdsList().contains(application.getIdentifier())) {
				// on ajoute le titre
				if (!applicationTitleAdded) {
					LocalMenuAdapterItem itemTitle = new LocalMenuAdapterItem(getString(R.string.local_menu_sub_title_storelocators));
					items.add(itemTitle);
					applicationTitleAdded = true;
				}

				LocalMenuAdapterItem item = new LocalMenuAdapterItem(application);
				items.add(item);
			}
		}

		// The two base URLs from the response are passed along with the rows.
		mAdapter.update(items, response.getBaseURLCategories(), response.getTemplatizedBaseURLApplications());
	}

	private MenuItemProtos.MenuItem getMenuItemFromCategoryId(String categoryId) {
		// Only top-level nodes are compared; the first match wins and null is returned when none
		// match.
		for (MenuItemProtos.MenuItem menuItem : mMenuItems) {
			if (menuItem.getCategoryId().equals(categoryId)) {
				return menuItem;
			}
		}
		return null;
	}

	private String getTopCategoryId() {
		// If both keys are present the TOP_CATEGORY_ID value wins; if neither is, the result is
		// null.
		return getIntent().hasExtra(LocalMenuIntentKey.TOP_CATEGORY_ID.toString())
				? getIntent().getStringExtra(LocalMenuIntentKey.TOP_CATEGORY_ID.toString())
				: getIntent().getStringExtra(LocalMenuIntentKey.APP_CATEGORY_ID.toString());
	}

	private String getTopCategoryName() {
		return getIntent().getStringExtra(LocalMenuIntentKey.TOP_CATEGORY_NAME.toString());
	}

	/**
	 * 
	 * @param subCategoryId
	 * @return l'id de la catégorie parent si on le trouve
	 */
	private String getTopCategoryIdFromSubCategoryId(String subCategoryId) {
		// Returns null before the menu response has arrived.
		if (null != mMenuItems) {
			for (MenuItemProtos.MenuItem menuItem : mMenuItems) {
				// Looks one level down only, so it finds the parent of a direct child and nothing
				// deeper.
				for (MenuItemProtos.MenuItem subMenuItem : menuItem.getChildrenList()) {
					if (subMenuItem.getCategoryId().equals(subCategoryId)) {
						return menuItem.getCategoryId();
					}
				}
			}
		}
		return null;
	}

	private CategoryProtos.Category getCategory(String categoryId) {
		// First category with an equal id wins; null when none matches.
		for (CategoryProtos.Category category : mCategories) {
			if (category.getId().equals(categoryId)) {
				return category;
			}
		}
		return null;
	}

	protected void handleLocationResponse(LocationResponseProtos.LocationResponse response) {
		// The response is stored before RESULT_OK is set and the activity finishes.
		saveLocationResponse(response);
		setResult(RESULT_OK);
		finish();
	}

	private void saveLocationResponse(LocationResponseProtos.LocationResponse response) {
		// The name of a LocalResource constant serves as the URL key for the stored response.
		final String url = ResourceManagerHelper.LocalResource.pois_location_response.toString();
		final ResourceRequest rr = new ResourceRequest(Resource.ResourceType.LOCATION_RESPONSE, url);
		final ResourceManager rm = ResourceManagerHelper.getResourceManager(this);
		// The response is serialized to a byte stream through ProtoUtils before being stored.
		rm.set(this, rr, ProtoUtils.toByteArrayOutputStream(response));
	}


	private void sendTagPageResponseLasagnesCarte(LocationResponseProtos.LocationResponse response) {
		// Va chercher le premier POI
		if (response.getLocationsCount() > 0) {
			final LocationProtos.Location location = response.getLocations(0);
			
			final Tag tag = new Tag(getApplicationContext());
			// The application id comes from the saved LocalMenuState, and the current map zoom
			// level is sent with it.
			tag.tagPage(getApplicationContext(), Tag.PageName.ReponseLasagnesCarte, Tag.Level2.one, location, LocalMenuState.get(this).mAppId,
			        Integer.valueOf(Tag.getMapZoomLevel(getApplicationContext())), null);
			
		}
	}
}
