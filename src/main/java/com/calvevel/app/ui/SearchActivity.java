/*
 * Lets the user type a place or address, shows past searches and server suggestions as they type,
 * then resolves the text into locations and returns a result to the calling activity. A caller
 * builds the launching intent with getSearchIntent, which carries the input type, an optional map
 * bounding box, the zoom and a default text. Each text change goes to SuggestionAsyncTask or to an
 * LRU cache, and results come back through onCompletion. Validating the text runs onValidate, then
 * startSearchQuery, then a ResourceManager callback into handleLocationResponse. That method
 * stores the response and chosen location under keys picked by input type, then finishes with
 * RESULT_OK or lists the ambiguous matches. The search history listener is registered in
 * onAttachedToWindow and onRestart, and removed in onPause and before finishing.
 */
package com.calvevel.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import androidx.collection.LruCache;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvevel.app.ActivityResultCode;
import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.ResourceManagerHelper.LocalResource;
import com.calvevel.app.common.ProtoBuilderHelper;
import com.calvevel.app.common.RequestHelper;
import com.calvevel.app.contact.Contact;
import com.calvevel.app.dialog.DialogFactory;
import com.calvevel.app.dialog.DialogFix;
import com.calvevel.app.map.layer.poi.PoiSearchHelper;
import com.calvevel.app.suggestion.Suggestion;
import com.calvevel.app.suggestion.SuggestionAsyncTask;
import com.calvevel.app.suggestion.SuggestionAsyncTask.OnCompletionListener;
import com.calvevel.app.tag.Tag;
import com.calvevel.app.tag.Tag.Level2;
import com.calvevel.app.tag.Tag.PageName;
import com.calvevel.app.ui.debug.DebugActivity;
import com.calvevel.app.ui.error.AppError;
import com.calvevel.app.ui.localmenu.LocalMenuState;
import com.calvevel.app.ui.map.MapLocationManager;
import com.calvevel.app.ui.search.OnSearchHistoryListener;
import com.calvevel.app.ui.search.SearchHistoryManager;
import com.calvevel.app.ui.search.SuggestionsAdapter;
import com.calvevel.geo.GeoPoint;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.ProtoUtils;
import com.calvevel.resource.Resource.ResourceType;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.BoundingBoxProtos.BoundingBox;
import com.calvevel.resource.proto.CoordinateProtos;
import com.calvevel.resource.proto.LocationProtos.Location;
import com.calvevel.resource.proto.LocationProtos.Location.Type;
import com.calvevel.resource.proto.LocationResponseProtos.LocationResponse;

import java.util.ArrayList;
import java.util.List;

import static com.calvevel.app.tag.Tag.getMapZoomLevel;

/**
 * Extending ListActivity makes getListAdapter return the single SuggestionsAdapter installed in
 * initSuggestionListView, which every callback here casts and updates. The two listener interfaces
 * deliver history lists (onSearches, onCleanHistory) and suggestion results (onCompletion).
 */
public class SearchActivity extends ListActivity implements OnSearchHistoryListener, OnCompletionListener
{
    private static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * Activity input type
     */
    public enum SearchRequest
    {
        /**
         * The constant name travels as a string in the INPUT_TYPE extra and is parsed back with
         * valueOf, so renaming a constant changes what callers must send. Each value selects the
         * hint, icon, loading messages and storage key, and only any can end with a POI result.
         */
        start, end, add, waypoint, any
    };

    /**
     * Keys for extras in both the launching intent and the returned result intent; getName gives
     * the string actually stored.
     */
    public enum IntentKey
    {
        /**
         * The four bounding box keys are read back as doubles with -1 as the default, in
         * getBoundingBox and createSuggestionTaskParams.
         */
        INPUT_TYPE("inputType"), NORTH_EAST_LATITUDE("northEastLatitude"), NORTH_EAST_LONGITUDE(
                "northEastLongitude"), SOUTH_WEST_LATITUDE("southWestLatitude"), SOUTH_WEST_LONGITUDE(
                        "southWestLongitude"), ZOOM("zoom"), SEARCHED_TEXT(
                                "searchedText"), IS_LOCATION_POI("isLocationPoi"),
        /**
         * WAYPOINT_INDEX is copied into the result only when present, and RELOAD_LAST_SEARCH is
         * set by addLoadResultToIntent and tested in loadLastResult.
         */
        WAYPOINT_INDEX(
                "waypointIndex"), RELOAD_LAST_SEARCH("reloadLastSearch");

        private final String name;

        IntentKey(String pName)
        {
            this.name = pName;
        }

        public String getName()
        {
            return name;
        }
    };

    private EditText mAddressInput;
    private ImageView mContact;
    private ImageView mCancel;
    private TextView mNoResultsTextView;
    private InputMethodManager mSystemInputService;
    private SearchHistoryManager mSearchHistoryManager;
    /**
     * Holds only the most recent suggestion request; it is cancelled on every text change and in
     * onDestroy.
     */
    private SuggestionAsyncTask mSuggestionTask;
    /**
     * Keyed by the exact typed text and holding at most 20 entries, since the default LruCache
     * size counts each entry as one. onCompletion stores only non-null results, so a failed fetch
     * is retried the next time the same text appears.
     */
    private final LruCache<String, List<Suggestion>> mSuggestionCache = new LruCache<>(20);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Request no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must come after requestWindowFeature, which Android only accepts before content is set.
        setContentView(R.layout.search_input);
        mSystemInputService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mSearchHistoryManager = new SearchHistoryManager();

        SearchRequest addressInputType = getAddressInputType();
        // The default text is set inside initAddressInput before its listeners are attached, so no
        // suggestion request or visibility update fires for it here, before mContact and mCancel
        // exist.
        mAddressInput = initAddressInput(addressInputType);
        mNoResultsTextView = (TextView) findViewById(R.id.no_result_message);
        // The adapter must be installed before the user types, because the TextWatcher casts
        // getListAdapter.
        initSuggestionListView();

        createButtonMyLocation(addressInputType);
        mContact = createButtonContact();
        mCancel = createButtonCancel();

        // Called once the buttons exist, so they match the default text placed in the field
        // earlier.
        updateContactAndCancelVisibility();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Starts from a cancelled result carrying the launching intent, so a back press returns
     * RESULT_CANCELED. It then replays a stored response when the intent asks for it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Default result, overridden in setResultAndFinish()
        setResult(RESULT_CANCELED, getIntent());
        loadLastResult();
    }

    /**
     * Registers the history listener again, because onPause removed it.
     */
    @Override
    protected void onRestart()
    {
        retrieveSearchHistory();
        super.onRestart();
    }

    /**
     * Registers the history listener on first attachment, then sends a synthetic KEYCODE_UNKNOWN
     * key-down straight to the input field.
     */
    @Override
    public void onAttachedToWindow()
    {
        retrieveSearchHistory();

        super.onAttachedToWindow();

        // Send a key event to the input field
        mAddressInput.onKeyDown(KeyEvent.KEYCODE_UNKNOWN, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
    }

    /**
     * The counterpart of retrieveSearchHistory, which re-registers the listener in onRestart.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        // remove the listener so that this activity does not react while in background
        mSearchHistoryManager.removeOnSearchHistoryListener();
    }

    @Override
    protected void onDestroy()
    {
        super
        .onDestroy();
        Log.v(TAG, "onDestroy");

        // Cancels any pending suggestion request.
        if (mSuggestionTask != null)
        {
            mSuggestionTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Opens the map home screen, then still falls through to the superclass handling.
            case android.R.id.home:
                Intent intentHome = MapActivity.getHomeIntent(this);
                startActivity(intentHome);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The request code is the ordinal used by the contact button's startActivityForResult.
        // Only the first address of the picked contact is used, and a contact with no address
        // shows an error instead.
        if (resultCode == RESULT_OK && requestCode == ActivityResultCode.SEARCHACTIVITY_CONTACTPICKER.ordinal())
        {
            Contact contact = new Contact();
            List<String> addresses = contact.getAddress(this, data);
            if (addresses.size() > 0)
            {
                String address = addresses.get(0);
                setText(mAddressInput, address);

                showKeyboard();
            }
            else
            {
                AppError.show(this, R.string.error_contact_without_address);
            }
        }
    }

    @Override
    public void onSearches(List<String> searches)
    {
        ((SuggestionsAdapter) getListAdapter()).updateSearches(searches);
    }

    @Override
    public void onSearchError(Exception e)
    {
        // Errors are ignored
    }

    @Override
    public void onCleanHistory()
    {
        ((SuggestionsAdapter) getListAdapter()).updateSearches(new ArrayList<>());
    }

    /**
     * The INPUT_TYPE extra must hold one of the SearchRequest names, as getSearchIntent writes it;
     * valueOf throws otherwise. The intent is re-read on every call rather than cached.
     */
    private SearchRequest getAddressInputType()
    {
        String addressInputTypeKey = getIntent().getStringExtra(IntentKey.INPUT_TYPE.getName());
        return SearchRequest.valueOf(addressInputTypeKey);
    }

    /**
     * The waypoint type shares the generic address title, and only any reaches the search hint.
     */
    private int getHintResource(SearchRequest addressInputType)
    {
        Log.v(TAG, "getHintResource:" + addressInputType);
        int resource;
        switch (addressInputType)
        {
            case start:
                resource = R.string.address_input_title_start_address;
                break;
            case end:
                resource = R.string.address_input_title_end_address;
                break;
            case add:
                resource = R.string.address_input_title_add_address;
                break;
            case waypoint:
                resource = R.string.address_input_title_address;
                break;
            default:
                resource = R.string.address_input_hint_search;
                break;
        }

        return resource;
    }

    private int getPictoResource(SearchRequest addressInputType)
    {
        // Starts with the waypoint icon, so add and waypoint keep it; start and end get their own
        // icons, and any gets the search icon.
        int resource = R.drawable.route_ic_waypoint;
        Log.v(TAG, "getPictoResource:" + addressInputType);
        switch (addressInputType)
        {
            case start:
                resource = R.drawable.route_ic_start;
                break;
            case end:
                resource = R.drawable.route_ic_end;
                break;
            case add:
            case waypoint:
                break;
            default:
                resource = R.drawable.home_ic_menu_search;
                break;
        }

        return resource;
    }

    /**
     * Configures the text field for the given input type, pre-fills it, and wires text changes to
     * suggestions and the Done or Enter key to validation.
     */
    private EditText initAddressInput(final SearchRequest addressInputType)
    {
        final EditText inputEditText = (EditText) findViewById(R.id.address_input_auto_complete_text);
        final ImageView imageViewMyPosition = (ImageView) findViewById(R.id.button_my_location);

        inputEditText.setHint(getHintResource(addressInputType));
        inputEditText.setCompoundDrawablesWithIntrinsicBounds(getPictoResource(addressInputType), 0, 0, 0);

        final String defaultSearchedText = getIntent().getStringExtra(IntentKey.SEARCHED_TEXT.getName());
        setText(inputEditText, defaultSearchedText);
        // Validate with the Done action, without extracted UI
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // handler to synchronize the search and the display
        inputEditText.addTextChangedListener(new TextWatcher() {

            // Runs in this order: hide the no-results message, update the adapter's filter, cancel
            // the previous request, then serve from cache or start a new request. For example,
            // typing "Par" then "Pari" cancels the "Par" request; deleting back to "Par" is served
            // from the cache only if that earlier request had completed.
            @Override
            public void afterTextChanged(Editable editable)
            {
                Log.v(TAG, "afterTextChanged:" + editable);

                showNoResultsView(false);
                ((SuggestionsAdapter) getListAdapter()).updateConstraint(editable);

                // Cancel the current suggestion task
                if (mSuggestionTask != null)
                {
                    mSuggestionTask.cancel(true);
                }

                // Empty text starts no request, though the adapter has already received the empty
                // constraint.
                if (!TextUtils.isEmpty(editable))
                {
                    // Try to get the result from the cache
                    List<Suggestion> cachedSuggestions = mSuggestionCache.get(editable.toString());

                    if (cachedSuggestions != null)
                    {
                        Log.d(TAG, "Suggestions available in cache");
                        ((SuggestionsAdapter) getListAdapter()).updateSuggestions(cachedSuggestions);
                    }
                    else
                    {
                        // Execute a new task and send the request to the server
                        mSuggestionTask = new SuggestionAsyncTask(SearchActivity.this, SearchActivity.this);
                        mSuggestionTask.execute(createSuggestionTaskParams(editable.toString()));
                    }
                }

                // Marks the my-location button as selected only when the text exactly matches the
                // my_location string. This comparison is case-sensitive, unlike the one in
                // onValidate.
                imageViewMyPosition.setSelected(getString(R.string.my_location).equals(editable.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Toggles the contact and cancel icons on every keystroke.
                updateContactAndCancelVisibility();
            }
        });
        // Validate or send by the keyboard
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Either the Done action or a hardware Enter key counts as validation. Blank or
            // whitespace-only text is consumed without searching. For any other action the method
            // returns false, so default handling continues.
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
            {
                updateContactAndCancelVisibility();

                boolean handled = false;

                boolean onEnter = false;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    onEnter = true;
                }

                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    onEnter = true;
                }

                if (onEnter)
                {
                    // the user press enter without entering anything return immediately
                    // else do a search
                    if (textView.getText().toString().trim().length() == 0)
                    {
                        handled = true;
                    }
                    else
                    {
                        // For non-blank text, the keyboard is hidden and focus cleared before the
                        // search starts.
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                        // remove the focus of the autoCompleteEditText
                        inputEditText.clearFocus();

                        onValidate();

                        handled = true;
                    }
                }

                return handled;
            }
        });
        return inputEditText;
    }

    /**
     * Puts the cursor after the new text. Once the listeners are attached, this also triggers the
     * TextWatcher and may start a suggestion request.
     */
    private void setText(EditText editText, CharSequence text)
    {
        editText.setText(text);
        editText.setSelection(text.length());
    }

    private ImageView createButtonMyLocation(SearchRequest mAddressInputType)
    {
        ImageView myLocationButton = (ImageView) findViewById(R.id.button_my_location);

        // the button is visible only if the address input is start or end
        if ((mAddressInputType != SearchRequest.start && mAddressInputType != SearchRequest.end)
                || mAddressInputType == SearchRequest.waypoint)
        {
            myLocationButton.setVisibility(View.GONE);
        }
        else
        {
            myLocationButton.setVisibility(View.VISIBLE);
            myLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    setText(mAddressInput, getString(R.string.my_location));
                }
            });
        }

        return myLocationButton;
    }

    private ImageView createButtonContact()
    {
        ImageView contact = (ImageView) findViewById(R.id.button_contact);
        // Checks whether any activity resolves the contact picker intent. If none does, a plain
        // dialog is shown; otherwise the picker starts for a result that onActivityResult handles.
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Contact contact = new Contact();
                final PackageManager packageManager = getPackageManager();

                Intent intent = contact.getContactPickerIntent();
                final List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo.size() > 0)
                {
                    startActivityForResult(intent, ActivityResultCode.SEARCHACTIVITY_CONTACTPICKER.ordinal());
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                    builder.setTitle(getString(R.string.dialog_no_app_title))
                    .setMessage(R.string.dialog_no_contact_app_message)
                    .setNeutralButton(android.R.string.ok, null).show();
                }
            }
        });

        return contact;
    }

    private ImageView createButtonCancel()
    {
        ImageView cancel = (ImageView) findViewById(R.id.button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Clearing the text runs the TextWatcher, which shows the contact icon again and
                // hides this one.
                mAddressInput.setText("");
            }
        });
        return cancel;
    }

    /**
     * One adapter serves history strings, suggestions and ambiguous locations. A touch-driven
     * scroll of the list hides the keyboard.
     */
    private void initSuggestionListView()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        SuggestionsAdapter suggestionsAdapter = new SuggestionsAdapter(inflater);

        setListAdapter(suggestionsAdapter);

        AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (SCROLL_STATE_TOUCH_SCROLL == scrollState)
                {
                    // hide keyboard
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                /* nop */
            }
        };

        getListView().setOnScrollListener(listener);
    }

    /**
     * Handles three kinds of items. A Location, added by updateAmbiguities, is saved and returned
     * at once without a new search. A Suggestion fills the field and runs a normal search.
     * Anything else is treated as a history string.
     */
    @Override
    public void onListItemClick(ListView parent, View view, int position, long id)
    {
        super.onListItemClick(parent, view, position, id);

        Object item = getListAdapter().getItem(position);
        if (item instanceof Location)
        {
            Location location = (Location) item;
            // add the location label, if any, before the address
            StringBuilder builder = new StringBuilder();
            if (location.hasLabel())
            {
                // Example: a location labelled "Gare" with address label "1 rue X" fills the field
                // with "Gare 1 rue X".
                builder.append(location.getLabel()).append(' ');
            }
            builder.append(location.getAddress().getLabel());
            setText(mAddressInput, builder.toString());

            saveLocation(location);
            setResultAndFinish(false, true);
        }
        else if (item instanceof Suggestion)
        {
            Suggestion suggestion = (Suggestion) item;

            StringBuilder sb = new StringBuilder();
            // A suggestion without a name contributes only its cleaned address; otherwise the text
            // is the cleaned name, a space, then the cleaned address.
            if (TextUtils.isEmpty(suggestion.mName))
            {
                // There is no name, just get the address
                sb.append(suggestion.getCleanAddress());
            }
            else
            {
                sb.append(suggestion.getCleanName());
                sb.append(' ');
                sb.append(suggestion.getCleanAddress());
            }

            setText(mAddressInput, sb.toString());

            onValidate();
        }
        else
        {
            // string
            setText(mAddressInput, (String) item);

            onValidate();
        }
    }

    private void showKeyboard()
    {
        Log.v(TAG, "showKeyboard");
        // Uses the window's soft input mode to force the keyboard visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void hideKeyboard()
    {
        Log.v(TAG, "hideKeyboard");
        mSystemInputService.hideSoftInputFromWindow(mAddressInput.getWindowToken(), 0);
    }

    /**
     * Empties the history list first so stale entries are not shown, then registers this activity
     * so the manager can call onSearches with the stored history.
     */
    private void retrieveSearchHistory()
    {
        // clean searches and apply empty layout to display
        ((SuggestionsAdapter) getListAdapter()).updateSearches(new ArrayList<>());

        ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);
        mSearchHistoryManager.setOnSearchHistoryListener(getApplicationContext(), resourceManager, this);
    }

    /**
     * According to the EditText content, it changes the visibility of the contact and the cancel icon
     */
    private void updateContactAndCancelVisibility()
    {
        // Exactly one of the two icons is visible: contact when the field is empty, cancel
        // otherwise. The text is not trimmed, so a single space counts as non-empty.
        boolean isCancelVisible = mAddressInput.getText().length() > 0;

        mContact.setVisibility(isCancelVisible ? View.GONE : View.VISIBLE);
        mCancel.setVisibility(isCancelVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the keyboard, then chooses one of three paths: a debug command, the my-location text,
     * or an ordinary query.
     */
    private void onValidate()
    {
        hideKeyboard();

        if (!debugCommandLine(getSearchText()))
        {
            // After trimming, the text is compared case-insensitively with the my_location string.
            if (getSearchText().toLowerCase().equals(getString(R.string.my_location).toLowerCase()))
            {
                final GeoPoint lastKnownPosition = MapLocationManager.findLastKnownUserLocation(this);

                // When no last known position exists, the method returns without starting a
                // search.
                if (lastKnownPosition != null)
                {
                    CoordinateProtos.Coordinate.Builder coordinate = CoordinateProtos.Coordinate.newBuilder();
                    coordinate.setLatitude(lastKnownPosition.getLatitude());
                    coordinate.setLongitude(lastKnownPosition.getLongitude());

                    final ResourceRequest resourceRequest = RequestHelper.createLocationByCoordinateRequest(
                            getApplicationContext(),
                            coordinate.build());
                    ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);
                    resourceManager.getByCallback(getApplicationContext(), resourceRequest,
                            new OnResource<LocationResponse>() {
                        @Override
                        public void onNewResource(String sessionId, ResourceRequest resourceRequest,
                                LocationResponse pojo)
                        {
                            // The first reverse-geocoded location's address label becomes the
                            // query, and true marks it as a position search. An empty list starts
                            // nothing.
                            if (pojo.getLocationsList().size() > 0)
                            {
                                Location firstLocation = pojo.getLocationsList().get(0);

                                // Use the address label of the location as the query
                                startSearchQuery(firstLocation.getAddress().getLabel(), true);
                            }
                        }

                        @Override
                        public void onResourceError(String sessionId, ResourceRequest resourceRequest,
                                Exception exception)
                        {
                            AppError.show(SearchActivity.this, R.string.error_request_location_by_query, exception);
                        }
                    }

                            );
                }
            }
            else
            {
                startSearchQuery(getSearchText(), false);
            }
        }
    }

    /**
     * Shows a progress dialog with text chosen by input type, then sends the query through
     * ResourceManager. Both callbacks dismiss the dialog. Its cancel listener does nothing, so
     * cancelling the dialog does not stop the request, and a late response still reaches
     * handleLocationResponse.
     */
    private void startSearchQuery(String searchText, boolean maposition)
    {
        final SearchRequest addressRequest = getAddressInputType();
        String title;
        String message;
        switch (addressRequest)
        {
            case start:
                title = getString(R.string.loading_iti);
                message = getString(R.string.loading_start_address);
                break;
            case end:
                title = getString(R.string.loading_iti);
                message = getString(R.string.loading_end_address);
                break;
            case add:
            case waypoint:
                title = getString(R.string.loading_iti);
                message = getString(R.string.loading_address);
                break;
            default:
                title = getString(R.string.searching);
                // For a position search the field still holds the my_location string, so the
                // message uses the resolved address passed in as searchText.
                message = maposition ? getString(R.string.loading_search) + " " + searchText
                        : getString(R.string.loading_search) + " " + getSearchText();
                break;
        }

        // Progress dialog shown during the search
        final Dialog dialog = DialogFactory.buildProgressDialog(this, title, message, new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog)
            {
            }
        });

        // A position search passes no bounding box, so the query is not limited to the caller's
        // map view.
        final ResourceRequest resourceRequest = PoiSearchHelper.buildRequestByQuery(this, maposition ? null
                : getBoundingBox(),
                getZoom(), searchText, false, false);
        ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);
        resourceManager.getByCallback(getApplicationContext(), resourceRequest,
                new OnResource<LocationResponse>() {
            @Override
            public void onNewResource(String sessionId, ResourceRequest resourceRequest, LocationResponse pojo)
            {
                DialogFix.dismiss(dialog);
                handleLocationResponse(pojo);
            }

            @Override
            public void onResourceError(String sessionId, ResourceRequest resourceRequest, Exception exception)
            {
                DialogFix.dismiss(dialog);
                AppError.show(SearchActivity.this, R.string.error_request_location_by_query, exception);
            }
        });
    }

    private String getSearchText()
    {
        // Leading and trailing whitespace is removed before use in searches, history and the
        // result intent.
        return mAddressInput.getText().toString().trim();
    }

    /**
     * Only the exact text "#debug" opens DebugActivity and returns true, which makes onValidate
     * skip the search. "#Debug" returns false, because equals is case-sensitive.
     */
    private boolean debugCommandLine(String mSearchedText)
    {
        // Easter egg for debug activity.
        boolean isDebugCommand = false;
        if (mSearchedText.charAt(0) == '#')
            if (mSearchedText.substring(1).equals("debug"))
            {
                Intent intent = new Intent(SearchActivity.this, DebugActivity.class);
                startActivity(intent);
                isDebugCommand = true;
            }
        return isDebugCommand;
    }

    private void handleLocationResponse(LocationResponse locationResponse)
    {
        // Save the location response
        saveLocationResponse(locationResponse);
        // Marks this activity's own intent, so the next onResume reloads the saved response
        // through loadLastResult.
        addLoadResultToIntent(getIntent());

        final int locationsCount = locationResponse.getLocationsCount();

        switch (getAddressInputType())
        {
            case start:
            case end:
            case add:
            case waypoint:
                // For route inputs, zero results clear the stored data and show the no-results
                // message. One result is saved and returned. Several results are listed so the
                // user can pick one in onListItemClick.
                if (locationsCount == 0)
                {
                    clearAll();
                    showNoResultsView(true);
                }
                else
                {
                    if (locationsCount == 1)
                    {
                        saveLocation(locationResponse.getLocations(0));
                        setResultAndFinish(false, true);
                    }
                    else if (locationsCount > 1)
                    {
                        ((SuggestionsAdapter) getListAdapter()).updateAmbiguities(locationResponse.getLocationsList());
                    }
                }
                break;
            case any:
                if (locationsCount == 0)
                {
                    clearAll();
                    showNoResultsView(true);
                }
                else
                {
                    // For a generic search, the first location is tagged together with the typed
                    // text and the map zoom before the branch below.
                    final Location firstLocation = locationResponse.getLocations(0);

                    final EditText textInput = (EditText) findViewById(R.id.address_input_auto_complete_text);
                    new Tag(this).tagPage(getApplicationContext(), PageName.ReponseMoteur, Level2.one,
                            firstLocation, textInput.getText().toString(), getMapZoomLevel(this), null);

                    // A POI result finishes with the POI flag set, without saving a single
                    // location; the full response was already stored above.
                    if (Type.POI == firstLocation.getType())
                    {
                        setResultAndFinish(true, true);
                    }
                    else
                    {
                        // If there is only one answer, we return the home page with the location
                        // If not, we stay on the search page with the results

                        if (locationsCount == 1)
                        {
                            // A single non-POI result is stored under address_location, and that
                            // same key is passed to RouteActivity.saveNextRouteArrival.
                            saveLocation(firstLocation);

                            RouteActivity.saveNextRouteArrival(this, getLocalResourceFromAddressInputType().toString());

                            setResultAndFinish(false, true);
                        }
                        else if (locationsCount > 1)
                        {
                            ((SuggestionsAdapter) getListAdapter()).updateAmbiguities(locationResponse.getLocationsList());
                        }
                    }

                }
                break;
        }
    }

    private void showNoResultsView(boolean showView)
    {
        Log.v(TAG, "showNoResultsView:" + showView);
        // The list and the message are never visible at the same time.
        getListView().setVisibility(showView ? View.GONE : View.VISIBLE);
        mNoResultsTextView.setVisibility(showView ? View.VISIBLE : View.GONE);
    }

    /**
     * Saves the trimmed text to history when asked, unregisters the history listener, and builds a
     * fresh result intent with the text and POI flag. It then clears LocalMenuState and finishes.
     */
    private void setResultAndFinish(boolean isLocationPOI, boolean saveInSearchHistory)
    {
        if (saveInSearchHistory)
        {
            // save the search in the history
            mSearchHistoryManager.save(getSearchText());
        }
        // remove the listener so that this activity does not react while in background
        mSearchHistoryManager.removeOnSearchHistoryListener();

        Intent data = new Intent();
        data.putExtra(IntentKey.SEARCHED_TEXT.getName(), getSearchText());
        data.putExtra(IntentKey.IS_LOCATION_POI.getName(), isLocationPOI);
        // Put the waypoint index, if any, back in the returned Intent
        final int wayPointIndex = getIntent().getIntExtra(IntentKey.WAYPOINT_INDEX.getName(), -1);
        if (wayPointIndex != -1)
        {
            data.putExtra(IntentKey.WAYPOINT_INDEX.getName(), wayPointIndex);
        }

        setResult(Activity.RESULT_OK, data);
        // Clear the local menu state
        LocalMenuState.clear(this);
        finish();
    }

    private void saveLocationResponse(LocationResponse locationResponse)
    {
        // The response is stored as serialized proto bytes under the pois_location_response key,
        // the same key loadLastResult reads and clearAll clears.
        final String url = LocalResource.pois_location_response.toString();
        final ResourceRequest resourceRequest = new ResourceRequest(ResourceType.LOCATION_RESPONSE, url);

        ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);
        resourceManager.set(this, resourceRequest, ProtoUtils.toByteArrayOutputStream(locationResponse));
    }

    private void saveLocation(Location location)
    {
        // The storage key depends on the input type, so start, end, add, waypoint and generic
        // results never overwrite each other.
        final ResourceRequest resourceRequest = new ResourceRequest(ResourceType.LOCATION,
                getLocalResourceFromAddressInputType().toString());

        ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);
        resourceManager.set(this, resourceRequest, ProtoUtils.toByteArrayOutputStream(location));
    }

    private void clearAll()
    {
        // Removes both the stored response and the location for the current input type, so zero
        // results leave no stale data behind.
        clearResource(ResourceType.LOCATION_RESPONSE, LocalResource.pois_location_response.toString());
        clearResource(ResourceType.LOCATION, getLocalResourceFromAddressInputType());
    }

    private void clearResource(ResourceType resourceType, String url)
    {
        final ResourceRequest resourceRequest = new ResourceRequest(resourceType, url);
        ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);
        resourceManager.clear(this, resourceRequest);
    }

    /**
     * Maps each input type to its own storage key; any uses address_location.
     */
    private String getLocalResourceFromAddressInputType()
    {
        String addressLocation;
        switch (getAddressInputType())
        {
            case start:
                addressLocation = LocalResource.start_address_result.toString();
                break;
            case end:
                addressLocation = LocalResource.end_address_result.toString();
                break;
            case add:
                addressLocation = LocalResource.add_address_result.toString();
                break;
            case waypoint:
                addressLocation = LocalResource.waypoint_address_result.toString();
                break;
            default:
                addressLocation = LocalResource.address_location.toString();
                break;
        }
        return addressLocation;
    }

    /**
     * Reads the trimmed search text from the result intent returned by setResultAndFinish.
     */
    public static String getSearchedText(Intent result)
    {
        return result.getStringExtra(IntentKey.SEARCHED_TEXT.getName());
    }

    public static boolean isLocationPoi(Intent result)
    {
        // Returns false when the result has no POI flag, which covers a cancelled result.
        return result.getBooleanExtra(IntentKey.IS_LOCATION_POI.getName(), false);
    }

    public static Intent getSearchIntent(Activity activity, SearchRequest addressRequest, String defaultSearchedText)
    {
        // With no bounding box the box keys stay absent and read back as -1, and zoom 0 is stored
        // explicitly.
        return getSearchIntent(activity, addressRequest, defaultSearchedText, null, null, 0);
    }

    public static Intent getSearchIntent(Activity activity, SearchRequest addressRequest, String defaultSearchedText,
            int wayPointIndex)
    {
        final Intent searchIntent = getSearchIntent(activity, addressRequest, defaultSearchedText, null, null, 0);
        // Adds the waypoint index, which setResultAndFinish copies back into the result.
        searchIntent.putExtra(IntentKey.WAYPOINT_INDEX.getName(), wayPointIndex);
        return searchIntent;
    }

    /**
     * A null corner leaves its two keys absent. The zoom is always written, and INPUT_TYPE holds
     * the enum name that getAddressInputType parses.
     */
    public static Intent getSearchIntent(Activity activity, SearchRequest addressRequest, String defaultSearchedText,
            GeoPoint gpNorthEast, GeoPoint gpSouthWest,
            int zoom)
    {
        Intent addressInputIntent = new Intent(activity, SearchActivity.class);

        addressInputIntent.putExtra(SearchActivity.IntentKey.INPUT_TYPE.getName(), addressRequest.toString());
        addressInputIntent.putExtra(IntentKey.SEARCHED_TEXT.getName(), defaultSearchedText);

        if (gpNorthEast != null)
        {
            addressInputIntent.putExtra(IntentKey.NORTH_EAST_LATITUDE.getName(), gpNorthEast.latitude);
            addressInputIntent.putExtra(IntentKey.NORTH_EAST_LONGITUDE.getName(), gpNorthEast.longitude);
        }
        if (gpSouthWest != null)
        {
            addressInputIntent.putExtra(IntentKey.SOUTH_WEST_LATITUDE.getName(), gpSouthWest.latitude);
            addressInputIntent.putExtra(IntentKey.SOUTH_WEST_LONGITUDE.getName(), gpSouthWest.longitude);
        }
        addressInputIntent.putExtra(IntentKey.ZOOM.getName(), zoom);

        return addressInputIntent;
    }

    public static void addLoadResultToIntent(final Intent intent)
    {
        // Sets the flag that makes onResume reload the last stored response.
        intent.putExtra(IntentKey.RELOAD_LAST_SEARCH.getName(), true);
    }

    private SuggestionAsyncTask.Params createSuggestionTaskParams(String text)
    {
        Intent intent = getIntent();
        // Missing coordinates become -1, and they are passed in the order south-west latitude,
        // south-west longitude, north-east latitude, north-east longitude.
        SuggestionAsyncTask.Params params = new SuggestionAsyncTask.Params(
                intent.getDoubleExtra(IntentKey.SOUTH_WEST_LATITUDE.getName(), -1.f),
                intent.getDoubleExtra(IntentKey.SOUTH_WEST_LONGITUDE.getName(), -1.f),
                intent.getDoubleExtra(IntentKey.NORTH_EAST_LATITUDE.getName(), -1.f),
                intent.getDoubleExtra(IntentKey.NORTH_EAST_LONGITUDE.getName(), -1.f),
                getZoom());
        params.setText(text);
        return params;
    }

    private BoundingBox getBoundingBox()
    {
        BoundingBox boundingBox;
        Intent intent = getIntent();
        final double northEastLatitude = intent.getDoubleExtra(IntentKey.NORTH_EAST_LATITUDE.getName(), -1.f);
        final double nortEastLongitude = intent.getDoubleExtra(IntentKey.NORTH_EAST_LONGITUDE.getName(), -1.f);
        final double southWestLatitude = intent.getDoubleExtra(IntentKey.SOUTH_WEST_LATITUDE.getName(), -1.f);
        final double southWestLongitude = intent.getDoubleExtra(IntentKey.SOUTH_WEST_LONGITUDE.getName(), -1.f);

        // The box is treated as absent only when all four values equal -1. If only the north-east
        // corner was supplied, the south-west corner is built from -1 values.
        final boolean areCoordinatesAvailable = !(nortEastLongitude == -1.f && northEastLatitude == -1.f
                && southWestLatitude == -1.f && southWestLongitude == -1.f);

        if (areCoordinatesAvailable)
        {
            final GeoPoint northEastPoint = new GeoPoint(nortEastLongitude, northEastLatitude);
            final GeoPoint southWestPoint = new GeoPoint(southWestLongitude, southWestLatitude);
            boundingBox = ProtoBuilderHelper.buildBoundingBox(northEastPoint, southWestPoint);

        }
        else
        {
            boundingBox = null;
        }
        return boundingBox;
    }

    private int getZoom()
    {
        // Returns 0 when no zoom was supplied.
        return getIntent().getIntExtra(IntentKey.ZOOM.getName(), 0);
    }

    /**
     * Reloads the last search result when the intent asks for it
     */
    private void loadLastResult()
    {
        // Reads the stored response asynchronously and passes it to handleLocationResponse as if
        // it were new. A single stored result can therefore finish the activity right after
        // resume. Read errors are ignored.
        if (getIntent().getBooleanExtra(IntentKey.RELOAD_LAST_SEARCH.getName(), false))
        {
            final TextView addressInput = (TextView) findViewById(R.id.address_input_auto_complete_text);
            final String url = LocalResource.pois_location_response.toString();
            final ResourceRequest resourceRequest = new ResourceRequest(ResourceType.LOCATION_RESPONSE, url);

            ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(getApplicationContext());
            resourceManager.getByCallback(getApplicationContext(), resourceRequest, new OnResource<LocationResponse>() {
                @Override
                public void onNewResource(String sessionId, ResourceRequest resourceRequest, LocationResponse pojo)
                {
                    handleLocationResponse(pojo);
                }

                @Override
                public void onResourceError(String sessionId, ResourceRequest resourceRequest, Exception exception)
                {
                    // no-op
                }
            });
        }
    }

    /**
     * The constraint is the text the request was started with, so it matches the key that
     * afterTextChanged looks up. A null result is logged and not cached, and it is still passed to
     * the adapter.
     */
    @Override
    public void onCompletion(String constraint, List<Suggestion> suggestions)
    {
        Log.v(TAG, "onCompletion:" + suggestions);

        if (suggestions == null)
        {
            Log.w(TAG, "Failed to retrieve suggestions from the server. Emptying the list");
        }
        else
        {
            // Put suggestions in the cache
            mSuggestionCache.put(constraint, suggestions);
        }

        ((SuggestionsAdapter) getListAdapter()).updateSuggestions(suggestions);
    }
}
