package unique.packagename.features.presence.model;

import android.text.TextUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.sip.PresenceInfo;
import unique.packagename.util.DateFormats;

/**
 * A user's presence as the /presence service returns it (getLastActive): "s" is the status in the
 * words setStatus sends ("online", "away", "busy", "logged out"), "la" the last-active time in
 * DateFormats.timestamp form, "ts" the status text.
 */
public class PresenceInfoJson extends PresenceInfo {

	public PresenceInfoJson(JSONObject json) throws JSONException, ParseException {
		presenceStatus = statusCode(json.optString("s"));
		presenceText = json.optString("ts", null);
		String lastActive = json.optString("la");
		if (!TextUtils.isEmpty(lastActive)) {
			presenceLastChange = DateFormats.timestamp.parse(lastActive).getTime();
		}
	}

	/**
	 * The presence codes the app uses: 2 online, 4 away, 5 busy, 3 offline.
	 */
	static int statusCode(String status) {
		if ("online".equals(status)) {
			return 2;
		}
		if ("away".equals(status)) {
			return 4;
		}
		if ("busy".equals(status)) {
			return 5;
		}
		return 3;
	}
}
