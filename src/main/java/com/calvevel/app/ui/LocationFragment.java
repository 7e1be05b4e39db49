/*
 * Shows the detail card for one location, either a POI or an address, passed in as a serialized
 * protobuf argument. onCreate restores that location and the resource manager. onViewCreated fills
 * the views through updateLayout and may then call startCompleteLocationRequest, which for POI
 * types fetches the full record by uid. When a matching response arrives, mLocation is replaced
 * and updateLayout runs again on the same view, so several update methods guard with a visibility
 * check or view tag so they don't add their content twice. The route and proximity-search actions
 * pass data on to other screens by storing protobufs in the resource manager under fixed local
 * keys.
 */
package com.calvevel.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.at.ATParams;
import com.calvevel.PlatformConfig;
import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.common.DistanceAndTimeHelper;
import com.calvevel.app.common.GraphicUtils;
import com.calvevel.app.common.MarkerUrlManager;
import com.calvevel.app.common.MarkerUrlManager.MarkerType;
import com.calvevel.app.dialog.DialogFactory;
import com.calvevel.app.dialog.DialogFix;
import com.calvevel.app.mail.CalvevelMail;
import com.calvevel.app.map.layer.poi.PoiSearchHelper;
import com.calvevel.app.panoramic.OutdoorUrlProvider;
import com.calvevel.services.utils.SpdTagId;
import com.calvevel.app.tag.Tag;
import com.calvevel.app.tag.Tag.ClickName;
import com.calvevel.app.tag.Tag.Level2;
import com.calvevel.app.tag.Tag.PageName;
import com.calvevel.app.tag.Tag.PublisherName;
import com.calvevel.app.tag.Tag.PublisherTagType;
import com.calvevel.app.tag.TagUtils;
import com.calvevel.app.ui.LocationActivity.IntentKey;
import com.calvevel.app.ui.PanoramicActivity.PanoramicType;
import com.calvevel.app.ui.error.AppError;
import com.calvevel.app.ui.localmenu.LocalMenuState;
import com.calvevel.app.ui.localmenu.MapGeoBounds;
import com.calvevel.app.ui.location.LocationUtils;
import com.calvevel.app.ui.location.PartnerFragment;
import com.calvevel.app.ui.location.SimpleClickableBlock;
import com.calvevel.app.ui.location.SimpleClickableBlock.LayoutStyle;
import com.calvevel.app.ui.map.MapLocationManager;
import com.calvevel.geo.GeoPoint;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.ProtoUtils;
import com.calvevel.resource.Resource;
import com.calvevel.resource.Resource.ResourceType;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.AdditionalInfoProtos.AdditionalInfo;
import com.calvevel.resource.proto.AddressProtos;
import com.calvevel.resource.proto.AddressProtos.Address;
import com.calvevel.resource.proto.ApplicationContentProtos.ApplicationContent;
import com.calvevel.resource.proto.CategoryProtos;
import com.calvevel.resource.proto.ContactProtos.Contact;
import com.calvevel.resource.proto.LocationProtos;
import com.calvevel.resource.proto.LocationProtos.Location;
import com.calvevel.resource.proto.LocationProtos.Location.Type;
import com.calvevel.resource.proto.LocationResponseProtos;
import com.calvevel.resource.proto.PoiByIdRequestProtos;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Must be created through newInstance, because onCreate throws when the location argument is
 * missing.
 */
public class LocationFragment extends Fragment {

	private static final String TAG = LocationFragment.class.getSimpleName();

	/**
	 * Bundle key for the serialized Location protobuf, which onCreate casts back.
	 */
	private static final String LOCATION = "location";

	/**
	 * Bundle key for the flag that makes onViewCreated send the full-location request.
	 */
	private static final String SHOULD_START_COMPLETE_LOCATION_REQUEST = "startrequest";

	/**
	 * Width of each rating star in dp; the star height of 14 dp is written inline in
	 * updateRubricInfos.
	 */
	private static final int STARS_IMAGE_SIZE_DP = 10;

	private static final int STARS_IMAGE_BOTTOM_PADDING_DP = 4;

	/**
	 * Compared with address.getCountryCode() in shouldDisplayCountry to decide whether the country
	 * line can be left out.
	 */
	private static final int COUNTRY_CODE_FRANCE = 250;

	/**
	 * Makes startCompleteLocationRequest send at most one request per fragment instance; it is set
	 * before the request is sent and never reset, so a failed request is not retried by this
	 * instance.
	 */
	private boolean mHasRequestedFullLocation;

	/**
	 * Starts as the partial location from the arguments and is replaced by the full one in
	 * handleCompleteLocationReponse; click listeners that read this field at click time see
	 * whichever version is current.
	 */
	private LocationProtos.Location mLocation;

	private ResourceManager mResourceManager;
	
	/**
	 * Creates a new fragment instance
	 * 
	 * @param location
	 *            A POI with basic information: label, uid, coordinates
	 * @param shouldStartCompleteLocationRequest
	 *            true to request the complete location once the view is created
	 * @return A LocationFragment instance
	 */
	public static LocationFragment newInstance(LocationProtos.Location location, boolean shouldStartCompleteLocationRequest) {
		final LocationFragment fragment = new LocationFragment();

		// Supply parameters as an Bundle
		Bundle args = new Bundle();
		// The protobuf message is stored as a Serializable; onCreate reads it back with a cast.
		args.putSerializable(LOCATION, location);
		args.putBoolean(SHOULD_START_COMPLETE_LOCATION_REQUEST, shouldStartCompleteLocationRequest);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");

		// retrieve fragment parameters
		if (!getArguments().containsKey(LOCATION)) {
			// Only a missing key reaches this; if no arguments bundle was set at all,
			// getArguments() returns null and the call above fails first.
			throw new IllegalArgumentException(TAG + " : " + "location argument is empty.");
		}

		mLocation = (LocationProtos.Location) getArguments().getSerializable(LOCATION);

		Log.d(TAG, "mLocation.uid = " + mLocation.getUid());
		
		// Fetched once and reused for the star icon, the panoramic preview, the full-location
		// request and the proximity search.
		mResourceManager = ResourceManagerHelper.getResourceManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.v(TAG, "onCreateView");

		// inflate and return the layout
		return inflater.inflate(R.layout.fragment_location, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.v(TAG, "onViewCreated");

		// The partial data is shown at once; if the full location arrives later, updateLayout runs
		// again with it.
		updateLayout(view);

		// When the flag is false, the owner has to call the public startCompleteLocationRequest
		// itself for the full data to load.
		if (getArguments().getBoolean(SHOULD_START_COMPLETE_LOCATION_REQUEST)) {
			// Send request to get full information on the POI
			startCompleteLocationRequest();
		}

		// This tag covers only non-POI locations; the POI page tag is sent by sendPageTag after
		// the full record arrives.
		if (isFicheAdresse()) {
			// on a landing on "fiche adresse" screen
			Tag tag = new Tag(getActivity());
			tag.tagPage(getActivity().getApplicationContext(), PageName.FicheAdresse, Tag.Level2.four);
		}
	}

	/**
	 * Runs once from onViewCreated and again from handleCompleteLocationReponse on the same views.
	 * Apart from updateProximityServices, which clears its container, the update methods only make
	 * views visible, so content shown on the first pass stays visible on the second.
	 */
	private void updateLayout(View view) {
		Log.v(TAG, "updateLayout");

		updateAddress(view, mLocation);
		updateRubricInfos(view, mLocation);
		updateDistance(view, mLocation);
		updateMarker(view, mLocation);
		updateContact(view, mLocation);
		updateSource(view, mLocation);
		updateImmersiveView(view, mLocation);
		updateBlock(view, mLocation);
		updateAdditionalPartners(view, mLocation);
		updateGoToRoute(view);

		// Proximity-service categories are built only for locations whose type is not POI.
		if (isFicheAdresse()) {
			updateProximityServices(view, mLocation);
		}
	}

	private boolean isFicheAdresse() {
		return mLocation.getType() != Type.POI;
	}

	/**
	 * Each of the three text lines stays hidden until it gets text. The way and area lines are
	 * skipped when their text equals the name, so the same label is not printed twice.
	 */
	private void updateAddress(View view, Location location) {

		Log.v(TAG, "updateAddress");

		TextView name = (TextView) view.findViewById(R.id.location_name);
		TextView way = (TextView) view.findViewById(R.id.location_way);
		TextView area = (TextView) view.findViewById(R.id.location_area);

		AddressProtos.Address address = location.getAddress();

		final String locationName = LocationUtils.getLocationNameLabel(location);
		final String locationArea = LocationUtils.getAddressAreaLabel(address);

		if (!TextUtils.isEmpty(locationName)) {
			name.setVisibility(View.VISIBLE);
			name.setText(locationName);
		}

		if (address.hasWay() && !address.getWay().equals(locationName)) {
			way.setVisibility(View.VISIBLE);
			way.setText(address.getWay());
		}

		if (!TextUtils.isEmpty(locationArea)) {
			if (!locationArea.equals(locationName)) {
				area.setVisibility(View.VISIBLE);
				area.setText(locationArea);
			}
		}

		// The country goes to one of three places. If the area line is shown, it is appended, e.g.
		// area "X" with country "Y" gives "X, Y". Otherwise, if there is no name, the country
		// fills the name line. In every other case it replaces the area line text.
		if (shouldDisplayCountry(address)) {
			final String country = address.getCountry();
			if (!TextUtils.isEmpty(locationArea) && !locationArea.equals(locationName)) {
				area.setVisibility(View.VISIBLE);
				area.setText(String.format("%s, %s", locationArea, country));
			} else if (TextUtils.isEmpty(locationName)) {
				name.setVisibility(View.VISIBLE);
				name.setText(country);
			} else {
				area.setVisibility(View.VISIBLE);
				area.setText(country);
			}
		}

		// The address block is shown only when at least one of its three lines became visible.
		if ((name.getVisibility() == View.VISIBLE) || (way.getVisibility() == View.VISIBLE)
		    || (area.getVisibility() == View.VISIBLE)) {
			view.findViewById(R.id.layout_address).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Checks if the address' country should be displayed
	 * 
	 * @param address
	 *            address instance to check
	 * @return true if the country name should be displayed, false otherwise
	 */
	private boolean shouldDisplayCountry(Address address) {
		// The result is true whenever a country exists and its code differs from
		// COUNTRY_CODE_FRANCE. For that code it is true only when the address has neither a postal
		// code nor a town, so an address with a town in that country shows no country line.
		return address.hasCountry()
			    && (address.getCountryCode() != COUNTRY_CODE_FRANCE || !(address.hasPostalCode() || address.hasTown()));
	}

	/**
	 * Shows the rubric label, then asynchronously adds one star image per rating point next to it.
	 */
	private void updateRubricInfos(View view, Location location) {
		TextView rubricLabel = (TextView) view.findViewById(R.id.location_rubric_label);
		final ViewGroup rubricInfoContainer = (ViewGroup) view.findViewById(R.id.rubric_info);

		if (location.hasRubricLabel() && !location.getRubricLabel().equals("")) {
			rubricLabel.setText(location.getRubricLabel());
			rubricLabel.setVisibility(View.VISIBLE);
			rubricInfoContainer.setVisibility(View.VISIBLE);
		}

		// A rating of 0 or less, or an unparsable rating, adds no stars.
		final int starCount = getStarsCount(location.getAdditionalInfosList());
		if (starCount > 0) {
			String iconUrl = getStarIconUrl(location.getAdditionalInfosList());
			if (TextUtils.isEmpty(iconUrl)) {
				Log.e(TAG, "No iconUrl for rating stars");
			} else {
				// The Boolean tag marks that stars were already requested. It is set before the
				// asynchronous request, so the second updateLayout pass cannot add another row
				// even while the first request is still pending.
				if (Boolean.TRUE.equals(rubricInfoContainer.getTag())) {
					Log.d(TAG, "The stars have already been added to this view");
				} else {
					rubricInfoContainer.setTag(Boolean.TRUE);
					mResourceManager.getByCallback(getActivity(), new ResourceRequest(ResourceType.BITMAP, iconUrl), new OnResource<Bitmap>() {
						@Override
						public void onNewResource(String key, ResourceRequest rr, Bitmap res) {
							// The callback can arrive after the fragment has left its activity;
							// getActivity() is then null and nothing is added.
							Activity activity = getActivity();
							if (activity == null) {
								Log.d(TAG, "The activity is null");
								return;
							}

							rubricInfoContainer.setVisibility(View.VISIBLE);
							DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
							// applyDimension multiplies dp by screen density: at density 2.0 each
							// star is 20 by 28 px. The same params object is shared by every star
							// view.
							ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
									(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STARS_IMAGE_SIZE_DP, metrics),
									(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, metrics));
							// All star views show the one downloaded bitmap; a RATING value of "3"
							// adds three ImageViews.
							for (int i = 0; i < starCount; ++i) {
								ImageView starView = new ImageView(getActivity());
								starView.setLayoutParams(params);
								starView.setImageBitmap(res);
								starView.setPadding(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STARS_IMAGE_BOTTOM_PADDING_DP, metrics));
								rubricInfoContainer.addView(starView);
							}
						}

						@Override
						public void onResourceError(String key, ResourceRequest rr, Exception e) {
							Log.w(TAG, "Error while trying to retrieve the rating star URL", e);
						}
					});
				}
			}
		}
	}

	/**
	 * Only the first RATING entry is used: the loop breaks after it whether or not it parses, and
	 * a bad value leaves the count at 0.
	 */
	private int getStarsCount(List<AdditionalInfo> additionalInfosList) {
		int res = 0;
		for (AdditionalInfo info : additionalInfosList) {
			if (info.getKey().equals(AdditionalInfo.Key.RATING)) {
				final String value = info.getValue();
				try {
					res = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					Log.w(TAG, "Failed to parse protobuf additionalInfos RATING value : " + value, e);
				}
				break;
			}
		}
		return res;
	}

	/**
	 * Returns the value of the first RATING_SMALL_ICON_URL entry, or null when there is none; the
	 * caller treats null and empty the same way.
	 */
	private String getStarIconUrl(List<AdditionalInfo> additionalInfosList) {
		for (AdditionalInfo info : additionalInfosList) {
			if (info.getKey().equals(AdditionalInfo.Key.RATING_SMALL_ICON_URL)) {
				return info.getValue();
			}
		}
		return null;
	}

	/**
	 * The distance line stays hidden when no last known user position is available.
	 */
	private void updateDistance(View view, Location location) {
		TextView markerDistance = (TextView) (view.findViewById(R.id.marker_distance));

		// attempt to get last known user location
		GeoPoint userGeoPoint = MapLocationManager.findLastKnownUserLocation(getActivity());

		// if success, compute distance between user location and this POI and display data to user.
		if (userGeoPoint != null) {
			markerDistance.setVisibility(View.VISIBLE);
			markerDistance.setText(DistanceAndTimeHelper.computeDistanceAsString(userGeoPoint, location.getCoordinate()));
		}
	}

	/**
	 * If getMarkerBitmap returns a bitmap right away, that bitmap is used. If it returns null, the
	 * default marker for the location type is shown now, and the callback may later replace it
	 * with the downloaded image.
	 */
	private void updateMarker(final View view, Location location) {

		// default marker bitmap
		Bitmap markerBitmap = null;

		// attempt to retrieve marker
		String markerUrl = MarkerUrlManager.getPoiMarkerUrl(location, MarkerUrlManager.MarkerType.MARKER_STANDARD);

		if (!TextUtils.isEmpty(markerUrl)) {
			markerBitmap = MarkerUrlManager.getMarkerBitmap(getActivity(), markerUrl, new OnResource<Bitmap>() {

				@Override
				public void onNewResource(String path, ResourceRequest resourceRequest, Bitmap resource) {
					// The callback finds the image view inside the view captured at call time, not
					// through getView().
					ImageView markerImage = (ImageView) (view.findViewById(R.id.marker_image));

					markerImage.setImageBitmap(resource);
				}

				@Override
				public void onResourceError(String path, ResourceRequest resourceRequest, Exception t) {
					Log.w(
					    TAG,
					    "Failed (HTTP " + resourceRequest.mHTTPStatusCode + ") to get marker image " + resourceRequest.getUrl());

				}
			});
		}

		// as a last chance, retrieve default marker matching category type id
		if (markerBitmap == null) {
			// The fallback depends only on the location type.
			int markerResId = MarkerUrlManager.getDefaultMarkerResId(location.getType(), MarkerType.MARKER_STANDARD);
			markerBitmap = BitmapFactory.decodeResource(getActivity().getResources(), markerResId);
		}

		ImageView markerImage = (ImageView) (view.findViewById(R.id.marker_image));

		markerImage.setImageBitmap(markerBitmap);
	}

	/**
	 * The source line appears in italics only when the source is present and not empty.
	 */
	private void updateSource(View view, Location location) {
		TextView sourceText = (TextView) view.findViewById(R.id.source_text);
		if (location.hasSource() && !location.getSource().equals("")) {
			GraphicUtils.setTextItalic(sourceText, location.getSource());
			sourceText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Iterates the mLocation field rather than the parameter; updateLayout passes mLocation as the
	 * parameter, so both are the same object. Each button takes the first contact of its kind,
	 * because a button that is already visible skips later matches. On the second updateLayout
	 * pass, buttons shown on the first pass keep their first contact and listener.
	 */
	private void updateContact(View view, final Location location) {

		Button buttonPhone = (Button) view.findViewById(R.id.button_phone);
		Button buttonEmail = (Button) view.findViewById(R.id.button_email);
		Button buttonWebSite = (Button) view.findViewById(R.id.button_website);
		TextView optionalMessage = (TextView) view.findViewById(R.id.optional_message_text);

		for (final Contact contact : mLocation.getContactsList()) {

			// Phone and Mobile contacts share the single phone button.
			if (buttonPhone.getVisibility() == View.GONE && (contact.getType() == Contact.Type.Phone || contact.getType() == Contact.Type.Mobile)) {
				buttonPhone.setVisibility(View.VISIBLE);

				// The asterisk after the number points the user to the italic optional message
				// shown below it.
				if (contact.hasOptionalMessage() && !contact.getOptionalMessage().equals("")) {
					optionalMessage.setVisibility(View.VISIBLE);
					GraphicUtils.setTextItalic(optionalMessage, contact.getOptionalMessage());
					buttonPhone.setText(contact.getValue() + "*");
				} else {
					buttonPhone.setText(contact.getValue());
				}

				buttonPhone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// tag call
						Tag tag = new Tag(getActivity());
						// The app id is empty until a full location with application contents has
						// been received.
						tag.tagPublisher(PublisherTagType.REDIRECTION, PublisherName.FichePOI, location.getRubricId(), getFirstAppId(), "",
								"goto_call");

						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getValue()));
						startActivity(intent);
					}
				});

			} else if (buttonEmail.getVisibility() == View.GONE && contact.getType() == Contact.Type.EMail) {
				buttonEmail.setVisibility(View.VISIBLE);
				buttonEmail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// tag call
						Tag tag = new Tag(getActivity());
						tag.tagPublisher(PublisherTagType.REDIRECTION, PublisherName.FichePOI, location.getRubricId(), getFirstAppId(), "",
								"goto_email");

						// The contact value is passed as the recipient, with no subject or body.
						CalvevelMail.sendMail(getActivity(), contact.getValue(), null, null);
					}
				});

			} else if (buttonWebSite.getVisibility() == View.GONE && contact.getType() == Contact.Type.Website) {
				buttonWebSite.setVisibility(View.VISIBLE);
				buttonWebSite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// tag call
						Tag tag = new Tag(getActivity());
						tag.tagPublisher(PublisherTagType.REDIRECTION, PublisherName.FichePOI, location.getRubricId(), getFirstAppId(), "",
								"goto_site");

						// The contact value is parsed as a URI exactly as stored, with no scheme
						// added.
						Uri uriUrl = Uri.parse(contact.getValue());
						Intent browserItent = new Intent(Intent.ACTION_VIEW, uriUrl);
						startActivity(browserItent);
					}
				});
			}

		}
	}

	/**
	 * Reads the current mLocation, so click handlers get the first application's id once the full
	 * location is in.
	 */
	private String getFirstAppId() {
		if (mLocation.getApplicationContentsCount() > 0) {
			return mLocation.getApplicationContents(0).getAppId();
		} else {
			Log.d(TAG, "The full location has not been received yet, or does not inclue any appcontent - returning empty string");
			return "";
		}
	}

	/**
	 * The visibility check makes the preview request and click listener run only on the first pass
	 * that sees a nonzero pano id; a location without a pano id keeps the block hidden.
	 */
	private void updateImmersiveView(View view, final Location location) {

		Log.v(TAG, "updateImmersiveView");

		LinearLayout immersiveViewLayout = (LinearLayout) view.findViewById(R.id.layout_immersive_view);

		// First time we use this location we request the thumbnail
		if (location.hasPanoId() && (location.getPanoId() != 0) && (immersiveViewLayout.getVisibility() != View.VISIBLE)) {

			immersiveViewLayout.setVisibility(View.VISIBLE);
			OutdoorUrlProvider outdoorUrlProvider = new OutdoorUrlProvider(getActivity(), Long.toString(location.getPanoId()),
					location.getCoordinate());
			ResourceRequest resourceRequest = new ResourceRequest(Resource.ResourceType.BITMAP, outdoorUrlProvider.getPreviewUrl());
			// Both this returned bitmap and the one delivered later to onNewResource go through
			// setImmersiveViewBitmap.
			Bitmap bitmap = mResourceManager.get(getActivity(), resourceRequest, new OnResource<Bitmap>() {
				@Override
				public void onNewResource(String path, ResourceRequest resourceRequest, Bitmap resource) {
					setImmersiveViewBitmap(resource);
				}

				@Override
				public void onResourceError(String path, ResourceRequest resourceRequest, Exception t) {
					Log.w(TAG, "Failed (HTTP " + resourceRequest.mHTTPStatusCode + ") to get immersive view image " + resourceRequest.getUrl(), t);
				}
			});
			immersiveViewLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), PanoramicActivity.class);
					PanoramicActivity.setIntentExtra(i, location, PanoramicType.CALVEVEL_OUTDOOR, 0,
							R.anim.activity_left_to_right_in, R.anim.activity_left_to_right_out);
					startActivity(i);
					// The entry animation is applied here, while the left-to-right pair is handed
					// to PanoramicActivity through its intent extras.
					getActivity().overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
				}
			});

			// The returned bitmap is applied at once, whatever its value; the callback routes its
			// bitmap through the same setter.
			setImmersiveViewBitmap(bitmap);
		}
	}

	/**
	 * Reached from asynchronous callbacks, so the image view is looked up through getView() and
	 * nothing happens once the fragment is detached or its view is gone.
	 */
	private void setImmersiveViewBitmap(Bitmap bitmap) {
		if (isDetached()) {
			Log.d(TAG, "The fragment is detached");
			return;
		}

		View view = getView();

		if (view == null) {
			Log.e(TAG, "the fragment's view is null");
			return;
		}

		ImageView immersiveView = (ImageView) view.findViewById(R.id.location_immersive_view);
		immersiveView.setImageBitmap(bitmap);
	}

	/**
	 * Only the first application content gets a PartnerFragment; entries from index 1 on are
	 * handled by updateAdditionalPartners.
	 */
	private void updateBlock(View view, Location location) {

		Log.v(TAG, "updateBlock. app count:" + location.getApplicationContentsCount());

		List<ApplicationContent> appContentsList = location.getApplicationContentsList();

		if (appContentsList.size() == 0) {
			// no app contents
			return;
		}

		// show the "block" subtitle
		view.findViewById(R.id.location_block_subtitle).setVisibility(View.VISIBLE);

		// Checking the child fragments for an existing PartnerFragment keeps the second
		// updateLayout pass from adding a second one.
		final List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null) {
			for (final Fragment fragment : fragments) {
				if (fragment instanceof PartnerFragment) {
					Log.d(TAG, "The partner fragment has been found: no need nor possibility to update it - returning");
					return;
				}
			}
		}
		Log.d(TAG, "The partner fragment has not been found and will be created");

		// App specific block fragment is shown only once, content is set according to this application
		// TODO if block information is static, It is useless to create a new fragment with this information each time
		final PartnerFragment partnerFragment = PartnerFragment.newInstance(location, appContentsList.get(0), PublisherName.FichePOI,
				ClickName.LOCATION_APPLICATION_SEARCH_BTN);

		// The partner fragment is added as a child of this fragment, inside
		// fragment_partner_container.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.add(R.id.fragment_partner_container, partnerFragment);
		transaction.commit();
	}

	/**
	 * Adds one clickable block, plus a DISPLAY publisher tag, for each application content after
	 * the first; with three contents, blocks are created for indexes 1 and 2.
	 */
	private void updateAdditionalPartners(View view, final Location location) {
		Log.v(TAG, "updateAdditionalPartners");

		LinearLayout moreLayout = (LinearLayout) view.findViewById(R.id.layout_more);
		LinearLayout moreLayoutContent = (LinearLayout) view.findViewById(R.id.layout_more_content);

		List<ApplicationContent> appContentsList = location.getApplicationContentsList();

		// A visible layout means a pass already populated it. With zero or one application content
		// it stays hidden, so a later pass with more contents can still fill it.
		if (moreLayout.getVisibility() == View.VISIBLE) {
			Log.d(TAG, "The additional partners views have already been populated, no need nor possibility to update");
			return;
		}

		// display additional partners
		for (int i = 1; i < appContentsList.size(); ++i) {

			moreLayout.setVisibility(View.VISIBLE);

			final ApplicationContent extraAppContent = appContentsList.get(i);

			SimpleClickableBlock showMoreButton = new SimpleClickableBlock(getActivity(), getActivity().getLayoutInflater(),
					extraAppContent.getLabel(), extraAppContent.getIconURL(), LayoutStyle.LARGE, new OnClickListener() {
						public void onClick(View v) {
							// Opens the partner screen with the location and this content, then
							// sends a click tag with the content's app id.
							Intent i = new Intent(getActivity(), AdditionalPartnerActivity.class);
							AdditionalPartnerActivity.setIntentExtra(i, location, extraAppContent);
							startActivity(i);

							Tag tag = new Tag(getActivity());
							tag.tagClick(ClickName.ADDITIONAL_PARTNER_APPLICATION_SEARCH_BTN, ATParams.clicType.action, extraAppContent.getAppId());
						}
					});

			moreLayoutContent.addView(showMoreButton.getView());

			Tag tag = new Tag(getActivity());
			tag.tagPublisher(PublisherTagType.DISPLAY, PublisherName.FichePOI, location.getRubricId().toString(), extraAppContent.getAppId(), "",
					"");
		}

	}

	/**
	 * The listener reads mLocation when clicked, so it routes from the full location if that has
	 * arrived by then.
	 */
	private void updateGoToRoute(View view) {
		// bind button
		Button buttonGoToRoute = (Button) view.findViewById(R.id.button_go_to_route);

		// manage click
		buttonGoToRoute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If POI does not have an address label, block request
				if (!mLocation.hasAddress() || !mLocation.getAddress().hasLabel()) {
					return;
				}

				// save POI in ResourceManager

				String resourceUrl = ResourceManagerHelper.LocalResource.route_start_from_location.toString();

				ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(getActivity());

				ResourceRequest resourceRequest = new ResourceRequest(Resource.ResourceType.LOCATION, resourceUrl);

				// The location is serialized into the resource manager under a fixed local key;
				// RouteActivity receives only that key and has to read the location back through
				// it.
				resourceManager.set(getActivity(), resourceRequest, ProtoUtils.toByteArrayOutputStream(mLocation));

				// craft intent for menu go to route, with uri I previously used for
				// saving POI in resourceManager, so that I won't access directly to POI,
				// but will get it's reference through uri

				Intent routeIntent = RouteActivity.buildIntent(getActivity(), resourceUrl);

				startActivity(routeIntent);
			}
		});
	}

	/**
	 * Builds one small button per other category; clicking one searches for POIs of that category
	 * inside the map bounds and, on success, replaces this screen with the map.
	 */
	private void updateProximityServices(View view, Location location) {
		Log.v(TAG, "updateProximityServices");

		final List<CategoryProtos.Category> otherCategoriesList = location.getOtherCategoriesList();

		// init layout
		final LinearLayout proximityServicesLayout = (LinearLayout) view.findViewById(R.id.layout_proximity_services);
		final LinearLayout proximityServicesLayoutContent = (LinearLayout) view.findViewById(R.id.layout_proximity_services_content);
		// Clearing first means a rerun rebuilds the buttons instead of adding duplicates, unlike
		// the other update methods.
		proximityServicesLayoutContent.removeAllViews();

		// show layout if there are proximity service categories
		proximityServicesLayout.setVisibility(otherCategoriesList.isEmpty() ? View.GONE : View.VISIBLE);

		// retrieve categories
		for (final CategoryProtos.Category category : otherCategoriesList) {

			// create the associated button
			SimpleClickableBlock extraAppButton = new SimpleClickableBlock(getActivity(), getActivity().getLayoutInflater(), category.getName(),
					category.getSmallImage(), LayoutStyle.SMALL, new OnClickListener() {
						// The progress dialog is kept in mDialog so the search callbacks can
						// dismiss it.
						public void onClick(View v) {
							// on click : start POI search request near position
							mDialog = DialogFactory.buildProgressDialog(getActivity(), getActivity().getString(R.string.loading_poi_title),
							    getString(R.string.loading_poi), new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									// TODO Cancel request
								}

							});

							Tag tag = new Tag(getActivity());
							tag.tagClick(ClickName.LOCATION_ADDRESS_PROXIMITY_SERVICES_CATEGORY, ATParams.clicType.action, category.getName());
							// The map bounds come from the hosting activity's intent under
							// LOCATION_MAP_GEO_BOUNDS, not from this fragment's arguments.
							MapGeoBounds mapGeoBounds = (MapGeoBounds) getActivity().getIntent().getSerializableExtra(
							    IntentKey.LOCATION_MAP_GEO_BOUNDS.toString());
							PoiSearchHelper poiSearchHelper = new PoiSearchHelper(getActivity(), mResourceManager,
							    new OnResource<LocationResponseProtos.LocationResponse>() {

								    @Override
								    public void onNewResource(String key, ResourceRequest rr, LocationResponseProtos.LocationResponse locationResponse) {
									    // The response is saved before the activity check, so it
									    // is stored even if the fragment has already left its
									    // activity.
									    DialogFix.dismiss(mDialog);
									    saveLocationResponse(locationResponse);
									    Activity activity = getActivity();
									    if (activity == null) {
										    Log.d(TAG, "The activity is null");
										    return;
									    }
									    LocalMenuState.Data data = new LocalMenuState.Data();
									    // Records the chosen category, its rubric ids and its ids
									    // as the local menu state before the map screen is
									    // started.
									    data.setFromCategory(null, null, category.getName(), category.getRubricIds(), category.getId(), category.getThematicId());
									    LocalMenuState.set(activity, data);

									    TagUtils.sendTagPageResponseLasagnesCarte(activity.getApplicationContext(), locationResponse);

									    // The host gets RESULT_CANCELED and finishes right after
									    // starting the map screen.
									    activity.setResult(Activity.RESULT_CANCELED);
									    activity.startActivity(MapActivity.getIntentPoiFromLocationProximityServices(getActivity()));
									    activity.finish();
								    }

								    @Override
								    public void onResourceError(String key, ResourceRequest rr, Exception e) {
									    // The dialog is dismissed before the activity check, so it
									    // is closed even when the error itself can no longer be
									    // shown.
									    DialogFix.dismiss(mDialog);

									    Activity activity = getActivity();
									    if (activity == null) {
										    Log.d(TAG, "The activity is null");
										    return;
									    }

									    AppError.show(getActivity(), R.string.error_request_proximity_services, e);

								    }

							    });
							// search by category ids
							poiSearchHelper.retrievePoisForBoundsByRubricIds(mapGeoBounds, category.getRubricIds());
						}
					});

			// and add it to button's layout
			proximityServicesLayoutContent.addView(extraAppButton.getView());
		}
	}

	/**
	 * Stores the search response under the pois_location_response local key.
	 */
	private void saveLocationResponse(LocationResponseProtos.LocationResponse locationResponse) {
		String resourceUrl = ResourceManagerHelper.LocalResource.pois_location_response.toString();

		ResourceRequest resourceRequest = new ResourceRequest(Resource.ResourceType.LOCATION_RESPONSE, resourceUrl);

		mResourceManager.set(getActivity(), resourceRequest, ProtoUtils.toByteArrayOutputStream(locationResponse));
	}

	/**
	 * Holds the dialog from the most recent category click; each callback dismisses whatever
	 * dialog this field holds when it runs.
	 */
	protected Dialog mDialog;

	/**
	 * Sends a new request to the calvevel back-end to retrieve more information on the current POI (mLocation)
	 */
	public void startCompleteLocationRequest() {

		Log.v(TAG, "startCompleteLocationRequest");

		// A second call, from onViewCreated or from the owner, returns here.
		if (mHasRequestedFullLocation) {
			return;
		}

		mHasRequestedFullLocation = true;
		// Only POI types are fetched. For address types the flag is still set but nothing is sent,
		// so mLocation stays as passed in.
		if (mLocation.getType() == Type.POI) {
			PoiByIdRequestProtos.PoiByIdRequest.Builder poisByIdRequest = PoiByIdRequestProtos.PoiByIdRequest.newBuilder();
			poisByIdRequest.setIdentifier(mLocation.getUid());
			poisByIdRequest.setTagid(SpdTagId.SPD_DETAIL_GEOENTITY.toString());

			// The app id from the local menu state is added only when one is set.
			String currentRequestedApplication = LocalMenuState.get(getActivity()).mAppId;
			if (currentRequestedApplication != null) {
				poisByIdRequest.setAppId(currentRequestedApplication);
			}

			ByteArrayOutputStream byteArrayToSend = ProtoUtils.toByteArrayOutputStream(poisByIdRequest);
			// The request carries the serialized PoiByIdRequest to the poi-by-id URL from the
			// platform config.
			ResourceRequest resourceRequest = new ResourceRequest(Resource.ResourceType.LOCATION_RESPONSE, PlatformConfig.getInstance(getActivity())
			    .getUrlPoiById(), byteArrayToSend);

			mResourceManager.getByCallback(getActivity(), resourceRequest, new OnResource<LocationResponseProtos.LocationResponse>() {

				@Override
				public void onNewResource(String path, ResourceRequest resourceRequest, LocationResponseProtos.LocationResponse locationResponse) {
					// Every check on the response, and on the fragment's state, is done in
					// handleCompleteLocationReponse.
					handleCompleteLocationReponse(locationResponse);
				}

				@Override
				public void onResourceError(String path, ResourceRequest resourceRequest, Exception t) {
					Activity activity = getActivity();
					if (activity == null) {
						Log.d(TAG, "The activity is null");
						return;
					}
					
					AppError.show(getActivity(), R.string.error_get_complete_location, t);
				}

			});
		}
	}

	/**
	 * A response is dropped, leaving mLocation partial, when the fragment is detached, has no
	 * activity, the response holds other than exactly one location, or that location's uid
	 * differs; a response with 0 or 2 locations is only logged.
	 */
	private void handleCompleteLocationReponse(LocationResponseProtos.LocationResponse locationResponse) {

		if (isDetached()) {
			Log.d(TAG, "The fragment is detached");
			return;
		}
		
		Activity activity = getActivity();
		if (activity == null) {
			Log.d(TAG, "The activity is null");
			return;
		}

		// check location response
		if (locationResponse.getLocationsCount() != 1) {
			Log.e(TAG, "The locationResponse should contain one and only one location:" + locationResponse);
			return;
		}

		// update displayed information
		Location fullLocation = locationResponse.getLocations(0);
		if (!fullLocation.getUid().equals(mLocation.getUid())) {
			Log.e(TAG, "The locationResponse's location does not correspond to the current location:" + locationResponse);
			return;
		}

		// From here on every method and listener that reads mLocation uses the full record.
		mLocation = fullLocation;
		Log.d(TAG, mLocation.toString());
		View view = getView();
		// The view can be gone while the fragment is still attached; the page tag is still sent in
		// that case.
		if (view != null) {
			updateLayout(view);
		}

		// Reached only for POI locations, since only they are requested; this is their page tag.
		sendPageTag(mLocation);
	}

	private void sendPageTag(LocationProtos.Location location) {
		Log.v(TAG, "sendPageTag");

		Tag tag = new Tag(getActivity());

		// The current location is attached to the FichePoi page tag.
		tag.tagPage(getActivity(), PageName.FichePoi, Level2.three, location, "", null, null);
	}

}
