package unique.packagename.features.presence.model;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the getCompanyBuddyStatus list: the presence fields of PresenceInfoJson plus "l"
 * the login, "ad" the avatar date (DateFormats.timestamp form), "vt" the profile video timestamp
 * and "hv" whether a profile video exists.
 */
public class BuddyPresence extends PresenceInfoJson {

	public final String login;
	public final String avatarDate;
	public final long videoTimestamp;
	public final boolean hasVideo;

	public BuddyPresence(JSONObject json) throws JSONException, ParseException {
		super(json);
		login = json.getString("l");
		avatarDate = json.optString("ad", null);
		videoTimestamp = json.optLong("vt", 0);
		hasVideo = json.optBoolean("hv", false);
	}
}
