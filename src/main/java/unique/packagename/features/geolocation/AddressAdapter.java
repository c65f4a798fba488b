/*
 * Supplies auto-complete rows from a list of geocoder addresses. Each row's item is a comma-joined
 * string built from the address's first three lines, not the Address object itself.
 */
package unique.packagename.features.geolocation;

import android.content.Context;
import android.location.Address;
import android.widget.ArrayAdapter;

import betlic.fortis.yungo.R;

import java.util.List;

public final class AddressAdapter extends ArrayAdapter {

	final MapActivity activity;
	List<Address> addresses;

	@Override
	public final Object getItem(final int position) {

		return formatAddress(position);
	}

	public AddressAdapter(MapActivity activity, Context context) {
		super(context, R.layout.map_auto_complete_row);
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		// Returns 0 while addresses is still null, so the adapter can be attached before any
		// lookup has filled it.
		return addresses == null ? 0 : addresses.size();
	}

	public final String formatAddress(int position) {
		Address address = addresses.get(position);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			String line = address.getAddressLine(i);
			if (line != null) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(line);
			}
		}
		return sb.toString();

	}
}
