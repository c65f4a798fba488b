/*
 * Shows a Google map in which the user views, searches for or picks locations, and returns the
 * chosen ones to the caller in a result intent. onCreate builds the Places client, checks for Play
 * services and wires the views, and the map itself arrives later in onMapReady. onMapReady draws
 * any received markers and, when the "intent_markers" extra is true, turns on click placement,
 * title editing and marker-to-list linking. Searches and nearby lookups go through the handler: a
 * fetch message starts FetchPlacesTask with this activity as callback, and onPlacesFetched posts
 * the results back to draw markers and fill the list. Placing a pick marker clears the map and the
 * selection first, so only one pick marker exists at a time.
 */
package unique.packagename.features.geolocation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.jalvatra.util.Logger;

import unique.packagename.BaseActivity;
import unique.packagename.VippieApplication;
import unique.packagename.registration.CancelGpsClickListener;
import unique.packagename.registration.EnableGpsClickListener;

/**
 * The activity is its own listener for Places client connection events, map clicks, my-location
 * changes, map readiness, search results and places results.
 */
public class MapActivity extends BaseActivity implements
		ConnectionCallbacks, OnConnectionFailedListener, OnMapClickListener,
		OnMyLocationChangeListener, OnMapReadyCallback, SearchResultsListener,
		PlacesCallback {

	/**
	 * Assigned in onMapReady and null until then; onOptionsItemSelected checks for that case.
	 */
	protected GoogleMap map;
	/**
	 * Read from the "intent_markers" extra in both onCreate and onMapReady. True means the user
	 * picks locations to send, which enables marker placement and the send item; false means the
	 * map is view-only.
	 */
	boolean showMarkers = false;
	/**
	 * Created only when received markers are drawn in onMapReady; restoreSavedZoom centres on its
	 * first element.
	 */
	protected LinkedList<Marker> markers;
	protected RelativeLayout mapLayout;
	protected Fragment mapFragment;
	protected View sendSection;

	/**
	 * Taken from the application's features in onCreate; the activity adds itself as a listener in
	 * onMapReady and removes itself in onDestroy.
	 */
	private GeolocationReceiver geolocationReceiver;
	private ImageView centerFab;

	ListView nearbyList;
	PlacesAdapter nearbyAdapter;
	LinearLayout mapTypeOptions;
	/**
	 * Maps each marker the user has touched to its selected flag. The send action exports every
	 * key, whatever its flag.
	 */
	ButtonToggleMap<Marker, Boolean> selectedMarkers;
	AutoCompleteTextView searchView;
	AddressAdapter placeAdapter;
	GoogleApiClient googleApiClient;
	EditMarkerTitleFragment editTitleFragment;
	/**
	 * Holds the formatted address of the last chosen suggestion, so that field text equal to it
	 * does not start another fetch in afterTextChanged.
	 */
	String lastSearchText;
	FragmentManager fragmentManager;
	MenuItem sendMenuItem;

	private AlertDialog gpsDialog = null;

	/**
	 * Format arguments are latitude, longitude and key, with a fixed 2000 m radius; latitude 52.1
	 * and longitude 21.0 give "location=52.1,21.0".
	 */
	private final static String PLACES_API = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=%1$s,%2$s&radius=2000&sensor=true&key=%3$s";
	private final static String PLACES_API_KEY = "YOUR_PLACES_API_KEY";
	/**
	 * Handler message codes: 0 drops a marker after the my-location animation, 1 fetches places
	 * for a keyword, and 2 draws fetched results.
	 */
	private final static int MSG_FETCH_LOCATIONS = 1;
	private final static int MSG_RELOAD_LOCATION_MAP = 0;
	private final static int MSF_LOCATIONS_RESULT = 2;

	/**
	 * Built as a field of the activity, so it runs on the main thread; this lets delayed or
	 * debounced requests and background results touch the map and the list. Returning true marks
	 * each message as handled.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public final boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RELOAD_LOCATION_MAP:
				if (showMarkers) {
					// A marker is dropped at the user's position only in pick mode.
					placeMarkerAt((LatLng) msg.obj);
				}
				break;
			case MSG_FETCH_LOCATIONS:
				map.clear();
				PlacesWebApi placesWebApi = new PlacesWebApi();
				String searchString = msg.obj.toString();
				// The keyword search is centred on the current camera target, so results come from
				// the area being viewed.
				LatLng cameraCenter = map.getCameraPosition().target;
				placesWebApi.callback = MapActivity.this;
				// The keyword is URI-encoded before it is appended, so "pizza place" is sent as
				// "pizza%20place".
				String placesApiUrl = String.format(PLACES_API, cameraCenter.latitude, cameraCenter.longitude, PLACES_API_KEY)+"&keyword="+Uri.encode(searchString);
				new FetchPlacesTask(placesApiUrl, placesWebApi.callback).execute();
				break;
			case MSF_LOCATIONS_RESULT:
				for (PlaceResult place : ((List<PlaceResult>)msg.obj)) {
					LatLng loc = place.location;
					// Each result gets a place marker tagged with its PlaceResult; onMarkerClick
					// uses the tag to find the matching list row.
					Marker marker = map.addMarker(new MarkerOptions().position(loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_place)));
					marker.setTag(place);
					marker.showInfoWindow();
				}
				// A new adapter replaces the old one on every result, so the list shows only the
				// latest fetch.
				nearbyAdapter = new PlacesAdapter(MapActivity.this, (List<PlaceResult>) msg.obj);
				nearbyList.setAdapter(nearbyAdapter);
				nearbyAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

			return true;
		}

	});

	/**
	 * Joins all address lines of the given address, separated by commas.
	 */
	static String formatAddressLines(Address address) {
		// getMaxAddressLineIndex is the index of the last line: each earlier line is followed by
		// ", " and the last one is appended alone. Lines "1 Main St" and "Springfield" (max index
		// 1) give "1 Main St, Springfield".
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
			builder.append(address.getAddressLine(i) + ", ");
		}
		return builder.append(address.getAddressLine(address.getMaxAddressLineIndex())).toString();
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		showMarkers = getIntent().getExtras().getBoolean("intent_markers", false);
		setContentView(R.layout.map_activity);

		// Set to false when Play services are unavailable; in that case no views are wired, and
		// cancelling the error dialog finishes the activity.
		boolean createActivity = true;
		// Connected in onStart and disconnected in onStop; fetchPlaceDetailsAndFinish needs it
		// connected to look up place details.
		googleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Places.GEO_DATA_API)
				.addApi(Places.PLACE_DETECTION_API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (code != com.google.android.gms.common.ConnectionResult.SUCCESS) {
			Logger.error();
			GooglePlayServicesUtil.getErrorDialog(code, this, 1 /* requestCode*/, new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					finish();
				}
			}).show();

			createActivity = false;
		}

		if (createActivity) {
			selectedMarkers = new ButtonToggleMap<Marker, Boolean>(this);

			fragmentManager = getSupportFragmentManager();
			geolocationReceiver = VippieApplication.getFeatures().getGeolocationReceiver();

			editTitleFragment = (EditMarkerTitleFragment) fragmentManager.findFragmentById(R.id.map_editTitle);
			FragmentTransaction t = fragmentManager.beginTransaction();
			t.show(editTitleFragment);
			t.commit();			
			mapFragment = fragmentManager.findFragmentById(R.id.map);

			SupportMapFragment frag = (SupportMapFragment) mapFragment;
			// The map is delivered later to onMapReady; all setup that needs the map happens
			// there.
			frag.getMapAsync(this);

			searchView = (AutoCompleteTextView)findViewById(R.id.map_activity_autocomplete_tv);

			placeAdapter = new AddressAdapter(this, this);
			searchView.setAdapter(placeAdapter);
			// The suggestion dropdown opens only after six characters, while afterTextChanged
			// already starts fetching at three.
			searchView.setThreshold(6);
			sendSection = findViewById(R.id.send_section);
			mapLayout = (RelativeLayout) findViewById(R.id.map_layout);
			centerFab = (ImageView) findViewById(R.id.center_map_fab);
			if (centerFab != null) {
				centerFab.setOnClickListener(new View.OnClickListener() {

					@Override
					public final void onClick (View v) {

						// getMyLocation stays null until the location layer has a fix, and in that
						// case the button does nothing; otherwise it zooms to level 15.
						Location firstLocation = map.getMyLocation();
						if (firstLocation != null) {
							CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(firstLocation.getLatitude(), firstLocation.getLongitude()), 15);
							map.animateCamera(cu);
						}
					}

				});
			}

			mapTypeOptions = (LinearLayout) findViewById(R.id.map_type_options);
			nearbyList = (ListView) findViewById(R.id.map_nearby_locations);
			nearbyList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public final void onItemClick (AdapterView<?> parent, View view, int position, long id) {

					// Tapping a nearby result drops a marker at it, then fetches the place's
					// details and finishes with that single marker.
					PlaceResult place = nearbyAdapter.getPlace(position);
					LatLng placeLocation = place.location;
					Marker marker = addSearchMarker(placeLocation);
					LinkedList<LocationMarker> locationMarkers = new LinkedList<LocationMarker>();
					locationMarkers.add(new LocationMarker(marker));
					fetchPlaceDetailsAndFinish(place, locationMarkers);
				}
			});
			TextView mapTypeNormal;
			TextView mapTypeTerrain;
			TextView mapTypeSatellite;

			// Each map-type label is optional in the layout; tapping one sets the type and hides
			// the options panel.
			mapTypeNormal = (TextView) findViewById(R.id.map_menu_normal);
			if(mapTypeNormal != null){
				mapTypeNormal.setOnClickListener(new View.OnClickListener() {


					@Override
					public final void onClick (View view) {

						map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

						mapTypeOptions.setVisibility(View.GONE);
					}
				});		
			}	


			mapTypeTerrain = (TextView) findViewById(R.id.map_menu_terrain);
			if(mapTypeTerrain != null){
				mapTypeTerrain.setOnClickListener(new View.OnClickListener() {

					@Override
					public final void onClick (View view) {

						map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

						mapTypeOptions.setVisibility(View.GONE);
					}
				});
			}

			mapTypeSatellite = (TextView) findViewById(R.id.map_menu_satellite);
			if(mapTypeSatellite != null){
				mapTypeSatellite.setOnClickListener(new View.OnClickListener() {

					@Override
					public final void onClick (View view) {

						map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

						mapTypeOptions.setVisibility(View.GONE);
					}

				});
			}

			hideSearchKeyboard();
			ImageButton searchButton = (ImageButton) findViewById(R.id.map_acitivty_search_btn);

			if (searchButton != null) {
				searchButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any pending fetch, including a debounced one from typing, is dropped
						// first so that only one search runs; a delay of 0 runs it on the next
						// pass of the message loop.
						handler.removeMessages(MSG_FETCH_LOCATIONS);
						// The message carries the live Editable, and the handler calls toString
						// only when it runs, so the search uses the field's text at that moment.
						Message msgleandNotifier = handler.obtainMessage(MSG_FETCH_LOCATIONS, searchView.getText());
						handler.sendMessageDelayed(msgleandNotifier, 0);
					}
				});
			}

			ImageButton myMapLocationButton = (ImageButton) findViewById(R.id.map_activity_mymapLocationButton);
			if (myMapLocationButton != null) {
				myMapLocationButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public final void onClick (View view) {

						hideSearchKeyboard();
						// onMyLocationChange unregisters itself after the first fix, so this
						// registers it again; each press gives one recentre.
						map.setOnMyLocationChangeListener(MapActivity.this);	
						map.setMyLocationEnabled(true);
					}

				});
			}

			searchView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public final void onItemClick (AdapterView<?> parent, View view, int position, long id) {

					hideSearchKeyboard();

					// Dropdown positions index directly into the adapter's address list.
					final Address address = placeAdapter.addresses.get(position);
					lastSearchText = placeAdapter.formatAddress(position);

					final LatLng addressLatLng = new LatLng(address.getLatitude(), address.getLongitude());
					CameraPosition cameraPosition = new CameraPosition
							.Builder().target(addressLatLng).zoom(15).build();
					searchView.clearFocus();

					// The marker is placed only when the camera animation finishes; a cancelled
					// animation places nothing.
					map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), new CancelableCallback() {

						@Override
						public void onFinish() {
							placeMarkerAt(addressLatLng);
						}

						@Override
						public void onCancel() {
							// nothing
						}
					});

					searchView.dismissDropDown();		
				}
			});

			searchView.addTextChangedListener(new TextWatcher() {

				@Override
				public final void onTextChanged (CharSequence s, int start, int before, int count) {
				}

				@Override
				public final void beforeTextChanged (CharSequence s, int start, int count, int after) {
				}

				@Override
				public final void afterTextChanged (Editable s) {

					Logger.debug();
					// At least three characters are needed: "ab" clears the suggestions, while
					// "abc" schedules a fetch 700 ms later.
					if (s.length() > 2 && !s.toString().equals(lastSearchText)) {
						// debounce the search while the user is typing
						handler.removeMessages(MSG_FETCH_LOCATIONS);
						Message msgleandNotifier = handler.obtainMessage(MSG_FETCH_LOCATIONS, s);
						handler.sendMessageDelayed(msgleandNotifier, 700);
					}
					else {
						// Reached for short text or text equal to the last chosen suggestion: the
						// dropdown closes and its suggestions are cleared.
						searchView.dismissDropDown();
						placeAdapter.clear();
					}
				}
			});
		}
	}

	@Override
	protected void onPostCreate (Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked. The dialog is kept in gpsDialog so that onPause can
		// cancel it.
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!gpsEnabled) {
			gpsDialog = new AlertDialog.Builder(this)
			.setMessage(getString(R.string.map_gps_disabled))
			.setPositiveButton(getString(R.string.map_gps_enable), new EnableGpsClickListener(this))
			.setNegativeButton(getString(R.string.button_cancel), new CancelGpsClickListener())
			.show();
		}
	}

	final void hideSearchKeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses searchView's window token, so it must run after searchView is assigned in onCreate.
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
	}

	@Override
	public final String getScreenTitle() {
		return getString(R.string.map_activity_title);
	}

	/**
	 * Called only from onMapReady after the received markers are added. It centres on the first
	 * marker at the zoom stored under "intent_zoom", the same key finishWithResult writes.
	 */
	protected void restoreSavedZoom() {

		Bundle extras = getIntent().getExtras();
		if (extras.containsKey("intent_zoom")) {
			float zoom = extras.getFloat("intent_zoom");
			final Marker selectedMarker = markers.get(0);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedMarker.getPosition(), zoom));
		}
	}

	private BitmapDescriptor createLocationIcon () {

		// The drawable is scaled to 50x65 px without filtering, and a new bitmap is created on
		// every call.
		Bitmap locationImage = ((BitmapDrawable) getResources().getDrawable(R.drawable.location)).getBitmap();
		int width = 50;
		int height = 65;
		Bitmap smallMarker = Bitmap.createScaledBitmap(locationImage, width, height, false);

		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(smallMarker);
		return bitmapDescriptor;
	}

	/**
	 * Returns RESULT_OK with the marker list under "intent_markers" and the current camera zoom
	 * under "intent_zoom". The name, URL and vicinity of the place are added only when a place
	 * result is given.
	 */
	final void finishWithResult(LinkedList<LocationMarker> LocationMarkers, PlaceResult result) {
		Intent i = new Intent();
		i.putExtra("intent_markers", LocationMarkers);
		i.putExtra("intent_zoom", map.getCameraPosition().zoom);
		if (result != null) {
			i.putExtra("intent_place_name", result.name);
			i.putExtra("intent_place_url", result.url);
			i.putExtra("intent_place_address", result.vicinity);
		}
		setResult(Activity.RESULT_OK, i);
		new StringBuilder("xxxA maps zoom on finish=").append(map.getCameraPosition().zoom);
		Logger.debug();
		finish();
	}

	private void fetchPlaceDetailsAndFinish(final PlaceResult place, final LinkedList<LocationMarker> locationMarkers) {
		// The activity finishes on both success and failure, so a picked place is always returned;
		// its url is filled in only when details arrive with a website.
		Places.GeoDataApi.getPlaceById(googleApiClient, place.placeId).setResultCallback(new ResultCallback<PlaceBuffer>() {

			@Override
			public final void onResult(@NonNull PlaceBuffer places) {
				if (places.getStatus().isSuccess() && places.getCount() > 0) {
					Place foundPlace = places.get(0);
					if (foundPlace.getWebsiteUri() != null) {
						place.url = foundPlace.getWebsiteUri().toString();
					}
					new StringBuilder("MapActivity Place found: ").append(foundPlace.getName());
					Logger.info();
				}
				else {
					Logger.error();
				}
				finishWithResult(locationMarkers, place);
				// The PlaceBuffer is released once the result has been built from it.
				places.release();
			}
		});
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		// The built-in button is turned off; the layout's own my-location and centre buttons take
		// its place.
		map.getUiSettings().setMyLocationButtonEnabled(false);

		Bundle extras = getIntent().getExtras();
		showMarkers = getIntent().getExtras().getBoolean("intent_markers", false);
		// onCreateOptionsMenu also hides the send item, which covers either order of menu creation
		// and map readiness.
		if (!showMarkers) {
			// hide the send button
			if (sendMenuItem != null) {
				sendMenuItem.setVisible(false);
			}
		}
		else {
			// In pick mode, the first location fix recentres the map and then drops a marker
			// through the handler.
			map.setOnMyLocationChangeListener(this);	
		}
		map.setMyLocationEnabled(true);

		if (extras.containsKey("intent_received_markers")) {
			for (LocationMarker locationMarker : (List<LocationMarker>)extras.get("intent_received_markers")) {

				// An empty received title becomes a single space before it is set on the marker.
				String title = TextUtils.isEmpty(locationMarker.title) ? " " : locationMarker.title;
				Marker receivedMarker = map.addMarker(new MarkerOptions().title(title).icon(createLocationIcon()).position(new LatLng(locationMarker.latitude, locationMarker.longitude)));		

				// lookup address from geocoder
				startGeocodeTask(receivedMarker);

				if (markers == null) {
					markers = new LinkedList<Marker>();
				}
				markers.add(receivedMarker);
			}

			// Runs only when received markers exist, so the markers list is non-empty here.
			restoreSavedZoom();
		}

		// Registers for geolocation updates; onDestroy removes the registration.
		if (geolocationReceiver.listeners != null) {
			geolocationReceiver.listeners.add(this);
		}

		if (showMarkers) {
			// A long press and a tap both clear the selection and move the single pick marker to
			// the touched point.
			map.setOnMapLongClickListener(new OnMapLongClickListener() {

				@Override
				public final void onMapLongClick (LatLng location) {
					deselectAndPlaceMarker(location);
				}
			});
			
			map.setOnMyLocationChangeListener(this);
			map.setOnMapClickListener(this);
			map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

				@Override
				public final void onInfoWindowClick (final Marker titledMarker) {

					if (selectedMarkers == null) {
						Logger.error();
						selectedMarkers = new ButtonToggleMap<Marker, Boolean>(MapActivity.this);
					}
					// Toggles the tapped marker's selected flag, then opens the title editor for
					// it.
					boolean selectedMarker = selectedMarkers.get(titledMarker);
					Logger.debug();
					selectedMarkers.put(titledMarker, !selectedMarker);
					editTitleFragment.showTitleFor(titledMarker);
					final LatLng markerLocation = titledMarker.getPosition();
					// shift the marker down so it stays visible above the title editor
					Projection p = map.getProjection();
					Point point = p.toScreenLocation(markerLocation);
					int offsetY = getResources().getDimensionPixelSize(R.dimen.map_top_margin_for_marker_in_edit_mode);
					// Moving the target point up by offsetY pixels and centring the camera there
					// leaves the marker offsetY pixels below the centre: a marker at screen y 800
					// with a 200 px offset gives a target at y 600.
					point.y -= offsetY;
					final LatLng locationOnScreen = p.fromScreenLocation(point);

					// If the camera is already on that exact point no animation runs, so the
					// keyboard is shown straight away.
					if (locationOnScreen.equals(map.getCameraPosition().target)) {
						editTitleFragment.showKeyboard();
						return;
					}

					map.animateCamera(CameraUpdateFactory.newLatLng(locationOnScreen), new GoogleMap.CancelableCallback() {

						@Override
						public void onFinish() {
							editTitleFragment.showKeyboard();
						}

						@Override
						public void onCancel() {
						}
					});

				}
			});

			map.setOnMarkerClickListener(new OnMarkerClickListener() {

				@Override
				public final boolean onMarkerClick (Marker marker) {

					// A marker click selects the marker and opens its title editor. A place marker
					// scrolls the nearby list to its row, and any other marker is reverse-geocoded
					// if it has no snippet yet.
					editTitleFragment.showTitleFor(marker);
					selectedMarkers.put(marker, true);

					if (marker.getTag() != null) {
						final PlaceResult place = (PlaceResult)marker.getTag();
						nearbyList.setVisibility(View.VISIBLE);
						PlacesAdapter adapter = nearbyAdapter;
						int index = -1;
						// Compares with equals and keeps the last matching position.
						for (int i = 0; i < adapter.places.size(); i++) {
							if (adapter.places.get(i).equals(place)) {
								index = i;
							}
						}
						nearbyList.smoothScrollToPosition(index);
					}
					else if (TextUtils.isEmpty(marker.getSnippet())) {
						startGeocodeTask(marker);
					}

					// Returning false keeps the map's default click behaviour of opening the info
					// window and moving the camera to the marker.
					return false;
				}
			});
		}
	}

	/**
	 * Looks up addresses for the marker's position on a background thread; AddressLookupTask then
	 * sets the snippet on the main thread.
	 */
	protected final void startGeocodeTask(Marker marker) {

		AddressLookupTask addressLookupTask = new AddressLookupTask();
		addressLookupTask.marker = marker;
		addressLookupTask.location = marker.getPosition();
		addressLookupTask.execute();
	}

	@Override
	protected void onPause() {

		super.onPause();
		if (gpsDialog != null) {
			// Cancelling the GPS dialog when paused keeps it from outliving the visible screen.
			gpsDialog.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		// geolocationReceiver stays null when the Play services check failed in onCreate, hence
		// the checks.
		if (geolocationReceiver != null && geolocationReceiver.listeners != null) {
			geolocationReceiver.listeners.remove(this);
		}
		super.onDestroy();
	}

	@Override
	public void onMapClick (LatLng latLng) {
		deselectAndPlaceMarker(latLng);
	}

	private void deselectAndPlaceMarker(LatLng latLng) {
		// Every selected marker is flagged unselected and its info window hidden before the new
		// marker is placed.
		for (Marker selectedMarker : selectedMarkers.keySet()) {
			if (selectedMarkers.get(selectedMarker)) {
				selectedMarkers.put(selectedMarker, false);
				selectedMarker.hideInfoWindow();
			}
		}

		placeMarkerAt(latLng);
	}

	private Marker placeMarkerAt(LatLng latLng) {

		// The title of the marker open in the editor carries over to the new marker, so moving the
		// pick keeps what the user typed.
		String title = editTitleFragment.marker == null ? "" : editTitleFragment.marker.getTitle();		 
		// Clearing the map and the selection leaves exactly one selected marker, the new one.
		map.clear();
		selectedMarkers.clear();

		Marker marker = addSearchMarker(latLng);
		marker.setTitle(title);
		selectedMarkers.put(marker, true);
		hideSearchKeyboard();
		return marker;
	}

	final Marker addSearchMarker (LatLng latLng) {

		// Adds a single marker at latLng, starts a nearby-places fetch around it with no keyword,
		// reverse-geocodes it and opens its info window.
		map.clear();

		Bitmap locationImage = ((BitmapDrawable) getResources().getDrawable(R.drawable.location)).getBitmap();
		int width = 50;
		int height = 65;
		Bitmap smallMarker = Bitmap.createScaledBitmap(locationImage, width, height, false);

		Marker marker = map.addMarker(new MarkerOptions().position(latLng).icon(createLocationIcon()));

		PlacesWebApi placesWebApi = new PlacesWebApi();
		LatLng cameraCenter = marker.getPosition();
		placesWebApi.callback = this;
		String placesApiUrl = String.format(PLACES_API, cameraCenter.latitude, cameraCenter.longitude, PLACES_API_KEY);
		new FetchPlacesTask(placesApiUrl, placesWebApi.callback).execute();

		startGeocodeTask(marker);
		marker.showInfoWindow();
		return marker;
	}

	final List<Address> getAddressesFromLocation (LatLng latLng) {

		// Asks the Geocoder for up to 5 addresses, and returns an empty list when the lookup
		// throws IOException.
		List<Address> matchedAddress = new ArrayList<Address>();
		try {
			Geocoder geocoder = new Geocoder(this);
			matchedAddress = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 5);

		}
		catch (IOException e) {
			Logger.debug("Error in taking address from location", e);
		}
		return matchedAddress;
	}

	@Override
	public void onMyLocationChange(Location myLocation) {

		final LatLng lng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
		// Animates to zoom 14 over 2000 ms. When the animation ends, the reload message is posted
		// 1000 ms later, which places a marker only in pick mode.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(lng, 14), 2000, new CancelableCallback() {
			@Override
			public void onFinish() {
				Message msgleandNotifier = Message.obtain(handler, MSG_RELOAD_LOCATION_MAP, lng);
				handler.sendMessageDelayed(msgleandNotifier, 1000);
			}

			@Override
			public void onCancel() {
				// nothing yet
			}
		});

		// The listener removes itself, so later fixes do not move the camera again.
		map.setOnMyLocationChangeListener(null);
	}

	public final void removeSelectedMarker(Marker marker) {
		// Drops the marker from the selection and then clears every marker from the map.
		selectedMarkers.remove(marker);
		map.clear();
	}

	@Override
	public void onConnected(Bundle bundle) {
		Logger.debug();
	}

	@Override
	public void onConnectionSuspended(int i) {
		Logger.debug();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Logger.debug();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connect and disconnect are paired with onStart and onStop, so the client is connected
		// only while the activity is visible.
		googleApiClient.connect();
	}

	@Override
	protected void onStop() {
		googleApiClient.disconnect();
		super.onStop();
	}

	/**
	 * Runs the Geocoder lookup in doInBackground, off the main thread, and sets the marker's
	 * snippet in onPostExecute on the main thread.
	 */
	private class AddressLookupTask extends AsyncTask<Void, Void, Void> {

		Marker marker;
		LatLng location;
		List<Address> nearbyAddresses;
		protected Void doInBackground (Void... params) {

			final LatLng locationInBackground = location;
			if (nearbyAddresses == null && getAddressesFromLocation(locationInBackground) != null) {
				nearbyAddresses = getAddressesFromLocation(locationInBackground);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			for (final Address address : nearbyAddresses) {
				if (address != null) {
					// A snippet is set only while the marker has none, so the first non-empty
					// first address line is the one kept.
					if (!TextUtils.isEmpty(address.getAddressLine(0)) && (TextUtils.isEmpty(marker.getSnippet()))) {
						marker.setSnippet(address.getAddressLine(0));
					}
				}
			}
		}
	}

	@Override
	public final void onLocationUpdate(Location location) {
		new StringBuilder("Your location is= ").append(location.toString());
		Logger.debug();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.maps, menu);
		sendMenuItem = menu.findItem(R.id.send_location);
		// The send item starts disabled, and in view-only mode it is also hidden.
		sendMenuItem.setEnabled(false);
		if (!showMarkers) {
			sendMenuItem.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.map_menu_normal:
			if (map != null) {
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
			break;
		case R.id.map_menu_terrain:
			if (map != null) {
				map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			}
			break;
		case R.id.map_menu_satellite:
			if (map != null) {
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			}
			break;

		case R.id.send_location:
			LocationMarker locMarker;
			LinkedList<LocationMarker> markers = new LinkedList<LocationMarker>();
			// Every marker key in selectedMarkers is sent whatever its flag; after a placement the
			// map holds only one key.
			for (Marker marker : selectedMarkers.keySet()) {
				locMarker = new LocationMarker(marker);
				markers.add(locMarker);
			}
			finishWithResult(markers, null);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onPlacesFetched(List<PlaceResult> query) {
		// Posting to the handler makes the marker drawing and list update run on the main thread,
		// whatever thread delivers the results.
		Message msg = new Message();
		msg.what = MSF_LOCATIONS_RESULT;
		msg.obj = query;
		handler.sendMessage(msg);
	}

}
