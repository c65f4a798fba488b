/*
 * Map that enables the activity's send menu item on each put and disables it when a remove leaves
 * the map empty.
 */
package unique.packagename.features.geolocation;

import java.util.HashMap;

final class ButtonToggleMap<K, V> extends HashMap<K, V> {

	final MapActivity activity;

	ButtonToggleMap(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final V put(K key, V value) {
		V preMapValue = super.put(key, value);
		if (!activity.sendMenuItem.isEnabled()) {
			activity.sendMenuItem.setEnabled(true);
		}
		return preMapValue;
	}

	@Override
	public final V remove(Object key) {

		V prevMapValue = super.remove(key);
		if (size() <= 0) {
			activity.sendMenuItem.setEnabled(false);
		}
		return prevMapValue;
	}
}
