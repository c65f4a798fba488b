/*
 * Holds the bonus items parsed from a JSON array in a CopyOnWriteArrayList, so readers that
 * iterate the list see a snapshot even while parse rebuilds it.
 */
package unique.packagename.features.balance.bonus;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.jalvatra.log.Logger;

public final class BonusList {
	
	public CopyOnWriteArrayList<BonusItem> items;
	
	public BonusList() {
		items = new CopyOnWriteArrayList<BonusItem>();
	}
	
	public final void parse(JSONArray array) throws JSONException {
		// Each parse replaces the list: it is cleared first, so an empty array leaves it empty.
		items.clear();
		
		BonusItem item;
		for (int j = 0; j < array.length(); j++) {
			try {
				item = new BonusItem(array.getJSONObject(j));
				items.add(item);
			} catch (JSONException e) {
				Logger.warn("BonusList error parsing item", e);
			}
		}
	}

}
