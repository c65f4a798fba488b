/*
 * HTTP action that fetches an account for a provisioning code with a GET request. The account
 * object in the JSON reply supplies a username, a password and an optional emcd value. These go
 * into the SIP account settings and the user profile, cached storage is cleared, and the username
 * and password are returned as the response values in that order. A reply that is not JSON or
 * lacks account, username or password yields AUTH_FAIL.
 */
package unique.packagename.registration.provisioning;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.profile.UserProfileManager;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;
import unique.packagename.http.IHttpAction;
import unique.packagename.registration.DeviceId;
import unique.packagename.settings.SettingsManager;
import unique.packagename.util.DateFormats;

public class ProvisioningAction implements IHttpAction {
	private static final String logTag = ProvisioningAction.class.getSimpleName();
	
	private String provisioningCode;
	
	public ProvisioningAction(String provisioningCode) {
		this.provisioningCode = provisioningCode;
	}

	@Override
	public String getUrl() {
		// The code is inserted into the path exactly as typed, so '1234' becomes
		// '/ps/get//1234.xml' before getUrl builds the full address.
		return VippieApplication.getStorage().getUrl(String.format("/ps/get//%s.xml", provisioningCode));
	}

	@Override
	public HttpActionResponse getActionResponse(String response, Map<String, String> response_headers) {
		try {
			JSONObject satJo = new JSONObject(response);
			JSONObject accountJo = satJo.getJSONObject("account");
			// emcd is read with optString, so it is optional, unlike username and password, whose
			// absence throws and leads to AUTH_FAIL.
			String emcd = accountJo.optString("emcd");
			String username = accountJo.getString("username");
			String password = accountJo.getString("password");
			SettingsManager settings = VippieApplication.getSettings().registerSipAccount();
			settings.setStringSetting("settings_key_user_name", username);
			settings.setStringSetting("settings_key_password", password);
			settings.setStringSetting("web_server_url", emcd);
			settings.saveToDefaultPreferences();
            UserProfileManager.getInstance().edit()
                    .setUsername(username).commit();
            VippieApplication.getStorage().clear();
            
			// Index 0 holds the username and index 1 the password; ProvisioningTask reads them by
			// these positions.
			return new HttpActionResponse(Status.OK, new String[]{username, password});
		} catch (JSONException e) {
			Log.e(logTag, "", e);
			return new HttpActionResponse(Status.AUTH_FAIL, "Provisioning failed", e);
		}
	}

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.GET;
	}

	@Override
	public Map<String, String> getHeaders(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		// Device identity headers sent with each provisioning request; the locale header carries
		// an empty value.
		headers.put("Vs-Device-Uuid", DeviceId.getUdid());
		headers.put("Vs-Device-Model", DateFormats.getDeviceModel());
		headers.put("Vs-Device-Name", DateFormats.getDeviceName());
		headers.put("Vs-Os-Family", "Android");
		headers.put("Vs-Os-Version", DateFormats.getOsVersion());
		headers.put("Vs-Os-Locale", "");
		return headers;
	}

	@Override
	public HttpEntity getRequestBody() {
		// A GET request carries no body.
		return null;
	}

}
