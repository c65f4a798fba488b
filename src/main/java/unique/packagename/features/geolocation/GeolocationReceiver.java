/*
 * Receives location fixes delivered as broadcasts and passes each one to the registered listeners.
 * It also holds the static helpers that build location chat messages. buildLocationJson turns
 * markers into a JSON array of per-marker objects followed by a zoom object, and toLocationMessage
 * Base64-encodes such an array inside a fixed text wrapper.
 */
package unique.packagename.features.geolocation;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;

import com.jalvatra.logging.Logger;

public final class GeolocationReceiver extends BroadcastReceiver {
	/**
	 * Action that the constructor registers this receiver for.
	 */
	private final String action = "unique.packagename.geolocation.LocationReceived";

	private Criteria criteria;
	public CopyOnWriteArrayList<String> locationKeys;

	PendingIntent pendingIntent;

	public Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			return false;
		}
	});

	/**
	 * Looked up once per instance from the application context.
	 */
	LocationManager locationManager = (LocationManager) VippieApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);

	public LinkedList<SearchResultsListener> listeners;

	/**
	 * Each new instance registers itself with the application context, so every instance receives
	 * this action until it is unregistered; listeners and keys start empty.
	 */
	public GeolocationReceiver() {
		listeners = new LinkedList<SearchResultsListener>();
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		locationKeys = new CopyOnWriteArrayList<String>();
		VippieApplication.getAppContext().registerReceiver(this, new IntentFilter(action));
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final Bundle extras = intent.getExtras();
		// The fix is read from the LocationManager.KEY_LOCATION_CHANGED extra; broadcasts without
		// extras or without a location are ignored.
		final Location loc = extras == null ? null : (Location) extras.get(LocationManager.KEY_LOCATION_CHANGED);
		if (loc == null) {
			return;
		}
		// Removing before sending leaves at most one pending message 0 after each fix.
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
		new StringBuilder("Geolocation onLocationReceived:").append(loc);
		Logger.debug();
		if (listeners != null) {
			// Listeners are called in list order on the receiver's thread, which is the main
			// thread for a receiver registered without a handler.
			for (final SearchResultsListener listener : listeners) {
				listener.onLocationUpdate(loc);
			}
		}
	}

	public static String toLocationMessage(JSONArray locationJsonArray) throws UnsupportedEncodingException {
		// Encodes the UTF-8 bytes of the JSON text with NO_WRAP, so the Base64 stays on one line
		// inside the ~[LOC J:'...'] wrapper.
		String encoded = Base64.encodeToString(locationJsonArray.toString().getBytes("UTF-8"), Base64.NO_WRAP);

		String result = "~[LOC J:'" + encoded + "']";

		return result;
	}

	public static JSONArray buildLocationJson(List<LocationMarker> markers, float currentZoom, String currentBuffer, String avatarAddress, String displayName) {

		JSONArray jsonArray = new JSONArray();
		try {
			// Each marker adds keys la, lo and d, plus u, n and a with the same values on every
			// entry. The {"z": zoom} object always comes last, so an empty marker list still
			// yields a one-element array.
			for (LocationMarker locationMarker : markers) {
				JSONObject locationJson = new JSONObject();
				locationJson.put("la", locationMarker.latitude);
				locationJson.put("lo", locationMarker.longitude);
				locationJson.put("d", locationMarker.title);
				locationJson.put("u", avatarAddress);
				locationJson.put("n", currentBuffer);
				locationJson.put("a", displayName);
				jsonArray.put(locationJson);
			}

			JSONObject zoom = new JSONObject();
			zoom.put("z", currentZoom);
			jsonArray.put(zoom);

		} catch (JSONException e) {
			Logger.error("Error when creatin JSONArray from location markers", e);
			return null;
		}

		new StringBuilder("LocationMessage in JSON FORAMT = ").append(jsonArray.toString());
		Logger.debug();

		return jsonArray;
	}
}
