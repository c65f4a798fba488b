/*
 * Reverse-geocodes a marker's position on a background thread and writes the first address found
 * into the marker's info-window snippet. The caller must set marker before execute. onPreExecute
 * copies the position on the UI thread, so doInBackground works only on that copy.
 */
package unique.packagename.features.geolocation;

import android.location.Address;
import android.os.AsyncTask;
import android.text.TextUtils;

import betlic.fortis.yungo.R;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

final class AddressLookupTask extends AsyncTask<Void, Void, List<Address>> {

	Marker marker;
	LatLng position;
	final MapActivity activity;

	AddressLookupTask(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final List<Address> doInBackground(Void... params) {
		return activity.getAddressesFromLocation(position);
	}

	@Override
	protected final void onPostExecute(List<Address> addressList) {
		super.onPostExecute(addressList);

		// Only the first returned address is used; an empty list leaves the snippet and info
		// window unchanged.
		if (addressList.size() > 0) {
			Address address = addressList.get(0);

			String line = MapActivity.formatAddressLines(address);

			// An address that formats to no text clears the snippet instead of showing the
			// "nearby" prefix alone.
			if (TextUtils.isEmpty(line)) {
				marker.setSnippet("");
			} else {
				marker.setSnippet(activity.getResources().getString(R.string.map_nearby) + " " + line);
			}

			marker.showInfoWindow();
		}
	}

	@Override
	protected final void onPreExecute() {
		position = marker.getPosition();
		super.onPreExecute();
	}
}
