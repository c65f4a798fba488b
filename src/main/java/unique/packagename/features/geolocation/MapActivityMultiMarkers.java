/*
 * Shows on the map every location message exchanged with one contact or group. onCreate reads the
 * contact number and chat type from the intent and starts a loader whose id is the entry type's
 * ordinal, and onCreateLoader maps that id back to a messages or group-chat query. Each time a
 * cursor arrives, onLoadFinished removes the previous markers and adds one marker per row. Each
 * icon shows the sender's name, a relative time and an avatar, and each marker gets its own
 * reverse-geocode task. Finally the camera is moved to fit all markers.
 */
package unique.packagename.features.geolocation;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.jalvatra.contacts.Contact;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.events.EventsColumns;
import unique.packagename.events.GroupChatContract;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.data.LocationEventData;
import unique.packagename.events.entry.EntryProvider;
import unique.packagename.events.factory.EventFactories;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.util.StringUtils;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.PolicyOptionsChatFragment;
import unique.packagename.widget.PolicyOptionsChatFragment.ChatType;

public class MapActivityMultiMarkers extends MapActivity implements LoaderCallbacks<Cursor> {

	private String contactNumber;
	private PolicyOptionsChatFragment.ChatType chatType;

	/**
	 * Rebuilds every marker from scratch on each load, so a reloaded cursor does not leave
	 * duplicates. If no row yields a marker, markers stays null and zoomToMarkers leaves the
	 * camera alone.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		if (markers != null) {
			for (Marker oldMarker : markers) {
				oldMarker.remove();
			}
			markers = null;
		}

		Cursor c = cursor;
		c.toString();
		// Rows are read forward from the cursor's current position; columns 6 and 7 hold the type
		// and subtype that select the event factory.
		while (c.moveToNext()) {

			Object factory = EventFactories.getFactory(c.getInt(6), c.getInt(7));
			// A row with no matching factory is logged and gets no marker.
			if (factory == null) {
				Log.w("TAG", "Cannot found factory for type:" + c.getInt(6) + " and subtype:" + c.getInt(7));
				continue;
			}
			LocationEventData locationEventData = new LocationEventData(c);

			String address = locationEventData.getExtra("data4");
			// An empty address gives a title of a single space.
			if (StringUtils.isEmpty(address)) {

				address = " ";
			} else {
				address = locationEventData.getExtra("data4");
			}

			// an added marker
			final MarkerOptions options = new MarkerOptions().title(address);
			final GoogleMap googleMap = map;

			IconGenerator iconGenerator = new IconGenerator(this);
			Drawable drawable;
			// Activity.getDrawable(int) exists from Lollipop on; older versions go through
			// Resources.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				drawable = getDrawable(R.drawable.transparent_bg);
			} else {
				drawable = getResources().getDrawable(R.drawable.transparent_bg);
			}

			// The transparent background replaces the generator's default bubble, so the icon
			// shows only the inflated view.
			iconGenerator.setBackground(drawable);

			View view = getLayoutInflater().inflate(R.layout.map_marker, null);

			String displayName = locationEventData.displayName;
			Contact contactByNumber = ContactSourceHolder.contactSource.findContactByNumberOrCreate(displayName, false);

			final TextView titleView;
			final TextView addressView;

			String title = "";

			// Outgoing messages are labelled with the "me" string; incoming ones use the contact's
			// name when a contact is found, else the raw display name.
			if (!locationEventData.isIncoming()) {
				titleView = (TextView) view.findViewById(R.id.map_title);
				title = getString(R.string.message_me);
			} else {
				titleView = (TextView) view.findViewById(R.id.map_title);
				if (contactByNumber != null) {
					title = contactByNumber.name;
				} else {
					title = locationEventData.displayName;
				}
			}
			titleView.setText(title);

			addressView = (TextView) view.findViewById(R.id.map_address);
			// Relative time at minute resolution against the current clock, e.g. a message sent
			// five minutes ago reads "5 minutes ago".
			addressView.setText(DateUtils.getRelativeTimeSpanString(new Date(locationEventData.timestamp).getTime(),
																	Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS).toString());

			final ImageView avatarView = (ImageView) view.findViewById(R.id.map_marker_avatar);

			// Incoming rows use the contact's avatar, or a generated one for the display name if
			// there is no contact; outgoing rows use the user's own profile avatar.
			if (locationEventData.isIncoming()) {
				if (contactByNumber != null) {
					avatarView.setImageBitmap(AppImageLoader.getInstance().getAvatarBitmap(contactByNumber.getAvatar(), this,
																						   contactByNumber.name));
				} else {
					avatarView.setImageBitmap(AppImageLoader.getInstance().getAvatarBitmap(null, this, locationEventData.displayName));
				}
			} else {
				AvatarManager.getInstance();
				String avatarPath = AvatarManager.getMyProfileAvatarPath();
				avatarView.setImageBitmap(AppImageLoader.getInstance().getAvatarBitmap(avatarPath, this, getString(R.string.message_me)));
			}

			// The view must be set before makeIcon, which renders it into the bitmap.
			iconGenerator.setContentView(view);

			options.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
			// Extra data2 is used as latitude and data1 as longitude.
			options.position(new LatLng(locationEventData.getDoubleExtra("data2"),
										locationEventData.getDoubleExtra("data1")));

			final Marker addedMarker = googleMap.addMarker(options);
			startGeocodeTask(addedMarker);

			if (markers == null) {
				markers = new LinkedList<Marker>();
			}
			markers.add(addedMarker);
		}

		zoomToMarkers(markers);
	}

	/**
	 * With one marker the camera centres on it at zoom 10, since bounds around a single point
	 * would zoom in as far as possible; with more markers it frames them all; null or empty leaves
	 * the camera unchanged.
	 */
	private void zoomToMarkers(LinkedList<Marker> tmpMarkers) {

		if (tmpMarkers != null && tmpMarkers.size() == 1) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(tmpMarkers.get(0).getPosition(), 10));
		} else if (tmpMarkers != null && tmpMarkers.size() > 1) {
			final LatLngBounds.Builder builder = LatLngBounds.builder();
			for (int i = 0; i < tmpMarkers.size(); i++) {
				builder.include(tmpMarkers.get(i).getPosition());
			}
			// newLatLngBounds with a width and height needs the map view laid out, so the move
			// waits for a global layout pass; 300 is the padding in pixels around the bounds.
			mapLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {

					// While map is null the listener stays registered and tries again on later
					// layout passes; after the first move it removes itself.
					if (map != null) {
						map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), findViewById(R.id.map).getWidth(), findViewById(R.id.map)
								.getHeight(), 300));
						mapLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Left empty so no saved zoom is restored and zoomToMarkers alone positions the camera.
	 */
	@Override
	protected final void restoreSavedZoom() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contactNumber = getIntent().getStringExtra("contactnumber");
		chatType = (ChatType) getIntent().getExtras().get("chattype");
		chatType = (ChatType) getIntent().getSerializableExtra("chattype");
		@SuppressWarnings("deprecation")
		EntryProvider.Type type = chatType == ChatType.FREE_CHAT ? EntryProvider.Type.MESSAGE : EntryProvider.Type.GROUP_CHAT;
		// The entry type's ordinal is used as the loader id, and onCreateLoader turns it back into
		// the type.
		getSupportLoaderManager().initLoader(type.ordinal(), null, this);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		CursorLoader loader = null;
		// The id must be a valid ordinal of EntryProvider.Type, as onCreate passes.
		final EntryProvider.Type entryType = EntryProvider.Type.values()[id];
		switch (entryType) {
			case MESSAGE:
				// Both queries select rows for contactNumber with subtype 1, ordered by timestamp,
				// so markers are added oldest first.
				loader = new CursorLoader(this, MessagesContract.messagesUri, EventsColumns.eventsProjection, "number=? AND subtype in (1)", new String[] { contactNumber }, "timestamp");
				break;
			case GROUP_CHAT:
				loader = new CursorLoader(this, GroupChatContract.groupChatUri, EventsColumns.eventsProjection, "number=? AND subtype in (1)", new String[] { contactNumber }, "timestamp");
				break;
			// Any other entry type returns a null loader.
			default:
				break;
		}

		return loader;
	}
}
