/*
 * Fetches a URL with HTTP GET and parses a places search JSON response. fetchUrl blocks and is
 * called from FetchPlacesTask's background step. parsePlaces turns the response text into
 * PlaceResult objects and runs in onPostExecute.
 */
package unique.packagename.features.geolocation;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

import com.jalvatra.logging.Logger;

public final class PlacesWebApi {

	PlacesCallback callback;

	static String fetchUrl(final String requestUrl) {
		StringBuffer buffer = new StringBuffer(requestUrl);
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(buffer.toString());
		String response;
		try {
			HttpResponse response2 = httpclient.execute(request);
			final InputStream inputStream = response2.getEntity().getContent();

			final BufferedInputStream inputStream2 = new BufferedInputStream(inputStream);
			final ByteArrayBuffer baf = new ByteArrayBuffer(20);
			int current = 0;

			// Reads one byte at a time into a growable buffer that starts at 20 bytes; the
			// BufferedInputStream keeps each read from going to the network.
			while ((current = inputStream2.read()) != -1) {
				baf.append((byte) current);
			}
			inputStream2.close();
			// Bytes are decoded with the platform default charset.
			response = new String(baf.toByteArray());
		} catch (Exception e) {
			Logger.error(e);
			response = "";
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		// Trimmed so surrounding whitespace never reaches the JSON parser.
		return response.trim();
	}

	static ArrayList<PlaceResult> parsePlaces(final String json) {
		JSONObject root;
		ArrayList<PlaceResult> places;
		places = new ArrayList<PlaceResult>();
		try {
			root = new JSONObject(json);
			// A response without a "results" key yields an empty list.
			if (!root.has("results")) {
				return places;
			}
			JSONArray results = root.getJSONArray("results");

			for (int i = 0; i < results.length(); ++i) {
				PlaceResult place = new PlaceResult();
				JSONObject result = results.getJSONObject(i);
				// A result without "name" is still added, as a PlaceResult whose fields are all
				// null.
				if (result.has("name")) {
					place.placeId = result
							.getString("place_id");
					place.name = result.optString("name");
					place.url = result.optString("url");
					place.vicinity = result
							.optString("vicinity");
					place.icon = result.optString("icon");
					JSONObject location = result.optJSONObject(
							"geometry").getJSONObject("location");

					// optDouble returns NaN when lat or lng is absent.
					double lat = location.optDouble("lat");
					double lng = location.optDouble("lng");

					place.location = new LatLng(lat, lng);
				}
				places.add(place);
			}
		} catch (Exception e) {
			Logger.error(e);
			return new ArrayList<PlaceResult>();
		}

		return places;
	}
}
