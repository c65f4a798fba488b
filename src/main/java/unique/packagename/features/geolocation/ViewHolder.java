/*
 * Holds a places row's three child views so recycled rows skip findViewById; it also keeps a
 * reference to its adapter.
 */
package unique.packagename.features.geolocation;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {

	TextView addressView;
	TextView nameView;
	ImageView avatarView;
	final PlacesAdapter adapter;

	ViewHolder(PlacesAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
