/*
 * Downloads a places request URL on a background thread, then parses the response into PlaceResult
 * objects on the UI thread and hands them to the callback.
 */
package unique.packagename.features.geolocation;

import android.os.AsyncTask;

import java.util.List;

import com.jalvatra.logging.Logger;

final class FetchPlacesTask extends AsyncTask<Void, Void, String> {

	private final PlacesCallback callback;
	private final String requestUrl;

	@Override
	protected final String doInBackground(Void... nothings) {
		String requestResult = PlacesWebApi.fetchUrl(requestUrl);
		new StringBuilder("PlacesWebApiHelper FetchPlacesForLocationAsyncTask doInBackground() requestUrl: ").append(requestUrl);
		Logger.debug();
		Logger.debug();
		return requestResult;
	}

	@Override
	protected final void onPostExecute(final String requestResult) {
		// fetchUrl returns "" rather than null when the download fails, so failures pass this
		// check; parsePlaces then throws on "", catches the exception and returns an empty list.
		if (requestResult != null) {

			List<PlaceResult> places = PlacesWebApi.parsePlaces(requestResult);
			new StringBuilder("PlacesWebApiHelper FetchPlacesForLocationAsyncTask onPostExecute() places size: ").append(places.size());
			Logger.debug();
			// With a null callback the task still fetches and parses, but nothing receives the
			// result.
			if (callback != null) {
				callback.onPlacesFetched(places);
			}
		}
	}

	@Override
	protected final void onPreExecute() {}

	public FetchPlacesTask(final String url, final PlacesCallback callback) {
		this.requestUrl = url;
		this.callback = callback;
	}
}
