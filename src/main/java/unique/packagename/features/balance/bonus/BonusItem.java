package unique.packagename.features.balance.bonus;

import org.json.JSONObject;

/**
 * One entry of the "bn" array in the balance reply, kept as received.
 */
public final class BonusItem {
	public final JSONObject data;

	public BonusItem(JSONObject data) {
		this.data = data;
	}
}
