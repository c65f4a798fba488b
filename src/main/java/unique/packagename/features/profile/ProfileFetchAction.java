/*
 * Describes the profile fetch for the HTTP action framework: its URL, its POST method, a form body
 * with login and password, and an Authorization header. getActionResponse parses the JSON reply,
 * writes its fields into the shared profile store through one editor, commits, and returns OK. A
 * malformed body or a missing birthday returns FAIL with the exception. ProfileUpdateAction and an
 * anonymous subclass reuse the headers and method while replacing other parts.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.jalvatra.account.Account2;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;
import unique.packagename.http.IHttpAction;

public class ProfileFetchAction implements IHttpAction {

	private static final String TAG = ProfileFetchAction.class.getSimpleName(); 
	
	/**
	 * An empty or null login makes buildRequestEntity ignore both fields and use the stored
	 * account instead.
	 */
	final String login;
	final String password;
	
	public HttpEntity getRequestBody() {
		return buildRequestEntity();
	}
	
	public ProfileFetchAction(final String login, final String password) {
		this.login = login;
		this.password = password;
	}

	public String getUrl() {
		return VippieApplication.getStorage().buildUrl("/profile.ashx");
	}

	@Override
	public HttpActionResponse getActionResponse(final String body, final Map<String, String> headers) {
		try {
			
			// A body that is not a JSON object throws JSONException here, which the outer catch
			// turns into FAIL.
			JSONObject response = new JSONObject(body);
			
			// optString yields "" for an absent key, so a missing text field overwrites the stored
			// value with an empty string instead of failing.
			String firstName = response.optString("fn");
			String lastName = response.optString("ln");
			String email = response.optString("em");
			String countryIso = response.optString("co");
			String prefix = response.optString("cc");
			String city = response.optString("ci");
			String sex = response.optString("sx");
			// optInt yields 0 when "tz" is absent or not numeric.
			int timezone = response.optInt("tz");
			
			Date birthDate = null;
			
			// getString throws JSONException when "bd" is absent, so a missing birthday fails the
			// whole fetch. Only a birthday that cannot be parsed leaves birthDate null, and the
			// stored birthday is then kept.
			try {
			   birthDate = UserProfile.parseDate(response.getString("bd"));
			} catch (ParseException e) {
				Log.w(TAG, "Cannot parse birthday");
			}
			
			// Only 1 turns sharing on; 0, a missing key or any other number turns it off.
			boolean sharePhone = 1 == response.optInt("sp");
			String phone = response.optString("pn");
			String username = response.optString("un");

            ProfileEditor editor = UserProfileManager.getInstance().edit();
			
			// Sets the flag that loadProfileWithCredentials reads to skip later fetches that are
			// not forced.
			editor.setAnyFetchDone();
			editor.setFirstName(firstName);
            editor.setLastName(lastName);
            editor.setEmail(email);
            editor.setPhone(phone);
            editor.setCountryIso(countryIso);
            editor.setPrefix(prefix);
            editor.setCity(city);
            editor.setTimeZone(timezone);
            if (birthDate != null) {
                editor.setBirthday(birthDate);
            }
            editor.setUsername(username);
            editor.setSharePhone(sharePhone);
            editor.setSex(sex);
            editor.commit();
			
			return new HttpActionResponse(Status.OK, new String[0]);

		} catch (JSONException e) {
			Log.w(TAG, e);
			return new HttpActionResponse(Status.FAIL, "Provisioning failed", e);
		}
	}
	
	/**
	 * Form-encodes the chosen credentials as l and p in UTF-8. On UnsupportedEncodingException it
	 * logs and returns null. The cast holds because UrlEncodedFormEntity extends StringEntity.
	 */
	public StringEntity buildRequestEntity() {
        HttpEntity httpEntity = null;

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        if (TextUtils.isEmpty(login)) {
            final Account2 settings = VippieApplication.getSettings();
            nameValuePairs.add(new BasicNameValuePair("l", settings.getLogin()));
            nameValuePairs.add(new BasicNameValuePair("p", settings.getPassword()));
        } else {
            nameValuePairs.add(new BasicNameValuePair("l", login));
            nameValuePairs.add(new BasicNameValuePair("p", password));
        }
        try {
            httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Cannot create Entity", e);
        }
        return (StringEntity) httpEntity;
        
    }
	
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}
	
	public Map<String, String> getHeaders(final Context context) {
		Map<String,String> headers = new HashMap<String, String>();
		// Fixed API credentials, not the user's, go into the Basic scheme; NO_WRAP keeps the
		// Base64 value on one line.
		final String creds = "API_USER:API_PASSWORD";
		final String basicAuthHeader = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
		headers.put("Authorization", basicAuthHeader);
		
		return headers;
	}
	
}
