/*
 * Uploads the locally edited profile. It keeps the parent's POST method and headers but targets
 * /pd.ashx, and it builds its body from the shared profile store plus the stored account
 * credentials. Only a "200" body counts as success, and any other body is passed back as the FAIL
 * message.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.util.Log;

import com.jalvatra.account.Account2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;
import unique.packagename.util.DateFormatter;
import unique.packagename.util.StringUtils;

public class ProfileUpdateAction extends ProfileFetchAction {

	private static final String TAG = ProfileUpdateAction.class.getSimpleName();
	
	private final Context context;
	
	/**
	 * Because this class's buildRequestEntity overrides the parent's, the upload body is the one
	 * that gets sent.
	 */
	public HttpEntity getRequestBody() {
		return buildRequestEntity();
	}
	
	public ProfileUpdateAction(final Context context) {
		super(null, null);
		this.context = context;
	}

	public String getUrl() {
		return VippieApplication.getStorage().buildUrl("/pd.ashx");
	}

	
	public final StringEntity buildRequestEntity() {
		HttpEntity httpEntity = null;

        // Eleven pairs go in: the two credentials, eight profile fields and the share-phone flag.
        final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
        final Account2 settings = VippieApplication.getSettings();
        nameValuePairs.add(new BasicNameValuePair("l", settings.getLogin()));
        nameValuePairs.add(new BasicNameValuePair("p", settings.getPassword()));

        final ProfileInfo userProfile = UserProfileManager.getInstance();

        nameValuePairs.add(new BasicNameValuePair("fn",
                                                  valueOrNull(userProfile.getFirstName())));
        nameValuePairs.add(new BasicNameValuePair("ln",
                                                  valueOrNull(userProfile.getLastName())));
        nameValuePairs.add(new BasicNameValuePair("em",
                                                  valueOrNull(userProfile.getEmail())));
        // Sent as stored, without the "NULL" substitution that the other text fields get.
        nameValuePairs.add(new BasicNameValuePair("co",
                                                  userProfile.getCountryIso()));
        nameValuePairs.add(new BasicNameValuePair("ci",
                                                  valueOrNull(userProfile.getCity())));
        nameValuePairs.add(new BasicNameValuePair("sx",
                                                  valueOrNull(userProfile.getSex())));
        // An int never formats as an empty string, so a time zone of 0 goes out as "0", not as
        // "NULL".
        nameValuePairs.add(new BasicNameValuePair("tz",
                                                  valueOrNull(String.valueOf(userProfile.getTimeZone()))));

        // A birthday that formats as 1900-01-01 is sent as the literal "NULL"; any other date goes
        // out as yyyy-MM-dd, for example 1985-03-07.
        if (!DATE_FORMAT.format(userProfile.getBirthday()).equals("1900-01-01")) {
            final String birthday = DATE_FORMAT.format(userProfile.getBirthday());
            nameValuePairs.add(new BasicNameValuePair("bd", birthday));
        } else {
            nameValuePairs.add(new BasicNameValuePair("bd", "NULL"));
        }

        // Sharing on sends "1"; sharing off sends the value of UserProfile.sharePhoneOff.
        nameValuePairs.add(new BasicNameValuePair("sp", userProfile.isSharePhone() ? "1" : String.valueOf(UserProfile.sharePhoneOff)));

        try {
            httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Cannot create Entity", e);
        }
        return (StringEntity) httpEntity;
    }
	
	/**
	 * When StringUtils.isEmpty reports the value empty, it becomes the literal "NULL", so an empty
	 * city is sent as ci=NULL; other values pass through unchanged.
	 */
	private static String valueOrNull(String value) {
		return StringUtils.isEmpty(value) ? "NULL" : value;
	}
	
	@Override
	public HttpActionResponse getActionResponse(final String body,
			final Map<String, String> headers) {
		
		// The body must equal "200" exactly; a trailing newline or a JSON reply counts as FAIL.
		if ("200".equals(body)) {
			return new HttpActionResponse(Status.OK,
					(String[]) null);
		} else {
			return new HttpActionResponse(Status.FAIL,
					body);
		}

	}

	private static final DateFormatter DATE_FORMAT = new DateFormatter("yyyy-MM-dd");
	
}
