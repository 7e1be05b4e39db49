/*
 * Shows a list of menu categories fetched from a server, and lets the user open a category or load
 * points of interest for an application, both within the MapGeoBounds passed in the launching
 * intent. onCreate builds the list, then requests the menu-and-categories data. The response is
 * turned into adapter items whether it comes back directly from resourceManager.get or later
 * through the callback. Picking a category starts LocalMenuSubActivity for a result. Picking an
 * application runs a POI search whose result this activity receives as its own OnResource
 * listener, stores locally, and then answers with RESULT_OK and closes.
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

import com.calvevel.PlatformConfig;
import com.calvevel.app.ActivityResultCode;
import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.dialog.DialogFactory;
import com.calvevel.app.dialog.DialogFix;
import com.calvevel.app.map.layer.poi.PoiSearchHelper;
import com.calvevel.app.tag.Tag;
import com.calvevel.app.ui.actionbar.CalvevelActionBar;
import com.calvevel.app.ui.actionbar.CalvevelActionBarActivity;
import com.calvevel.app.ui.animation.ActivityAnimationBase;
import com.calvevel.app.ui.animation.ActivityAnimationBuilder;
import com.calvevel.app.ui.error.AppError;
import com.calvevel.app.ui.localmenu.LocalMenuAdapter;
import com.calvevel.app.ui.localmenu.LocalMenuAdapterItem;
import com.calvevel.app.ui.localmenu.LocalMenuIntentKey;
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
import com.calvevel.resource.proto.LocationResponseProtos;
import com.calvevel.resource.proto.MenuAndCategoriesRequestProtos;
import com.calvevel.resource.proto.MenuAndCategoriesResponseProtos;
import com.calvevel.resource.proto.MenuItemProtos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalMenuActivity extends CalvevelActionBarActivity implements OnResource<LocationResponseProtos.LocationResponse> {

	private LocalMenuAdapter mAdapter;
	/**
	 * Set from each menu-and-categories response and read by getCategory, so it is only valid once
	 * a response has been handled.
	 */
	private List<CategoryProtos.Category> mCategories;
	private ActivityAnimationBase mActivityAnimation;
	private PoiSearchHelper mPoiSearchHelper;
	/**
	 * Progress dialog for the current POI search, kept in a field so the OnResource callbacks
	 * below can dismiss it.
	 */
	private Dialog mDialog;
	
	/**
	 * Callers should launch through this method because both click branches read the GEO extra
	 * back from the intent and cast it to MapGeoBounds.
	 */
	public static Intent getIntent(Activity activity, MapGeoBounds mapGeoBounds){
	    Intent intent = new Intent(activity, LocalMenuActivity.class);
	    intent.putExtra(LocalMenuIntentKey.GEO.toString(), mapGeoBounds);
	    return intent;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_menu);
        // Passing this activity as the listener routes POI search results to onNewResource and
        // onResourceError below.
        mPoiSearchHelper = new PoiSearchHelper(this, ResourceManagerHelper.getResourceManager(this), this);
        mActivityAnimation = ActivityAnimationBuilder.build();
        
        setActionBarIcon();
        // The adapter must exist before the request is made, because a response returned directly
        // by resourceManager.get is handled at once and calls mAdapter.update.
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
    
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	// Set before finish so the caller sees a cancelled result.
        	setResult(Activity.RESULT_CANCELED);
        	finish();
        	// The transition override comes right after finish so Android applies it to this
        	// closing.
        	setAnimationOnClose();
            break;
        }

		return super.onOptionsItemSelected(item);
    }

	public void onBackPressed() {
		finish();
		setAnimationOnClose();
	}

	private void setAnimationOnClose() {
		mActivityAnimation.overridePendingTransition(this,
    			R.anim.activity_no_move,R.anim.activity_right_to_left_out);
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// if ok then redirect result; close this activity in every case
    	if (resultCode == Activity.RESULT_OK){
    		setResult(resultCode);
		} else {
			// Any request code is treated the same way; a non-OK result sets no result here, so
			// the caller keeps Android's default RESULT_CANCELED.
			super.onActivityResult(requestCode, resultCode, data);    			
		}
    	finish();
    }

    private void setActionBarIcon(){
    	CalvevelActionBar actionBar = getCalvevelActionBar();
    	actionBar.setLogo(R.drawable.ic_menu_home);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		Tag tag = new Tag(this);
		tag.tagPage(getApplicationContext(),Tag.PageName.Lasagnes, Tag.Level2.one);
    }
    
	private void createLocalMenuListView() {
		ListView listView = (ListView) findViewById(R.id.local_menu_list);
		
		ResourceContext resourceContext = new ResourceContext(getApplicationContext());
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAdapter = new LocalMenuAdapter(getApplicationContext(),resourceContext, inflater );
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are read back from the adapter by position, so the list must be backed by
				// mAdapter alone.
				LocalMenuAdapterItem selectedItem = (LocalMenuAdapterItem) mAdapter.getItem(position);
				LocalMenuAdapterItem.ItemType type = selectedItem.getType();
				// Category items can hold a null category when a menu entry's id matched none of
				// the categories; those taps do nothing.
				if( type == LocalMenuAdapterItem.ItemType.CATEGORY && selectedItem.mCategory != null){
					String categoryId = selectedItem.mCategory.getId();
					Intent intent;
					MapGeoBounds mapGeoBounds = (MapGeoBounds) getIntent().getExtras().getSerializable(LocalMenuIntentKey.GEO.toString());
					intent = LocalMenuSubActivity.getIntentFromCategoryId(LocalMenuActivity.this, mapGeoBounds, categoryId, selectedItem.mCategory.getName());
					// The request code is the enum's ordinal, and any result it brings back is
					// handled in onActivityResult.
					startActivityForResult(intent, ActivityResultCode.MAPACTIVITY_LOCALMENUACTIVITY.ordinal());
					mActivityAnimation.overridePendingTransition(LocalMenuActivity.this, R.anim.activity_left_to_right_in, R.anim.activity_left_to_right_out);
				}else if( type == LocalMenuAdapterItem.ItemType.APPLICATION){
					ApplicationProtos.Application selectedApp = selectedItem.mApplication;
					DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					};
					// The new dialog replaces the field's previous value; the empty cancel
					// listener only closes the dialog and leaves the search running.
					mDialog = DialogFactory.buildProgressDialog(LocalMenuActivity.this, getString(R.string.loading_poi_title), getString(R.string.loading_poi), listener);
					MapGeoBounds mapGeoBounds = (MapGeoBounds) getIntent().getSerializableExtra(LocalMenuIntentKey.GEO.toString());
					// The response arrives later in onNewResource or onResourceError, which
					// dismiss this dialog.
					mPoiSearchHelper.retrievePoisForBoundsByApp(mapGeoBounds, selectedApp.getIdentifier());
					
				}
			}});
	}
	
	private void retrieveMenuAndCategories()
	{
		DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        };
        
		// Shown for the whole request and dismissed on success, on error, or when the response
		// comes back directly.
		final Dialog dialog = DialogFactory.buildProgressDialog(this, cancel);
        
		// Build the resource request
        ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(LocalMenuActivity.this);
    	MenuAndCategoriesRequestProtos.MenuAndCategoriesRequest.Builder menuAndCategoriesRequest = MenuAndCategoriesRequestProtos.MenuAndCategoriesRequest.newBuilder();
    	PreferencesHelper calvevelPreferences = PreferencesHelper.getInstance(getApplicationContext());
        ResourceRequest resourceRequest = ResourceRequest.ResourceRequestProtoFactory(Resource.ResourceType.MENU_AND_CATEGORIES_RESPONSE, PlatformConfig.getInstance(this).getUrlMenuAndCategories(), menuAndCategoriesRequest, calvevelPreferences);
        
        // A non-null return is handled immediately below; a null return leaves the work to the
        // callback.
        MenuAndCategoriesResponseProtos.MenuAndCategoriesResponse serviceCategoryResponse = resourceManager.get(getApplicationContext(), resourceRequest,
        	new OnResource<MenuAndCategoriesResponseProtos.MenuAndCategoriesResponse>() {
        		@Override
				public void onNewResource(String key, ResourceRequest request, MenuAndCategoriesResponseProtos.MenuAndCategoriesResponse response) {
        			handleServiceCategoriesResponseFromServer(response);
					DialogFix.dismiss(dialog);
				}

				@Override
        		public void onResourceError(String key, ResourceRequest request, Exception e) {
					AppError.show(LocalMenuActivity.this, R.string.error_get_menuandcategories, e);
					DialogFix.dismiss(dialog);
				}
        	}
        );
        // This branch covers a response returned directly by get, with the same handling and
        // dismissal as the callback.
        if (serviceCategoryResponse != null) {
        	handleServiceCategoriesResponseFromServer(serviceCategoryResponse);
        	DialogFix.dismiss(dialog);
        }
    }

	/**
	 * Builds one adapter item per menu entry, in menu order, each wrapping the category whose id
	 * the entry names. For example, menu entries naming ids "a" then "b" with categories listed as
	 * [b, a] give items for a then b. An entry with an unknown id gives an item with a null
	 * category.
	 */
	private void handleServiceCategoriesResponseFromServer(MenuAndCategoriesResponseProtos.MenuAndCategoriesResponse servicesCategoriesResponse) {
		setTitle(R.string.local_menu_title);
		
		// Get the categories
		mCategories = servicesCategoriesResponse.getCategoriesList();
		
		// Get the menu entries
		List<MenuItemProtos.MenuItem> menuList = servicesCategoriesResponse.getMenuList();
		List<LocalMenuAdapterItem> localMenuListAdapterItem = new ArrayList<LocalMenuAdapterItem>();
		for (MenuItemProtos.MenuItem menuItem : menuList) {
			String categoryId = menuItem.getCategoryId();
			CategoryProtos.Category category = getCategory(categoryId);
			
			LocalMenuAdapterItem newLocalMenuAdapterItemCategory = new LocalMenuAdapterItem(category);
			localMenuListAdapterItem.add(newLocalMenuAdapterItemCategory);
		}
		
		// Update the local menu in the adapter
		mAdapter.update(localMenuListAdapterItem, servicesCategoriesResponse.getBaseURLCategories());
	}
	
	/**
	 * Linear scan that returns the first category with a matching id, so with duplicate ids the
	 * first one wins, and it returns null when none match. Calling equals on the stored id means a
	 * null categoryId simply matches nothing.
	 */
	private CategoryProtos.Category getCategory(String categoryId) {
		CategoryProtos.Category checkCategory;
		for (Iterator<CategoryProtos.Category> iterator = mCategories.iterator(); iterator.hasNext();) {
			checkCategory = iterator.next();
			if (checkCategory.getId().equals(categoryId)) {
				return checkCategory;
			}
		}
		return null;
	}	
    
	@Override
	public void onNewResource(String key, ResourceRequest resourceRequest,
			LocationResponseProtos.LocationResponse result) {
		// The dialog is dismissed before the response is handled, because handling finishes the
		// activity.
		DialogFix.dismiss(mDialog);
		handleLocationResponse(result);
	}

	@Override
	public void onResourceError(String key, ResourceRequest resourceRequest,
			Exception exception) {
		DialogFix.dismiss(mDialog);
		// On error the activity stays open, so the user can pick another entry.
		AppError.show(this, R.string.error_request_localmenu_query, exception);
	}
    
	private void handleLocationResponse(LocationResponseProtos.LocationResponse locationResponse) {
		// Saving comes before setResult and finish so that the stored response is already written
		// when the caller gets RESULT_OK.
		saveLocationResponse(locationResponse);
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	private void saveLocationResponse(LocationResponseProtos.LocationResponse locationResponse){
    	// A fixed local id paired with the LOCATION_RESPONSE type; anything that reads the stored
    	// response must use the same pair.
    	String localResourceId = ResourceManagerHelper.LocalResource.pois_location_response.toString();
    	ResourceRequest request = new ResourceRequest(Resource.ResourceType.LOCATION_RESPONSE, localResourceId);
    	ResourceManager rm = ResourceManagerHelper.getResourceManager(this);
    	// The proto is serialized to bytes and handed to the resource manager under that request.
    	rm.set(this, request, ProtoUtils.toByteArrayOutputStream(locationResponse));
	}
}
